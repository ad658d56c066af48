package pellanex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import stub.api.ApiServer;

/** A copy of the API stand-in's data file served on a free port, and a plugins folder. */
final class Harness implements AutoCloseable {
    final Path dir = Files.createTempDirectory("pellanex");
    final Path data = dir.resolve("data.json");
    final ApiServer api;
    final String apiUrl;

    Harness() throws IOException {
        Files.copy(Path.of("../stubs/api/data.json"), data);
        api = new ApiServer(0, data);
        api.start();
        apiUrl = "http://localhost:" + api.port() + "/";
    }

    Path plugins(String jar) throws IOException {
        Path plugins = Files.createDirectories(dir.resolve("plugins"));
        Files.copy(Path.of(jar), plugins.resolve("plugin.jar"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return plugins;
    }

    void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    /** Turns the inactive old ban into an active ban of the player Clean. */
    void banClean() throws IOException {
        Files.writeString(data, Files.readString(data).replace(
                "\"id\": 2, \"playerUuid\": \"11111111-1111-1111-1111-111111111111\"",
                "\"id\": 2, \"playerUuid\": \"44444444-4444-4444-4444-444444444444\"").replace("\"active\": false", "\"active\": true"));
    }

    @Override
    public void close() {
        api.stop();
    }
}
