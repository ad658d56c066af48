/* Stand-in for Bukkit's OfflinePlayer: where a player's UUID is declared. */
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();
}
