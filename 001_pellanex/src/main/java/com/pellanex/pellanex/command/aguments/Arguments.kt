/*
 * Builds Brigadier required-argument nodes that work with any command source type S: a single-word
 * player name with tab completion, and integers with optional bounds.
 */
package com.pellanex.pellanex.command.aguments

import com.pellanex.pellanex.command.MsCommandSourceAdapter
import com.pellanex.pellanex.patch.MsPlayer
import com.mojang.brigadier.arguments.IntegerArgumentType
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.builder.RequiredArgumentBuilder

object Arguments {
    /**
     * Suggestions adapt the source to reach the server, then offer each online player name
     * starting with the typed remainder, ignoring case, so "ab" matches "ABc".
     */
    fun <S> player(
        name: String,
        sourceAdapter: MsCommandSourceAdapter<S>
    ): RequiredArgumentBuilder<S, String> = RequiredArgumentBuilder
        .argument<S, String?>(name, StringArgumentType.word())
        .suggests { ctx, builder ->
            sourceAdapter.adapt(ctx.source)
                .sender
                .server
                .onlinePlayers
                .asSequence()
                .map(MsPlayer::name)
                .filter { it.startsWith(builder.remaining, ignoreCase = true) }
                .forEach(builder::suggest)

            return@suggests builder.buildFuture()
        }

    fun <S> integer(name: String): RequiredArgumentBuilder<S, Int> = RequiredArgumentBuilder
        .argument<S, Int?>(name, IntegerArgumentType.integer())

    /**
     * A call with only a name binds to the overload above, since Kotlin prefers the one needing no
     * defaults.
     */
    fun <S> integer(
        name: String,
        minimum: Int = Int.MIN_VALUE,
        maximum: Int = Int.MAX_VALUE
    ): RequiredArgumentBuilder<S, Int> = RequiredArgumentBuilder
        .argument<S, Int?>(name, IntegerArgumentType.integer(minimum, maximum))
}
