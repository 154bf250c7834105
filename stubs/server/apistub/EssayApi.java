/*
 * Part of the API stand-in server (see ApiServer): essay questions: lists, details, answers.
 */
package apistub;

final class EssayApi {

    static void register(ApiServer server) {
    }
}
