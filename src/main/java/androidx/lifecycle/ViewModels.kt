/*
 * Owns a ViewModelStore of its own and hands out view models from a provider built on that store
 * and a factory, so they live until clear is called. The store, factory and provider are each
 * created on first use, and the provider's first use forces both others. The Default companion
 * uses the application's AndroidViewModelFactory.
 */
package androidx.lifecycle

import android.app.Application

import app.context.ApplicationHolder

open class ViewModels(
    factory: () -> ViewModelProvider.Factory
) : ViewModelStoreOwner {
    companion object Default : ViewModels(ApplicationHolder.getApplication())

    constructor(application: Application) : this(
        { ViewModelProvider.AndroidViewModelFactory.getInstance(application) }
    )

    private val storeDelegate = lazy { ViewModelStore() }

    val store: ViewModelStore by storeDelegate

    private val factoryDelegateInstance = lazy(factory)

    val factory: ViewModelProvider.Factory by factoryDelegateInstance

    private val providerDelegate = lazy { viewModelProvider(factory) }
    val provider: ViewModelProvider by providerDelegate

    fun viewModelProvider(factory: ViewModelProvider.Factory): ViewModelProvider {
        return ViewModelProvider(store, factory)
    }

    /**
     * Asking again for the same class returns the instance already in the store until clear runs.
     */
    inline fun <reified T : ViewModel> viewModel(): T {
        return provider[T::class.java]
    }

    inline fun <reified T : ViewModel> viewModel(key: String): T {
        return provider[key, T::class.java]
    }

    // Only clears the store if it has already been created
    fun clear() {
        if (storeDelegate.isInitialized()) store.clear()
    }

    override val viewModelStore: ViewModelStore
        get() = store
}
