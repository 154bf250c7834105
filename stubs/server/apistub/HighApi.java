/*
 * Part of the API stand-in server (see ApiServer): the high-exam level map. Its levels are the kind-1 papers
 * of exam-papers.json, listed, started and submitted through ExamApi; here one paper's details.
 */
package apistub;

import com.google.gson.JsonObject;

import java.util.Map;

final class HighApi {

    static void register(ApiServer server) {
        server.route("api20/practice_new/getExamPaper", HighApi::examPaper);
    }

    /** One paper as an ExamSpecial, with the user's status; an unknown paper answers null. */
    static Object examPaper(Call call) {
        Store.User user = call.user();
        JsonObject paper = ExamApi.paper(call, call.intParam("PaperID", 0));
        if (paper == null) {
            return "null";
        }
        Map<String, Object> row = ExamApi.summary(call, paper);
        ExamApi.Record record = ExamApi.records(user).get(paper.get("PaperID").getAsInt());
        row.put("Status", record == null ? -1 : record.status);
        row.put("score", record == null || record.score == null ? 0 : record.score);
        return row;
    }
}
