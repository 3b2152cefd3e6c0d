package androidx.viewbinding

import android.app.BaseActivity
import android.os.Bundle
import android.view.View

abstract class BindingActivity<T : ViewBinding> : BaseActivity() {

    protected abstract val binding: T

    /**
     * Generate root view for this Activity.
     *
     * Subclass can overwrite this method to customize root view.
     */
    override fun onCreateContentView(savedInstanceState: Bundle?): View {
        // Whatever the binding's root is becomes the content view, so the binding must be ready by
        // this call.
        return binding.root
    }
}
