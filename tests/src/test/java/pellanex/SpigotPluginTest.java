package pellanex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import org.junit.jupiter.api.Test;

/** Jobs A1-A8: the Spigot plugin jar on the Bukkit stand-in server. */
class SpigotPluginTest extends BukkitJobTest {
    static final String ADMIN = "join Admin 55555555-5555-5555-5555-555555555555 pellanex.notification,pellanex.command.check";

    SpigotPluginTest() throws Exception {
        super("../001_pellanex/spigot/target/pellanex-spigot-1.0.0.jar", "PellaNex/config.yml");
    }

    /**
     * alpha-key is the key whose status shows the Alpha Network community.
     */
    String withKey() throws Exception {
        return start("api-url: " + harness.apiUrl + "\napi-key: alpha-key\n");
    }

    @Test
    void a1StartWritesDefaultConfigWarnsWithoutKeyAndRegistersCommand() throws Exception {
        String log = start(null);
        // The default file holds a quoted URL, and a bStats config is written with enabled: false.
        assertTrue(Files.readString(config).contains("api-url: \"http://localhost:8081/\""));
        assertTrue(log.contains("[WARNING] [PellaNex] api-key が未設定です"), log);
        assertTrue(Files.readString(plugins.resolve("bStats/config.yml")).contains("enabled: false"));
        // Bare msentry prints the usage line, and tab with a trailing space lists the three
        // subcommands.
        assertEquals("[to CONSOLE] Usage: /msentry <check|reload|status> ...\n", run("msentry"));
        assertTrue(run("tab console msentry ").contains("[check, reload, status]"));
    }

    @Test
    void a2BannedPlayerIsKickedCleanOneJoinsAndApiDownFollowsTheSetting() throws Exception {
        withKey();
        String out = run("join Banned 11111111-1111-1111-1111-111111111111", "join Clean 44444444-4444-4444-4444-444444444444");
        assertTrue(out.contains("Banned disallowed: KICK_BANNED: [PellaNex]\nあなたはグローバルBANされています！\n\n理由: Griefing spawn"), out);
        assertTrue(out.contains("Clean joined the game"), out);
        // Restarts against port 1 make every lookup fail. deny-all refuses with KICK_OTHER, ignore
        // admits, and leaving the key out admits as well.
        start("api-url: http://localhost:1/\napi-down-behavior: deny-all\n");
        out = run("join Clean 44444444-4444-4444-4444-444444444444");
        assertTrue(out.contains("Clean disallowed: KICK_OTHER: [PellaNex]\n認証サーバーに接続できませんでした。"), out);
        start("api-url: http://localhost:1/\napi-down-behavior: ignore\n");
        assertTrue(run("join Clean 44444444-4444-4444-4444-444444444444").contains("Clean joined the game"));
        start("api-url: http://localhost:1/\n");
        assertTrue(run("join Clean 44444444-4444-4444-4444-444444444444").contains("Clean joined the game"));
    }

    @Test
    void a3JoinNoticeGoesToOtherNotificationHolders() throws Exception {
        withKey();
        // Only other holders of pellanex.notification get notices. Admin receives Warned's count,
        // Warned gets nothing about itself, Guest has no node, and Clean, with no penalties, sends
        // no notice.
        String out = run(ADMIN, "join Guest 66666666-6666-6666-6666-666666666666",
                "join Warned 22222222-2222-2222-2222-222222222222 pellanex.notification", "join Clean 44444444-4444-4444-4444-444444444444");
        assertTrue(out.contains("[to Admin] [PellaNex] Warnedには1件のペナルティが登録されています。\n詳細: /msentry check Warned"), out);
        assertFalse(out.contains("[to Guest]") || out.contains("[to Warned]") || out.contains("Clean"+"には"), out);
    }

    @Test
    void a4CheckPagesPenaltiesAndAnswersMistakes() throws Exception {
        withKey();
        run(ADMIN, "join Many 33333333-3333-3333-3333-333333333333", "join Clean 44444444-4444-4444-4444-444444444444");
        String page1 = run("as Admin msentry check Many");
        assertTrue(page1.startsWith("[to Admin] [PellaNex] プレイヤーには 6件のペナルティ が発行されています。"), page1);
        // Page 1 holds exactly #4 to #8 in that order. The literal <b> in a reason must survive as
        // plain text.
        assertTrue(page1.contains("#4(WARN) - Warn four\n#5(WARN) - Warn five\n#6(WARN) - Warn six\n#7(WARN) - Warn seven\n#8(WARN) - Warn eight <b>\n"), page1);
        assertTrue(page1.contains("  1 / 2 >"), page1);
        String page2 = run("msentry check Many 2");
        // #9 is alone on page 2, which must not repeat #4.
        assertTrue(page2.contains("#9(WARN) - Warn nine\n") && page2.contains("< 2 / 2  ") && !page2.contains("#4"), page2);
        assertTrue(run("msentry check Clean").contains("プレイヤーには有効なペナルティがありませんでした。"));
        // A missing player, a missing argument and a player without the check node each get a
        // distinct reply.
        assertEquals("[to CONSOLE] [PellaNex] プレイヤーが見つかりません: Nobody\n", run("msentry check Nobody"));
        assertEquals("[to CONSOLE] Usage: /msentry check <player> [page]\n", run("msentry check"));
        assertEquals("[to Clean] 権限がありません。\n", run("as Clean msentry check Many"));
    }

    @Test
    void a5ReloadReadsTheNewKeyAndClearsTheCache() throws Exception {
        // There is no api-key at first. After a reload with beta-key, the same lookup finds #3
        // without a rejoin, so reload also drops cached results.
        start("api-url: " + harness.apiUrl + "\n");
        run("join Warned 22222222-2222-2222-2222-222222222222");
        assertTrue(run("msentry check Warned").contains("有効なペナルティがありませんでした"));
        harness.write(config, "api-url: " + harness.apiUrl + "\napi-key: beta-key\n");
        assertEquals("[to CONSOLE] [PellaNex] 設定を再読み込みしました。\n", run("msentry reload"));
        assertTrue(run("msentry check Warned").contains("#3(WARN) - Spam in chat"));
    }

    @Test
    void a6StatusShowsBothApiStates() throws Exception {
        withKey();
        String up = run("msentry status");
        assertTrue(up.contains("グローバルBAN: 利用可能\nコミュニティ機能: 利用可能\n  └ Alpha Network (ID: 1)"), up);
        // Stopping the API mid-run makes status report the connection error for localhost.
        harness.close();
        String down = run("msentry status");
        assertTrue(down.contains("グローバルBAN: 利用不可\n  └ API 接続エラー (localhost): API サーバーに接続できません"), down);
    }

    @Test
    void a7TabCompletionOffersPermittedSubcommandsAndOnlineNames() throws Exception {
        withKey();
        run(ADMIN, "join Warned 22222222-2222-2222-2222-222222222222");
        assertEquals("[tab] [check]\n", run("tab Admin msentry "));
        assertEquals("[tab] [Warned]\n", run("tab Admin msentry check w"));
        // Nothing is offered after reload.
        assertEquals("[tab] []\n", run("tab Admin msentry reload "));
    }

    @Test
    void a8QuitDropsTheEntryAndTheTimerClearsAll() throws Exception {
        // The server reads the property while it starts, so it is set before start. It is cleared
        // in finally so later starts in the same JVM run at normal speed.
        System.setProperty("stub.tickMillis", "1");
        try {
            withKey();
        } finally {
            System.clearProperty("stub.tickMillis");
        }
        run("join Clean 44444444-4444-4444-4444-444444444444");
        harness.banClean();
        assertTrue(run("msentry check Clean").contains("有効なペナルティがありませんでした"));
        // At 1 ms per tick, the 6.5 s sleep spans about 6500 ticks. That is long enough for the
        // cache-clearing timer to run, so the next check sees the ban without a rejoin.
        Thread.sleep(6500);
        assertTrue(run("msentry check Clean").contains("1件のペナルティ"));
        // The quit drops Clean's entry, so the rejoin is checked against the new ban and refused
        // with KICK_BANNED.
        String out = run("quit Clean", "join Clean 44444444-4444-4444-4444-444444444444");
        assertTrue(out.contains("Clean disallowed: KICK_BANNED"), out);
    }
}
