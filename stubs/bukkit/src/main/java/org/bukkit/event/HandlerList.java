/* Stand-in for Bukkit's HandlerList: unregistering goes to the running stand-in server. */
package org.bukkit.event;

import org.bukkit.Bukkit;
import stub.bukkit.StandInServer;

public final class HandlerList {
    private HandlerList() {
    }

    public static void unregisterAll(Listener listener) {
        ((StandInServer) Bukkit.getServer()).unregister(listener);
    }
}
