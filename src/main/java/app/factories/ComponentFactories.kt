package app.factories

import android.content.Context

/**
 * Every entry here follows one pattern: a lazy property, a provider object used as its
 * initializer, and a nested creator object that calls the view's constructor. Nested objects are
 * initialized on first access, so no creator exists until its factory is first read.
 */
object ComponentFactories {
    // The only factory exposed outside this object
    val tabLayoutFactory: (Context) -> EighteenthView by lazy(TwentyFifthProvider)

    fun tabLayoutFactory(): (Context) -> EighteenthView = tabLayoutFactory
    /**
     * This provider backs the public tabLayoutFactory. Its creator builds EighteenthView.
     */
    private object TwentyFifthProvider : () -> (Context) -> EighteenthView {
        private object TwentyFifthCreator : (Context) -> EighteenthView {
            override fun invoke(context: Context) = EighteenthView(context)
        }

        override fun invoke(): (Context) -> EighteenthView = TwentyFifthCreator
    }
}
