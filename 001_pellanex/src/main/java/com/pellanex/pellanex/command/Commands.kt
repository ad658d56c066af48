/*
 * Gives a Brigadier literal builder with the source type S set by the caller.
 */
package com.pellanex.pellanex.command

import com.mojang.brigadier.builder.LiteralArgumentBuilder

object Commands {
    fun <S> literal(literal: String): LiteralArgumentBuilder<S> {
        return LiteralArgumentBuilder.literal<S>(literal)
    }
}
