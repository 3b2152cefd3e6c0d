package app.factories

import android.content.Context
import com.google.android.material.tabs.TabLayout

/**
 * The tab bar built by ComponentFactories.tabLayoutFactory.
 */
open class AppTabLayout(context: Context) : TabLayout(context)
