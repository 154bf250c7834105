/*
 * Part of the API stand-in server (see ApiServer): practice: category tree, practice sessions, wrong questions, favourites, feedback.
 */
package apistub;

final class PracticeApi {

    static void register(ApiServer server) {
    }
}
