/*
 * Builds the Brigadier tree for the proxy command and runs its three subcommands, each of which
 * returns 1 whatever the outcome and reports failures to the sender in red. check resolves an
 * online player's UUID, gets the player's data through PellaNexUtil's cache, merges active warns
 * and gbans by id, and renders one page of five as MiniMessage with arrows that rerun the command
 * for the next or previous page. reload applies a fresh config, client and cache in turn, and
 * status probes the API and renders the result.
 */
package com.pellanex.pellaNex.command

import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import com.pellanex.lib.PellaNexException
import com.pellanex.lib.PellaNexNotFoundException
import com.pellanex.lib.model.PunishmentSummary
import com.pellanex.lib.model.PunishmentType
import com.pellanex.pellaNex.PellaNex
import com.pellanex.pellaNex.config.ConfigManager
import com.pellanex.pellaNex.util.PellaNexUtil
import com.velocitypowered.api.command.BrigadierCommand
import com.velocitypowered.api.command.CommandSource
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.NamedTextColor
import net.kyori.adventure.text.minimessage.MiniMessage

/**
 * /pellanex (alias /msentry) with the subcommands of the Spigot plugin's /msentry: check, reload
 * and status. Permissions are checked when a subcommand runs, so a sender without one is told so.
 */
class PellaNexCommand(private val configManager: ConfigManager) {
    fun createBrigadierCommand(): BrigadierCommand {
        // The page is read as a word rather than an integer, so a non-number reaches this handler
        // instead of failing to parse; 0 or a negative number passes through and is shown as an
        // empty page.
        val page = RequiredArgumentBuilder.argument<CommandSource, String>("page", StringArgumentType.word())
            // A non-numeric page falls back to 1, as in the Spigot plugin.
            .executes { check(it, it.getArgument("page", String::class.java).toIntOrNull() ?: 1) }
        // Suggests the names of online players that start with the typed text, ignoring case:
        // typing al offers Alex.
        val player = RequiredArgumentBuilder.argument<CommandSource, String>("player", StringArgumentType.word())
            .suggests { _, builder ->
                PellaNex.proxy.allPlayers.map { it.username }
                    .filter { it.startsWith(builder.remaining, ignoreCase = true) }
                    .forEach { builder.suggest(it) }
                builder.buildFuture()
            }
            .executes { check(it, 1) }
            .then(page)
        // Without a subcommand the root prints usage; label() takes the name from the typed input,
        // so the usage line shows whichever alias was used.
        val root = LiteralArgumentBuilder.literal<CommandSource>("pellanex")
            .executes { error(it.source, "Usage: /${label(it)} <check|reload|status> ...") }
            .then(
                LiteralArgumentBuilder.literal<CommandSource>("check")
                    .executes { if (permitted(it.source, "check")) error(it.source, "Usage: /${label(it)} check <player> [page]") else 1 }
                    .then(player)
            )
            .then(LiteralArgumentBuilder.literal<CommandSource>("reload").executes { reload(it.source) })
            .then(LiteralArgumentBuilder.literal<CommandSource>("status").executes { status(it.source) })
        return BrigadierCommand(root)
    }

    /**
     * The text before the first space of the input, so "msentry check Foo" gives "msentry".
     */
    private fun label(context: CommandContext<CommandSource>): String = context.input.substringBefore(' ')

    /**
     * Returns 1 so that a handler can end with return error(...) as its command result.
     */
    private fun error(source: CommandSource, message: String): Int {
        source.sendMessage(Component.text(message, NamedTextColor.RED))
        return 1
    }

    private fun permitted(source: CommandSource, subcommand: String, denied: String = "権限がありません。"): Boolean {
        if (source.hasPermission("pellanex.command.$subcommand")) return true
        error(source, denied)
        return false
    }

    private fun reload(source: CommandSource): Int {
        if (!permitted(source, "reload")) return 1
        // The config is reloaded before the client is recreated, and the cache is cleared last.
        try {
            configManager.reload()
            PellaNex.createNewApiClient()
            PellaNexUtil.clearCache()
            source.sendMessage(Component.text("[PellaNex] 設定を再読み込みしました。", NamedTextColor.GREEN))
        } catch (e: Exception) {
            error(source, "[PellaNex] 設定の再読み込み中にエラーが発生しました: ${e.message}")
        }
        return 1
    }

    private fun status(source: CommandSource): Int {
        if (!permitted(source, "status", "[PellaNex] 権限がありません。")) return 1
        // Sent before the probe is called, so the sender sees it even when the probe is slow or
        // throws.
        source.sendMessage(Component.text("[PellaNex] ステータスを確認しています...", NamedTextColor.GRAY))
        try {
            source.sendMessage(MM.deserialize(PellaNex.api.probeStatus().formatMiniMessage(configManager.config.apiUrl)))
        } catch (e: Exception) {
            error(source, "[PellaNex] ステータス確認中にエラーが発生しました: ${e.message}")
        }
        return 1
    }

    /** Only online players resolve, so an offline player is reported as not found. */
    private fun check(context: CommandContext<CommandSource>, page: Int): Int {
        val source = context.source
        if (!permitted(source, "check")) return 1
        val playerName = context.getArgument("player", String::class.java)
        val uuid = PellaNex.proxy.getPlayer(playerName).orElse(null)?.uniqueId
            ?: return error(source, "[PellaNex] プレイヤーが見つかりません: $playerName")
        // Not found becomes null and so ends in the no-penalties message; any other
        // PellaNexException shows its message, and any other exception is also logged.
        val playerData = try {
            PellaNexUtil.getCacheOrRequestPlayerData(uuid)
        } catch (e: PellaNexNotFoundException) {
            null
        } catch (e: PellaNexException) {
            return error(source, "[PellaNex] プレイヤーデータの取得中にエラーが発生しました: ${e.message}")
        } catch (e: Exception) {
            PellaNex.logger.error("Unexpected error while checking ban status", e)
            return error(source, "[PellaNex] 予期せぬエラーが発生しました: ${e.message}")
        }
        // Each summary is paired with its type so the two lists can be merged and sorted by id:
        // gban 1 with warns 4 and 6 lists as 1 GBAN, 4 WARN, 6 WARN.
        val punishments = playerData?.let { data ->
            (data.activeWarns.map { it to PunishmentType.WARN } + data.activeGbans.map { it to PunishmentType.GBAN })
                .sortedBy { it.first.id }
        }.orEmpty()
        if (punishments.isEmpty()) {
            source.sendMessage(MM.deserialize(
                "<gold>[PellaNex]</gold> <green>プレイヤーには有効なペナルティがありませんでした。</green><br>" +
                    "<gray><u><click:open_url:'https://pellanex.com/players/$uuid'>(ウェブサイトで確認する)</click></u></gray>"
            ))
            return 1
        }
        // Rounds up: 7 punishments give (7 + 4) / 5 = 2 pages, while 5 give 1.
        val maxPage = (punishments.size + PAGE_SIZE - 1) / PAGE_SIZE
        // An out-of-range page lists nothing but still shows the header and the page line.
        val lines = punishments.chunked(PAGE_SIZE).getOrElse(page - 1) { emptyList() }
            .joinToString("<br>") { (p, type) -> line(p, type) }
        // An arrow is clickable only when its target page exists; otherwise a space holds its
        // place. The click always runs /msentry, whatever alias was typed.
        fun link(target: Int, arrow: String) =
            if (target in 1..maxPage) "<click:run_command:'/msentry check $playerName $target'><white>$arrow</white></click>" else " "
        // Thirteen ideographic spaces struck through draw a horizontal rule on each side of the
        // page line.
        val rule = "<st>" + "\u3000".repeat(13) + "</st>"
        source.sendMessage(MM.deserialize(
            "<gold>[PellaNex]</gold> <red>プレイヤーには <b><yellow>${punishments.size}件のペナルティ</yellow></b> が発行されています。</red><br>" +
                "<gray><u><click:open_url:'https://pellanex.com/players/$uuid'>(公式サイトで確認する)</click></u></gray><br>" +
                lines + "<br><br><gray>$rule\u3000${link(page - 1, "\\<")} $page / $maxPage ${link(page + 1, ">")}\u3000$rule</gray>"
        ))
        return 1
    }

    /** The reason is escaped so that text from the API is not read as MiniMessage tags. */
    private fun line(p: PunishmentSummary, type: PunishmentType): String =
        "<aqua><click:open_url:'https://pellanex.com/punishments/${p.id}'>#${p.id}</click></aqua>" +
            "<gray>(<gold>${type.name}</gold>) -</gray> <yellow>${MM.escapeTags(p.reason)}</yellow>"

    companion object {
        /**
         * Used both to split the list into pages and to count the pages.
         */
        private const val PAGE_SIZE = 5
        private val MM = MiniMessage.miniMessage()
    }
}
