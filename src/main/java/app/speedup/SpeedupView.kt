/*
 * Builds the speed-up tab's view tree entirely in code: a blurred, rounded card with three live
 * stat items, a rocket image whose animation follows the connection state, a bottom strip that
 * shows either node and effect titles or rotating tip texts, and a checkbox styled as a start/stop
 * switch. Every piece is created inside the init block through createView, then bound to LiveData
 * sources (mostly SessionManager2.instance.statusData) through LiveDataUtils.observe. Data flows
 * one way, from those sources into the nested formatter, animator and updater classes. Taps and
 * swipes go back out to the presenter or to SessionManager2.
 */
package app.speedup

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.arch.LiveDataUtils
import androidx.core.view.ViewCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.whenCreated
import androidx.lifecycle.LiveData
import app.animation.AnimationFactory
import app.animation.inAnimation
import app.animation.outAnimation
import app.api.NetworkType
import app.api.NetworkStateMonitor
import app.blur.LegacyBlurAlgorithm
import app.blur.ModernBlurAlgorithm
import app.input.SpanBuilder as RichText
import app.input.SpanBuilder as RichTextBuilder
import app.session.ConnectionState
import app.session.ListPoller
import app.session.MetricPoller
import app.session.SessionManager
import app.session.SessionManager2
import app.session.SubscriptionState
import app.res.ColorStateFactory as ColorSelectors
import app.util.Dimens
import app.graphics.DrawableUtils
import app.support.format
import app.tabs.BaseLinearLayout
import app.tabs.LayoutHelper
import app.tabs.PagerContainerLayout
import app.tabs.ProgressFactories
import app.tabs.ViewFactories as TabFactories
import app.ui.ThemedView
import app.ui.ViewHelpers
import app.ui.VpnUtils
import app.ui2.GestureHandler
import app.ui2.TouchFeedbackListener
import app.tabs.ViewFactories
import app.ui2.ViewUtils
import app.ui2.removeExtraChildren
import app.ui2.setHorizontalMargin
import util.PathResolver
import com.bluelinelabs.conductor.getFragmentActivity
import com.xc.nsla.R
import com.xc.nsla.model.Metric
import java.lang.ref.WeakReference

/** Creates a view from [factory] with this group's context and adds it to this group. */
private inline fun <reified T : View> ViewGroup.createView(factory: (Context) -> View): T {
    // The factory receives this group's context from LayoutHelper.contextOf, passed through
    // ViewUtils.wrapContext with 0, and the view is added with whatever layoutParams the factory
    // gave it. Callers replace those params at the end of their apply blocks, after the add.
    // Because T is reified, the cast is checked at runtime and throws ClassCastException when the
    // factory builds another type.
    val view = factory(ViewUtils.wrapContext(LayoutHelper.contextOf(this), 0))
    LayoutHelper.addView(this, view, view.layoutParams)
    return view as T
}

/**
 * Pager page holding the speed-up UI. The constructor does all the building, so the view is fully
 * wired as soon as it exists.
 */
class SpeedupView(
    presenterRef: WeakReference<SpeedupTabsController>,
    context: Context,
) : PagerContainerLayout(context) {
    /**
     * Log tag used by ToggleHandler when it logs each connection and account state.
     */
    private val tag: String = "SpeedupView"

    /**
     * Read from the weak reference only once, while the view is built. Later clearing of the
     * reference does not change this field.
     */
    private val presenter: SpeedupTabsController? = presenterRef.get()

    init {
        val parent: ViewGroup = this

        // Outer column that stacks the stat card, the rocket frame and the switch from top to
        // bottom.
        parent.createView<BaseLinearLayout>(ProgressFactories.progressColumnFactory).apply {
            val column: ViewGroup = this
            // This falls back to the presenter itself when getFragmentActivity gives null, and it is null if the
            // reference is already cleared.
            val lifecycleOwner: LifecycleOwner? = presenterRef.get()?.let { it.getFragmentActivity() } ?: presenterRef.get()

            column.createView<ThemedView>(ViewHelpers.customViewFactory).apply {
                // ARGB 0x1AFFFFFF is white at alpha 0x1A (26 of 255, about 10%), drawn with 10dp
                // corner radii. The outline is applied to the same view that gets the blur.
                background = DrawableUtils.roundedBackground(
                    0x1AFFFFFF, DrawableUtils.cornerRadii(Dimens.dpFloat(10)), null, null)
                ViewUtils.applyOutline(this)

                // Chooses the blur implementation by API level: Android 12 (S) and above get
                // ModernBlurAlgorithm, older releases get LegacyBlurAlgorithm, which needs the
                // context. The whole SpeedupView is passed as the blur source, and the overlay
                // colour and 25f radius are set by chaining on the object setupBlur returns.
                setupBlur(this@SpeedupView, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    ModernBlurAlgorithm()
                } else {
                    LegacyBlurAlgorithm(context)
                }).setOverlayColor(0x0DFFFFFF).setBlurRadius(25f)

                val container: ViewGroup = this
                // Horizontal row of the three stat items, with 5dp side and 20dp top/bottom
                // padding. A 1dp half-transparent white stroke is drawn around it.
                container.createView<BaseLinearLayout>(TabFactories.linearLayoutFactory).apply {
                    val paddingX = Dimens.dp(5)
                    val paddingY = Dimens.dp(20)
                    setPadding(paddingX, paddingY, paddingX, paddingY)

                    ViewHelpers.applyStroke(this, width = Dimens.dp(1), color = 0x80FFFFFF.toInt())

                    // Weight 1f here against the 0.5f default for the other two items. With
                    // wrap-content widths, leftover row space splits 1 : 0.5 : 0.5, so the expiry
                    // item gets half of it and each of the others a quarter. It shows
                    // SessionManager.expiration through ExpiryDateFormatter.
                    StatItemBuilder.create(this, lifecycleOwner, "有效期至",
                        SessionManager.expiration, 1f, ExpiryDateFormatter::formatExpiry).apply {
                        // Tapping the expiry item cancels the current session.
                        setOnClickListener {
                            SessionManager2.instance.cancelSession()
                        }
                    }

                    StatItemBuilder.create(this, lifecycleOwner, "加速状态",
                        SessionManager2.instance.statusData, formatter = SpeedupStateFormatter::formatState)

                    StatItemBuilder.create(this, lifecycleOwner, "当前网络",
                        NetworkStateMonitor.networkType, formatter = NetworkNameFormatter::formatNetwork)

                    // The row and the card are both fixed at 90dp tall, so the row's 20dp vertical
                    // padding leaves 50dp for the two-line stat texts.
                    layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, Dimens.dp(90))
                }
                layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, Dimens.dp(90))
            }

            column.createView<PagerContainerLayout>(TabFactories.frameLayoutFactory).apply {
                val imageParent: ViewGroup = this
                // The image starts empty and receives its first drawable only when RocketAnimator
                // sees a status value.
                val imageView = imageParent.createView<ImageView>(ViewFactories.imageViewFactory)
                imageView.setImageDrawable(null)
                imageView.adjustViewBounds = true
                LiveDataUtils.observe(lifecycleOwner, SessionManager2.instance.statusData, RocketAnimator(imageView))
                // Registration of the attach listener is tied to the presenter through
                // whenCreated: the first lambda adds it, the second removes it. If the weak
                // reference is already cleared, no listener is registered.
                val imageListener = AnimationAttachListener()
                presenterRef.get()?.let {
                    it.whenCreated({ imageView.addOnAttachStateChangeListener(imageListener) },
                        { imageView.removeOnAttachStateChangeListener(imageListener) })
                }
                // Fixed 360x287dp rocket area, centred horizontally in its frame.
                imageView.layoutParams = FrameLayout.LayoutParams(Dimens.dp(360), Dimens.dp(287)).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                }

                val rocketFrame: ViewGroup = this
                // Bottom strip placed over the lower part of the rocket frame by Gravity.BOTTOM.
                // It holds two alternative children: itemsLayout (node and effect titles) and
                // overlay (tips). SpeedupPanelUpdater shows exactly one of them.
                rocketFrame.createView<PagerContainerLayout>(TabFactories.frameLayoutFactory).apply {
                    val bottomPanel: PagerContainerLayout = this
                    val container: ViewGroup = this

                    val itemsLayout = container.createView<BaseLinearLayout>(TabFactories.linearLayoutFactory)
                    val paddingX = Dimens.dp(16)
                    itemsLayout.setPadding(paddingX, itemsLayout.paddingTop, paddingX, itemsLayout.paddingBottom)

                    // createTitle returns the TextView that SpeedupPanelUpdater later fills with
                    // the node text.
                    val nodeText = presenter!!.createTitle(itemsLayout, "测速节点")

                    // With zero width and weight 1, the speedup icon takes all the space left
                    // between the two title views.
                    itemsLayout.createView<ImageView>(ViewFactories.imageViewFactory).apply {
                        setImageDrawable(null)
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                        setImageResource(R.drawable.speedup)
                        layoutParams = LinearLayout.LayoutParams(0, Dimens.dp(32)).apply {
                            weight = 1f
                            gravity = Gravity.CENTER_VERTICAL
                            setHorizontalMargin(Dimens.dp(10))
                        }
                    }

                    // Second title view, later filled with the effect text.
                    val effectText = presenter.createTitle(itemsLayout, "加速效果提升")

                    itemsLayout.layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)

                    // Tips box with a background and a 44dp minimum height. The two setPadding
                    // calls set 15dp horizontally, then 10dp vertically, each keeping the other
                    // axis's current padding.
                    val overlay = container.createView<PagerContainerLayout>(TabFactories.frameLayoutFactory)
                    overlay.setBackgroundResource(R.drawable.bkg_tips)
                    overlay.minimumHeight = Dimens.dp(44)
                    val tipsPaddingX = Dimens.dp(15)
                    overlay.setPadding(tipsPaddingX, overlay.paddingTop, tipsPaddingX, overlay.paddingBottom)
                    val tipsPaddingY = Dimens.dp(10)
                    overlay.setPadding(overlay.paddingLeft, tipsPaddingY, overlay.paddingRight, tipsPaddingY)

                    // Not auto-started. SpeedupPanelUpdater starts it only when it holds at least
                    // two tip texts, then flips every 5000ms with 1000ms out/in animations.
                    val panelView = overlay.createView<ViewFlipper>(TabFactories.viewFlipperFactory).apply {
                        setAutoStart(false)
                        setFlipInterval(5000)
                        setOutAnimation((null as AnimationFactory?).outAnimation(1000))
                        setInAnimation((null as AnimationFactory?).inAnimation(1000))
                        layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                            gravity = Gravity.CENTER_HORIZONTAL
                        }
                    }

                    // 12dp tips icon. It has no gravity set, so it sits in the overlay's default
                    // top-start corner, beneath the flipper text.
                    overlay.createView<ImageView>(ViewFactories.imageViewFactory).apply {
                        setImageDrawable(null)
                        setImageResource(R.drawable.tips)
                        layoutParams = FrameLayout.LayoutParams(Dimens.dp(12), Dimens.dp(12))
                    }

                    overlay.layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)

                    // Status, metrics and tip list are merged into one Triple by StatusCombiner,
                    // so the updater always sees all three together and redraws whenever any one
                    // changes. Unlike the other observers, this one is bound to the presenter
                    // rather than lifecycleOwner.
                    LiveDataUtils.observe(presenter, VpnUtils.combineLiveData(
                        SessionManager2.instance.statusData, MetricPoller.metrics, ListPoller.items,
                        StatusCombiner::combine),
                        SpeedupPanelUpdater(nodeText, effectText, itemsLayout, overlay, panelView, bottomPanel)::updatePanel)

                    layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                        gravity = Gravity.BOTTOM
                    }
                }

                layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                    topMargin = Dimens.dp(20)
                }
            }

            // A CheckBox used as a switch: the button drawable is removed, so only the bkg_switch
            // background and the text show. The text colour is picked by checked state between
            // white and 0xFFECF0F7.
            column.createView<CheckBox>(ViewFactories.checkBoxFactory).apply {
                text = null
                isChecked = false
                setBackgroundResource(R.drawable.bkg_switch)
                buttonDrawable = null
                gravity = Gravity.CENTER_VERTICAL
                textSize = 14f

                val toggleView = this
                // The same TouchFeedbackListener stays on the view for its whole life.
                // ToggleHandler swaps the gesture handler inside it per state, so swipes follow
                // the current state.
                val touchListener = TouchFeedbackListener()
                setOnTouchListener(touchListener)
                setTextColor(ColorSelectors.checkable(0xFFFFFFFF.toInt(), 0xFFECF0F7.toInt()))

                LiveDataUtils.observe(lifecycleOwner, SessionManager2.instance.statusData,
                    ToggleHandler(toggleView, touchListener)
                )
                // Fixed 120x40dp switch, centred horizontally, with 64dp above it.
                layoutParams = LinearLayout.LayoutParams(Dimens.dp(120), Dimens.dp(40)).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    topMargin = Dimens.dp(64)
                }
            }

            // Whole column is centred vertically in this page, with 20dp side margins.
            layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                gravity = Gravity.CENTER_VERTICAL
                setHorizontalMargin(Dimens.dp(20))
            }
        }
    }

    /**
     * Maps each status value to a rocket animation. Checking loads rocket_loading, Connected loads
     * rocket_speeding, Connecting keeps whatever animation is already showing, and every other
     * state, null included, loads rocket_ready. Each load takes a new drawable from the context.
     * If that drawable is not an AnimationDrawable, the image stays unchanged.
     */
    class RocketAnimator(private val view: ImageView) : (ConnectionState?) -> Unit {
        override fun invoke(state: ConnectionState?) {
            when (state) {
                ConnectionState.Checking -> {
                    val drawable = view.context.getDrawable(R.drawable.rocket_loading) as? AnimationDrawable
                    if (drawable != null) {
                        view.setImageDrawable(drawable)
                        // A running animation needs an attached view. When the view is still
                        // detached, starting is deferred to a one-shot listener instead.
                        if (ViewCompat.isAttachedToWindow(view)) {
                            drawable.start()
                        } else {
                            view.addOnAttachStateChangeListener(LoadingAttachListener(view, drawable))
                        }
                    }
                }
                ConnectionState.Connected -> {
                    val drawable = view.context.getDrawable(R.drawable.rocket_speeding) as? AnimationDrawable
                    if (drawable != null) {
                        view.setImageDrawable(drawable)
                        if (ViewCompat.isAttachedToWindow(view)) {
                            drawable.start()
                        } else {
                            view.addOnAttachStateChangeListener(SpeedingAttachListener(view, drawable))
                        }
                    }
                }
                ConnectionState.Connecting -> {
                    // no animation change
                }
                else -> {
                    val drawable = view.context.getDrawable(R.drawable.rocket_ready) as? AnimationDrawable
                    if (drawable != null) {
                        view.setImageDrawable(drawable)
                        if (ViewCompat.isAttachedToWindow(view)) {
                            drawable.start()
                        } else {
                            view.addOnAttachStateChangeListener(ReadyAttachListener(view, drawable))
                        }
                    }
                }
            }
        }
    }

    /**
     * One-shot deferral for the speeding animation: on the first attach it unregisters itself,
     * then starts the drawable it was given. Detach does nothing here; stopping is left to
     * AnimationAttachListener.
     */
    class SpeedingAttachListener(
        private val view: ImageView,
        private val drawable: AnimationDrawable,
    ) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            view.removeOnAttachStateChangeListener(this)
            drawable.start()
        }

        override fun onViewDetachedFromWindow(v: View) {
        }
    }

    /**
     * One-shot deferral for the loading animation. It removes itself on first attach, then starts
     * its drawable.
     */
    class LoadingAttachListener(
        private val view: ImageView,
        private val drawable: AnimationDrawable,
    ) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            view.removeOnAttachStateChangeListener(this)
            drawable.start()
        }

        override fun onViewDetachedFromWindow(v: View) {
        }
    }

    /**
     * One-shot deferral for the ready animation. It removes itself on first attach, then starts
     * its drawable.
     */
    class ReadyAttachListener(
        private val view: ImageView,
        private val drawable: AnimationDrawable,
    ) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            view.removeOnAttachStateChangeListener(this)
            drawable.start()
        }

        override fun onViewDetachedFromWindow(v: View) {
        }
    }

    /**
     * Stays registered. On every attach it starts whatever AnimationDrawable the ImageView
     * currently holds, and on every detach it stops it, so the rocket resumes after a page is
     * reattached.
     */
    class AnimationAttachListener : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(view: View) {
            val drawable = (view as? ImageView)?.drawable as? AnimationDrawable
            drawable?.start()
        }

        override fun onViewDetachedFromWindow(view: View) {
            val drawable = (view as? ImageView)?.drawable as? AnimationDrawable
            drawable?.stop()
        }
    }

    object ExpiryDateFormatter {
        fun formatExpiry(timestamp: Long?): CharSequence {
            // A null or 0L timestamp shows the not-activated label. Any other value is formatted
            // as yyyy-MM-dd, and "--" is used if format returns null.
            return if (timestamp == null || timestamp == 0L) {
                "未开通"
            } else {
                timestamp.format("yyyy-MM-dd") ?: "--"
            }
        }
    }

    object SpeedupStateFormatter {
        fun formatState(state: ConnectionState?): CharSequence {
            // Only Connected counts as started, so Connecting and Checking still show the
            // not-started text.
            return if (state == ConnectionState.Connected) {
                "已启动"
            } else {
                "未启动"
            }
        }
    }

    object NetworkNameFormatter {
        fun formatNetwork(network: NetworkType?): CharSequence {
            // Shows the network type's label, or "--" when no network type is known.
            return network?.label ?: "--"
        }
    }

    object StatusCombiner {
        fun combine(
            state: ConnectionState?,
            metric: Metric?,
            items: List<CharSequence>?,
        ): Triple<ConnectionState?, Metric?, List<CharSequence>?> {
            // Only packs the three sources so combineLiveData can emit them as one value. Any of
            // them may be null.
            return Triple(state, metric, items)
        }
    }

    /**
     * Keeps the bottom strip in sync with status, metrics and tip list. It holds the two title
     * views, the items row, the tips overlay, the flipper inside it and the strip container.
     */
    class SpeedupPanelUpdater(
        private val nodeView: TextView,
        private val effectView: TextView,
        private val panel: LinearLayout,
        private val footer: FrameLayout,
        private val flipper: ViewFlipper,
        private val container: PagerContainerLayout,
    ) : (Triple<ConnectionState?, Metric?, List<CharSequence>?>?) -> Unit {
        override fun invoke(state: Triple<ConnectionState?, Metric?, List<CharSequence>?>?) {
            updatePanel(state)
        }

        fun updatePanel(state: Triple<ConnectionState?, Metric?, List<CharSequence>?>?) {
            val connection = state?.first
            val metric = state?.second
            val node = metric?.node
            val effect = metric?.effect
            // The node/effect row shows only while Connecting or Connected and PathResolver
            // accepts the node. Example: Connected with a valid node shows the row and hides the
            // tips. Ready, or Connected with an invalid node, shows the tips instead.
            val showPanel = (connection == ConnectionState.Connecting || connection == ConnectionState.Connected) &&
                PathResolver.isNodeValid(node)

            // Both texts are written on every update, even while hidden, so a null metric clears
            // them.
            nodeView.text = node
            effectView.text = effect

            val items = state?.third
            // A null or empty list stops flipping and removes every tip view.
            if (items.isNullOrEmpty()) {
                flipper.stopFlipping()
                flipper.removeAllViews()
            } else {
                // Child count is brought to the list size. Example: 3 items and 1 child adds 2
                // TextViews. 1 item and 3 children calls removeExtraChildren(1).
                if (flipper.childCount < items.size) {
                    val addCount = items.size - flipper.childCount
                    for (index in 0 until addCount) {
                        flipper.createView<TextView>(ViewFactories.textViewFactory).apply {
                            text = null
                            gravity = Gravity.CENTER_HORIZONTAL
                            textSize = 12f
                            setTextColor(0xFFFFFFFF.toInt())
                            maxLines = 2
                            ellipsize = TextUtils.TruncateAt.END
                            layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                        }
                    }
                } else if (flipper.childCount > items.size) {
                    flipper.removeExtraChildren(items.size)
                }

                // Texts are written by index. The range check keeps getChildAt inside the current
                // child count, and a child that is not a TextView is skipped.
                for (index in 0 until items.size) {
                    val view = if (index in 0 until flipper.childCount) {
                        flipper.getChildAt(index) as? TextView
                    } else {
                        null
                    }
                    view?.text = items[index]
                }

                // Flipping with a single child would only replay the animation, so one tip is
                // shown without flipping.
                if (flipper.childCount > 1) {
                    flipper.startFlipping()
                } else {
                    flipper.stopFlipping()
                }
            }

            // The items row and the tips overlay always get opposite visibility.
            panel.visibility = if (showPanel) View.VISIBLE else View.GONE
            footer.visibility = if (showPanel) View.GONE else View.VISIBLE
        }
    }

    /**
     * Inner class, so it can use the outer tag and presenter. For each status it sets the switch's
     * enabled, activated and checked flags, padding, gravity, text, click action and swipe
     * handler.
     */
    inner class ToggleHandler(
        private val checkBox: CheckBox,
        private val touchFeedback: TouchFeedbackListener,
    ) : (ConnectionState) -> Unit {
        override fun invoke(state: ConnectionState) {
            handleState(state)
        }

        fun handleState(state: ConnectionState) {
            Log.v(tag, "当前状态: $state")
            when (state) {
                // While checking the line or connecting, the text is centred, swipes are disabled,
                // and a tap calls stopBoost.
                ConnectionState.Checking, ConnectionState.Connecting -> {
                    checkBox.isEnabled = true
                    checkBox.isActivated = false
                    checkBox.isChecked = false
                    checkBox.setPadding(0, 0, 0, 0)
                    checkBox.gravity = Gravity.CENTER
                    checkBox.text = when (state) {
                        ConnectionState.Checking -> "检测线路..."
                        ConnectionState.Connecting -> "连接中..."
                        else -> TODO()
                    }
                    touchFeedback.setTouchHandler(null)
                    checkBox.setOnClickListener {
                        onCancelClick(it)
                    }
                }
                // Default state: a tap starts a new session, and no swipe action is set.
                ConnectionState.Default -> {
                    checkBox.isEnabled = true
                    checkBox.isActivated = false
                    checkBox.isChecked = false
                    checkBox.setPadding(0, 0, 0, 0)
                    checkBox.gravity = Gravity.CENTER
                    checkBox.text = "初始化..."
                    checkBox.setOnClickListener {
                        onRetryClick(it)
                    }
                    touchFeedback.setTouchHandler(null)
                }
                ConnectionState.Authing -> {
                    // Authing reads the account state once, from its current value. Only Expired
                    // switches to the expired text, with a tap calling onSettingsClick. Any other
                    // value, null included, shows the initializing text, and a tap starts the
                    // session again.
                    val subState = SessionManager.state.value
                    Log.v(tag, "当前账户状态: $subState")
                    if (subState == SubscriptionState.Expired) {
                        checkBox.isEnabled = true
                        checkBox.isActivated = false
                        checkBox.isChecked = false
                        checkBox.setPadding(0, 0, 0, 0)
                        checkBox.gravity = Gravity.CENTER
                        checkBox.text = "加速包已到期"
                        checkBox.setOnClickListener {
                            onSettingsClick(it)
                        }
                        touchFeedback.setTouchHandler(null)
                    } else {
                        checkBox.isEnabled = true
                        checkBox.isActivated = false
                        checkBox.isChecked = false
                        checkBox.setPadding(0, 0, 0, 0)
                        checkBox.gravity = Gravity.CENTER
                        checkBox.text = "初始化..."
                        checkBox.setOnClickListener {
                            onReinitClick(it)
                        }
                        touchFeedback.setTouchHandler(null)
                    }
                }
                // Ready: activated but unchecked, with 48dp left padding keeping the label clear
                // of the switch knob area. A tap or a right swipe both call presenter.refresh.
                ConnectionState.Ready -> {
                    checkBox.isEnabled = true
                    checkBox.isActivated = true
                    checkBox.isChecked = false
                    checkBox.gravity = Gravity.CENTER_VERTICAL
                    checkBox.setPadding(Dimens.dp(48), 0, 0, 0)
                    checkBox.text = "开启加速"
                    checkBox.setOnClickListener { view ->
                        onSwitchClick(checkBox, view)
                    }
                    touchFeedback.setTouchHandler(StartTouchListener(checkBox))
                }
                // Connected: checked and activated, with the label pushed to the end by 48dp right
                // padding and END gravity. A tap or a left swipe stops the boost.
                ConnectionState.Connected -> {
                    checkBox.isEnabled = true
                    checkBox.isActivated = true
                    checkBox.isChecked = true
                    checkBox.setPadding(0, 0, Dimens.dp(48), 0)
                    checkBox.gravity = Gravity.END or Gravity.CENTER_VERTICAL
                    checkBox.text = "停止加速"
                    checkBox.setOnClickListener {
                        onStopClick(it)
                    }
                    touchFeedback.setTouchHandler(StopTouchListener())
                }
            }
        }

        fun onRetryClick(view: View) {
            SessionManager2.instance.startSession()
        }

        fun onSettingsClick(view: View) {
            VpnUtils.showToast(0)
        }

        fun onReinitClick(view: View) {
            SessionManager2.instance.startSession()
        }

        fun onSwitchClick(checkBox: CheckBox, view: View) {
            // CompoundButton toggles its checked state before calling the click listener.
            // Resetting it here keeps the switch unchecked until a Connected status arrives.
            checkBox.isChecked = false
            presenter!!.refresh(checkBox.context)
        }

        fun onCancelClick(view: View) {
            presenter!!.stopBoost()
        }

        fun onStopClick(view: View) {
            presenter!!.stopBoost()
        }

        /**
         * Gesture handler used only in the Ready state: a right swipe starts the boost through
         * presenter.refresh.
         */
        inner class StartTouchListener(
            private val checkBox: CheckBox,
        ) : GestureHandler() {
            override fun onSwipeRight(event: MotionEvent): Boolean {
                presenter!!.refresh(checkBox.context)
                return true
            }
        }

        /**
         * Gesture handler used only in the Connected state: a left swipe calls stopBoost.
         */
        inner class StopTouchListener : GestureHandler() {
            override fun onSwipeLeft(event: MotionEvent): Boolean {
                presenter!!.stopBoost()
                return true
            }
        }
    }

    /**
     * Builds one stat item: a two-line TextView with a label on top and the formatted LiveData
     * value below, re-rendered on each new value.
     */
    object StatItemBuilder {
        fun <T> create(
            parent: BaseLinearLayout,
            lifecycleOwner: LifecycleOwner?,
            label: String,
            data: LiveData<T>,
            weight: Float = 0.5f,
            formatter: (T) -> CharSequence,
        ): TextView {
            // Public entry point. It requires a BaseLinearLayout parent and supplies the 0.5f
            // default weight.
            return buildItem(parent, lifecycleOwner, label, data, weight, formatter)
        }

        private fun <T> buildItem(
            parent: ViewGroup,
            lifecycleOwner: LifecycleOwner?,
            label: String,
            data: LiveData<T>,
            weight: Float,
            formatter: (T) -> CharSequence,
        ): TextView {
            // setLines(2) fixes the height at two lines even for short values, which keeps the
            // three items aligned. Each line gets 5dp of extra spacing.
            return parent.createView<TextView>(ViewFactories.textViewFactory).apply {
                text = null
                maxLines = 2
                setLines(2)
                setLineSpacing(Dimens.dpFloat(5), 1f)
                // ItemTextFormatter turns each value from data into the item's styled text. The
                // observation is tied to both this TextView and lifecycleOwner.
                LiveDataUtils.observe(this, data, lifecycleOwner, ItemTextFormatter(label, formatter))
                layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                    this.weight = weight
                    gravity = Gravity.CENTER_VERTICAL
                    setHorizontalMargin(Dimens.dp(8))
                }
            }
        }

        class ItemTextFormatter<T>(
            private val label: String,
            private val formatter: (T) -> CharSequence,
        ) : (T) -> CharSequence {
            override fun invoke(value: T): CharSequence {
                // A new ItemLineFormatter is made for each value, and its writeItem is handed to
                // RichText.build to produce the CharSequence.
                return RichText.build(ItemLineFormatter(label, formatter, value)::writeItem)
            }
        }

        class ItemLineFormatter<T>(
            private val label: String,
            private val formatter: (T) -> CharSequence,
            private val value: T,
        ) {
            /**
             * Writes, in order: the label plus a line break, 10dp spacing, colour 0x80FFFFFF
             * (white at half alpha), the formatted value, 18dp spacing, plain white, then endBlock
             * to close the item.
             */
            fun writeItem(builder: RichTextBuilder) {
                builder.append(label + "\n")
                builder.addSpacing(Dimens.dp(10), false)
                builder.setColor(0x80FFFFFF.toInt())
                builder.append(formatter(value))
                builder.addSpacing(Dimens.dp(18), false)
                builder.setColor(0xFFFFFFFF.toInt())
                builder.endBlock()
            }
        }
    }
}
