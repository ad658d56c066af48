/*
 * Converts Adventure components to BungeeCord chat components by round-tripping through JSON, and
 * wraps native Bukkit objects in fresh adapter instances on each call.
 */
package com.pellanex.pellanex.spigot.platform

import com.pellanex.pellanex.command.MsCommandSource
import com.pellanex.pellanex.patch.MsServer
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer
import net.md_5.bungee.api.chat.BaseComponent
import net.md_5.bungee.chat.ComponentSerializer
import org.bukkit.Server
import org.bukkit.command.CommandSender

internal object PlatformUtil {
    private val gsonSerializer = GsonComponentSerializer.gson()

    /**
     * Converts via:
     * Adventure.Component -> Stringified JSON -> BungeeCord.BaseComponentArray
     * */
    fun Component.toNative(): Array<BaseComponent> {
        val serialized = gsonSerializer.serialize(this)
        return ComponentSerializer.parse(serialized)
    }

    fun Server.patch(): MsServer = MsServerImpl(this)

    /**
     * Shares its name with the Server overload, and the receiver type picks the adapter: a sender
     * yields a command source.
     */
    fun CommandSender.patch(): MsCommandSource = CommandSourceImpl(this)
}
