/*
 * Part of the API stand-in server (see ApiServer): courses: details with lessons, related courses, courses by tag, course libraries, video info.
 */
package apistub;

final class VideoApi {

    static void register(ApiServer server) {
    }
}
