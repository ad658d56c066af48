package com.pellanex.pellanex

import com.pellanex.pellanex.patch.MsServer
import java.io.File
import java.util.logging.Logger

/**
 * Supplied through PellaNex.inject. onEnable creates dataDir and keeps config.toml inside it.
 */
interface MsPlatform {
    val logger: Logger
    val dataDir: File
    val server: MsServer

}
