/*
 * Part of the API stand-in server (see ApiServer): the main screen: subjects, home sections and module lists, ads.
 */
package apistub;

final class MainApi {

    static void register(ApiServer server) {
    }
}
