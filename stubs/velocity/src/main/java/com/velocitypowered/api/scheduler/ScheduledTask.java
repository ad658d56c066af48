/* Stand-in for Velocity's ScheduledTask. */
package com.velocitypowered.api.scheduler;

public interface ScheduledTask {
    void cancel();
}
