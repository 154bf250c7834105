/*
 * Part of the API stand-in server (see ApiServer): the device login.
 */
package apistub;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class UserApi {

    static void register(ApiServer server) {
        server.route("api30/user/login_register_service/loginByUUID", UserApi::loginByUuid);
    }

    /**
     * The ticket is "appid|uuid|seconds" encrypted with the ticket key (AES/CBC, IV first) in
     * Base64 with '*', '-', '_' for '+', '/', '='. A ticket that doesn't decrypt, names another app
     * or is older (or newer) than the allowed skew gets a negative code.
     */
    static Object loginByUuid(Call call) {
        JsonObject config = call.server.store().config();
        String[] parts;
        try {
            String base64 = call.param("ticket").replace('*', '+').replace('-', '/').replace('_', '=');
            parts = decrypt(Base64.getDecoder().decode(base64), config.get("ticketKey").getAsString()).split("\\|");
        } catch (Exception e) {
            return answer(-1, "ticket does not decrypt", null);
        }
        if (parts.length != 3 || !parts[0].equals(config.get("appid").getAsString()) || parts[1].isEmpty()) {
            return answer(-2, "ticket does not check", null);
        }
        long seconds;
        try {
            seconds = Long.parseLong(parts[2]);
        } catch (NumberFormatException e) {
            return answer(-2, "ticket does not check", null);
        }
        if (Math.abs(System.currentTimeMillis() / 1000L - seconds) > config.get("ticketSkewSeconds").getAsLong()) {
            return answer(-3, "ticket expired", null);
        }
        Store.User user = call.server.store().userForDevice(parts[1]);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", user.userId);
        data.put("token", user.token);
        return answer(0, "ok", data);
    }

    static Map<String, Object> answer(int code, String msg, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }

    private static String decrypt(byte[] ticket, String key) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hash, 0, 16, "AES"),
                new IvParameterSpec(Arrays.copyOfRange(ticket, 0, 16)));
        return new String(cipher.doFinal(Arrays.copyOfRange(ticket, 16, ticket.length)), StandardCharsets.UTF_8);
    }
}
