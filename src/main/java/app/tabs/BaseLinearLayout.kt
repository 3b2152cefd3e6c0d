package app.tabs

import android.content.Context
import android.view.View
import android.widget.LinearLayout

/**
 * LinearLayout for views built in code; children built inside it take LinearLayout params
 * through lparams.
 */
open class BaseLinearLayout(ctx: Context) : LinearLayout(ctx) {

    fun <T : View> T.lparams(
        width: Int,
        height: Int,
        init: LinearLayout.LayoutParams.() -> Unit = {}
    ): T {
        layoutParams = LinearLayout.LayoutParams(width, height).apply(init)
        return this
    }
}
