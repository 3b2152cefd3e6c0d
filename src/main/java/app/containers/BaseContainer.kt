package app.containers

import android.content.Context
import android.widget.FrameLayout

/**
 * Plain container that app.tabs.ClippingContainer adds clipping and size caps to.
 */
open class BaseContainer(ctx: Context) : FrameLayout(ctx)
