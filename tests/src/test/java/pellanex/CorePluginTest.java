package pellanex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import org.junit.jupiter.api.Test;

/** Jobs B1-B8: the core plugin's Spigot jar on the Bukkit stand-in server. */
class CorePluginTest extends BukkitJobTest {
    /**
     * Reuses the Spigot suite's join line, so Admin holds the same two permission nodes in both
     * suites.
     */
    static final String ADMIN = SpigotPluginTest.ADMIN;

    CorePluginTest() throws Exception {
        super("../001_pellanex/core/target/pellanex-core-spigot-1.0.0.jar", "PellaNexCore/config.toml");
    }

    /**
     * url and key are placed between double quotes without escaping, so neither may contain a
     * quote or a backslash if the TOML is to stay valid.
     */
    String start(String url, String key) throws Exception {
        return start("[api]\nurl = \"" + url + "\"\nkey = \"" + key + "\"\n");
    }

    @Test
    void b1StartWritesVersionedConfigAndBindsTheCommand() throws Exception {
        // Null settings means no config exists yet, so the plugin has to write its own. The checks
        // then find configVersion and the default URL in that file.
        String log = start(null);
        assertTrue(log.matches("(?s).*\\[INFO] \\[PellaNexCore] \\w+が起動しました！ \\(\\d+ms\\).*"), log);
        String written = Files.readString(config);
        assertTrue(written.contains("configVersion = 1") && written.contains("url = \"http://localhost:8081/\""), written);
        // The trailing space asks for the first argument. The console is offered all three
        // subcommands, while Admin gets only check in b7.
        assertEquals("[tab] [reload, status, check]\n", run("tab console pellanex "));
    }

    @Test
    void b2BannedLoginIsRejectedAndALookupErrorLetsThePlayerIn() throws Exception {
        // Even with an empty key, the ban lookup works and Banned is refused.
        start(harness.apiUrl, "");
        String out = run("join Banned 11111111-1111-1111-1111-111111111111");
        assertTrue(out.contains("Banned disallowed: KICK_OTHER: [PellaNex]\nあなたはグローバルBANされています！\n\n理由: Griefing spawn"), out);
        // Once the restart points at port 1 the lookup fails, and the same player is let in rather
        // than refused.
        start("http://localhost:1/", "");
        assertTrue(run("join Banned 11111111-1111-1111-1111-111111111111").contains("Banned joined the game"));
    }

    @Test
    void b3PostLoginNoticeCountsRealPenalties() throws Exception {
        start(harness.apiUrl, "alpha-key");
        // ADMIN joins first so it is online when the later joins send notices. Many's notice
        // carries the count six and a click target for the check command, and Clean, who has no
        // penalties, sends none.
        String out = run(ADMIN, "join Clean 44444444-4444-4444-4444-444444444444", "join Many 33333333-3333-3333-3333-333333333333");
        assertTrue(out.contains("[to Admin] [PellaNex] Manyには6件のペナルティが登録されています。\n詳細: /msentry check Many [click: /msentry check Many]"), out);
        assertFalse(out.contains("Cleanには"), out);
    }

    @Test
    void b4CheckPagesUnderBothNamesAndRejectsAMissingPlayer() throws Exception {
        start(harness.apiUrl, "alpha-key");
        run(ADMIN, "join Many 33333333-3333-3333-3333-333333333333");
        String page1 = run("as Admin pellanex check Many");
        assertTrue(page1.startsWith("[to Admin] [PellaNex] プレイヤーには 6件のペナルティ が発行されています。"), page1);
        assertTrue(page1.contains("#4(WARN) - Warn four\n") && page1.contains("#8(WARN) - Warn eight <b>\n"), page1);
        // Six penalties at five per page make two pages. Page 1 lists #4 to #8 and links to page
        // 2, and page 2 holds only #9.
        assertTrue(page1.contains("  1 / 2 >") && page1.contains("[click: /msentry check Many 2]"), page1);
        String page2 = run("as Admin msentry check Many 2");
        assertTrue(page2.contains("#9(WARN) - Warn nine\n") && page2.contains("< 2 / 2  ") && page2.contains("[click: /msentry check Many 1]"), page2);
        // With no player name, the console gets the unknown-command reply. A player without the
        // check node gets the same reply, not a usage or permission message.
        assertEquals("[to CONSOLE] 不明なコマンドです。\n", run("pellanex check"));
        assertEquals("[to Many] 不明なコマンドです。\n", run("as Many pellanex check Many"));
    }

    @Test
    void b5ReloadTakesTheNewKeyAndKeepsTheOldClientOnABrokenFile() throws Exception {
        start(harness.apiUrl, "");
        run("join Warned 22222222-2222-2222-2222-222222222222");
        assertTrue(run("pellanex check Warned").contains("有効なペナルティがありませんでした"));
        // Warned quits and rejoins so that its cached result is fetched again with the new key.
        harness.write(config, "[api]\nurl = \"" + harness.apiUrl + "\"\nkey = \"beta-key\"\n");
        assertEquals("[to CONSOLE] [✔] 設定を再読み込みしました！\n", run("pellanex reload"));
        run("quit Warned", "join Warned 22222222-2222-2222-2222-222222222222");
        assertTrue(run("pellanex check Warned").contains("#3(WARN) - Spam in chat"));
        // The truncated TOML fails to parse. Reload reports the error, and status still shows the
        // beta-key community, so the previous client stays in use.
        harness.write(config, "[api\nurl = ");
        String out = run("pellanex reload");
        assertTrue(out.contains("[to CONSOLE] [✖] 設定ファイルの再読み込み中にエラーが発生しました。"), out);
        assertTrue(run("pellanex status").contains("Beta Craft (ID: 2)"));
    }

    @Test
    void b6StatusShowsBothApiStates() throws Exception {
        start(harness.apiUrl, "alpha-key");
        String up = run("pellanex status");
        assertTrue(up.contains("◆グローバルBAN: 利用可能\n◆コミュニティ機能: 利用可能\n  └ Alpha Network (ID: 1)"), up);
        harness.close();
        String down = run("pellanex status");
        assertTrue(down.contains("◆グローバルBAN: 利用不可\n  └ API 接続エラー (localhost): API サーバーに接続できません"), down);
    }

    @Test
    void b7TabCompletionListsOnlyUsableNodesAndOnlineNames() throws Exception {
        start(harness.apiUrl, "");
        run(ADMIN, "join Warned 22222222-2222-2222-2222-222222222222");
        // Admin holds only the check node, so only check is offered. The name prefix w matches
        // Warned regardless of case. Warned, with no node, gets an empty list.
        assertEquals("[tab] [check]\n", run("tab Admin pellanex "));
        assertEquals("[tab] [Warned]\n", run("tab Admin msentry check w"));
        assertEquals("[tab] []\n", run("tab Warned pellanex "));
    }

    @Test
    void b8QuitDropsTheCacheSoALaterBanIsSeen() throws Exception {
        start(harness.apiUrl, "");
        run("join Clean 44444444-4444-4444-4444-444444444444");
        // banClean edits the data file under the running API. Clean's first join cached a result
        // with no ban, and only the quit clears it, so the rejoin sees Old cheating.
        harness.banClean();
        String out = run("quit Clean", "join Clean 44444444-4444-4444-4444-444444444444");
        assertTrue(out.contains("Clean disallowed: KICK_OTHER: [PellaNex]\nあなたはグローバルBANされています！\n\n理由: Old cheating"), out);
    }
}
