/* Stand-in for Velocity's ProxyConfig. */
package com.velocitypowered.api.proxy.config;

public interface ProxyConfig {
    boolean isOnlineMode();
}
