/* Stand-in for Velocity's ProxyVersion. */
package com.velocitypowered.api.util;

/**
 * Fixed strings, where Velocity's ProxyVersion carries the running proxy's values.
 */
public final class ProxyVersion {
    public String getName() {
        return "StandInProxy";
    }

    public String getVendor() {
        return "stand-in";
    }

    public String getVersion() {
        return "stand-in";
    }
}
