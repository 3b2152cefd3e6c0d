package app.tabs

import android.content.Context

/**
 * Each lazy caches only the factory lambda, never the view: every invocation builds a fresh
 * instance bound to the Context passed in, so no Context outlives its caller here. The default
 * lazy mode is synchronized, so concurrent first reads still share one lambda.
 */
private val lazyFactoryC by lazy { { context: Context -> LifecycleHandlers(context) } }
private val lazyFactoryA by lazy { { context: Context -> VivoPermissionIntents(context) } }
private val lazyFactoryB by lazy { { context: Context -> WidgetB(context) } }
private val lazyFactoryD by lazy { { context: Context -> PagerContainerLayout(context) } }
private val lazyFactoryE by lazy { { context: Context -> WidgetE(context) } }
private val lazyFactoryF by lazy { { context: Context -> WidgetF(context) } }
private val lazyFactoryG by lazy { { context: Context -> WidgetG(context) } }
private val lazyFactoryH by lazy { { context: Context -> WidgetH(context) } }
private val lazyFactoryI by lazy { { context: Context -> WidgetI(context) } }
private val lazyFactoryJ by lazy { { context: Context -> BaseLinearLayout(context) } }
private val lazyFactoryK by lazy { { context: Context -> WidgetK(context) } }
private val lazyFactoryL by lazy { { context: Context -> ResponseUtils(context) } }
private val lazyFactoryM by lazy { { context: Context -> BaseWidget(context) } }
private val lazyFactoryN by lazy { { context: Context -> WidgetN(context) } }
private val lazyFactoryO by lazy { { context: Context -> WidgetO(context) } }
private val lazyFactoryP by lazy { { context: Context -> ThemedView(context) } }
private val lazyFactoryQ by lazy { { context: Context -> PhoneBindFragment(context) } }
private val lazyFactoryR by lazy { { context: Context -> WidgetR(context) } }
private val lazyFactoryT by lazy { { context: Context -> WidgetT(context) } }
private val lazyFactoryS by lazy { { context: Context -> ClippingViewFlipper(context) } }

fun getContextFactoryC(): (Context) -> Any = lazyFactoryD
/**
 * The factory is typed as returning Any, so callers must cast the result to the concrete view
 * type.
 */
fun getContextFactoryJ(): (Context) -> Any = lazyFactoryJ
fun getContextFactoryL(): (Context) -> Any = lazyFactoryL
fun getContextFactoryM(): (Context) -> Any = lazyFactoryM
fun getContextFactoryN(): (Context) -> Any = lazyFactoryN
fun getContextFactoryO(): (Context) -> Any = lazyFactoryO
fun getContextFactoryS(): (Context) -> Any = lazyFactoryS
