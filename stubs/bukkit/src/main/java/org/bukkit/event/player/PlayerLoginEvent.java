/* Stand-in for Bukkit's PlayerLoginEvent: a login that handlers may disallow with a message. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Carries no hostname or address and has no allow(), unlike Bukkit's.
 */
public class PlayerLoginEvent extends PlayerEvent {
    private Result result = Result.ALLOWED;
    private String message = "";

    public PlayerLoginEvent(Player player) {
        super(player);
    }

    public Result getResult() {
        return result;
    }

    public String getKickMessage() {
        return message;
    }

    public void disallow(Result result, String message) {
        this.result = result;
        this.message = message;
    }

    public enum Result {
        ALLOWED,
        KICK_FULL,
        KICK_BANNED,
        KICK_WHITELIST,
        KICK_OTHER
    }
}
