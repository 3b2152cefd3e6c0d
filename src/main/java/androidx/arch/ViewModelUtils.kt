/*
 * Shortcuts that fetch a ViewModel of a reified type from an activity's, fragment's or other store
 * owner's ViewModelStore, either plainly, through a given factory, or through a creator lambda
 * wrapped by viewModelProviderFactory. The provider hands back the instance already stored for
 * that class when there is one. The activityViewModel variants use the host activity's store, so
 * fragments of one activity share the instance.
 */
@file:JvmName("ViewModelUtils")

package androidx.arch

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

inline fun <reified T : ViewModel> FragmentActivity.viewModel(): T =
        ViewModelProvider(this).get(T::class.java)

inline fun <reified T : ViewModel> FragmentActivity.viewModel(factory: ViewModelProvider.Factory): T =
        ViewModelProvider(this, factory).get(T::class.java)


/**
 * The creator is only called when the activity's store holds no T yet; otherwise the stored
 * instance is returned and the creator is skipped.
 */
inline fun <reified T : ViewModel> FragmentActivity.viewModel(noinline creator: () -> T): T =
        ViewModelProvider(this, viewModelProviderFactory(creator)).get(T::class.java)

inline fun <reified T : ViewModel> Fragment.viewModel(): T = ViewModelProvider(this).get(T::class.java)

inline fun <reified T : ViewModel> Fragment.viewModel(factory: ViewModelProvider.Factory): T =
        ViewModelProvider(this, factory).get(T::class.java)


inline fun <reified T : ViewModel> Fragment.viewModel(noinline creator: () -> T): T =
        ViewModelProvider(this, viewModelProviderFactory(creator)).get(T::class.java)

inline fun <reified T : ViewModel> ViewModelStoreOwner.viewModel(): T =
        ViewModelProvider(this).get(T::class.java)


/**
 * activity!! throws when the fragment is not attached to an activity, so call only between attach
 * and detach.
 */
inline fun <reified T : ViewModel> Fragment.activityViewModel(): T =
        ViewModelProvider(activity!!).get(T::class.java)

inline fun <reified T : ViewModel> Fragment.activityViewModel(factory: ViewModelProvider.Factory): T =
        ViewModelProvider(activity!!, factory).get(T::class.java)

inline fun <reified T : ViewModel> ViewModelStoreOwner.viewModel(noinline creator: () -> T): T =
        ViewModelProvider(this, viewModelProviderFactory(creator)).get(T::class.java)

/**
 * 创建不需要保存状态的 ViewModel，
 * 调用方式：`viewModel { MultipleChoices<String>() }`
 */
fun <T : ViewModel> viewModelProviderFactory(creator: () -> T): ViewModelProvider.Factory =
        object : ViewModelProvider.Factory {
            // modelClass is not consulted; whatever creator returns is cast unchecked to the
            // requested type and handed to the provider.
            override fun <VM : ViewModel> create(modelClass: Class<VM>): VM {
                @Suppress("UNCHECKED_CAST")
                return creator() as VM
            }
        }

inline fun <reified T : ViewModel> Fragment.activityViewModel(noinline creator: () -> T): T =
        ViewModelProvider(activity!!, viewModelProviderFactory(creator)).get(T::class.java)
