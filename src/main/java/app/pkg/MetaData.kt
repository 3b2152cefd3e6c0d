/*
 * Reads string values from a package's meta-data Bundle, which is either passed in or fetched
 * through BundleUtils; DEFAULT reads the application's own package.
 */
package app.pkg

import android.content.Context
import android.os.Bundle
import app.context.ApplicationHolder

/**
 * Performs data retrievals from the %MetaData bundle
 */
internal open class MetaData {
    private val bundle: Bundle

    constructor(context: Context = ApplicationHolder.getApplication(), packageName: String = context.packageName) : this(BundleUtils.getMetaData(context, packageName))

    constructor(bundle: Bundle) {
        this.bundle = bundle
    }

    /**
     * Bundle returns defaultValue when the key is missing or maps to null.
     */
    fun getString(key: String, defaultValue: String? = null): String? =
            bundle.getString(key, defaultValue)

    companion object DEFAULT : MetaData()
}
