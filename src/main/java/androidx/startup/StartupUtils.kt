/*
 * Shortcuts to the process-wide AppInitializer, letting a context run an Initializer class and get
 * its result; the reified form infers the class.
 */
@file:JvmName("StartupUtils")

package androidx.startup

import android.content.Context

val Context.appInitializer: AppInitializer
    get() = AppInitializer.getInstance(this)

fun <T : Initializer<T>> Context.startup(clazz: Class<out T>): T {
    return appInitializer.initializeComponent(clazz)
}

inline fun <reified T : Initializer<T>> Context.startup(): T {
    return startup(T::class.java)
}
