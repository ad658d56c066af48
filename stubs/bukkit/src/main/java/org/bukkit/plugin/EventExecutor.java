/* Stand-in for Bukkit's EventExecutor. */
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface EventExecutor {
    /**
     * Declares Exception, wider than Bukkit's EventException.
     */
    void execute(Listener listener, Event event) throws Exception;
}
