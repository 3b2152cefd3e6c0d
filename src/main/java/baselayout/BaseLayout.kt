package baselayout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Frame layout base of app.view.StyledFrame, with the code and XML constructors.
 */
open class BaseLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
