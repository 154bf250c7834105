/*
 * Part of the API stand-in server (see ApiServer): the reader's notes, bookmarks, reading history and embedded media.
 * Notes and bookmarks are kept per user, keyed by book and creation time; read histories per user in the order sent.
 * The questions tied to a media come from reader-questions.json, matched by their knowledge point (categoryName).
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ReaderApi {

    /** The fields of a note as newNotes/updateNotes send them. */
    private static final String[] NOTE_FIELDS = {"Type", "ItemID", "NotesType", "NotesColor", "NotesIdRef", "NotesCfi",
            "NotesCfiPercentY", "NotesRemarks", "NotesContents", "CreateTime"};

    static void register(ApiServer server) {
        server.route("api20/notes/newNotes", call -> {
            Map<String, Map<String, String>> notes = notes(call.user());
            synchronized (notes) {
                String key = key(call);
                if (key == null || notes.containsKey(key)) {
                    return "false";
                }
                notes.put(key, fields(call));
                return "true";
            }
        });
        server.route("api20/notes/updateNotes", call -> {
            Map<String, Map<String, String>> notes = notes(call.user());
            synchronized (notes) {
                String key = key(call);
                if (key == null || !notes.containsKey(key)) {
                    return "false";
                }
                notes.put(key, fields(call));
                return "true";
            }
        });
        server.route("api20/notes/deleteNotes", call -> {
            Map<String, Map<String, String>> notes = notes(call.user());
            synchronized (notes) {
                String key = key(call);
                return String.valueOf(key != null && notes.remove(key) != null);
            }
        });
        server.route("api20/bookInfo/createReadHistory", call -> {
            Map<String, String> history = new LinkedHashMap<>();
            for (String name : new String[] {"BookID", "StartCfi", "StartIdref", "EndCfi", "EndIdref", "Pages", "ReadTime"}) {
                history.put(name, call.param(name));
            }
            if (call.param("BookID") == null) {
                return "false";
            }
            histories(call.user()).add(history);
            return "true";
        });
        // A book counts as on the user's shelf once the user has a reading history of it.
        server.route("api20/bookShelf/checkBookExist", call -> {
            String id = call.param("ObjID");
            for (Map<String, String> history : histories(call.user())) {
                if (history.get("BookID").equals(id)) {
                    return "y";
                }
            }
            return "n";
        });
        server.route("api20/practice_new/getQeustionsForMedia", call -> {
            String knowledge = call.param("CategoryName");
            List<String> exclude = Arrays.asList(String.valueOf(call.param("QuestionIDS")).split("\\s*,\\s*"));
            int count = call.intParam("Count", Integer.MAX_VALUE);
            JsonArray answer = new JsonArray();
            for (JsonElement element : call.server.store().json("reader-questions").getAsJsonArray()) {
                JsonObject question = element.getAsJsonObject();
                if (answer.size() < count && question.get("categoryName").getAsString().equals(knowledge)
                        && !exclude.contains(question.get("QID").getAsString())) {
                    answer.add(question);
                }
            }
            return answer;
        });
    }

    /** The user's notes and bookmarks of every book, by "ItemID/CreateTime". */
    @SuppressWarnings("unchecked")
    public static Map<String, Map<String, String>> notes(Store.User user) {
        return (Map<String, Map<String, String>>) user.state.computeIfAbsent("notes", k -> new LinkedHashMap<>());
    }

    /** The user's read histories (the fields createReadHistory sent), oldest first. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> histories(Store.User user) {
        return (List<Map<String, String>>) user.state.computeIfAbsent("readHistories",
                k -> java.util.Collections.synchronizedList(new ArrayList<>()));
    }

    private static String key(Call call) {
        String item = call.param("ItemID");
        String time = call.param("CreateTime");
        return item == null || time == null ? null : item + "/" + time;
    }

    private static Map<String, String> fields(Call call) {
        Map<String, String> note = new HashMap<>();
        for (String name : NOTE_FIELDS) {
            note.put(name, call.param(name));
        }
        return note;
    }
}
