package com.bluelinelabs.conductor

import android.view.View
import androidx.lifecycle.LifecycleObserver
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A property delegate that lazily creates a ViewBinding from a controller's view.
 */
internal class ControllerViewBindingDelegate<T : ViewBinding>(
    private var initializer: (view: View) -> T
) : ReadOnlyProperty<Controller, T>, LifecycleObserver {
    private var binding: T? = null

    /**
     * The binding is built from the controller's view on the first read and cached; later reads
     * return the same instance while the controller keeps that view.
     */
    fun getBinding(thisRef: Controller, property: KProperty<*>): T {
        var binding = binding
        if (binding == null || binding.root !== thisRef.view) {
            binding = initializer.invoke(thisRef.view)
            this.binding = binding
        }

        return binding
    }

    override fun getValue(thisRef: Controller, property: KProperty<*>): T {
        return getBinding(thisRef, property)
    }
}
