package app.factories

import android.content.Context
import android.widget.FrameLayout

/*
 * The containers built by ComponentFactories' private factories. Nothing reads those factories
 * (only the tab bar factory, which builds AppTabLayout, is public), so these stay plain
 * FrameLayout containers; their original widget types are not known from the code.
 */
open class FirstView(context: Context) : FrameLayout(context)

open class SecondView(context: Context) : FrameLayout(context)

open class ThirdView(context: Context) : FrameLayout(context)

open class FourthView(context: Context) : FrameLayout(context)

open class FifthView(context: Context) : FrameLayout(context)

open class SixthView(context: Context) : FrameLayout(context)

open class SeventhView(context: Context) : FrameLayout(context)

open class EighthView(context: Context) : FrameLayout(context)

open class NinthView(context: Context) : FrameLayout(context)

open class TenthView(context: Context) : FrameLayout(context)

open class EleventhView(context: Context) : FrameLayout(context)

open class TwelfthView(context: Context) : FrameLayout(context)

open class ThirteenthView(context: Context) : FrameLayout(context)

open class FourteenthView(context: Context) : FrameLayout(context)

open class FifteenthView(context: Context) : FrameLayout(context)

open class SixteenthView(context: Context) : FrameLayout(context)

open class SeventeenthView(context: Context) : FrameLayout(context)

open class NineteenthView(context: Context) : FrameLayout(context)

open class TwentiethView(context: Context) : FrameLayout(context)

open class TwentyFirstView(context: Context) : FrameLayout(context)

open class TwentySecondView(context: Context) : FrameLayout(context)

open class TwentyThirdView(context: Context) : FrameLayout(context)

open class TwentyFourthView(context: Context) : FrameLayout(context)

open class TwentySixthView(context: Context) : FrameLayout(context)
