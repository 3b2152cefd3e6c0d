/*
 * Helpers that get a data binding from an existing view, by inflating a layout into a parent, or
 * by setting an activity's content view. When the context is a LifecycleOwner, it is set as the
 * binding's lifecycle owner so LiveData bindings follow it; otherwise the owner is null. Each
 * result is cast unchecked to the caller's T.
 */
@file:JvmName("DataBindingUtils")

package androidx.databinding

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.lifecycle.LifecycleOwner

/**
 * The binding is looked up on first access of the lazy value, so a view without a binding throws
 * there, not where the delegate is declared.
 */
fun <T : ViewDataBinding> View.binding(): Lazy<T> = lazy {
    bind<T>() ?: throw IllegalAccessException("cannot find the matched view to layout.")
}

fun <T : ViewDataBinding> View.bind(): T? {
    val binding = DataBindingUtil.bind<ViewDataBinding>(this)
    binding?.lifecycleOwner = (context as? LifecycleOwner)
    return binding as T?
}

fun <T : ViewDataBinding> ViewGroup.bind(
    @LayoutRes layoutRes: Int,
    attachToParent: Boolean = false
): T {
    // With attachToParent false the view is inflated against this parent for layout params but not
    // added to it.
    val binding = DataBindingUtil.inflate<ViewDataBinding>(
        LayoutInflater.from(context),
        layoutRes,
        this,
        attachToParent
    )
    binding.lifecycleOwner = (context as? LifecycleOwner)
    return binding as T
}

fun <T : ViewDataBinding> Activity.bindContentView(@LayoutRes layoutRes: Int): T {
    val binding = DataBindingUtil.setContentView<ViewDataBinding>(this, layoutRes)
    binding.lifecycleOwner = this as? LifecycleOwner
    return binding as T
}
