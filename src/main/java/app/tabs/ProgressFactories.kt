/*
 * Holds lazily initialised creator functions for a horizontal ProgressBar and for a vertical
 * BaseLinearLayout column. Each lazy delegate runs its Function0 object once to obtain a Function1
 * creator object, and every call of a creator builds a new view.
 */
package app.tabs

import android.content.Context
import android.widget.LinearLayout
import android.widget.ProgressBar

object ProgressFactories {
private object ProgressBarFactory : Function0<Function1<Context, ProgressBar>> {
    override fun invoke(): Function1<Context, ProgressBar> {
        return ProgressBarCreator
    }
}

private object ProgressBarCreator : Function1<Context, ProgressBar> {
    override fun invoke(ctx: Context): ProgressBar {
        // The third argument is the default style attribute, which selects the platform's
        // horizontal bar style.
        return ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal)
    }
}

private val progressBarFactory by lazy(ProgressBarFactory)

private object ProgressColumnFactory : Function0<Function1<Context, BaseLinearLayout>> {
    override fun invoke(): Function1<Context, BaseLinearLayout> {
        return ProgressColumnCreator
    }
}

private object ProgressColumnCreator : Function1<Context, BaseLinearLayout> {
    override fun invoke(ctx: Context): BaseLinearLayout {
        val linearLayout = BaseLinearLayout(ctx)
        linearLayout.orientation = LinearLayout.VERTICAL
        return linearLayout
    }
}

/**
 * Renames the JVM getter, which would otherwise be getProgressColumnFactory and clash with the
 * function of that name below.
 */
@get:JvmName("progressColumnFactoryValue")
val progressColumnFactory: (Context) -> BaseLinearLayout by lazy(ProgressColumnFactory)

fun getProgressColumnFactory(): (Context) -> BaseLinearLayout = progressColumnFactory

fun progressColumnFactory(context: Context): BaseLinearLayout = progressColumnFactory.invoke(context)
}
