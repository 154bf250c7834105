/*
 * Part of the API stand-in server (see ApiServer): essay questions: lists, details, answers.
 * Data: stubs/data/essay.json (categories, papers, their materials and questions with reference
 * answers). The app never uploads essay answers; it keeps them on the device.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

final class EssayApi {

    static void register(ApiServer server) {
        // One page of the questions of a category (and of its sub-categories), in data order.
        server.route("api20/sl/getPracticeListV1", call -> {
            JsonObject data = data(call);
            Set<Integer> categories = subtree(data, call.intParam("categoryId", 0));
            int page = Math.max(1, call.intParam("page", 1));
            int pageSize = Math.max(1, call.intParam("pageSize", 10));
            JsonArray list = new JsonArray();
            int index = 0;
            for (JsonElement e : data.getAsJsonArray("questions")) {
                JsonObject question = e.getAsJsonObject();
                if (!categories.contains(question.get("categoryId").getAsInt())) {
                    continue;
                }
                if (index >= (page - 1) * pageSize && index < page * pageSize) {
                    list.add(withPaper(data, question));
                }
                index++;
            }
            JsonObject answer = new JsonObject();
            answer.add("questionList", list);
            return answer;
        });
        // One question with the materials it is asked on; {} for an unknown question.
        server.route("api20/sl/getPracticeDetail", call -> {
            JsonObject data = data(call);
            JsonObject question = find(data.getAsJsonArray("questions"), call.intParam("questionId", 0));
            JsonObject answer = new JsonObject();
            if (question != null) {
                JsonArray materials = new JsonArray();
                for (JsonElement id : question.getAsJsonArray("materiaIds")) {
                    materials.add(find(data.getAsJsonArray("materials"), id.getAsInt()));
                }
                answer.add("materiaList", materials);
                answer.add("question", withPaper(data, question));
            }
            return answer;
        });
        // A whole paper: all its materials and questions; {} for an unknown paper.
        server.route("api20/sl/getAuthenticDetail", call -> {
            JsonObject data = data(call);
            int paperId = call.intParam("examPaperId", 0);
            JsonObject answer = new JsonObject();
            if (find(data.getAsJsonArray("papers"), paperId) != null) {
                answer.add("materiaList", ofPaper(data.getAsJsonArray("materials"), paperId));
                JsonArray questions = new JsonArray();
                for (JsonElement e : ofPaper(data.getAsJsonArray("questions"), paperId)) {
                    questions.add(withPaper(data, e.getAsJsonObject()));
                }
                answer.add("questionList", questions);
            }
            return answer;
        });
    }

    private static JsonObject data(Call call) {
        return call.server.store().json("essay").getAsJsonObject();
    }

    /** The category and every category below it. */
    private static Set<Integer> subtree(JsonObject data, int categoryId) {
        Set<Integer> ids = new HashSet<>();
        ids.add(categoryId);
        boolean grown = true;
        while (grown) {
            grown = false;
            for (JsonElement e : data.getAsJsonArray("categories")) {
                JsonObject category = e.getAsJsonObject();
                if (ids.contains(category.get("ParentID").getAsInt())
                        && ids.add(category.get("CategoryID").getAsInt())) {
                    grown = true;
                }
            }
        }
        return ids;
    }

    private static JsonObject find(JsonArray items, int id) {
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray ofPaper(JsonArray items, int paperId) {
        JsonArray result = new JsonArray();
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get("paperId").getAsInt() == paperId) {
                result.add(e);
            }
        }
        return result;
    }

    /** A copy of the question carrying its paper (the list rows show the paper's name). */
    private static JsonObject withPaper(JsonObject data, JsonObject question) {
        JsonObject copy = question.deepCopy();
        int paperId = question.get("paperId").getAsInt();
        JsonObject paper = find(data.getAsJsonArray("papers"), paperId).deepCopy();
        paper.addProperty("questionNum", ofPaper(data.getAsJsonArray("questions"), paperId).size());
        copy.add("paper", paper);
        return copy;
    }
}
