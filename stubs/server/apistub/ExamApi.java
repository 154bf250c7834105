/*
 * Part of the API stand-in server (see ApiServer): exam papers: tabs, paper lists, the timed exam, its submission.
 */
package apistub;

final class ExamApi {

    static void register(ApiServer server) {
    }
}
