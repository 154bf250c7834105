/*
 * Part of the API stand-in server (see ApiServer): the book store: book details, related items, chapters, books by tag, book libraries.
 */
package apistub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class BookApi {

    static void register(ApiServer server) {
        server.route("api30/book/book_service/getBookInfo", call -> {
            JsonObject book = book(call, call.intParam("bookId", 0));
            return book == null ? UserApi.answer(-1, "no such book", null) : UserApi.answer(0, "", info(book));
        });
        server.route("api30/book/book_service/getRelatedBookAndVideoListByBookId", call -> {
            JsonObject book = book(call, call.intParam("bookId", 0));
            if (book == null) {
                return UserApi.answer(-1, "no such book", null);
            }
            // Books and courses that share a tag with the book, the book itself left out.
            Set<String> tags = tags(book);
            List<JsonObject> books = new ArrayList<>();
            for (JsonObject other : books(call)) {
                if (other.get("bookId").getAsInt() != book.get("bookId").getAsInt() && shares(other, tags)) {
                    books.add(info(other));
                }
            }
            List<JsonObject> courses = new ArrayList<>();
            for (JsonElement course : call.server.store().json("courses").getAsJsonArray()) {
                if (shares(course.getAsJsonObject(), tags)) {
                    courses.add(course.getAsJsonObject());
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("bookList", books);
            data.put("multiVideoInfoList", courses);
            return UserApi.answer(0, "", data);
        });
        server.route("api30/book/book_service/getRelatedBookPageByTags", call -> {
            Set<String> wanted = words(call.param("tags"));
            return UserApi.answer(0, "", page(call, b -> shares(b, wanted)));
        });
        server.route("api30/book/book_service/getBookPageByKnowledgeId", call -> {
            int knowledgeId = call.intParam("knowledgeId", 0);
            int bookType = call.intParam("bookType", 0);
            // A study program's id (the plan modules send it) asks for the books its module lists.
            List<Integer> program = MainApi.program(call, knowledgeId, "bookIds");
            return UserApi.answer(0, "", page(call, b -> program != null ? program.contains(b.get("bookId").getAsInt())
                    : b.get("knowledgeId").getAsInt() == knowledgeId && b.get("bookType").getAsInt() == bookType));
        });
        server.route("api30/book/book_service/getBookPageBySubjectId", call -> {
            int subjectId = call.intParam("subjectId", 0);
            int bookType = call.intParam("bookType", 0);
            return UserApi.answer(0, "", page(call, b -> b.get("categoryID").getAsInt() == subjectId
                    && b.get("bookType").getAsInt() == bookType));
        });
        // A bare list of chapters (no envelope): the name and level of each, which the contents list
        // shows; a book the store doesn't know has none.
        server.route("api20/bookInfo/getBookChapter", call -> {
            JsonObject book = book(call, call.intParam("BookID", 0));
            List<Map<String, Object>> chapters = new ArrayList<>();
            if (book == null) {
                return chapters;
            }
            for (JsonElement c : book.getAsJsonArray("chapters")) {
                Map<String, Object> chapter = new LinkedHashMap<>();
                chapter.put("ChapterName", c.getAsJsonObject().get("name").getAsString());
                chapter.put("Level", c.getAsJsonObject().get("level").getAsInt());
                chapters.add(chapter);
            }
            return chapters;
        });
    }

    /** The books of stubs/data/books.json. */
    static List<JsonObject> books(Call call) {
        List<JsonObject> books = new ArrayList<>();
        for (JsonElement book : call.server.store().json("books").getAsJsonArray()) {
            books.add(book.getAsJsonObject());
        }
        return books;
    }

    static JsonObject book(Call call, int bookId) {
        for (JsonObject book : books(call)) {
            if (book.get("bookId").getAsInt() == bookId) {
                return book;
            }
        }
        return null;
    }

    /** The book as the app's BookInfo reads it: the record without its chapter texts (see DownloadApi.listed). */
    private static JsonObject info(JsonObject book) {
        JsonObject info = DownloadApi.listed(book, "bookPath").deepCopy();
        info.remove("chapters");
        return info;
    }

    /** One page (pageNo from 1, pageSize) of the matching books, newest first. */
    private static Map<String, Object> page(Call call, Predicate<JsonObject> filter) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject book : books(call)) {
            if (filter.test(book)) {
                found.add(info(book));
            }
        }
        found.sort((a, b) -> Long.compare(b.get("shelvesTime").getAsLong(), a.get("shelvesTime").getAsLong()));
        return call.page(found);
    }

    private static Set<String> tags(JsonObject item) {
        return words(item.has("tags") ? item.get("tags").getAsString() : null);
    }

    private static Set<String> words(String text) {
        if (text == null || text.trim().isEmpty()) {
            return Collections.emptySet();
        }
        return new HashSet<>(Arrays.asList(text.trim().split("\\s+")));
    }

    private static boolean shares(JsonObject item, Set<String> tags) {
        for (String tag : tags(item)) {
            if (tags.contains(tag)) {
                return true;
            }
        }
        return false;
    }
}
