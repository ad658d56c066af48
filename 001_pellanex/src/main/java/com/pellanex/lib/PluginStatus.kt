/*
 * Holds the outcome of checking the global BAN API and the community features, and renders it as
 * MiniMessage status text. formatMiniMessage writes a header and the API URL, then one line per
 * feature, with any error text added as an indented sub-line; the br tags separate the lines.
 */
package com.pellanex.lib

import com.pellanex.lib.model.CommunityStatusResponse

/**
 * プラグインのステータス情報
 */
data class PluginStatus(
    val apiReachable: Boolean,
    val apiError: String? = null,
    val communityConfigured: Boolean,
    val communityAvailable: Boolean,
    val community: CommunityStatusResponse? = null,
    val communityError: String? = null
) {
    /**
     * This is true only when both flags are set; for example, configured but unavailable gives
     * false.
     */
    val communityFeaturesAvailable: Boolean
        get() = communityConfigured && communityAvailable

    /**
     * MiniMessage形式のステータスメッセージを生成
     * @param apiUrl API URL
     * @return MiniMessage形式のステータスメッセージ
     */
    fun formatMiniMessage(apiUrl: String): String {
        val builder = StringBuilder()

        builder.append("<gold><b>[PellaNex] ステータス</b></gold><br>")
        builder.append("<gray>API:</gray> <white>$apiUrl</white><br>")

        // グローバルBAN 利用可否
        builder.append("<gray>グローバルBAN:</gray> ")
        if (apiReachable) {
            builder.append("<green>利用可能</green>")
        } else {
            builder.append("<red>利用不可</red>")
        }
        apiError?.let {
            builder.append("<br><gray>  └ $it</gray>")
        }
        builder.append("<br>")

        // コミュニティ機能 利用可否
        builder.append("<gray>コミュニティ機能:</gray> ")
        // The not-configured case is checked first, so configured=false with
        // communityAvailable=true still shows 未設定 and never reads community.
        when {
            !communityConfigured -> {
                builder.append("<yellow>未設定</yellow>")
                builder.append(" <gray>(config.yml の api-key が必要)</gray>")
            }
            communityAvailable -> {
                builder.append("<green>利用可能</green>")
                // This expects community to be set whenever communityAvailable is true; a null
                // here throws NullPointerException.
                val c = community!!
                builder.append("<br><gray>  └ ${c.communityName} (ID: ${c.communityId})</gray>")
            }
            else -> {
                builder.append("<red>利用不可</red>")
                communityError?.let {
                    builder.append("<br><gray>  └ $it</gray>")
                }
            }
        }

        return builder.toString()
    }
}
