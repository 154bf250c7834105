/*
 * Part of the API stand-in server (see ApiServer): the reader's notes, bookmarks, reading history and embedded media.
 */
package apistub;

final class ReaderApi {

    static void register(ApiServer server) {
    }
}
