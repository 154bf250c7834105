/*
 * Part of the API stand-in server (see ApiServer): its data (the JSON files of stubs/data, read
 * once) and what the app's calls changed (users and each user's own records), kept in memory.
 */
package apistub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Store {

    /** A device user: its id, its token and whatever the app stored for it, by name. */
    public static final class User {
        public final int userId;
        public final String uuid;
        public final String token;
        public final Map<String, Object> state = new ConcurrentHashMap<>();

        User(int userId, String uuid, String token) {
            this.userId = userId;
            this.uuid = uuid;
            this.token = token;
        }
    }

    private final File dataDir;
    private final Map<String, JsonElement> files = new ConcurrentHashMap<>();
    private final Map<Integer, User> users = new ConcurrentHashMap<>();
    private final Map<String, User> usersByUuid = new ConcurrentHashMap<>();
    private int nextUserId;

    Store(File dataDir) {
        this.dataDir = dataDir;
        nextUserId = config().get("firstUserId").getAsInt();
    }

    public File dataDir() {
        return dataDir;
    }

    public JsonObject config() {
        return json("config").getAsJsonObject();
    }

    /** The content of stubs/data/NAME.json. */
    public JsonElement json(String name) {
        return files.computeIfAbsent(name, n -> {
            try {
                byte[] bytes = Files.readAllBytes(new File(dataDir, n + ".json").toPath());
                return new JsonParser().parse(new String(bytes, StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public User user(int userId) {
        return users.get(userId);
    }

    /** The user of a device, made on its first login. */
    public synchronized User userForDevice(String uuid) {
        User user = usersByUuid.get(uuid);
        if (user == null) {
            user = new User(nextUserId++, uuid, UUID.randomUUID().toString().replace("-", ""));
            users.put(user.userId, user);
            usersByUuid.put(uuid, user);
        }
        return user;
    }
}
