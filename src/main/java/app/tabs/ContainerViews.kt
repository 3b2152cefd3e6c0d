package app.tabs

import android.content.Context
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TableLayout
import android.widget.TableRow

/**
 * Containers the view factories build (see ViewFactories), one subclass per framework container
 * so screens can tell built containers apart by type.
 */
open class ItemLayout(ctx: Context) : RelativeLayout(ctx)

open class BaseScrollView(ctx: Context) : ScrollView(ctx)

open class ContainerTableLayout(ctx: Context) : TableLayout(ctx)

open class ContainerTableRow(ctx: Context) : TableRow(ctx)
