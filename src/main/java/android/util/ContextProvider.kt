package android.util

import android.content.Context

/**
 * Holds the application context, attached once the Application is created.
 */
object ContextProvider {
    @Volatile
    private var context: Context? = null

    @JvmStatic
    fun attach(context: Context) {
        this.context = context.applicationContext ?: context
    }
}
