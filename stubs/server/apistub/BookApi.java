/*
 * Part of the API stand-in server (see ApiServer): the book store: book details, related items, chapters, books by tag, book libraries.
 */
package apistub;

final class BookApi {

    static void register(ApiServer server) {
    }
}
