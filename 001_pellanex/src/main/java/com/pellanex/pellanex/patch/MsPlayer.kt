/*
 * Base type for players that can send commands, adding a UUID.
 */
package com.pellanex.pellanex.patch

import com.pellanex.pellanex.command.MsCommandSender
import java.util.UUID

abstract class MsPlayer : MsCommandSender() {
    abstract val uuid: UUID
}
