/*
 * Velocity proxy plugin that screens players against a remote penalty service. Proxy startup loads
 * the config, starts bStats metrics, builds the API client and registers one command. At login the
 * player's record is looked up, and the login is denied when a global ban is active, or when the
 * lookup fails and the config says DENY_ALL. After login, players with the notification permission
 * are told how many penalties the joining player has. On disconnect the player's cache entry is
 * removed. The companion fields are only assigned in onProxyInitialization, so reading them before
 * that event throws.
 */
package com.pellanex.pellaNex

import com.google.inject.Inject
import com.pellanex.lib.PellaNexClient
import com.pellanex.pellaNex.command.PellaNexCommand
import com.pellanex.pellaNex.config.ApiDownBehavior
import com.pellanex.pellaNex.config.ConfigManager
import com.pellanex.pellaNex.util.PellaNexUtil
import org.bstats.velocity.Metrics
import com.velocitypowered.api.event.ResultedEvent
import com.velocitypowered.api.event.Subscribe
import com.velocitypowered.api.event.connection.DisconnectEvent
import com.velocitypowered.api.event.connection.LoginEvent
import com.velocitypowered.api.event.connection.PostLoginEvent
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent
import com.velocitypowered.api.plugin.Plugin
import com.velocitypowered.api.plugin.annotation.DataDirectory
import com.velocitypowered.api.proxy.ProxyServer
import java.nio.file.Path
import net.kyori.adventure.text.minimessage.MiniMessage
import org.slf4j.Logger

@Plugin(
    id = "pellanex",
    name = "PellaNex",
    version = "1.0.0",
    url = "https://pellanex.com",
    authors = ["PellaNex Developers"]
)
class PellaNex @Inject constructor(
    private val proxyServer: ProxyServer,
    private val pluginLogger: Logger,
    private val metricsFactory: Metrics.Factory,
    @DataDirectory private val dataDirectory: Path
) {
    /**
     * Shared holders that other classes read statically; the private setters mean only this class
     * assigns them.
     */
    companion object {
        lateinit var proxy: ProxyServer
            private set
        lateinit var logger: Logger
            private set
        lateinit var configManager: ConfigManager
            private set
        lateinit var api: PellaNexClient
            private set
        private val MM: MiniMessage = MiniMessage.miniMessage()
        /**
         * Replaces the shared api with a client built from the config values current at call time,
         * so calling it after a config reload points later readers of api at the new URL and key.
         */
        fun createNewApiClient(): PellaNexClient {
            api = PellaNexClient(
                baseUrl = configManager.config.apiUrl,
                communityApiKey = configManager.config.apiKey
            )
            return api
        }
    }

    fun getDataDirectory(): Path {
        return dataDirectory
    }

    @Subscribe
    fun onProxyInitialization(event: ProxyInitializeEvent) {
        proxy = proxyServer
        logger = pluginLogger
        // The config must be loaded here, before createNewApiClient, because that method reads
        // configManager.config.
        configManager = ConfigManager(dataDirectory, logger)
        configManager.load()
        PellaNexUtil(this)

        val pluginId = 32477
        metricsFactory.make(this, pluginId)

        createNewApiClient()

        val apiKey = configManager.config.apiKey
        // A null or blank key only logs a warning, and startup goes on with the client built from
        // it.
        if (apiKey.isNullOrBlank()) {
            logger.warn(
                "api-key が未設定です。" +
                "WARN 通知・/msentry check のコミュニティ向け機能は利用できません。" +
                "設定方法: https://docs.pellanex.com/plugin/usage/community-features"
            )
        }

        val commandManager = proxy.commandManager
        // The command is registered as pellanex with the alias msentry, which is the name the
        // post-login notice links to.
        val commandMeta = commandManager.metaBuilder("pellanex")
            .aliases("msentry")
            .plugin(this)
            .build()

        val command = PellaNexCommand(configManager).createBrigadierCommand()
        commandManager.register(commandMeta, command)
    }

    @Subscribe
    fun onPlayerLogin(event: LoginEvent) {
        val uuid = event.player.gameProfile.id

        // When the lookup throws, only DENY_ALL denies the login. Any other apiDownBehavior leaves
        // the result unset, so the player gets in unchecked.
        val playerData = try {
            PellaNexUtil.getCacheOrRequestPlayerData(uuid)
        } catch (e: Exception) {
            logger.warn("プレイヤーデータの取得中にエラーが発生しました: ${e.message}")
            if (configManager.config.apiDownBehavior == ApiDownBehavior.DENY_ALL) {
                event.result = ResultedEvent.ComponentResult.denied(
                    MM.deserialize(
                        "<gold><b>[MineSentry]</b></gold><br>" +
                        "<b><red>認証サーバーに接続できませんでした。</red></b><br>" +
                        "<gray>しばらくしてから再度お試しください。</gray><br><br>" +
                        "<gray>現在の稼働状況は <u>https://status.pellanex.com/</u> で確認できます。</gray>"
                    )
                )
            }
            return
        }

        // A null record or an empty ban list lets the login through. With several active bans,
        // only the first one's reason is shown.
        val activeGban = playerData?.activeGbans?.firstOrNull()
        if (activeGban != null) {
            // The reason is passed through escapeTags so MiniMessage tags inside it show as text
            // and are not rendered.
            val message = MM.deserialize(
                "<gold><b>[MineSentry]</b></gold><br>" +
                        "<b><red>あなたはグローバルBANされています！</red></b><br><br>" +
                        "<gray>理由: </gray><yellow>${MM.escapeTags(activeGban.reason)}</yellow><br><br>" +
                        "<gray>※詳細の確認・異議申し立てを希望する場合は、               <br>" +
                        "          <u>https://pellanex.com/</u> にアクセスしてください。</gray>"
            )
            event.result = ResultedEvent.ComponentResult.denied(message)
        }
    }

    @Subscribe
    fun onPostLogin(event: PostLoginEvent) {
        val player = event.player
        // A lookup that fails again after onPlayerLogin logged it sends no notice.
        val playerData = try {
            PellaNexUtil.getCacheOrRequestPlayerData(player.uniqueId)
        } catch (e: Exception) {
            return
        } ?: return

        // The count sums both lists, so 2 warns and 1 ban give a notice of 3 penalties.
        if (playerData.activeWarns.isEmpty() && playerData.activeGbans.isEmpty()) {
            return
        }

        val notifiablePlayers = proxy.allPlayers.filter {
            it.hasPermission("pellanex.notification")
        }

        notifiablePlayers.forEach {
            it.sendMessage(
                MM.deserialize(
                    "<gold>[PellaNex] ${player.username}" +
                            "には${playerData.activeWarns.size + playerData.activeGbans.size}件のペナルティが登録されています。</gold><br>" +
                            "<gray>詳細: <u><click:run_command:'/msentry check ${player.username}'>" +
                            "/msentry check ${player.username}</click></u></gray>"
                )
            )
        }
    }

    @Subscribe
    fun onDisconnect(event: DisconnectEvent) {
        // Dropping the entry means the next login triggers a fresh lookup instead of using data
        // from this session.
        PellaNexUtil.removeCache(event.player.uniqueId)
    }
}
