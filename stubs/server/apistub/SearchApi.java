/*
 * Part of the API stand-in server (see ApiServer): global, book and course search.
 */
package apistub;

final class SearchApi {

    static void register(ApiServer server) {
    }
}
