/*
 * Part of the API stand-in server (see ApiServer): download addresses of books, trials and media.
 */
package apistub;

final class DownloadApi {

    static void register(ApiServer server) {
    }
}
