/*
 * Part of the API stand-in server (see ApiServer): courses: details with lessons, related courses, courses by tag, course libraries, video info.
 * Courses are stubs/data/courses.json, lessons stubs/data/videos.json (each names its course by multiVideoId).
 */
package apistub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class VideoApi {

    private static final String SERVICE = "api30/video/multi_video_service/";

    static void register(ApiServer server) {
        server.route(SERVICE + "getMultiVideoAndSubVideosByMid", VideoApi::courseWithLessons);
        server.route(SERVICE + "getVideoInfoById", VideoApi::videoInfo);
        server.route(SERVICE + "getRelatedMultiVideoPage", VideoApi::related);
        server.route(SERVICE + "getRelatedMultiVideoPageByTags", VideoApi::byTags);
        server.route(SERVICE + "getMultiVideoPageByKnowledgeId", call -> {
            int knowledgeId = call.intParam("knowledgeId", 0);
            // A study program's id (the plan modules send it) asks for the courses its module lists.
            List<Integer> program = MainApi.program(call, knowledgeId, "multiVideoIds");
            return page(call, courses(call, c -> program != null ? program.contains(c.get("multiVideoId").getAsInt())
                    : c.get("knowledgeId").getAsInt() == knowledgeId));
        });
        server.route(SERVICE + "getMultiVideoPageBySubjectId", call -> {
            int subjectId = call.intParam("subjectId", 0);
            return page(call, courses(call, c -> c.get("categoryId").getAsInt() == subjectId));
        });
    }

    /** The course (multiVideoInfo) and its lessons in the order of videos.json (videoList). */
    static Object courseWithLessons(Call call) {
        JsonObject course = course(call, call.intParam("multiVideoId", 0));
        if (course == null) {
            return UserApi.answer(-1, "no such course", null);
        }
        List<JsonObject> lessons = new ArrayList<>();
        for (JsonElement lesson : call.server.store().json("videos").getAsJsonArray()) {
            if (lesson.getAsJsonObject().get("multiVideoId").getAsInt() == course.get("multiVideoId").getAsInt()) {
                lessons.add(DownloadApi.listed(lesson.getAsJsonObject(), "videoPath"));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("multiVideoInfo", course);
        data.put("videoList", lessons);
        return UserApi.answer(0, "ok", data);
    }

    /** The lesson with its address; a paid lesson is refused as its download is (E00201). */
    static Object videoInfo(Call call) {
        JsonObject lesson = lesson(call.server, call.intParam("videoId", 0));
        if (lesson == null) {
            return UserApi.answer(-1, "no such video", null);
        }
        return DownloadApi.paid(lesson) ? DownloadApi.PAID : UserApi.answer(0, "ok", lesson);
    }

    /** The other courses sharing a tag with the course, those sharing most tags first. */
    static Object related(Call call) {
        JsonObject course = course(call, call.intParam("multiVideoId", 0));
        if (course == null) {
            return UserApi.answer(-1, "no such course", null);
        }
        Set<String> tags = tags(course.get("tags").getAsString());
        int id = course.get("multiVideoId").getAsInt();
        List<JsonObject> related = courses(call, c -> c.get("multiVideoId").getAsInt() != id && shared(c, tags) > 0);
        related.sort((a, b) -> shared(b, tags) - shared(a, tags));
        return page(call, related);
    }

    /** The courses having any of the tags sent (separated by spaces or commas). */
    static Object byTags(Call call) {
        Set<String> tags = tags(call.param("tags"));
        return page(call, courses(call, c -> shared(c, tags) > 0));
    }

    static JsonObject lesson(ApiServer server, int videoId) {
        for (JsonElement lesson : server.store().json("videos").getAsJsonArray()) {
            if (lesson.getAsJsonObject().get("videoId").getAsInt() == videoId) {
                return lesson.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject course(Call call, int multiVideoId) {
        List<JsonObject> found = courses(call, c -> c.get("multiVideoId").getAsInt() == multiVideoId);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The courses that match, most watched first. */
    private static List<JsonObject> courses(Call call, Predicate<JsonObject> filter) {
        List<JsonObject> courses = new ArrayList<>();
        for (JsonElement course : call.server.store().json("courses").getAsJsonArray()) {
            if (filter.test(course.getAsJsonObject())) {
                courses.add(course.getAsJsonObject());
            }
        }
        courses.sort((a, b) -> b.get("downCount").getAsInt() - a.get("downCount").getAsInt());
        return courses;
    }

    private static Set<String> tags(String tags) {
        Set<String> set = new HashSet<>(Arrays.asList(tags == null ? new String[0] : tags.trim().split("[\\s,，;；]+")));
        set.remove("");
        return set;
    }

    private static int shared(JsonObject course, Set<String> tags) {
        Set<String> own = tags(course.get("tags").getAsString());
        own.retainAll(tags);
        return own.size();
    }

    /** Page pageNo (from 1) of pageSize records, with the total over all pages. */
    private static Object page(Call call, List<JsonObject> all) {
        return UserApi.answer(0, "ok", call.page(all));
    }
}
