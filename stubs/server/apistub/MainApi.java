/*
 * Part of the API stand-in server (see ApiServer): the main screen: subjects, home sections and module lists, ads.
 * Data: main-app.json (subjects of each app and exam, newest versions), main-modules.json (each
 * subject's sections of modules, study programs), main-ads.json (ads by position and category);
 * the books and courses of a module come from books.json and courses.json. The handlers are public
 * so that a test can hold an answer back (route a wrapper of one, then route it again).
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MainApi {

    static void register(ApiServer server) {
        server.route("api30/dq/index_service/getAppInfo", MainApi::getAppInfo);
        server.route("api30/dq/index_service/getIndexSections", MainApi::getIndexSections);
        server.route("api30/dq/index_service/getIndexResources", MainApi::getIndexResources);
        server.route("api20/mySet/getAds", MainApi::getAds);
    }

    /**
     * The subjects of the app and exam sent, and the newest version for its system: upgradeMode 0
     * when verNum is that version or newer, 2 (forced) when verNum is below forcedBelow, else 1.
     */
    public static Object getAppInfo(Call call) {
        call.user();
        JsonObject data = call.server.store().json("main-app").getAsJsonObject();
        int appId = call.intParam("appId", 0);
        JsonObject app = null;
        for (JsonElement e : data.getAsJsonArray("apps")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("appId").getAsInt() == appId && o.get("examId").getAsInt() == call.intParam("examId", 0)) {
                app = o;
            }
        }
        if (app == null) {
            return UserApi.answer(-1, "no such app", null);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("subjectList", app.get("subjectList"));
        int verNum = call.intParam("verNum", 0);
        for (JsonElement e : data.getAsJsonArray("versions")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("appId").getAsInt() == appId && v.get("osType").getAsInt() == call.intParam("osType", 0)) {
                Map<String, Object> version = new LinkedHashMap<>();
                version.put("upgradeMode", verNum >= v.get("verNum").getAsInt() ? 0
                        : verNum < v.get("forcedBelow").getAsInt() ? 2 : 1);
                version.put("versionName", v.get("versionName").getAsString());
                version.put("description", v.get("description").getAsString());
                version.put("downloadUrl", v.get("downloadUrl").getAsString());
                info.put("versionInfo", version);
            }
        }
        return UserApi.answer(0, "ok", info);
    }

    /** The sections of the subject sent, each module with that subject's id; none for an unknown subject. */
    public static Object getIndexSections(Call call) {
        call.user();
        int subjectId = call.intParam("subjectId", 0);
        List<Object> sections = new ArrayList<>();
        for (JsonElement e : sections(call, subjectId)) {
            JsonObject section = e.getAsJsonObject().deepCopy();
            for (JsonElement m : section.getAsJsonArray("modules")) {
                m.getAsJsonObject().addProperty("subjectId", subjectId);
            }
            sections.add(section);
        }
        return UserApi.answer(0, "ok", sections);
    }

    /**
     * The book and course modules (types 10 to 18) of the subject sent, in section order, each with
     * its first resourcesPerModule books or courses and whether it holds more.
     */
    public static Object getIndexResources(Call call) {
        call.user();
        int subjectId = call.intParam("subjectId", 0);
        JsonObject modules = call.server.store().json("main-modules").getAsJsonObject();
        int perModule = modules.get("resourcesPerModule").getAsInt();
        List<Object> result = new ArrayList<>();
        for (JsonElement s : sections(call, subjectId)) {
            for (JsonElement m : s.getAsJsonObject().getAsJsonArray("modules")) {
                JsonObject module = m.getAsJsonObject().deepCopy();
                module.addProperty("subjectId", subjectId);
                int type = module.get("resourceType").getAsInt();
                if (type < 10 || type > 18) {
                    continue;
                }
                List<Map<String, Object>> resources = resources(call, module);
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("module", module);
                entry.put("resourceList", resources.subList(0, Math.min(perModule, resources.size())));
                entry.put("hasMore", resources.size() > perModule);
                result.add(entry);
            }
        }
        return UserApi.answer(0, "ok", result);
    }

    /** The ads of the position sent for the category sent (objId), in data order, as a bare list. */
    public static Object getAds(Call call) {
        call.user();
        int position = call.intParam("positionId", 0);
        int category = call.intParam("objId", 0);
        List<JsonObject> ads = new ArrayList<>();
        for (JsonElement e : call.server.store().json("main-ads").getAsJsonObject().getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            if (ad.get("positionId").getAsInt() == position && ad.get("categoryId").getAsInt() == category) {
                JsonObject sent = ad.deepCopy();
                sent.remove("positionId");
                sent.remove("categoryId");
                ads.add(sent);
            }
        }
        return ads;
    }

    private static JsonArray sections(Call call, int subjectId) {
        for (JsonElement e : call.server.store().json("main-modules").getAsJsonObject().getAsJsonArray("subjects")) {
            if (e.getAsJsonObject().get("subjectId").getAsInt() == subjectId) {
                return e.getAsJsonObject().getAsJsonArray("sections");
            }
        }
        return new JsonArray();
    }

    /**
     * The books (types 10 to 14) or courses (15 to 18) a module names: of its subject (10 and 11 by
     * book type, 15), of its knowledge point (12, 16), of its study program (13, 17) or with its tag (14, 18).
     */
    private static List<Map<String, Object>> resources(Call call, JsonObject module) {
        int type = module.get("resourceType").getAsInt();
        boolean books = type <= 14;
        List<Integer> program = program(call, intOf(module, "programId"), books ? "bookIds" : "multiVideoIds");
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : call.server.store().json(books ? "books" : "courses").getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            int id = intOf(item, books ? "bookId" : "multiVideoId");
            boolean match;
            switch (type) {
                case 10:
                case 11:
                    match = intOf(item, "categoryID") == intOf(module, "subjectId")
                            && intOf(item, "bookType") == (type == 10 ? 0 : 1);
                    break;
                case 15:
                    match = intOf(item, "categoryId") == intOf(module, "subjectId");
                    break;
                case 12:
                case 16:
                    match = intOf(item, "knowledgeId") == intOf(module, "knowledgeId");
                    break;
                case 13:
                case 17:
                    match = program != null && program.contains(id);
                    break;
                default:
                    match = item.has("tags") && module.has("tag")
                            && Arrays.asList(item.get("tags").getAsString().split(" ")).contains(module.get("tag").getAsString());
            }
            if (match) {
                Map<String, Object> resource = new LinkedHashMap<>();
                resource.put(books ? "bookId" : "multiVideoId", id);
                resource.put(books ? "bookName" : "multiVideoName", item.get(books ? "bookName" : "multiVideoName").getAsString());
                resource.put("displayName", item.get("displayName").getAsString());
                resource.put("imgPath", item.get("imgPath").getAsString());
                resource.put("downCount", intOf(item, "downCount"));
                resource.put("star", item.get("star").getAsFloat());
                list.add(resource);
            }
        }
        return list;
    }

    /**
     * The ids of the books (ids "bookIds") or courses ("multiVideoIds") of the study program programId
     * in main-modules.json, in data order; null when no program has that id.
     */
    static List<Integer> program(Call call, int programId, String ids) {
        for (JsonElement p : call.server.store().json("main-modules").getAsJsonObject().getAsJsonArray("programs")) {
            if (p.getAsJsonObject().get("programId").getAsInt() == programId) {
                List<Integer> program = new ArrayList<>();
                for (JsonElement id : p.getAsJsonObject().getAsJsonArray(ids)) {
                    program.add(id.getAsInt());
                }
                return program;
            }
        }
        return null;
    }

    private static int intOf(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsInt() : 0;
    }
}
