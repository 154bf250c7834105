/*
 * Part of the API stand-in server (see ApiServer): global, book and course search. Books come
 * from books.json, courses from courses.json; a record matches when its name, display name, tags
 * or teacher contain the keyword (case-insensitive) and, for a categoryId above 0, when it is of
 * that category. Answers are one page: {records, total, pageNo, pageSize}.
 */
package apistub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SearchApi {

    static void register(ApiServer server) {
        server.route("api30/dq/index_service/searchResource", SearchApi::searchResource);
        server.route("api30/book/book_service/searchBook", SearchApi::searchBook);
        server.route("api30/video/multi_video_service/searchMultiVideo", SearchApi::searchMultiVideo);
    }

    public static Object searchResource(Call call) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("books", page(call, "books", "categoryID", "bookName", "teacherName"));
        data.put("multiVideos", page(call, "courses", "categoryId", "multiVideoName", "teacherName"));
        return UserApi.answer(0, "ok", data);
    }

    public static Object searchBook(Call call) {
        return UserApi.answer(0, "ok", page(call, "books", "categoryID", "bookName", "teacherName"));
    }

    public static Object searchMultiVideo(Call call) {
        return UserApi.answer(0, "ok", page(call, "courses", "categoryId", "multiVideoName", "teacherName"));
    }

    /** The page pageNo (from 1) of pageSize records of the named data file that match the call. */
    private static Map<String, Object> page(Call call, String file, String categoryField, String... fields) {
        String key = call.param("key") == null ? "" : call.param("key").trim().toLowerCase(Locale.ROOT);
        int category = call.intParam("categoryId", 0);
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement element : call.server.store().json(file).getAsJsonArray()) {
            JsonObject record = element.getAsJsonObject();
            if (category > 0 && (!record.has(categoryField) || record.get(categoryField).getAsInt() != category)) {
                continue;
            }
            if (matches(record, key, fields)) {
                found.add(DownloadApi.listed(record, "bookPath"));
            }
        }
        return call.page(found);
    }

    private static boolean matches(JsonObject record, String key, String... fields) {
        List<String> names = new ArrayList<>();
        for (String field : fields) {
            names.add(field);
        }
        names.add("displayName");
        names.add("tags");
        for (String name : names) {
            JsonElement value = record.get(name);
            if (value != null && value.isJsonPrimitive()
                    && value.getAsString().toLowerCase(Locale.ROOT).contains(key)) {
                return true;
            }
        }
        return false;
    }
}
