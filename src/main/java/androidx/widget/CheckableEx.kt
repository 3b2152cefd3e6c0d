/*
 * Extends Checkable with calls to register and unregister checked-change listeners.
 */
package androidx.widget

import android.widget.Checkable

interface CheckableEx : Checkable {

    fun addCheckedChangeListener(listener: OnCheckedChangeListener)

    fun removeCheckedChangeListener(listener: OnCheckedChangeListener)
}
