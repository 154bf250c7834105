/*
 * Part of the API stand-in server (see ApiServer): download addresses of books, trials and media.
 * api20/costoon/download answers with the bare address of the file served for itemId and type:
 * 1 the full book (login needed), 2 the book's trial, 3 a lesson's media (videos.json), 4 a
 * question's analysis video (the QID in any data file). An item without such a file answers E00200.
 * Every user counts as unpaid: the address of a book or lesson with a price above 0 is refused with
 * E00201, here and by VideoApi's getVideoInfoById; lists send its file by name only (listed).
 */
package apistub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.Map;

final class DownloadApi {

    static final String NOT_FOUND = "E00200";
    static final String PAID = "E00201";

    static void register(ApiServer server) {
        server.route("api20/costoon/download", call -> {
            int itemId = call.intParam("itemId", 0);
            switch (call.intParam("type", 0)) {
                case 1: {
                    call.user();
                    JsonObject book = BookApi.book(call, itemId);
                    if (book == null) {
                        return NOT_FOUND;
                    }
                    return paid(book) ? PAID : book.get("bookPath").getAsString();
                }
                case 2: {
                    JsonObject book = BookApi.book(call, itemId);
                    return book == null || book.get("freeBookPath").getAsString().isEmpty()
                            ? NOT_FOUND : book.get("freeBookPath").getAsString();
                }
                case 3: {
                    JsonObject lesson = VideoApi.lesson(call.server, itemId);
                    if (lesson == null) {
                        return NOT_FOUND;
                    }
                    return paid(lesson) ? PAID : lesson.get("videoPath").getAsString();
                }
                case 4: {
                    File[] files = call.server.store().dataDir().listFiles((dir, name) -> name.endsWith(".json"));
                    for (File file : files) {
                        String video = questionVideo(call.server.store().json(file.getName().replace(".json", "")), itemId);
                        if (video != null) {
                            return video;
                        }
                    }
                    return NOT_FOUND;
                }
                default:
                    return NOT_FOUND;
            }
        });
    }

    /** Whether a book (Price) or a lesson (price) has a price above 0. */
    static boolean paid(JsonObject item) {
        JsonElement price = item.has("Price") ? item.get("Price") : item.get("price");
        return price != null && price.getAsDouble() > 0;
    }

    /**
     * A book's or lesson's record as a list sends it: a paid one names its file (pathField) by the
     * bare file name, by which the app names its local copy, not by the address it is served at.
     */
    static JsonObject listed(JsonObject item, String pathField) {
        if (!paid(item) || !item.has(pathField)) {
            return item;
        }
        JsonObject copy = item.deepCopy();
        String path = copy.get(pathField).getAsString();
        copy.addProperty(pathField, path.substring(path.lastIndexOf('/') + 1));
        return copy;
    }

    /** The AnalysisVideo of the question with this QID anywhere in the data, or null. */
    private static String questionVideo(JsonElement data, int qid) {
        if (data.isJsonArray()) {
            for (JsonElement e : data.getAsJsonArray()) {
                String video = questionVideo(e, qid);
                if (video != null) {
                    return video;
                }
            }
        } else if (data.isJsonObject()) {
            JsonObject o = data.getAsJsonObject();
            if (o.has("QID") && o.get("QID").isJsonPrimitive() && o.get("QID").getAsString().equals(String.valueOf(qid))
                    && o.has("AnalysisVideo") && o.get("AnalysisVideo").isJsonPrimitive()
                    && !o.get("AnalysisVideo").getAsString().isEmpty()) {
                return o.get("AnalysisVideo").getAsString();
            }
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                String video = questionVideo(e.getValue(), qid);
                if (video != null) {
                    return video;
                }
            }
        }
        return null;
    }
}
