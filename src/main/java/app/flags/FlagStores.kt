package app.flags

import store.FlagStore

object FlagStores {
    fun create(): FlagStore = FlagStore()
}
