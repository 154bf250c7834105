/*
 * Part of the API stand-in server (see ApiServer): the high-exam level map.
 */
package apistub;

final class HighApi {

    static void register(ApiServer server) {
    }
}
