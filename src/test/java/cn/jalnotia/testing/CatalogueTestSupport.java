package cn.jalnotia.testing;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;

/**
 * Extra records in the stand-in server's books.json / courses.json (in memory), found by a name
 * of their own, for as long as a test needs them (e.g. more than one page).
 */
public final class CatalogueTestSupport {

    /** Records added to one data file; closing takes them out again. */
    public static final class Added implements AutoCloseable {
        private final JsonArray data;
        private final List<JsonObject> records = new ArrayList<>();

        Added(JsonArray data) {
            this.data = data;
        }

        @Override
        public void close() {
            for (JsonObject record : records) {
                data.remove(record);
            }
        }
    }

    /**
     * Adds count copies of the first record of file (books / courses), of the given category, with
     * ids from firstId and names "name 1", "name 2"...
     */
    public static Added addCopies(ApiServer server, String file, String idField, String nameField,
            String categoryField, int category, int firstId, String name, int count) {
        JsonArray data = server.store().json(file).getAsJsonArray();
        Added added = new Added(data);
        for (int i = 0; i < count; i++) {
            JsonObject record = data.get(0).getAsJsonObject().deepCopy();
            record.addProperty(idField, firstId + i);
            record.addProperty(nameField, name + " " + (i + 1));
            record.addProperty("displayName", name + " " + (i + 1));
            record.addProperty(categoryField, category);
            data.add(record);
            added.records.add(record);
        }
        return added;
    }
}
