/*
 * Builds Brigadier tab completions from only the child nodes the command source is allowed to use.
 * Each allowed node is asked for suggestions on its own, and the results are merged into one
 * future.
 */
package com.pellanex.pellanex.command

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.ParseResults
import com.mojang.brigadier.exceptions.CommandSyntaxException
import com.mojang.brigadier.suggestion.Suggestions
import com.mojang.brigadier.suggestion.SuggestionsBuilder
import java.util.concurrent.CompletableFuture
import kotlin.math.min

object CommandUtil {
    // Collects suggestions only from child nodes the command source is allowed to use.
    fun <S> CommandDispatcher<S>.getAccessibleSuggestions(parse: ParseResults<S>): CompletableFuture<Suggestions> {
        val context = parse.context
        // The cursor is the full input length, so suggestions are made for the end of everything
        // typed.
        val cursor = parse.reader.totalLength
        val suggestionContext = context.findSuggestionContext(cursor)
        val parent = suggestionContext.parent
        // Clamped so the replacement range never starts past the cursor.
        val start = min(suggestionContext.startPos, cursor)
        val fullInput = parse.reader.string
        val truncatedInput = fullInput.substring(0, cursor)
        val futures = parent.getChildren()
            .filter { node -> node.canUse(context.getSource()) }
            .map { node ->
                try {
                    node.listSuggestions(
                        context.build(truncatedInput),
                        SuggestionsBuilder(truncatedInput, start)
                    )
                } catch (e: CommandSyntaxException) {
                    return@map Suggestions.empty()
                }
            }

        // join cannot block here, because allOf finishes only after every future is done.
        return CompletableFuture.allOf(*futures.toTypedArray())
            .thenApply {
                Suggestions.merge(
                    fullInput,
                    futures.map { it.join() })
            }
    }

}
