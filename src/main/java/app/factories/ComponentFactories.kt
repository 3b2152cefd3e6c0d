/*
 * Holds, in one Kotlin singleton, a set of factory functions that each take an Android Context and
 * construct a new view of one type. Every factory property delegates to lazy, with a provider
 * object as its initializer. The provider returns a nested creator object, and the creator's
 * invoke calls the view constructor. The lazy delegate runs the provider only on the first read of
 * the property and caches the creator, so later reads return the same function reference, while
 * each call of that function builds a fresh view. Only tabLayoutFactory, both the property and the
 * function of that name, is reachable from outside the object.
 */
package app.factories

import android.content.Context

/**
 * As a Kotlin object it has a single instance, and each lazy cell inside it is initialised on its
 * own, only when that property is first read, not when the object is first touched.
 */
object ComponentFactories {
    /**
     * lazy receives FirstProvider itself as its initializer, because that object is a () ->
     * (Context) -> FirstView. In lazy's default synchronized mode one thread runs the provider,
     * and every later read gets the stored FirstCreator without calling the provider again.
     */
    private val firstFactory: (Context) -> FirstView by lazy(FirstProvider)
    /**
     * Provider layer: it does no work beyond handing back the creator, so even a repeated call
     * would yield the same singleton creator rather than a new function.
     */
    private object FirstProvider : () -> (Context) -> FirstView {
        // Private and nested inside the provider, so no code outside FirstProvider can name this
        // creator, and it can be reached only as the value of firstFactory.
        private object FirstCreator : (Context) -> FirstView {
            /**
             * Builds a new FirstView on every call by passing the Context straight to the
             * constructor. Nothing is cached here, so two calls with the same context give two
             * distinct views.
             */
            override fun invoke(context: Context) = FirstView(context)
        }

        // Returns the singleton creator rather than a new lambda, so the factory value is the same
        // object on every read of firstFactory.
        override fun invoke(): (Context) -> FirstView = FirstCreator
    }

    /**
     * Same provider-to-creator shape as firstFactory, but with its own lazy cell. Reading
     * firstFactory leaves this one uninitialised until secondFactory itself is read.
     */
    private val secondFactory: (Context) -> SecondView by lazy(SecondProvider)
    private object SecondProvider : () -> (Context) -> SecondView {
        private object SecondCreator : (Context) -> SecondView {
            override fun invoke(context: Context) = SecondView(context)
        }

        override fun invoke(): (Context) -> SecondView = SecondCreator
    }

    private val thirdFactory: (Context) -> ThirdView by lazy(ThirdProvider)
    private object ThirdProvider : () -> (Context) -> ThirdView {
        private object ThirdCreator : (Context) -> ThirdView {
            override fun invoke(context: Context) = ThirdView(context)
        }

        override fun invoke(): (Context) -> ThirdView = ThirdCreator
    }

    private val fourthFactory: (Context) -> FourthView by lazy(FourthProvider)
    private object FourthProvider : () -> (Context) -> FourthView {
        private object FourthCreator : (Context) -> FourthView {
            override fun invoke(context: Context) = FourthView(context)
        }

        override fun invoke(): (Context) -> FourthView = FourthCreator
    }

    private val fifthFactory: (Context) -> FifthView by lazy(FifthProvider)
    private object FifthProvider : () -> (Context) -> FifthView {
        private object FifthCreator : (Context) -> FifthView {
            override fun invoke(context: Context) = FifthView(context)
        }

        override fun invoke(): (Context) -> FifthView = FifthCreator
    }

    /**
     * Like every block here, the provider, the creator and the lazy cell are all private. Their
     * creation cost is only the object instances, paid when the property is first read.
     */
    private val sixthFactory: (Context) -> SixthView by lazy(SixthProvider)
    private object SixthProvider : () -> (Context) -> SixthView {
        private object SixthCreator : (Context) -> SixthView {
            override fun invoke(context: Context) = SixthView(context)
        }

        override fun invoke(): (Context) -> SixthView = SixthCreator
    }

    private val seventhFactory: (Context) -> SeventhView by lazy(SeventhProvider)
    private object SeventhProvider : () -> (Context) -> SeventhView {
        private object SeventhCreator : (Context) -> SeventhView {
            override fun invoke(context: Context) = SeventhView(context)
        }

        override fun invoke(): (Context) -> SeventhView = SeventhCreator
    }

    private val eighthFactory: (Context) -> EighthView by lazy(EighthProvider)
    private object EighthProvider : () -> (Context) -> EighthView {
        private object EighthCreator : (Context) -> EighthView {
            override fun invoke(context: Context) = EighthView(context)
        }

        override fun invoke(): (Context) -> EighthView = EighthCreator
    }

    private val ninthFactory: (Context) -> NinthView by lazy(NinthProvider)
    private object NinthProvider : () -> (Context) -> NinthView {
        private object NinthCreator : (Context) -> NinthView {
            override fun invoke(context: Context) = NinthView(context)
        }

        override fun invoke(): (Context) -> NinthView = NinthCreator
    }

    private val tenthFactory: (Context) -> TenthView by lazy(TenthProvider)
    private object TenthProvider : () -> (Context) -> TenthView {
        private object TenthCreator : (Context) -> TenthView {
            override fun invoke(context: Context) = TenthView(context)
        }

        override fun invoke(): (Context) -> TenthView = TenthCreator
    }

    private val eleventhFactory: (Context) -> EleventhView by lazy(EleventhProvider)
    private object EleventhProvider : () -> (Context) -> EleventhView {
        private object EleventhCreator : (Context) -> EleventhView {
            override fun invoke(context: Context) = EleventhView(context)
        }

        override fun invoke(): (Context) -> EleventhView = EleventhCreator
    }

    /**
     * Each property's declared type fixes what its creator must return. Changing the view type
     * means editing the property, the provider's supertype, the creator's supertype and the
     * provider's return type together, or the lazy delegate will not compile.
     */
    private val twelfthFactory: (Context) -> TwelfthView by lazy(TwelfthProvider)
    private object TwelfthProvider : () -> (Context) -> TwelfthView {
        private object TwelfthCreator : (Context) -> TwelfthView {
            override fun invoke(context: Context) = TwelfthView(context)
        }

        override fun invoke(): (Context) -> TwelfthView = TwelfthCreator
    }

    private val thirteenthFactory: (Context) -> ThirteenthView by lazy(ThirteenthProvider)
    private object ThirteenthProvider : () -> (Context) -> ThirteenthView {
        private object ThirteenthCreator : (Context) -> ThirteenthView {
            override fun invoke(context: Context) = ThirteenthView(context)
        }

        override fun invoke(): (Context) -> ThirteenthView = ThirteenthCreator
    }

    private val fourteenthFactory: (Context) -> FourteenthView by lazy(FourteenthProvider)
    private object FourteenthProvider : () -> (Context) -> FourteenthView {
        private object FourteenthCreator : (Context) -> FourteenthView {
            override fun invoke(context: Context) = FourteenthView(context)
        }

        override fun invoke(): (Context) -> FourteenthView = FourteenthCreator
    }

    private val fifteenthFactory: (Context) -> FifteenthView by lazy(FifteenthProvider)
    private object FifteenthProvider : () -> (Context) -> FifteenthView {
        private object FifteenthCreator : (Context) -> FifteenthView {
            override fun invoke(context: Context) = FifteenthView(context)
        }

        override fun invoke(): (Context) -> FifteenthView = FifteenthCreator
    }

    private val sixteenthFactory: (Context) -> SixteenthView by lazy(SixteenthProvider)
    private object SixteenthProvider : () -> (Context) -> SixteenthView {
        private object SixteenthCreator : (Context) -> SixteenthView {
            override fun invoke(context: Context) = SixteenthView(context)
        }

        override fun invoke(): (Context) -> SixteenthView = SixteenthCreator
    }

    private val seventeenthFactory: (Context) -> SeventeenthView by lazy(SeventeenthProvider)
    private object SeventeenthProvider : () -> (Context) -> SeventeenthView {
        private object SeventeenthCreator : (Context) -> SeventeenthView {
            override fun invoke(context: Context) = SeventeenthView(context)
        }

        override fun invoke(): (Context) -> SeventeenthView = SeventeenthCreator
    }

    /**
     * Builds AppTabLayout like the public factory, but through its own lazy cell and creator.
     * Initialising this one does not initialise tabLayoutFactory, nor the reverse.
     */
    private val eighteenthFactory: (Context) -> AppTabLayout by lazy(EighteenthProvider)
    private object EighteenthProvider : () -> (Context) -> AppTabLayout {
        private object EighteenthCreator : (Context) -> AppTabLayout {
            override fun invoke(context: Context) = AppTabLayout(context)
        }

        override fun invoke(): (Context) -> AppTabLayout = EighteenthCreator
    }

    private val nineteenthFactory: (Context) -> NineteenthView by lazy(NineteenthProvider)
    private object NineteenthProvider : () -> (Context) -> NineteenthView {
        private object NineteenthCreator : (Context) -> NineteenthView {
            override fun invoke(context: Context) = NineteenthView(context)
        }

        override fun invoke(): (Context) -> NineteenthView = NineteenthCreator
    }

    private val twentiethFactory: (Context) -> TwentiethView by lazy(TwentiethProvider)
    private object TwentiethProvider : () -> (Context) -> TwentiethView {
        private object TwentiethCreator : (Context) -> TwentiethView {
            override fun invoke(context: Context) = TwentiethView(context)
        }

        override fun invoke(): (Context) -> TwentiethView = TwentiethCreator
    }

    private val twentyFirstFactory: (Context) -> TwentyFirstView by lazy(TwentyFirstProvider)
    private object TwentyFirstProvider : () -> (Context) -> TwentyFirstView {
        private object TwentyFirstCreator : (Context) -> TwentyFirstView {
            override fun invoke(context: Context) = TwentyFirstView(context)
        }

        override fun invoke(): (Context) -> TwentyFirstView = TwentyFirstCreator
    }

    private val twentySecondFactory: (Context) -> TwentySecondView by lazy(TwentySecondProvider)
    private object TwentySecondProvider : () -> (Context) -> TwentySecondView {
        private object TwentySecondCreator : (Context) -> TwentySecondView {
            override fun invoke(context: Context) = TwentySecondView(context)
        }

        override fun invoke(): (Context) -> TwentySecondView = TwentySecondCreator
    }

    private val twentyThirdFactory: (Context) -> TwentyThirdView by lazy(TwentyThirdProvider)
    private object TwentyThirdProvider : () -> (Context) -> TwentyThirdView {
        private object TwentyThirdCreator : (Context) -> TwentyThirdView {
            override fun invoke(context: Context) = TwentyThirdView(context)
        }

        override fun invoke(): (Context) -> TwentyThirdView = TwentyThirdCreator
    }

    private val twentyFourthFactory: (Context) -> TwentyFourthView by lazy(TwentyFourthProvider)
    private object TwentyFourthProvider : () -> (Context) -> TwentyFourthView {
        private object TwentyFourthCreator : (Context) -> TwentyFourthView {
            override fun invoke(context: Context) = TwentyFourthView(context)
        }

        override fun invoke(): (Context) -> TwentyFourthView = TwentyFourthCreator
    }

    // The only factory exposed outside this object
    val tabLayoutFactory: (Context) -> AppTabLayout by lazy(TabLayoutProvider)

    /**
     * Returns the property's value, so a first call here runs TabLayoutProvider through lazy. For
     * example, tabLayoutFactory()(ctx) called twice gives the same factory reference both times
     * but two separate AppTabLayout instances. The property and this function share a name without
     * clashing because the property's JVM getter is getTabLayoutFactory.
     */
    fun tabLayoutFactory(): (Context) -> AppTabLayout = tabLayoutFactory
    /**
     * This provider backs the public tabLayoutFactory. Its creator builds AppTabLayout, the
     * same type eighteenthFactory builds, but it is a separate object. The two factory values are
     * therefore never the same reference, and comparing them with === is always false.
     */
    private object TabLayoutProvider : () -> (Context) -> AppTabLayout {
        /**
         * Private to TabLayoutProvider, so callers only ever see it through the public property or
         * function, typed as (Context) -> AppTabLayout.
         */
        private object TabLayoutCreator : (Context) -> AppTabLayout {
            /**
             * Each call creates a new AppTabLayout for the given Context. A caller that needs
             * several tab layouts keeps the factory and calls it again, because nothing here hands
             * back an earlier view.
             */
            override fun invoke(context: Context) = AppTabLayout(context)
        }

        /**
         * Returns the one TabLayoutCreator instance, which is what makes every read of the public
         * factory yield the same reference.
         */
        override fun invoke(): (Context) -> AppTabLayout = TabLayoutCreator
    }

    /**
     * Follows the same lazy provider-to-creator pattern. Its creator builds a new TwentySixthView
     * for each Context passed in.
     */
    private val twentySixthFactory: (Context) -> TwentySixthView by lazy(TwentySixthProvider)
    private object TwentySixthProvider : () -> (Context) -> TwentySixthView {
        private object TwentySixthCreator : (Context) -> TwentySixthView {
            override fun invoke(context: Context) = TwentySixthView(context)
        }

        // The object holds no mutable state of its own beyond the lazy cells, which fill in once
        // and do not change afterwards.
        override fun invoke(): (Context) -> TwentySixthView = TwentySixthCreator
    }
}
