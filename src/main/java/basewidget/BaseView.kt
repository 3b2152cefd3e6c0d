package basewidget

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * View base of app.view.StyledView, with the code and XML constructors.
 */
open class BaseView(context: Context, attrs: AttributeSet?) : View(context, attrs)
