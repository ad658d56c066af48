/* Stand-in for Velocity's Player. */
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.util.GameProfile;
import java.util.UUID;

/**
 * Velocity's Player declares many more.
 */
public interface Player extends CommandSource {
    String getUsername();

    UUID getUniqueId();

    GameProfile getGameProfile();
}
