/*
 * Bundles the logger, data directory and a server adapter into MsPlatform, wrapping the native
 * server only once, at construction.
 */
package com.pellanex.pellanex.spigot.platform

import com.pellanex.pellanex.MsPlatform
import com.pellanex.pellanex.patch.MsServer
import com.pellanex.pellanex.spigot.platform.PlatformUtil.patch
import org.bukkit.Server
import java.io.File
import java.util.logging.Logger

internal class SpigotPlatform(
    nativeServer: Server,
    override val logger: Logger,
    override val dataDir: File,
) : MsPlatform {
    override val server: MsServer = nativeServer.patch()
}
