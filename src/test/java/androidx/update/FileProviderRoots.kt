package androidx.update

import androidx.core.content.FileProvider
import org.robolectric.util.ReflectionHelpers

/**
 * FileProvider keeps each authority's roots in a static cache, while Robolectric gives every test a
 * new data folder in the same process: a later test's update file would lie outside the cached roots.
 */
internal fun forgetFileProviderRoots() =
    ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
