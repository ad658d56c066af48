/* Stand-in for Bukkit's CommandSender, with Spigot's BungeeCord chat part. */
package org.bukkit.command;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Server;

public interface CommandSender {
    String getName();

    Server getServer();

    boolean hasPermission(String permission);

    boolean isPermissionSet(String permission);

    void sendMessage(String message);

    Spigot spigot();

    class Spigot {
        public void sendMessage(BaseComponent... components) {
            throw new UnsupportedOperationException();
        }
    }
}
