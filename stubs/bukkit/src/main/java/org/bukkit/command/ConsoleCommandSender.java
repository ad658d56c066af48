/* Stand-in for Bukkit's console sender type. */
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
