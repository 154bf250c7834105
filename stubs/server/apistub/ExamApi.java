/*
 * Part of the API stand-in server (see ApiServer): exam papers: tabs, paper lists, the timed exam, its submission.
 * Papers (stubs/data/exam-papers.json) have a kind: 1 high-exam level, 2 real paper, 3 mock paper, the "type"
 * the lists are asked by. Each user's record of a paper (status, answers, time, score) is kept in its state.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public final class ExamApi {

    /** What one user did with one paper: 0 suspended, 1 done. */
    public static final class Record {
        public int status;
        public int usedTime;
        public long beginTime;
        public long endTime;
        public Integer score;
        public final Map<Integer, String> answers = new LinkedHashMap<>();
        public final Map<Integer, Integer> times = new LinkedHashMap<>();
    }

    private static final Random RANDOM = new Random();

    static void register(ApiServer server) {
        server.route("api20/examConf/startExamTab/v2", ExamApi::tabs);
        server.route("api20/examSpecial/getHotExamListByType", ExamApi::categories);
        server.route("api20/examSpecial/getHotExamInfoByCategoryId", ExamApi::papers);
        server.route("api20/examPaper/getSLExamInfoByCategoryId", ExamApi::essayPapers);
        server.route("api20/examSpecial/startExam", ExamApi::startExam);
        server.route("api20/examSpecial/submitExamPaper", ExamApi::submit);
        server.route("api20/examSpecial/getRandomExamPaper", ExamApi::randomPaper);
    }

    static JsonObject data(Call call) {
        return call.server.store().json("exam-papers").getAsJsonObject();
    }

    static JsonObject paper(Call call, int paperId) {
        for (JsonElement e : data(call).getAsJsonArray("papers")) {
            if (e.getAsJsonObject().get("PaperID").getAsInt() == paperId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static Map<Integer, Record> records(Store.User user) {
        return (Map<Integer, Record>) user.state.computeIfAbsent("exam.records", k -> new ConcurrentHashMap<Integer, Record>());
    }

    /** Every question of a paper in order; a group question gives its sub-questions. */
    static List<JsonObject> questions(JsonObject paper) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement section : paper.getAsJsonArray("sections")) {
            for (JsonElement item : section.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject obj = item.getAsJsonObject();
                if (obj.has("Stem")) {
                    for (int i = 1; i <= 10 && obj.has("TheQuestionInfo" + i); i++) {
                        list.add(obj.getAsJsonObject("TheQuestionInfo" + i));
                    }
                } else {
                    list.add(obj);
                }
            }
        }
        return list;
    }

    /** The "all" list of a kind of paper (type 0 exams, 1 essays): the categories holding real papers. */
    static List<Map<String, Object>> allList(Call call, boolean essay) {
        List<Map<String, Object>> list = new ArrayList<>();
        JsonObject data = data(call);
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("essay").getAsBoolean() != essay) {
                continue;
            }
            int id = c.get("categoryId").getAsInt();
            boolean has = false;
            for (JsonElement p : data.getAsJsonArray(essay ? "essayPapers" : "papers")) {
                JsonObject o = p.getAsJsonObject();
                has |= o.get("categoryId").getAsInt() == id && o.get("kind").getAsInt() == 2;
            }
            if (has) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("categoryId", id);
                row.put("title", c.get("title").getAsString());
                list.add(row);
            }
        }
        return list;
    }

    /** The hub's tabs: "推荐", and "全部" when more than one category has real papers of that kind. */
    static Object tabs(Call call) {
        List<Map<String, Object>> tabs = new ArrayList<>();
        tabs.add(tab("推荐"));
        if (allList(call, call.intParam("type", 0) == 1).size() > 1) {
            tabs.add(tab("全部"));
        }
        return tabs;
    }

    private static Map<String, Object> tab(String title) {
        Map<String, Object> tab = new LinkedHashMap<>();
        tab.put("title", title);
        return tab;
    }

    static Object categories(Call call) {
        return allList(call, call.intParam("type", 0) == 1);
    }

    /** Papers of a category and kind, with the user's status (-1 never started) and score. */
    static Object papers(Call call) {
        Map<Integer, Record> records = records(call.user());
        int categoryId = call.intParam("categoryId", 0);
        int kind = call.intParam("type", 0);
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : data(call).getAsJsonArray("papers")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("categoryId").getAsInt() != categoryId || p.get("kind").getAsInt() != kind) {
                continue;
            }
            Map<String, Object> row = summary(call, p);
            Record record = records.get(p.get("PaperID").getAsInt());
            row.put("Status", record == null ? -1 : record.status);
            row.put("score", record == null || record.score == null ? 0 : record.score);
            list.add(row);
        }
        return list;
    }

    static Map<String, Object> summary(Call call, JsonObject p) {
        int paperId = p.get("PaperID").getAsInt();
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("PID", p.get("PID").getAsInt());
        row.put("PaperID", paperId);
        row.put("PaperName", p.get("PaperName").getAsString());
        row.put("DisplayName", p.get("DisplayName").getAsString());
        row.put("CategoryId1", p.get("categoryId").getAsInt());
        row.put("Category", p.get("categoryId").getAsInt());
        row.put("SourceYear", p.get("SourceYear").getAsString());
        row.put("TotalTime", p.get("TotalTime").getAsInt());
        row.put("TotalNum", questions(p).size());
        int people = p.get("PeopleCount").getAsInt();
        for (int id = call.server.store().config().get("firstUserId").getAsInt(); ; id++) {
            Store.User u = call.server.store().user(id);
            if (u == null) {
                break;
            }
            people += records(u).containsKey(paperId) ? 1 : 0;
        }
        row.put("PeopleCount", people);
        return row;
    }

    static Object essayPapers(Call call) {
        int categoryId = call.intParam("categoryId", 0);
        int kind = call.intParam("type", 0);
        JsonArray list = new JsonArray();
        for (JsonElement e : data(call).getAsJsonArray("essayPapers")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("categoryId").getAsInt() == categoryId && p.get("kind").getAsInt() == kind) {
                JsonObject row = new JsonObject();
                row.add("id", p.get("id"));
                row.add("displayName", p.get("displayName"));
                row.add("totalTime", p.get("totalTime"));
                list.add(row);
            }
        }
        return list;
    }

    /**
     * The sections of a paper to answer. IsContinue 1 hands back the user's saved answers, per-question
     * times and total time (to continue a suspended paper or review a finished one); 0 starts afresh. An
     * unknown paper has no sections.
     */
    static Object startExam(Call call) {
        Map<Integer, Record> records = records(call.user());
        JsonObject paper = paper(call, call.intParam("PaperID", 0));
        if (paper == null) {
            return new JsonArray();
        }
        Record record = call.intParam("IsContinue", 0) == 1 ? records.get(paper.get("PaperID").getAsInt()) : null;
        return sections(paper, record);
    }

    static JsonArray sections(JsonObject paper, Record record) {
        JsonArray sections = new JsonArray();
        for (JsonElement e : paper.getAsJsonArray("sections")) {
            JsonObject section = e.getAsJsonObject().deepCopy();
            section.addProperty("totalUsedTime", record == null ? 0 : record.usedTime);
            if (record != null) {
                for (JsonElement item : section.getAsJsonArray("items")) {
                    JsonObject obj = item.getAsJsonObject();
                    List<JsonObject> qs = new ArrayList<>();
                    if (obj.has("Stem")) {
                        for (int i = 1; i <= 10 && obj.has("TheQuestionInfo" + i); i++) {
                            qs.add(obj.getAsJsonObject("TheQuestionInfo" + i));
                        }
                    } else {
                        qs.add(obj);
                    }
                    for (JsonObject q : qs) {
                        int qid = q.get("QID").getAsInt();
                        if (record.answers.containsKey(qid)) {
                            q.addProperty("myAnswer", record.answers.get(qid));
                        }
                        if (record.times.containsKey(qid)) {
                            q.addProperty("UsedTime", record.times.get(qid));
                        }
                    }
                }
            }
            sections.add(section);
        }
        return sections;
    }

    /**
     * Keeps the user's sheet (Qinfo: QID, Answer, UsedTime) with Status 0 (suspended) or 1 (done). A done
     * paper is graded: the points of every choice question (types 0-3) whose answer is exactly right.
     */
    static Object submit(Call call) {
        Store.User user = call.user();
        JsonObject paper = paper(call, call.intParam("PaperID", 0));
        if (paper == null) {
            throw new ApiServer.CodeError("E00200");
        }
        Record record = new Record();
        record.status = call.intParam("Status", 0) == 1 ? 1 : 0;
        record.usedTime = call.intParam("UsedTime", 0);
        record.beginTime = Long.parseLong(call.param("BeginTime") == null ? "0" : call.param("BeginTime"));
        record.endTime = Long.parseLong(call.param("EndTime") == null ? "0" : call.param("EndTime"));
        JsonElement qinfo = new JsonParser().parse(call.param("Qinfo") == null ? "[]" : call.param("Qinfo"));
        if (qinfo.isJsonArray()) {
            for (JsonElement e : qinfo.getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject();
                int qid = a.get("QID").getAsInt();
                record.answers.put(qid, a.has("Answer") ? a.get("Answer").getAsString() : "");
                record.times.put(qid, a.has("UsedTime") ? a.get("UsedTime").getAsInt() : 0);
            }
        }
        if (record.status == 1) {
            int score = 0;
            for (JsonObject q : questions(paper)) {
                int type = q.get("Type").getAsInt();
                String mine = record.answers.get(q.get("QID").getAsInt());
                if (type >= 0 && type <= 3 && q.get("Answer").getAsString().equals(mine)) {
                    score += q.get("Point").getAsInt();
                }
            }
            record.score = score;
        }
        records(user).put(paper.get("PaperID").getAsInt(), record);
        Map<String, Object> history = new LinkedHashMap<>();
        history.put("ID", paper.get("PaperID").getAsInt() * 10000 + user.userId);
        history.put("Status", record.status);
        history.put("UsedTime", record.usedTime);
        if (record.score != null) {
            history.put("Score", (double) record.score);
        }
        history.put("BeginTime", record.beginTime);
        history.put("EndTime", record.endTime);
        history.put("UserId", user.userId);
        history.put("PaperId", paper.get("PaperID").getAsInt());
        return history;
    }

    /** One mock paper of the category, drawn at random, with its sections. */
    static Object randomPaper(Call call) {
        call.user();
        List<JsonObject> mocks = new ArrayList<>();
        for (JsonElement e : data(call).getAsJsonArray("papers")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("categoryId").getAsInt() == call.intParam("CategoryID", 0) && p.get("kind").getAsInt() == 3) {
                mocks.add(p);
            }
        }
        if (mocks.isEmpty()) {
            return "null";
        }
        JsonObject paper = mocks.get(RANDOM.nextInt(mocks.size()));
        JsonObject answer = new JsonObject();
        answer.add("PaperID", paper.get("PaperID"));
        answer.add("PaperName", paper.get("PaperName"));
        answer.add("returnList", sections(paper, null));
        return answer;
    }
}
