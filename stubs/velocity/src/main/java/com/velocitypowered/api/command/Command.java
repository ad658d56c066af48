/* Stand-in for Velocity's Command marker type. */
package com.velocitypowered.api.command;

public interface Command {
}
