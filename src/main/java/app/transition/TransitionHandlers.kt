package app.transition

import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.bluelinelabs.conductor.changehandler.VerticalChangeHandler

/**
 * The change handlers screens are pushed with. Handlers built with `false` keep the screen below
 * in place, for cards and sheets drawn over it.
 */
object TransitionHandlers {

    /** Full pages: slide in from the end, slide back out on pop. */
    @JvmStatic
    fun defaultChangeHandler(): ControllerChangeHandler = HorizontalChangeHandler()

    fun horizontal(): ControllerChangeHandler = HorizontalChangeHandler()

    fun fade(): ControllerChangeHandler = FadeChangeHandler()

    /** Sheets and cards that rise from the bottom over the current screen. */
    fun slide(): ControllerChangeHandler = VerticalChangeHandler(false)

    fun forward(): ControllerChangeHandler = VerticalChangeHandler(false)

    /** Overlays that fade in over the current screen. */
    fun backward(): ControllerChangeHandler = FadeChangeHandler(false)

    /** Dialogs and loading overlays posted from the main thread handler. */
    @JvmStatic
    fun get(): ControllerChangeHandler = FadeChangeHandler(false)
}
