/*
 * Handles the plugin's command with three subcommands: check, reload and status. onCommand checks
 * the sender's per-subcommand permission, then runs each one inline, except check, which goes to
 * checkCommand. Player data comes from PellaNexUtil's cache-or-request call, and reload clears
 * that cache. checkCommand merges active warns and global bans into one list sorted by id and
 * renders a five-per-page MiniMessage view with clickable page arrows. Failures are reported to
 * the sender as red text rather than thrown back to Bukkit.
 */
package com.pellanex.pellaNexSpigot.command

import com.pellanex.lib.PellaNexException
import com.pellanex.lib.PellaNexNotFoundException
import com.pellanex.lib.model.PunishmentSummary
import com.pellanex.lib.model.PunishmentType
import com.pellanex.pellaNexSpigot.PellaNexSpigot
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.NamedTextColor
import com.pellanex.pellaNexSpigot.util.AdventureUtil
import com.pellanex.pellaNexSpigot.util.PellaNexUtil
import org.bukkit.Bukkit
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.command.TabCompleter
import java.util.logging.Level
import java.util.logging.Logger

class PellaNexCommand(
    private val instance: PellaNexSpigot,
    private val logger: Logger,
) : CommandExecutor, TabCompleter {
    override fun onCommand(
        sender: CommandSender,
        command: Command,
        label: String,
        args: Array<out String>,
    ): Boolean {
        // With no arguments there is no subcommand to dispatch, so usage is shown; returning true
        // stops Bukkit from also printing the command's own usage.
        if (args.isEmpty()) {
            AdventureUtil.send(
                sender,
                Component.text("Usage: /$label <check|reload|status> ...", NamedTextColor.RED),
            )
            return true
        }

        when (args[0].lowercase()) {
            "check" -> {
                if (!sender.hasPermission("pellanex.command.check")) {
                    AdventureUtil.send(sender, Component.text("権限がありません。", NamedTextColor.RED))
                    return true
                }

                if (args.size < 2) {
                    AdventureUtil.send(
                        sender,
                        Component.text("Usage: /$label check <player> [page]", NamedTextColor.RED),
                    )
                    return true
                }

                // A missing or non-numeric page falls back to 1, so "/cmd check Steve abc" shows
                // page 1; zero or negative numbers pass through and end up as an empty page in
                // checkCommand.
                val page = args.getOrNull(2)?.toIntOrNull() ?: 1
                checkCommand(sender, args[1], page)
                return true
            }
            "reload" -> {
                if (!sender.hasPermission("pellanex.command.reload")) {
                    AdventureUtil.send(sender, Component.text("権限がありません。", NamedTextColor.RED))
                    return true
                }

                // The config reload, client re-creation and cache clear share one try, so a
                // failure in a later step is reported while the earlier steps stay applied.
                try {
                    instance.reloadConfig()
                    PellaNexSpigot.createNewClient()
                    PellaNexUtil.clearCache()
                    AdventureUtil.send(sender, Component.text("[PellaNex] 設定を再読み込みしました。", NamedTextColor.GREEN))
                } catch (e: Exception) {
                    AdventureUtil.send(
                        sender,
                        Component.text("[PellaNex] 設定の再読み込み中にエラーが発生しました: ${e.message}", NamedTextColor.RED),
                    )
                }
                return true
            }
            "status" -> {
                if (!sender.hasPermission("pellanex.command.status")) {
                    AdventureUtil.send(sender, Component.text("[PellaNex] 権限がありません。", NamedTextColor.RED))
                    return true
                }
                AdventureUtil.send(sender, Component.text("[PellaNex] ステータスを確認しています...", NamedTextColor.GRAY))
                try {
                    // probeStatus runs synchronously on the calling thread, which is why the
                    // "checking" notice is sent first.
                    val status = PellaNexSpigot.api.probeStatus()
                    val baseUrl = instance.config.getString("api-url", "https://api.pellanex.com/")!!
                    AdventureUtil.sendMini(sender, status.formatMiniMessage(baseUrl))
                } catch (e: Exception) {
                    AdventureUtil.send(
                        sender,
                        Component.text(
                            "[PellaNex] ステータス確認中にエラーが発生しました: ${e.message}",
                            NamedTextColor.RED,
                        ),
                    )
                }
                return true
            }
            else -> {
                AdventureUtil.send(sender, Component.text("Unknown subcommand: ${args[0]}", NamedTextColor.RED))
                return true
            }
        }
    }

    override fun onTabComplete(
        sender: CommandSender,
        command: Command,
        alias: String,
        args: Array<out String?>,
    ): List<String> =
        when (args.size) {
            // While the first argument is typed, subcommand names are also filtered by a
            // case-insensitive prefix; a null argument counts as empty and matches all of them.
            1 -> {
                // Only subcommands whose "pellanex.command.<name>" permission the sender holds
                // are offered.
                listOf("check", "reload", "status")
                    .filter { sender.hasPermission("pellanex.command.$it") }
                    .filter { it.startsWith(args[0] ?: "", ignoreCase = true) }
            }
            // Player-name completion is offered only for check, and only from online players,
            // matching what checkCommand can resolve.
            2 -> {
                if (args[0].equals("check", true)) {
                    Bukkit.getOnlinePlayers()
                        .map { it.name }
                        .filter { it.startsWith(args[1] ?: "", true) }
                } else {
                    emptyList()
                }
            }

            else -> emptyList()
        }

    private fun checkCommand(
        sender: CommandSender,
        playerName: String,
        page: Int = 1,
    ) {
        // Only a currently online player yields a UUID here, so offline players get the "not
        // found" message even if the service knows them.
        val uuid = instance.server.getPlayer(playerName)?.uniqueId
        if (uuid == null) {
            AdventureUtil.send(
                sender,
                Component.text("[PellaNex] プレイヤーが見つかりません: $playerName", NamedTextColor.RED),
            )
            return
        }
        // A not-found response becomes null and is shown as "no active penalties". Other
        // PellaNexExceptions are shown to the sender. Anything else is also logged at SEVERE with
        // its stack trace.
        val playerData =
            try {
                PellaNexUtil.getCacheOrRequestPlayerData(uuid)
            } catch (e: PellaNexNotFoundException) {
                null
            } catch (e: PellaNexException) {
                AdventureUtil.send(
                    sender,
                    Component.text("[PellaNex] プレイヤーデータの取得中にエラーが発生しました: ${e.message}", NamedTextColor.RED),
                )
                return
            } catch (e: Exception) {
                AdventureUtil.send(
                    sender,
                    Component.text("[PellaNex] 予期せぬエラーが発生しました: ${e.message}", NamedTextColor.RED),
                )
                logger.log(Level.SEVERE, "Unexpected error while checking ban status", e)
                return
            }

        if (playerData != null && (playerData.activeWarns.isNotEmpty() || playerData.activeGbans.isNotEmpty())) {
            val punishments =
                playerData.activeWarns.map { PunishmentData(it, PunishmentType.WARN) } +
                    playerData.activeGbans.map { PunishmentData(it, PunishmentType.GBAN) }
            // Warns and bans are interleaved by id, so paging stays stable across both kinds.
            val sortedPunishments = punishments.sortedBy { it.punishment.id }
            // Ceiling division: 7 punishments give (7 + 4) / 5 = 2 pages, and exactly 5 give 1.
            val maxPage = (sortedPunishments.size + PAGE_SIZE - 1) / PAGE_SIZE
            val paginated = sortedPunishments.chunked(PAGE_SIZE)
            // A page outside 1..maxPage (for example 3 of 2, or 0) yields no entries instead of
            // throwing, so the header and pager still render.
            val currentPage = paginated.getOrElse(page - 1) { emptyList() }
            val punishmentLines =
                currentPage.joinToString("<br>") { data ->
                    val p = data.punishment
                    val type = data.type
                    val id = p.id
                    "<aqua><click:open_url:'https://pellanex.com/punishments/$id'>#$id</click></aqua>" +
                        "<gray>(<gold>${type.name}</gold>) -</gray> <yellow>${escapeMini(p.reason)}</yellow>"
                }
            // An arrow appears only when the neighbouring page exists: on page 1 of 2 only the
            // next arrow shows. Otherwise a space keeps the pager layout aligned.
            val prevLink =
                if (page - 1 in 1..maxPage) {
                    "<click:run_command:'/msentry check $playerName ${page - 1}'><white><</white></click>"
                } else {
                    " "
                }
            val nextLink =
                if (page + 1 in 1..maxPage) {
                    "<click:run_command:'/msentry check $playerName ${page + 1}'><white>></white></click>"
                } else {
                    " "
                }
            val message =
                buildString {
                    append("<gold>[PellaNex]</gold> <red>プレイヤーには ")
                    append("<b><yellow>${sortedPunishments.size}件のペナルティ</yellow></b>")
                    append(" が発行されています。</red><br>")
                    append("<gray><u><click:open_url:'https://pellanex.com/players/${uuid}'>(公式サイトで確認する)</click></u></gray>")
                    append("<br>")
                    append(punishmentLines)
                    // The struck-through runs of ideographic spaces draw horizontal rules on
                    // either side of the "prev page / max next" pager.
                    append("<br><br>")
                        .append("<gray><st>\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000</st>\u3000")
                        .append("$prevLink $page / $maxPage $nextLink")
                        .append("\u3000<st>\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000</st></gray>")
                }
            AdventureUtil.sendMini(sender, message)
            return
        } else {
            // Both the null result and an empty warn and ban list land here, with a link to the
            // player's page on the site.
            val message = buildString {
                append("<gold>[PellaNex]</gold> ")
                append("<green>プレイヤーには有効なペナルティがありませんでした。</green>")
                append("<br>")
                append("<gray><u><click:open_url:'https://pellanex.com/players/${uuid}'>(ウェブサイトで確認する)</click></u></gray>")
            }
            AdventureUtil.sendMini(sender, message)
            return
        }
    }

    /**
     * Backslashes are doubled before "<" is escaped, so the escape added for "<" is not doubled
     * again: "a<b" becomes "a\<b". This keeps reasons from being parsed as MiniMessage tags.
     */
    private fun escapeMini(text: String): String = text.replace("\\", "\\\\").replace("<", "\\<")

    /**
     * Pairs each summary with the list it came from, since the summary itself is rendered without
     * its type.
     */
    private data class PunishmentData(
        val punishment: PunishmentSummary,
        val type: PunishmentType,
    )

    companion object {
        // Entries per page; it drives both the page count and the chunking.
        private const val PAGE_SIZE = 5
    }
}
