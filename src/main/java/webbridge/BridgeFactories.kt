/*
 * Holds one lazily built function that creates a CustomRecyclerView for a Context, exposed as a
 * property, a static getter and a direct call.
 */
package webbridge

import android.content.Context

internal object BridgeFactories {

    @get:JvmName("factoryValue")
    val factory: (Context) -> CustomRecyclerView by lazy { { context: Context -> CustomRecyclerView(context) } }

    @JvmStatic
    fun getFactory(): (Context) -> CustomRecyclerView = factory

    fun recyclerView(context: Context): CustomRecyclerView = factory.invoke(context)
}
