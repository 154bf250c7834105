/*
 * Part of the API stand-in server (see ApiServer): practice: category tree, practice sessions, wrong questions, favourites, feedback.
 * Data: stubs/data/practice.json (categories, and items: single questions or group questions with a
 * Stem and TheQuestionInfos). Each user's answers, wrong questions, favourites and feedback are
 * kept in the user's state.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PracticeApi {

    /** What one user did in the practice screens. */
    public static final class Record {
        public final Map<Integer, String> answers = Collections.synchronizedMap(new LinkedHashMap<>());
        public final Set<Integer> wrong = Collections.synchronizedSet(new LinkedHashSet<>());
        public final Map<Integer, Integer> favourites = Collections.synchronizedMap(new LinkedHashMap<>());
        public final Map<Integer, List<Integer>> papers = Collections.synchronizedMap(new LinkedHashMap<>());
        public final List<Map<String, String>> feedback = new ArrayList<>();
        int nextPaperId = 1;
    }

    static void register(ApiServer server) {
        server.route("api20/category/getIndex4Examine", call -> {
            Store.User user = optUser(call);
            final Record record = user == null ? null : record(user);
            if (call.intParam("CountType", 1) == 0) {
                // Wrong questions per node.
                return children(call, call.intParam("CategoryID", 0),
                        q -> record != null && record.wrong.contains(qid(q)), null);
            }
            return children(call, call.intParam("CategoryID", 0), q -> true,
                    q -> record != null && record.answers.containsKey(qid(q)));
        });
        server.route("api20/category/getIndex4SLExamine", PracticeApi::essayCategories);
        server.route("api20/bookMark/getIndex4Collection", call -> {
            Record record = record(call.user());
            return children(call, call.intParam("CategoryID", 0), q -> record.favourites.containsKey(qid(q)), null);
        });
        server.route("api20/examSpecial/getPractice", call -> {
            Record record = record(call.user());
            int count = call.intParam("QuestionCount", 10);
            int category = call.intParam("CategoryId", 0);
            // Questions not yet answered come first; a group counts with all its questions.
            List<JsonObject> fresh = new ArrayList<>();
            List<JsonObject> done = new ArrayList<>();
            for (JsonElement item : items(call)) {
                JsonObject obj = item.getAsJsonObject();
                List<JsonObject> questions = questions(obj);
                if (!under(call, cat(questions.get(0)), category)) {
                    continue;
                }
                boolean answered = true;
                for (JsonObject q : questions) {
                    answered &= record.answers.containsKey(qid(q));
                }
                (answered ? done : fresh).add(obj);
            }
            fresh.addAll(done);
            JsonArray drawn = new JsonArray();
            List<Integer> qids = new ArrayList<>();
            for (JsonObject obj : fresh) {
                if (qids.size() >= count) {
                    break;
                }
                drawn.add(obj);
                for (JsonObject q : questions(obj)) {
                    qids.add(qid(q));
                }
            }
            JsonObject paper = new JsonObject();
            synchronized (record) {
                int id = record.nextPaperId++;
                record.papers.put(id, qids);
                paper.addProperty("PracticePaperID", id);
                paper.addProperty("PaperID", id);
                paper.addProperty("pid", id);
            }
            paper.addProperty("DoneIndex", 0);
            paper.add("items", drawn);
            return paper;
        });
        server.route("api20/questionInfo/submitPractice", call -> {
            Record record = record(call.user());
            List<Integer> paper = record.papers.get(call.intParam("PaperID", 0));
            Map<Integer, JsonObject> byId = byId(call);
            for (JsonElement e : new JsonParser().parse(call.param("Qinfo")).getAsJsonArray()) {
                JsonObject sheet = e.getAsJsonObject();
                int qid = sheet.get("QID").getAsInt();
                String answer = sheet.has("Answer") ? sheet.get("Answer").getAsString().trim() : "";
                JsonObject q = byId.get(qid);
                if (q == null || answer.isEmpty() || paper != null && !paper.contains(qid)) {
                    continue;
                }
                record.answers.put(qid, answer);
                // Only choice questions (types 0 to 3) are graded; a wrong one joins the wrong list.
                int type = q.get("Type").getAsInt();
                if (type >= 0 && type <= 3 && !sorted(answer).equals(sorted(q.get("Answer").getAsString().trim()))) {
                    record.wrong.add(qid);
                }
            }
            return "true";
        });
        server.route("api20/errorQuestions/getErrorQuestions", call -> {
            Record record = record(call.user());
            return list(call, call.intParam("CategoryId", 0), record.wrong);
        });
        server.route("api20/errorQuestions/deleteError", call ->
                String.valueOf(record(call.user()).wrong.remove(call.intParam("QID", 0))));
        server.route("api20/questionInfo/getQuestionListByCategoryId", call -> {
            Record record = record(call.user());
            return list(call, call.intParam("CategoryId", 0), record.favourites.keySet());
        });
        server.route("api20/bookMark/getIsCollected", call ->
                record(call.user()).favourites.containsKey(call.intParam("ItemID", 0)) ? "1" : "0");
        server.route("api20/bookMark/addCollection", call -> {
            record(call.user()).favourites.put(call.intParam("ItemID", 0), call.intParam("CategoryID", 0));
            return "true";
        });
        server.route("api20/bookMark/cancelCollection", call -> {
            Record record = record(call.user());
            for (String id : call.param("ItemIds").split(",")) {
                record.favourites.remove(Integer.valueOf(id.trim()));
            }
            return "true";
        });
        server.route("api20/feedBack/submitFeedBack", call -> {
            Record record = record(call.user());
            Map<String, String> feedback = new LinkedHashMap<>();
            for (String name : new String[] {"CategoryID", "Content", "debugInfo", "backType", "type", "os",
                    "versionNum", "deviceModel", "deviceBrand"}) {
                feedback.put(name, call.param(name));
            }
            synchronized (record.feedback) {
                record.feedback.add(feedback);
            }
            return "true";
        });
    }

    /** The practice record of a user, made on first use. */
    public static Record record(Store.User user) {
        return (Record) user.state.computeIfAbsent("practice", k -> new Record());
    }

    private static Store.User optUser(Call call) {
        return call.param("userId") == null ? null : call.user();
    }

    private interface Filter {
        boolean test(JsonObject question);
    }

    private static JsonObject data(Call call) {
        return call.server.store().json("practice").getAsJsonObject();
    }

    private static JsonArray items(Call call) {
        return data(call).getAsJsonArray("items");
    }

    /** The questions of an item: itself, or the questions of a group. */
    private static List<JsonObject> questions(JsonObject item) {
        List<JsonObject> list = new ArrayList<>();
        if (item.has("Stem")) {
            for (JsonElement e : item.getAsJsonArray("TheQuestionInfos")) {
                list.add(e.getAsJsonObject());
            }
        } else {
            list.add(item);
        }
        return list;
    }

    private static Map<Integer, JsonObject> byId(Call call) {
        Map<Integer, JsonObject> map = new LinkedHashMap<>();
        for (JsonElement item : items(call)) {
            for (JsonObject q : questions(item.getAsJsonObject())) {
                map.put(qid(q), q);
            }
        }
        return map;
    }

    private static int qid(JsonObject q) {
        return q.get("QID").getAsInt();
    }

    private static int cat(JsonObject q) {
        return q.get("categoryId20").getAsInt();
    }

    /** Whether category lies in the tree below (or is) root. */
    private static boolean under(Call call, int category, int root) {
        Map<Integer, Integer> parents = new LinkedHashMap<>();
        for (JsonElement e : data(call).getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            parents.put(c.get("CategoryID").getAsInt(), c.get("ParentID").getAsInt());
        }
        for (Integer id = category; id != null; id = parents.get(id)) {
            if (id == root) {
                return true;
            }
        }
        return false;
    }

    /** The child categories of parent, each with the count of questions that pass counted. */
    private static JsonArray children(Call call, int parent, Filter counted, Filter done) {
        JsonArray categories = data(call).getAsJsonArray("categories");
        JsonArray result = new JsonArray();
        for (JsonElement e : categories) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("ParentID").getAsInt() != parent) {
                continue;
            }
            int id = c.get("CategoryID").getAsInt();
            boolean hasChildren = false;
            for (JsonElement o : categories) {
                hasChildren |= o.getAsJsonObject().get("ParentID").getAsInt() == id;
            }
            long count = 0;
            long doneCount = 0;
            for (JsonElement item : items(call)) {
                for (JsonObject q : questions(item.getAsJsonObject())) {
                    if (under(call, cat(q), id) && counted.test(q)) {
                        count++;
                        if (done != null && done.test(q)) {
                            doneCount++;
                        }
                    }
                }
            }
            JsonObject node = c.deepCopy();
            node.addProperty("IsHaveChilds", hasChildren ? "1" : "0");
            node.addProperty("PracticeCount", count);
            node.addProperty("DoneCount", doneCount);
            result.add(node);
        }
        return result;
    }

    /** The questions of ids below category, a group keeping only its questions among ids. */
    private static JsonArray list(Call call, int category, Set<Integer> ids) {
        JsonArray result = new JsonArray();
        for (JsonElement item : items(call)) {
            JsonObject obj = item.getAsJsonObject();
            JsonArray kept = new JsonArray();
            for (JsonObject q : questions(obj)) {
                if (ids.contains(qid(q)) && under(call, cat(q), category)) {
                    kept.add(q);
                }
            }
            if (kept.size() == 0) {
                continue;
            }
            if (obj.has("Stem")) {
                JsonObject group = obj.deepCopy();
                group.add("TheQuestionInfos", kept);
                result.add(group);
            } else {
                result.add(obj);
            }
        }
        return result;
    }

    /**
     * The essay ("解读") tree, from the essay data (stubs/data/essay.json): the children of
     * CategoryID (the top ones stand under the subject id that the essay module sends), each with
     * its count of questions; none for an id the data doesn't hold.
     */
    private static JsonArray essayCategories(Call call) {
        JsonObject essay = call.server.store().json("essay").getAsJsonObject();
        JsonArray categories = essay.getAsJsonArray("categories");
        int parent = call.intParam("CategoryID", 0);
        JsonArray result = new JsonArray();
        for (JsonElement e : categories) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("ParentID").getAsInt() != parent) {
                continue;
            }
            Set<Integer> subtree = new LinkedHashSet<>();
            subtree.add(c.get("CategoryID").getAsInt());
            for (int size = 0; size != subtree.size(); ) {
                size = subtree.size();
                for (JsonElement o : categories) {
                    if (subtree.contains(o.getAsJsonObject().get("ParentID").getAsInt())) {
                        subtree.add(o.getAsJsonObject().get("CategoryID").getAsInt());
                    }
                }
            }
            long count = 0;
            for (JsonElement q : essay.getAsJsonArray("questions")) {
                if (subtree.contains(q.getAsJsonObject().get("categoryId").getAsInt())) {
                    count++;
                }
            }
            JsonObject node = c.deepCopy();
            node.addProperty("PracticeCount", count);
            result.add(node);
        }
        return result;
    }

    private static String sorted(String answer) {
        char[] chars = answer.toUpperCase().toCharArray();
        java.util.Arrays.sort(chars);
        return new String(chars);
    }
}
