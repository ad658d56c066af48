package pellanex;

import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import stub.bukkit.StandInServer;

/** A plugin jar on the Bukkit stand-in server, restarted with the settings each test writes. */
abstract class BukkitJobTest {
    final Harness harness = new Harness();
    final Path plugins;
    final Path config;
    StandInServer server;

    BukkitJobTest(String jar, String config) throws Exception {
        plugins = harness.plugins(jar);
        this.config = plugins.resolve(config);
    }

    /**
     * Any running server is stopped first, so two servers never overlap. Null settings leaves the
     * file on disk as it is; on a first start no file exists yet.
     */
    String start(String settings) throws Exception {
        if (server != null) server.stop();
        if (settings != null) harness.write(config, settings);
        server = new StandInServer(plugins.toFile());
        server.start();
        return server.transcript();
    }

    String run(String... lines) {
        for (String line : lines) server.console(line);
        return server.transcript();
    }

    @AfterEach
    void stop() {
        if (server != null) server.stop();
        harness.close();
    }
}
