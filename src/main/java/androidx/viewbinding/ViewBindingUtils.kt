/*
 * Provides view-binding delegates for activities, fragments, dialog fragments and view groups,
 * each calling the supplied factory with an inflater or view. The Activity and DialogFragment
 * versions inflate once on first read and keep the result for the owner's lifetime. The Fragment
 * version caches the binding per view lifecycle and clears it when that lifecycle is destroyed.
 * The ViewGroup version is not a delegate: it builds a new binding on every call.
 */
package androidx.viewbinding

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * LazyThreadSafetyMode.NONE adds no locking, so the first read must come from one thread only. The
 * inflated root is not attached here; the caller must make it the content view.
 */
fun <T : ViewBinding> Activity.viewBinding(factory: (inflater: LayoutInflater) -> T) =
    lazy(LazyThreadSafetyMode.NONE) {
        factory(layoutInflater)
    }

/**
 * The binding is cached while the view lifecycle is observed and dropped when it is destroyed.
 */
fun <T : ViewBinding> Fragment.viewBinding(factory: (view: View) -> T) = object : ReadOnlyProperty<Fragment, T>, DefaultLifecycleObserver {

    private var binding: T? = null

    override fun onDestroy(owner: LifecycleOwner) {
        binding = null
    }

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        // requireView() throws if the fragment has no view yet. So the first read must come after
        // the view is created and before it is destroyed.
        return binding ?: factory(requireView()).also {
            // Every state except DESTROYED is at least INITIALIZED. After the view lifecycle is
            // destroyed, each read inflates a fresh binding and does not cache it.
            if (viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.INITIALIZED)) {
                // The observer is added only when a binding is cached. The cache is null until
                // onDestroy, so each view lifecycle gets this observer once.
                viewLifecycleOwner.lifecycle.addObserver(this)
                binding = it
            }
        }
    }
}

/**
 * Unlike the Fragment version, this lazy value is kept after the dialog's view is destroyed.
 */
fun <T : ViewBinding> DialogFragment.viewBinding(factory: (inflater: LayoutInflater) -> T) =
    lazy(LazyThreadSafetyMode.NONE) {
        factory(layoutInflater)
    }

/**
 * The group supplies layout params but attachToRoot is false, so the caller must add the returned
 * root itself.
 */
fun <T : ViewBinding> ViewGroup.viewBinding(
    factory: (inflater: LayoutInflater, root: ViewGroup?, attachToRoot: Boolean) -> T
) = factory(LayoutInflater.from(context), this, false)
