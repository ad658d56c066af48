/*
 * Builds a Brigadier command tree with reload, status and check subcommands and registers it under
 * two root literals. Each node converts the platform source to an MsCommandSource through the
 * supplied adapter, both for its permission filter and when it runs. Reload refreshes the
 * configuration and the API client. Status probes the API and the community setup. Check fetches a
 * player's active warns and global bans and renders them as paged MiniMessage text.
 */
package com.pellanex.pellanex.command

import com.pellanex.lib.PellaNexException
import com.pellanex.lib.model.PunishmentSummary
import com.pellanex.lib.model.PunishmentType
import com.pellanex.pellanex.PellaNex
import com.pellanex.pellanex.command.aguments.Arguments
import com.pellanex.pellanex.command.aguments.resolver.PlayerResolver
import com.pellanex.pellanex.util.ApiUtil
import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.context.CommandContext
import java.util.logging.Level
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.NamedTextColor

object MsCommand {
    /**
     * Overload for dispatchers whose sources already are MsCommandSource, so the identity adapter
     * passes each source through unchanged.
     */
    fun register(dispatcher: CommandDispatcher<MsCommandSource>) {
        register(dispatcher, MsCommandSourceAdapter { it })
    }

    /**
     * The adapter lets one tree serve any platform source type, and every node calls it afresh for
     * each permission check and each execution.
     */
    fun <S> register(
        dispatcher: CommandDispatcher<S>,
        sourceAdapter: MsCommandSourceAdapter<S>
    ) {

        // reload command
        val reloadNode = Commands.literal<S>("reload")
            .requires { source ->
                sourceAdapter.adapt(source).hasPermission("pellanex.command.reload")
            }
            .executes { context ->
                val source = sourceAdapter.adapt(context.source)
                try {
                    PellaNex.configHelper.reload()
                } catch (e: Exception) {
                    PellaNex.platform.logger.log(
                        Level.SEVERE,
                        "設定ファイルの再読み込み中にエラーが発生しました。",
                        e
                    )
                    source.sender.sendErrorMessage("設定ファイルの再読み込み中にエラーが発生しました。詳しくはサーバーログを確認してください。")
                    // Returning here skips both newApiClient and the success message, so the
                    // client is rebuilt only after a successful reload. The failure is logged with
                    // its stack trace and also shown to the sender.
                    return@executes 1
                }

                PellaNex.newApiClient()

                source.sender.sendCompleteMessage("設定を再読み込みしました！")
                1
            }

        // check status command
        val statusNode = Commands.literal<S>("status")
            .requires { source ->
                sourceAdapter.adapt(source).hasPermission("pellanex.command.status")
            }
            .executes { context ->
                val sender = sourceAdapter.adapt(context.source).sender
                // Sent before the probe, which runs inline, so the sender gets feedback before any
                // result appears.
                sender.sendMessage(Component.text("ステータスを確認しています...", NamedTextColor.GRAY))

                try {
                    val status = PellaNex.api.probeStatus()

                    val globalbanStatus =
                        if (status.apiReachable) "<green>利用可能</green>" else
                            "<red>利用不可</red>"
                    // Error texts are escaped so they render literally instead of being parsed as
                    // MiniMessage tags.
                    val gbanErrorDetail =
                        if (status.apiError != null) "<br><gray>  └ " + escapeTags(status.apiError) + "</gray>" else ""

                    // Picks one of three states in order: not configured, available, or
                    // unavailable with an optional error line. Each branch leaves run through its
                    // own return.
                    val communityStatus = run {
                        if (!status.communityConfigured) {
                            // config.tomlにAPIキーの設定がない
                            return@run "<yellow>未設定</yellow> <gray>(config.toml で APIキー の設定が必要)</gray>"
                        }

                        if (status.communityAvailable) {
                            // 利用可能
                            val community = status.community!!
                            // Relies on community being set whenever communityAvailable is true. A
                            // null here throws, and the outer catch turns it into an error
                            // message.
                            return@run "<green>利用可能</green>" +
                                    "<br><gray>  └ " + escapeTags(community.communityName) + " (ID: " + escapeTags(community.communityId) + ")</gray>"
                        }

                        // 利用不可能
                        val communityErrorDetail =
                            if (status.communityError != null) "<br><gray>  └ " + escapeTags(status.communityError) + "</gray>" else ""
                        return@run "<red>利用不可</red>" + communityErrorDetail
                    }

                    // Fills the four %s slots in order: the configured API URL, the global ban
                    // state, its error detail, then the community state.
                    val statusMessage = String.format(
                        "<gold><b>PellaNex - ステータス</b></gold><br>"
                                + "<gray>◆API: %s</gray><br>"
                                + "<gray>◆グローバルBAN:</gray> %s%s<br>"
                                + "<gray>◆コミュニティ機能:</gray> %s",
                        PellaNex.configHelper.config.api.url,
                        globalbanStatus,
                        gbanErrorDetail,
                        communityStatus
                    )

                    sender.sendRichMessage(statusMessage)
                } catch (e: Exception) {
                    // Any failure in probing or formatting lands here. A null exception message
                    // shows as the text null.
                    sender.sendErrorMessage("ステータス確認中にエラーが発生しました: " + escapeTags(e.message))
                }

                1
            }

        // The page argument is optional, so without it checkCmd runs with its default page of 1.
        val checkNode = Commands.literal<S>("check")
            .requires { source ->
                sourceAdapter.adapt(source).hasPermission("pellanex.command.check")
            }
            .then(
                Arguments.player("player", sourceAdapter)
                    .executes { context -> checkCmd(context, sourceAdapter) }
                    .then(
                        Arguments.integer<S>("page")
                            .executes { context ->
                                val page = context.getArgument("page", Int::class.java)
                                checkCmd(context, sourceAdapter, page)
                            }
                    )
            )

        // The same three nodes hang under both roots, so both spellings share permissions and
        // behaviour.
        dispatcher.register(
            Commands.literal<S>("pellanex")
                .then(reloadNode)
                .then(statusNode)
                .then(checkNode)
        )
        dispatcher.register(
            Commands.literal<S>("msentry")
                .then(reloadNode)
                .then(statusNode)
                .then(checkNode)
        )
    }

    /**
     * Entries per page in the check listing, used both for the page count and for chunking.
     */
    private const val PAGE_SIZE = 5

    private fun escapeTags(text: Any?): String {
        // toString on Any? turns null into the text null, so callers can pass nullable messages.
        return PellaNex.miniMessage.escapeTags(text.toString())
    }

    /**
     * Resolves the player argument, fetches their data through the cache-or-request helper, then
     * renders either a paged penalty list or a no-penalty message.
     */
    private fun <S> checkCmd(
        context: CommandContext<S>, sourceAdapter: MsCommandSourceAdapter<S>, page: Int = 1
    ): Int {
        val source = sourceAdapter.adapt(context.source)
        val sender = source.sender
        val playerName = context.getArgument<String>("player", String::class.java)
        val player = PlayerResolver(playerName).resolve(source)

        // Fetch failures are reported to the sender and still return 1. Only exceptions other than
        // PellaNexException are also written to the server log.
        val playerData = try {
            ApiUtil.getCacheOrRequestPlayerData(player.uuid)
        } catch (e: PellaNexException) {
            sender.sendErrorMessage("プレイヤーデータの取得中にエラーが発生しました: " + escapeTags(e.message))
            return 1
        } catch (e: Exception) {
            sender.sendErrorMessage("予期せぬエラーが発生しました: " + escapeTags(e.message))
            PellaNex.platform.logger.log(Level.SEVERE, "Unexpected error while checking ban status", e)
            return 1
        }

        // Null data, and data with no active warns or global bans, both fall through to the
        // no-penalty message below.
        if (playerData != null && (playerData.activeWarns.isNotEmpty() || playerData.activeGbans.isNotEmpty())) {
            val allPunishments = playerData.activeWarns.map { PunishmentData(it, PunishmentType.WARN) } +
                playerData.activeGbans.map { PunishmentData(it, PunishmentType.GBAN) }
            // Warns and global bans are merged into one list ordered by punishment id, each tagged
            // with its type.
            val punishmentList = allPunishments.sortedBy { it.punishment.id }

            // Ceiling division: 12 entries give (12 + 4) / 5 = 3 pages, and page 3 then holds
            // entries 11 and 12.
            val totalPages = (punishmentList.size + PAGE_SIZE - 1) / PAGE_SIZE
            // A page of 0, a negative page or one past the last page yields an empty list. The
            // body is then empty, while the header and navigation still render.
            val currentPagePunishments = punishmentList.chunked(PAGE_SIZE)
                .getOrElse(page - 1) { emptyList() }

            // Destructures PunishmentData by component order. Reasons are escaped, while ids and
            // type names are inserted as they are.
            val message = currentPagePunishments.joinToString(separator = "<br>") { (pun, type) ->
                "<aqua><click:open_url:'https://portal.example/punishments/${pun.id}'>" +
                    "#${pun.id}" +
                    "</click></aqua><gray>(<gold>${type.name}</gold>) -</gray>" +
                    " <yellow>${escapeTags(pun.reason)}</yellow>"
            }

            // Clickable link to another page, or a blank when the target page is out of range
            fun pageLink(p: Int, label: String): String {
                // On page 1 of 3, the left target 0 falls outside 1..3 and renders as a blank. The
                // right link reruns check for page 2 through the msentry root.
                return if (p in 1..totalPages) {
                    "<click:run_command:'/msentry check ${player.name} $p'><white>$label</white></click>"
                } else " "
            }
            val pageLeftLink = pageLink(page - 1, "<")
            val pageRightLink = pageLink(page + 1, ">")

            val header =
                "<gold>[PellaNex]</gold> <red>プレイヤーには <b><yellow>${punishmentList.size}件のペナルティ</yellow></b> が発行されています。</red>"
            val playerPageLink =
                "<br><gray><u><click:open_url:'https://portal.example/players/${player.uuid}'>(公式サイトで確認する)</click></u></gray>"

            val pageNav =
                "<br><br><gray><st>　　　　　　　　　　　　　</st>　${pageLeftLink} $page / $totalPages ${pageRightLink}　<st>　　　　　　　　　　　　　</st></gray>"

            // Assembled as header, site link, one line per entry, then page navigation.
            val fullMessage = "$header$playerPageLink<br>$message$pageNav"
            sender.sendRichMessage(fullMessage)
            return 1
        }

        sender.sendCompleteMessage(
            "プレイヤーには有効なペナルティがありませんでした。</green><br><gray><u><click:open_url:'https://portal.example/players/${player.uuid}'>(ウェブサイトで確認する)</click></u></gray>"
        )
        return 1
    }

    /**
     * Pairs a summary with its type so the merged, re-sorted list keeps which source list each
     * entry came from.
     */
    private data class PunishmentData(val punishment: PunishmentSummary, val type: PunishmentType)
}
