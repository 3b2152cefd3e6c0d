/*
 * Builds the order tab: a swipe-to-refresh frame holding a bottom-aligned column with an image and
 * a two-column grid of subscription cards from SubscriptionRepository. Loads go through
 * launchLoad, started by a user pull, by a pre-draw check when the adapter is empty, or by a
 * refresh message with code 23, the same code launchLoad schedules after a failed refresh. Each
 * load ends on the main thread by clearing the spinner and redrawing the grid. OrderAdapter styles
 * each card from its subscription and the user's VIP state, and a tap pushes either
 * TrialRewardController or ProductOrderDialog onto the parent controller's router.
 */
package app.order

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.PaintDrawable
import android.os.Bundle
import android.os.Message
import android.os.whenCreated
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.OneShotPreDrawListener
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.badge.BadgeView
import app.graphics.GradientFactory
import app.graphics.ShapeBuilder
import app.graphics.defaultBadgeColor
import app.input.SpanBuilder
import app.pager.BaseTabFactory
import app.tabs.LayoutHelper
import app.tabs.PagerContainerLayout
import app.tabs.ProgressFactories
import app.transition.TransitionHandlers
import app.ui.SubscriptionRepository
import app.ui.UserTypes
import app.ui.createLogoView
import app.ui.VpnUtils.formatTwoDecimal
import app.ui.VpnUtils.isStandardSub
import app.ui2.LayoutParamsUtil
import app.tabs.ViewFactories
import app.ui2.ViewUtils
import app.util.Dimens
import app.graphics.DrawableUtils
import com.bluelinelabs.conductor.RouterTransaction
import com.xc.nsla.R
import com.xc.nsla.model.VpnSub
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import layout.RecyclerAdapterBase
import taskrunner.TaskRunner
import layout.setItemClickListener
import layout.setupGridLayout
import webbridge.BridgeFactories

class OrderController : BaseTabFactory() {

    private val title = "加速订购"
    /**
     * Built once per controller; this one instance is attached to the grid and is the adapter that
     * launchLoad and handleMessage notify.
     */
    private val adapter = OrderAdapter(this, SubscriptionRepository.subscriptions)

    override val tabTitle: CharSequence
        get() = title

    /**
     * Fills the frame created in createLayout. Each child is added through LayoutHelper.addChild
     * with the factory's params and then has its layoutParams replaced, so the params set
     * afterwards are the ones that take effect; -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
     */
    private fun buildContent(container: PagerContainerLayout) {
        createLogoView(container)
        val column = (ProgressFactories.progressColumnFactory)(
            ViewUtils.wrapWithTheme(LayoutHelper.contextOf(container), 0)
        )
        LayoutHelper.addChild(container, column, column.layoutParams)
        column.setBackgroundResource(R.drawable.bkg_order)

        val logo = (ViewFactories.imageViewFactory)(ViewUtils.wrapWithTheme(LayoutHelper.contextOf(column), 0))
        LayoutHelper.addChild(column, logo, logo.layoutParams)
        logo.apply {
            setImageDrawable(null)
            adjustViewBounds = true
            setImageResource(R.drawable.slogon_index)
            layoutParams = LinearLayout.LayoutParams(-1, -2).also {
                LayoutParamsUtil.setMarginsAll(it, Dimens.dpToPx(30))
                it.bottomMargin = Dimens.dpToPx(30)
            }
        }

        val list = (BridgeFactories.factory)(ViewUtils.wrapWithTheme(LayoutHelper.contextOf(column), 0))
        LayoutHelper.addChild(column, list, list.layoutParams)
        list.apply {
            ViewUtils.setPaddingAll(this, Dimens.dpToPx(5))
            // Two cards per row.
            layoutManager = setupGridLayout(2)
            adapter = this@OrderController.adapter
        }
        // 5dp margins on three sides but 30dp at the bottom, because bottomMargin is overwritten
        // after setMarginsAll.
        list.layoutParams = LinearLayout.LayoutParams(-1, -2).also {
            LayoutParamsUtil.setMarginsAll(it, Dimens.dpToPx(5))
            it.bottomMargin = Dimens.dpToPx(30)
        }

        // Gravity BOTTOM pins the column to the bottom of the frame, so when the content is
        // shorter than the screen the free space is above the image.
        column.layoutParams = FrameLayout.LayoutParams(-1, -2).also { it.gravity = Gravity.BOTTOM }
    }

    override fun getTabIcon(checked: Boolean): Int {
        return if (checked)
            R.drawable.home_order_on
        else
            R.drawable.home_order_off
    }

    /**
     * Wraps all content in a SwipeRefreshLayout that fills the container; this layout is also the
     * one launchLoad uses to show and hide the spinner.
     */
    override fun createLayout(container: PagerContainerLayout) {
        val context = container.context
        container.addView(SwipeRefreshLayout(ViewUtils.wrapWithTheme(context, 0)).apply {
            val content = (ViewFactories.frameLayoutFactory)(ViewUtils.wrapWithTheme(LayoutHelper.contextOf(this), 0))
            LayoutHelper.addChild(this, content, content.layoutParams)
            buildContent(content)
            setOnRefreshListener { reloadFromCallback(this@OrderController, this) }

            // A load is started here only when no subscriptions are present yet;
            // OneShotPreDrawListener runs RefreshRunnable once, just before the layout is first
            // drawn, and then removes itself.
            if (adapter.isEmpty)
                OneShotPreDrawListener.add(this, RefreshRunnable(this, this, this@OrderController))
            // Registers the handler for delayed refresh messages; the lambda's result is whether
            // handleRefreshMessage treated the message as handled.
            this@OrderController.whenCreated { message ->
                handleRefreshMessage(this, this@OrderController, message)
            }
        }, -1, -1)
    }

    /**
     * Runs refreshSubscriptions on TaskRunner.context, then switches to Dispatchers.Main because
     * the spinner and the adapter may only be touched on the UI thread. The spinner is cleared and
     * the grid redrawn whether the refresh succeeded or not.
     */
    private fun launchLoad(layout: SwipeRefreshLayout) {
        CoroutineScope(TaskRunner.context).launch {
            // a failed refresh is retried later through the refresh message
            if (!SubscriptionRepository.refreshSubscriptions())
                android.os.ToastHelper.defaultInstance.sendNewMessageDelayed(REFRESH_MSG_ACTION, REFRESH_MSG_DELAY)
            withContext(Dispatchers.Main) {
                layout.isRefreshing = false
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun handleMessage(message: Message): Boolean =
        when (message.what) {
            // Code 21 only redraws the grid from the adapter's current data, with no network load;
            // every other code falls through to BaseTabFactory's handling.
            21 -> {
                adapter.notifyDataSetChanged()
                true
            }

            else -> super.handleMessage(message)
        }

    companion object OrderHolders {

        /**
         * Code shared by launchLoad, which posts it after a failed refresh, and
         * handleRefreshMessage, which answers it with a new load.
         */
        private const val REFRESH_MSG_ACTION = 23

        /**
         * Delay in milliseconds, 15 seconds, before the retry message is delivered.
         */
        private const val REFRESH_MSG_DELAY = 15000L

        /**
         * Common entry used by the pull listener and RefreshRunnable to start a load bound to the
         * given layout.
         */
        private fun reloadFromCallback(controller: OrderController, layout: SwipeRefreshLayout) = controller.launchLoad(layout)


        private class RefreshRunnable(
            private val view: View,
            private val layout: SwipeRefreshLayout,
            private val controller: OrderController,
        ) : Runnable {
            // Shows the spinner first, since starting a load from code does not set isRefreshing
            // the way a user pull on SwipeRefreshLayout does.
            override fun run() {
                layout.isRefreshing = true
                reloadFromCallback(controller, layout)
            }
        }


        private fun handleRefreshMessage(
            layout: SwipeRefreshLayout,
            controller: OrderController,
            message: Message,
        ): Boolean =
            when (message.what) {
                REFRESH_MSG_ACTION -> {
                    // The retry is skipped while the spinner is showing, which is the case during
                    // a pull or an earlier load, so two loads do not overlap. Code 23 counts as
                    // handled either way; any other code returns false and is left unhandled.
                    if (!layout.isRefreshing) {
                        layout.isRefreshing = true
                        controller.launchLoad(layout)
                    }
                    true
                }

                else -> {
                    false
                }
            }

        /**
         * Holds the card's label and badge so binding does not have to search the view tree.
         */
        class OrderViewHolder(
            itemView: View,
            val label: TextView,
            val badge: BadgeView
        ) :
            RecyclerView.ViewHolder(itemView)


        /**
         * Grid adapter over the repository's subscriptions; the controller is kept only to reach
         * its parent's router when a card is tapped.
         */
        internal class OrderAdapter(
            private val controller: OrderController,
            subscriptions: ArrayList<VpnSub>
        ) : RecyclerAdapterBase<OrderViewHolder>(subscriptions) {

            /**
             * Builds one card: a frame with a horizontally centred label and a 50dp square badge
             * in the bottom-right corner. Everything that depends on the subscription is left to
             * bindItem, because cards are recycled across items.
             */
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
                val context = parent.context
                val container = (ViewFactories.frameLayoutFactory)(ViewUtils.wrapWithTheme(context, 0))

                val labelView = (ViewFactories.textViewFactory)(
                    ViewUtils.wrapWithTheme(LayoutHelper.contextOf(container), 0)
                )
                LayoutHelper.addChild(container, labelView, labelView.layoutParams)
                val label = labelView.apply {
                    text = null
                    gravity = Gravity.CENTER_HORIZONTAL
                    setLineSpacing(0f, 1f)
                    layoutParams = FrameLayout.LayoutParams(-2, -2).apply {
                        gravity = Gravity.CENTER_HORIZONTAL
                        LayoutParamsUtil.setMarginsFrame(this, Dimens.dpToPx(10))
                    }
                }

                val badge = LayoutHelper.createView(
                    ViewUtils.wrapWithTheme(LayoutHelper.contextOf(container), 0),
                    BadgeView::class.java
                ) as BadgeView
                LayoutHelper.addChild(container, badge, badge.layoutParams)
                badge.apply {
                    ViewUtils.setPaddingBottom(this, Dimens.dpToPx(25))
                    setBadgeTextColor(Color.WHITE)
                    setBadgeTextSize(10f)
                    style.apply()
                    setShadow(false)
                    setStrokeWidth(12f)
                    setPaddingDp(4f)
                    setOffset(0f)
                    layoutParams = FrameLayout.LayoutParams(
                        Dimens.dpToPx(50),
                        Dimens.dpToPx(50)
                    ).also { it.gravity = Gravity.BOTTOM or Gravity.RIGHT }
                }

                // RecyclerView.LayoutParams because the frame is a direct child of the grid; width
                // -1 fills its grid cell.
                container.layoutParams =
                    RecyclerView.LayoutParams(-1, -2).also { LayoutParamsUtil.setMarginsRecycler(it, Dimens.dpToPx(5)) }
                return OrderViewHolder(
                    container,
                    label,
                    badge,
                )
            }

            /**
             * Builds the card text top to bottom: name, currency sign, cost, a blank line, one
             * line picked by case, then the description. The cases are tested in order, so a
             * standard subscription always gets its fixed line even when price equals cost.
             * Example: price 30 and cost 20 is neither standard nor equal, so the original price
             * 30 is shown under the cost 20; price and cost both 20 add only a 10dp space.
             */
            private fun priceText(item: VpnSub): CharSequence =
                SpanBuilder.build {
                    append(item.name + "\n")
                    size(16, true)
                    append("￥")
                    size(12, true)
                    append(formatTwoDecimal(item.cost) + "\n")
                    size(27, true)
                    newline()
                    when {
                        isStandardSub(item) -> {
                            append("新人免费\n")
                            size(10, true)
                        }

                        item.price == item.cost -> {
                            SpanBuilder.appendSpace(this, Dimens.dpToPx(10))
                        }

                        else -> {
                            append("原价:￥")
                            color(-7897186)
                            size(10, true)
                            append(formatTwoDecimal(item.price) + "\n")
                            color(-7897186)
                            size(10, true)
                            clearStyle()

                        }
                    }

                    append(item.description)
                    size(10, true)
                }


            /**
             * Delegates to the holder extension so the binding code can use the holder's fields
             * directly.
             */
            override fun onBindViewHolder(holder: OrderViewHolder, position: Int) =
                holder.bindItem(position)

            /**
             * Sets background, enabled state, text colour and badge on every bind, and every
             * branch assigns each of them, so a recycled card never keeps values from the item it
             * showed before.
             */
            fun OrderViewHolder.bindItem(position: Int) {
                val data = getItem(position) as VpnSub
                // Read once per bind, so a change of VIP state shows only when the card is bound
                // again, as after notifyDataSetChanged.
                val isVipUser = UserTypes.isVip()
                itemView.apply {
                    // Standard subscriptions get a 90-degree gradient whose colours and enabled
                    // state follow VIP state: enabled for VIP users, disabled otherwise. Every
                    // other subscription gets an enabled card with a top-to-bottom gradient, 8dp
                    // corners and a 1dp border.
                    if (isStandardSub(data)) {
                        background = if (isVipUser) {
                            isEnabled = true
                            GradientFactory.drawableGradient(
                                PaintDrawable(),
                                intArrayOf(-4186407, -8254804),
                                null,
                                90f,
                                DrawableUtils.radii(Dimens.dpToPxF(8)),
                                Shader.TileMode.CLAMP,
                            )
                        } else {
                            isEnabled = false
                            GradientFactory.drawableGradient(
                                PaintDrawable(),
                                intArrayOf(-1865743, -4694824),
                                null,
                                90f,
                                DrawableUtils.radii(Dimens.dpToPxF(8)),
                                Shader.TileMode.CLAMP,
                            )
                        }
                    } else {
                        isEnabled = true
                        background = ShapeBuilder.drawableShape(
                            GradientDrawable(),
                            intArrayOf(-1, -855310),
                            null,
                            Dimens.dpToPxF(8),
                            Dimens.dpToPx(1),
                            -2500135,
                            0f,
                            0f,
                            GradientDrawable.Orientation.TOP_BOTTOM,
                            Paint.Join.MITER,
                            Paint.Cap.BUTT,
                        )
                    }
                }
                label.apply {

                    // White text on the gradient card of a standard subscription, black on all
                    // others.
                    setTextColor(if (isStandardSub(data))
                        Color.WHITE
                    else
                        Color.BLACK)
                    text = priceText(data)
                }
                badge.apply {
                    // Standard subscriptions always show the badge, with colour and text chosen by
                    // VIP state.
                    if (isStandardSub(data)) {
                        visibility = View.VISIBLE
                        if (isVipUser) {
                            setBadgeColor(-11682282)
                            setBadgeText("快抢!")

                        } else {
                            setBadgeColor(-10802325)
                            setBadgeText("已领取")
                        }

                    } else {
                        // For other subscriptions the badge shows the saving: price 30 and cost 20
                        // gives formatTwoDecimal(10) after the prefix. With no saving the badge is
                        // hidden and its colour and text are reset.
                        val hasDiscount = data.price != data.cost
                        if (hasDiscount) {
                            setBadgeColor(-45568)
                            setBadgeText("省￥" + formatTwoDecimal(data.price - data.cost))
                            visibility = View.VISIBLE
                        } else {
                            visibility = View.GONE
                            setBadgeColor(defaultBadgeColor())
                            setBadgeText("")
                        }

                    }

                }

                // The listener is set again on each bind so a tap acts on the data now shown at
                // this position.
                setItemClickListener {
                    onActionClick(data, controller, it)
                }
            }


            companion object {

                /**
                 * Standard subscriptions open TrialRewardController; all others open
                 * ProductOrderDialog with the tapped subscription set before the push. Both go
                 * onto the parent controller's router, and nothing happens when there is no parent
                 * or router. Each transaction uses the same change handler for push and pop.
                 */
                @JvmStatic
                private fun onActionClick(
                    data: VpnSub,
                    container: OrderController,
                    view: View
                ) {

                    if (isStandardSub(data)) {
                        container.parentController?.router?.let { router ->
                            router.pushController(RouterTransaction.with(TrialRewardController())
                                .pushChangeHandler(TransitionHandlers.backward()).popChangeHandler(TransitionHandlers.backward()))
                        }
                    } else {
                        container.parentController?.router?.let { router ->
                            router.pushController(RouterTransaction.with(ProductOrderDialog().apply {
                                subscription = data
                            }).pushChangeHandler(TransitionHandlers.forward()).popChangeHandler(TransitionHandlers.forward()))
                        }
                    }

                }


            }

        }
    }


}
