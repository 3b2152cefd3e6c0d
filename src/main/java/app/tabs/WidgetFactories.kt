/*
 * Defines lazily held creator functions for the clipping views in this package: a vertical and a
 * plain ClippingLinearLayout, a ClippingWidget, a ClippingContainer and a ClippingFrame. Each lazy
 * delegate calls its Function0 object once, on first access, to get a singleton Function1 creator,
 * and invoking that creator builds a fresh view for the given Context. Only verticalLinearFactory
 * is public; the others are private to this file.
 */
package app.tabs

import android.content.Context
import android.widget.LinearLayout

private object VerticalLinearFactory : Function0<Function1<Context, ClippingLinearLayout>> {
    override fun invoke(): Function1<Context, ClippingLinearLayout> {
        return VerticalLinearCreator
    }
}

private object VerticalLinearCreator : Function1<Context, ClippingLinearLayout> {
    override fun invoke(ctx: Context): ClippingLinearLayout {
        val linearLayout = ClippingLinearLayout(ctx)
        // Sets the orientation after construction; LinearCreator below leaves it as
        // ClippingLinearLayout's constructor sets it.
        linearLayout.orientation = LinearLayout.VERTICAL
        return linearLayout
    }
}

/**
 * The default lazy is synchronized, so concurrent first reads still yield the single
 * VerticalLinearCreator.
 */
val verticalLinearFactory: (Context) -> ClippingLinearLayout by lazy(VerticalLinearFactory)

private object WidgetFactory : Function0<Function1<Context, ClippingWidget>> {
    override fun invoke(): Function1<Context, ClippingWidget> {
        return WidgetCreator
    }
}

private object WidgetCreator : Function1<Context, ClippingWidget> {
    override fun invoke(ctx: Context): ClippingWidget {
        return ClippingWidget(ctx)
    }
}

/**
 * Caches only the creator object, not a view; every invoke(ctx) returns a new ClippingWidget.
 */
private val widgetFactory by lazy(WidgetFactory)

private object ClipViewFactory : Function0<Function1<Context, ClippingContainer>> {
    override fun invoke(): Function1<Context, ClippingContainer> {
        return ClipViewCreator
    }
}

private object ClipViewCreator : Function1<Context, ClippingContainer> {
    override fun invoke(ctx: Context): ClippingContainer {
        return ClippingContainer(ctx)
    }
}

private val clipViewFactory by lazy(ClipViewFactory)

private object FrameFactory : Function0<Function1<Context, ClippingFrame>> {
    override fun invoke(): Function1<Context, ClippingFrame> {
        return FrameCreator
    }
}

private object FrameCreator : Function1<Context, ClippingFrame> {
    override fun invoke(ctx: Context): ClippingFrame {
        return ClippingFrame(ctx)
    }
}

private val frameFactory by lazy(FrameFactory)

private object LinearFactory : Function0<Function1<Context, ClippingLinearLayout>> {
    override fun invoke(): Function1<Context, ClippingLinearLayout> {
        return LinearCreator
    }
}

private object LinearCreator : Function1<Context, ClippingLinearLayout> {
    override fun invoke(ctx: Context): ClippingLinearLayout {
        return ClippingLinearLayout(ctx)
    }
}

private val linearFactory by lazy(LinearFactory)
