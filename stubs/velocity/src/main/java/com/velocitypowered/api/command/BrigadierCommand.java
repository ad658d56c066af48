/* Stand-in for Velocity's BrigadierCommand: a command given as a Brigadier literal node. */
package com.velocitypowered.api.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;

public final class BrigadierCommand implements Command {
    private final LiteralCommandNode<CommandSource> node;

    public BrigadierCommand(LiteralCommandNode<CommandSource> node) {
        // This stub keeps a null node, where Velocity throws NullPointerException.
        this.node = node;
    }

    public BrigadierCommand(LiteralArgumentBuilder<CommandSource> builder) {
        this(builder.build());
    }

    public LiteralCommandNode<CommandSource> getNode() {
        return node;
    }
}
