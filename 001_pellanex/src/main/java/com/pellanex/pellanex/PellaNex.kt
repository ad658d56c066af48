/*
 * Holds the shared state for the plugin core and routes platform lifecycle and login events
 * through it. The platform must be passed to inject before onEnable runs, because onEnable reads
 * platform right away. onEnable then loads config.toml, builds the API client from that config and
 * runs the platform's own startup work. Both login handlers look up the joining player's data
 * through ApiUtil: onPlayerLogin turns away a player with an active global ban, and onPostLogin
 * tells staff how many penalties the player has.
 */
package com.pellanex.pellanex

import com.akuleshov7.ktoml.Toml
import com.akuleshov7.ktoml.TomlIndentation
import com.akuleshov7.ktoml.TomlInputConfig
import com.akuleshov7.ktoml.TomlOutputConfig
import com.pellanex.lib.PellaNexClient
import com.pellanex.pellanex.config.ConfigHelper
import com.pellanex.pellanex.event.MsPlayerLoginEvent
import com.pellanex.pellanex.event.MsPlayerPostLoginEvent
import com.pellanex.pellanex.util.ApiUtil
import kotlin.system.measureTimeMillis
import net.kyori.adventure.text.minimessage.MiniMessage

object PellaNex {
    /**
     * Only newApiClient assigns this, so reading it before onEnable throws
     * UninitializedPropertyAccessException.
     */
    lateinit var api: PellaNexClient
        private set
    lateinit var platform: MsPlatform
        private set
    lateinit var configHelper: ConfigHelper
        private set

    /**
     * The parser ignores unknown keys and accepts empty or null values and an empty document, so a
     * partial config.toml still parses.
     */
    val TOML = Toml(
        inputConfig = TomlInputConfig(
            ignoreUnknownNames = true,
            allowEmptyValues = true,
            allowNullValues = true,
            allowEmptyToml = true,
            allowEscapedQuotesInLiteralStrings = true,
            ignoreDefaultValues = false
        ),
        outputConfig = TomlOutputConfig(
            indentation = TomlIndentation.TWO_SPACES
        )
    )

    /**
     * Used to escape the ban reason, so any tags in it are shown as plain text instead of being
     * rendered.
     */
    val miniMessage = MiniMessage.miniMessage()

    fun inject(platform: MsPlatform) {
        PellaNex.platform = platform
    }

    fun onEnable(platformRunnable: Runnable) {
        // A config load error is logged and rethrown, so enabling stops before the client is built
        // or the platform runnable starts.
        try {
            platform.dataDir.mkdirs()
            configHelper = ConfigHelper(platform.dataDir.resolve("config.toml"))
        } catch (e: Exception) {
            platform.logger.severe("設定ファイルの読み込み中にエラーが発生しました。")
            throw e
        }

        // This has to come after configHelper is assigned, because newApiClient reads
        // configHelper.config.api.
        newApiClient()

        // The logged time covers only the platform runnable, not loading the config or building
        // the client.
        val time = measureTimeMillis {
            platformRunnable.run()
        }
        platform.logger.info("MineSentryが起動しました！ (${time}ms)")
    }

    fun onDisable() {
        // Do nothing
    }

    fun onPlayerLogin(event: MsPlayerLoginEvent) {
        val uuid = event.player.uuid

        // If the lookup fails, or returns null, the player is let in. This check does not block
        // logins.
        val playerData = try {
            ApiUtil.getCacheOrRequestPlayerData(uuid)
        } catch (e: Exception) {
            platform.logger.warning("プレイヤーデータの取得中にエラーが発生しました: ${e.message}")
            return
        } ?: return
        // Only the first active global ban's reason is shown to the player. With no active bans,
        // the login goes ahead.
        val playerBan = playerData.activeGbans.firstOrNull() ?: return

        event.reject(
            "<gold><b>[PellaNex]</b></gold><br><b><red>あなたはグローバルBANされています！</red></b><br><br><gray>理由: </gray><yellow>${miniMessage.escapeTags(playerBan.reason)}</yellow><br><br><gray>※詳細の確認・異議申し立てを希望する場合は、               <br>          <u>https://ban-appeals.example/</u> にアクセスしてください。</gray>"
        )
    }

    fun onPostLogin(event: MsPlayerPostLoginEvent) {
        val player = event.player
        // A lookup that fails again after onPlayerLogin logged it sends no notice.
        val playerData = try {
            ApiUtil.getCacheOrRequestPlayerData(player.uuid)
        } catch (e: Exception) {
            return
        } ?: return

        // The notice gives the total of warnings and bans. For example, 2 warnings and 1 ban give
        // a count of 3.
        if (playerData.activeWarns.isEmpty() && playerData.activeGbans.isEmpty()) return

        platform.server.onlinePlayers
            .filter { it.hasPermission("pellanex.notification") }
            .forEach { moderator ->
                moderator.sendRichMessage(
                    "<gold>[PellaNex] ${player.name}には${playerData.activeWarns.size + playerData.activeGbans.size}件のペナルティが登録されています。</gold><br><gray>詳細: <u><click:run_command:'/msentry check ${player.name}'>/msentry check ${player.name}</click></u></gray>"
                )
            }
    }

    /**
     * Each call builds a new client from the config ConfigHelper holds at that moment and replaces
     * api.
     */
    fun newApiClient(): PellaNexClient {
        val apiConfig = configHelper.config.api
        api = PellaNexClient(apiConfig.url, apiConfig.key)
        return api
    }
}
