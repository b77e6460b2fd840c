package app.registry

import app.hooks.StartupHook

/** The planted log trees; app.log.Logger hands each message to all of them (none planted: nothing is logged). */
class HookRegistry {
    val hooks: MutableList<StartupHook> = java.util.concurrent.CopyOnWriteArrayList()

    companion object {
        @JvmField
        val instance = HookRegistry()
    }
}
