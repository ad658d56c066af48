/* Stand-in for Bukkit's Player: a command sender with a UUID and Spigot's chat part. */
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender, OfflinePlayer {
    String getDisplayName();

    @Override
    Spigot spigot();

    class Spigot extends CommandSender.Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            sendMessage(components);
        }
    }
}
