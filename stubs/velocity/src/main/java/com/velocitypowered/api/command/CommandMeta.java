/* Stand-in for Velocity's CommandMeta: a command's name and aliases. */
package com.velocitypowered.api.command;

import java.util.Collection;

public interface CommandMeta {
    Collection<String> getAliases();

    interface Builder {
        Builder aliases(String... aliases);

        Builder plugin(Object plugin);

        CommandMeta build();
    }
}
