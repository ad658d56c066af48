package pellanex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import stub.velocity.StandInProxy;

/** Jobs C1-C7: the Velocity plugin jar on the Velocity stand-in proxy. */
class VelocityPluginTest {
    static final String ADMIN = "login Admin 55555555-5555-5555-5555-555555555555 pellanex.notification,pellanex.command.check";
    /**
     * Field initializers run in declaration order. The harness therefore exists before plugins
     * copies the jar into its folder, and config resolves under that folder.
     */
    final Harness harness = new Harness();
    final Path plugins = harness.plugins("../002_pellanex/target/pellanex-velocity-1.0.0.jar");
    final Path config = plugins.resolve("pellanex/config.yml");
    StandInProxy proxy;

    /**
     * The empty constructor declares throws Exception, which the checked exceptions in the field
     * initializers require.
     */
    VelocityPluginTest() throws Exception {
    }

    String start(String settings) throws Exception {
        if (proxy != null) proxy.stop();
        if (settings != null) harness.write(config, settings);
        proxy = new StandInProxy(plugins.toFile());
        proxy.start();
        return proxy.transcript();
    }

    String withKey(String key) throws Exception {
        return start("api-url: " + harness.apiUrl + "\napi-key: " + key + "\n");
    }

    String run(String... lines) {
        for (String line : lines) proxy.console(line);
        return proxy.transcript();
    }

    @AfterEach
    void stop() {
        if (proxy != null) proxy.stop();
        harness.close();
    }

    @Test
    void c1InitWritesConfigWarnsRegistersAndClearsTheCacheEveryFiveMinutes() throws Exception {
        String log = start(null);
        // The default URL has no trailing slash, unlike the Spigot default, and bStats writes a
        // key=value file starting enabled=false.
        assertTrue(Files.readString(config).contains("api-url: \"http://localhost:8081\""));
        assertTrue(log.contains("[WARN] [pellanex] api-key が未設定です。"), log);
        assertTrue(Files.readString(plugins.resolve("bStats/config.txt")).startsWith("enabled=false"));
        assertEquals("[to CONSOLE] Usage: /msentry <check|reload|status> ...\n", run("msentry"));
        // The property is set only around the restart, because the proxy reads it while starting.
        // Five minutes divided by 100 is 3 s, which the 3.3 s sleep outlasts, so the second check
        // sees the ban without a disconnect.
        System.setProperty("stub.timeDivisor", "100");
        try {
            withKey("alpha-key");
        } finally {
            System.clearProperty("stub.timeDivisor");
        }
        run("login Clean 44444444-4444-4444-4444-444444444444");
        harness.banClean();
        assertTrue(run("pellanex check Clean").contains("有効なペナルティがありませんでした"));
        Thread.sleep(3300);
        assertTrue(run("pellanex check Clean").contains("1件のペナルティ"));
    }

    @Test
    void c2LoginIsDeniedForABanAndFollowsApiDownBehavior() throws Exception {
        withKey("alpha-key");
        String out = run("login Banned 11111111-1111-1111-1111-111111111111", "login Clean 44444444-4444-4444-4444-444444444444");
        // The bracketed prefix of the denial is matched as \w+, so its text is not pinned. Clean
        // still logs in.
        assertTrue(out.matches("(?s).*\\[login] Banned denied: \\[\\w+]\nあなたはグローバルBANされています！\n\n理由: Griefing spawn.*"), out);
        assertTrue(out.contains("Clean logged in"), out);
        // Port 1 makes the lookup fail. deny-all then denies Clean, while ignore admits it.
        start("api-url: http://localhost:1\napi-down-behavior: deny-all\n");
        out = run("login Clean 44444444-4444-4444-4444-444444444444");
        assertTrue(out.matches("(?s).*\\[login] Clean denied: \\[\\w+]\n認証サーバーに接続できませんでした。.*"), out);
        start("api-url: http://localhost:1\napi-down-behavior: ignore\n");
        assertTrue(run("login Clean 44444444-4444-4444-4444-444444444444").contains("Clean logged in"));
    }

    @Test
    void c3PostLoginNoticeGoesToNotificationHolders() throws Exception {
        withKey("alpha-key");
        // Guest lacks the notification node, so only Admin gets the notice, and the notice carries
        // its click target.
        String out = run(ADMIN, "login Guest 66666666-6666-6666-6666-666666666666", "login Warned 22222222-2222-2222-2222-222222222222");
        assertTrue(out.contains("[to Admin] [PellaNex] Warnedには1件のペナルティが登録されています。\n詳細: /msentry check Warned [click: /msentry check Warned]"), out);
        assertTrue(!out.contains("[to Guest]"), out);
    }

    @Test
    void c4DisconnectDropsTheCacheEntry() throws Exception {
        // An empty key still allows ban lookups. The disconnect drops Clean's cached result, so
        // the rejoin is denied for the ban that banClean created.
        withKey("");
        run("login Clean 44444444-4444-4444-4444-444444444444");
        harness.banClean();
        String out = run("disconnect Clean", "login Clean 44444444-4444-4444-4444-444444444444");
        assertTrue(out.matches("(?s).*\\[login] Clean denied: \\[\\w+]\nあなたはグローバルBANされています！\n\n理由: Old cheating.*"), out);
    }

    @Test
    void c5CheckPagesUnderBothNamesAndAnswersMistakes() throws Exception {
        withKey("alpha-key");
        run(ADMIN, "login Many 33333333-3333-3333-3333-333333333333", "login Clean 44444444-4444-4444-4444-444444444444");
        String page1 = run("as Admin pellanex check Many");
        assertTrue(page1.startsWith("[to Admin] [PellaNex] プレイヤーには 6件のペナルティ が発行されています。"), page1);
        assertTrue(page1.contains("#4(WARN) - Warn four\n#5(WARN) - Warn five\n#6(WARN) - Warn six\n#7(WARN) - Warn seven\n#8(WARN) - Warn eight <b>\n"), page1);
        // Page 1 links to page 2 and page 2 links back to page 1. Both aliases reach the same
        // command.
        assertTrue(page1.contains("  1 / 2 >") && page1.contains("[click: /msentry check Many 2]"), page1);
        String page2 = run("as Admin msentry check Many 2");
        assertTrue(page2.contains("#9(WARN) - Warn nine\n") && page2.contains("< 2 / 2  ") && page2.contains("[click: /msentry check Many 1]"), page2);
        assertTrue(run("pellanex check Clean").contains("プレイヤーには有効なペナルティがありませんでした。"));
        assertEquals("[to CONSOLE] [PellaNex] プレイヤーが見つかりません: Nobody\n", run("pellanex check Nobody"));
        // The usage line names /pellanex, the alias that was typed, whereas bare msentry in c1
        // shows /msentry.
        assertEquals("[to CONSOLE] Usage: /pellanex check <player> [page]\n", run("pellanex check"));
        assertEquals("[to Clean] 権限がありません。\n", run("as Clean msentry check Many"));
    }

    @Test
    void c6ReloadTakesTheNewKeyAndClearsTheCache() throws Exception {
        withKey("");
        run("login Warned 22222222-2222-2222-2222-222222222222");
        assertTrue(run("pellanex check Warned").contains("有効なペナルティがありませんでした"));
        harness.write(config, "api-url: " + harness.apiUrl + "\napi-key: beta-key\n");
        // The reload with beta-key clears cached results, so Warned's check shows #3 without
        // reconnecting.
        assertTrue(run("pellanex reload").contains("[to CONSOLE] [PellaNex] 設定を再読み込みしました。\n"));
        assertTrue(run("pellanex check Warned").contains("#3(WARN) - Spam in chat"));
    }

    @Test
    void c7StatusShowsBothApiStates() throws Exception {
        withKey("alpha-key");
        String up = run("pellanex status");
        assertTrue(up.contains("グローバルBAN: 利用可能\nコミュニティ機能: 利用可能\n  └ Alpha Network (ID: 1)"), up);
        // With the API stopped, the msentry alias reports the same connection error that pellanex
        // status would.
        harness.close();
        String down = run("msentry status");
        assertTrue(down.contains("グローバルBAN: 利用不可\n  └ API 接続エラー (localhost): API サーバーに接続できません"), down);
    }
}
