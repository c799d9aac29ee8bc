package com.lannotro.staffcontrol

/**
 * The requests of the dedicated server panel, as "COMMAND" or "COMMAND:mode" strings that
 * DedicatedIntentRouter carries out and AppStorageManager can keep.
 */
object LannotroCommands {
    fun startServers(mode: String): String = "START_SERVERS:$mode"

    fun openStaffApp(): String = "OPEN_STAFF_APP"

    fun resetServers(): String = "RESET_SERVERS"
}
