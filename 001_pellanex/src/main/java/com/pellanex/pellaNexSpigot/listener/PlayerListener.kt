/*
 * Decides whether a player may log in from their cached record and tells staff when a penalised
 * player joins. At login the record is fetched through PellaNexUtil, which caches it. At join that
 * cached entry is normally read again to notify holders of the notification permission, and at
 * quit the entry is dropped. When the fetch throws at login, the configured ApiDownBehavior
 * decides whether the player is refused or let in.
 */
package com.pellanex.pellaNexSpigot.listener

import com.pellanex.pellaNexSpigot.PellaNexSpigot
import com.pellanex.pellaNexSpigot.util.AdventureUtil
import com.pellanex.pellaNexSpigot.util.ApiDownBehavior
import com.pellanex.pellaNexSpigot.util.PellaNexUtil
import java.util.logging.Logger
import net.kyori.adventure.text.minimessage.MiniMessage
import org.bukkit.Bukkit
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerLoginEvent
import org.bukkit.event.player.PlayerQuitEvent

class PlayerListener(private val instance: PellaNexSpigot, private val logger: Logger):Listener {
    @EventHandler(priority = EventPriority.HIGH)
    fun onPlayerLogin(e: PlayerLoginEvent) {
        val uuid = e.player.uniqueId
        // A not-found lookup comes back as null rather than throwing, so an unknown player falls
        // through and is let in; only other failures reach the catch.
        val playerData = try {
            PellaNexUtil.getCacheOrRequestPlayerData(uuid)
        } catch (ex: Exception) {
            logger.warning("プレイヤーデータの取得中にエラーが発生しました: ${ex.message}")
            // A missing or unrecognised setting yields IGNORE, so the player logs in with no ban
            // check.
            when (ApiDownBehavior.fromConfig(instance.config.getString("api-down-behavior"))) {
                ApiDownBehavior.DENY_ALL -> e.disallow(
                    PlayerLoginEvent.Result.KICK_OTHER,
                    AdventureUtil.miniToLegacy(
                        "<gold><b>[PellaNex]</b></gold><br><b><red>認証サーバーに接続できませんでした。</red></b><br><gray>しばらくしてから再度お試しください。</gray><br><br><gray>現在の稼働状況は <u>https://status.service.example/</u> で確認できます。</gray>"
                    )
                )
                ApiDownBehavior.IGNORE -> Unit
            }
            // Both branches return here, since there is no record to check for bans.
            return
        }
        if (playerData != null) {
            if (playerData.activeGbans.isNotEmpty()) {
                // Only the first active ban's reason is shown, and escaping its tags keeps the
                // reason text from being parsed as MiniMessage formatting.
                e.disallow(
                    PlayerLoginEvent.Result.KICK_BANNED,
                    AdventureUtil.miniToLegacy("<gold><b>[PellaNex]</b></gold><br><b><red>あなたはグローバルBANされています！</red></b><br><br><gray>理由: </gray><yellow>" + MiniMessage.miniMessage().escapeTags(playerData.activeGbans.first().reason) + "</yellow><br><br><gray>※詳細の確認・異議申し立てを希望する場合は、               <br>          <u>https://service.example/</u> にアクセスしてください。</gray>")
                )
            }
        }
    }

    @EventHandler
    fun onPlayerJoin(e: PlayerJoinEvent) {
        val player = e.player
        // This normally reads the entry cached at login. A player not found, or a lookup that
        // fails again after login logged it, triggers no notice.
        val playerData = try {
            PellaNexUtil.getCacheOrRequestPlayerData(player.uniqueId)
        } catch (ex: Exception) {
            return
        } ?: return
        // The count is warns plus bans, so two warns and one ban report 3; the joining player is
        // filtered out of the recipients.
        if (playerData.activeWarns.isNotEmpty() || playerData.activeGbans.isNotEmpty()) {
            Bukkit.getOnlinePlayers().filter { it.hasPermission("pellanex.notification") && it != player }.forEach {
                AdventureUtil.sendMini(it, "<gold>[PellaNex] " + player.name + "には" + (playerData.activeWarns.size + playerData.activeGbans.size) + "件のペナルティが登録されています。</gold><br><gray>詳細: <u><click:run_command:'/msentry check " + player.name + "'>/msentry check " + player.name + "</click></u></gray>")
            }
        }
    }

    @EventHandler
    fun onPlayerQuit(e: PlayerQuitEvent) {
        // Dropping the entry means a rejoin fetches a fresh record.
        PellaNexUtil.removeCache(e.player.uniqueId)
    }
}
