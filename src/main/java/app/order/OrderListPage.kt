/*
 * Shows a pull-to-refresh list of orders as table cards, with an empty-state hint and a cancel
 * action on each card. buildLayout wires a refresh layout whose refresh and load-more events call
 * fetchOrders. fetchOrders requests pages of 10 at an offset and fills the shared orders list,
 * which the RecyclerView adapter reads directly. The cancel button opens a dialog with id 11, and
 * onRequestResult then calls cancelOrder. A successful cancel and message 22 both call
 * autoRefreshWhenLaidOut.
 */
package app.order

import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiClient
import app.api.NetResultHandler
import app.input.SpanBuilder as RichText
import app.intents.ClipboardUtils
import layout.enableLinks
import layout.setSingleLineEllipsized as setEllipsis
import layout.setItemClickListener
import layout.setTypefaceStyle
import layout.createVerticalLayoutManager as setupVerticalLayout
import app.refresh.addStateListener
import app.refresh.applyLoadMoreState
import app.retrofit.cancelOnDestroy
import app.splash.TextBaseController
import app.support.format
import app.tabs.LayoutHelper
import app.tabs.PagerContainerLayout
import app.ui.ActionGuard
import app.ui.DialogHelper
import app.ui.createRefreshView
import app.ui.autoRefreshWhenLaidOut
import app.ui.setFirstChildEnabled
import app.ui.ViewHelpers
import app.ui.VivoPermissionIntents
import app.ui.VpnUtils
import app.ui.createOutlinedButton
import app.tabs.ViewFactories
import app.ui2.ViewUtils
import app.util.Dimens
import app.util.ListUtils
import app.screen.ScreenUtil
import webbridge.BridgeFactories
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.xc.nsla.model.Order
import com.xc.nsla.net.PageResult

/**
 * Gets its title from the base controller through getTitleText and builds its views in
 * buildLayout.
 */
class OrderListPage : TextBaseController() {
    private val title = "订单信息"
    override fun getTitleText(): String = title

    /**
     * Single backing list for the adapter. fetchOrders clears or appends to it, and getItemCount
     * and onBindViewHolder read it, so it must change only together with a notify call.
     */
    private val orders = ArrayList<Order>()
    /**
     * Created once per page; the adapter reads orders at bind time, so it never holds its own copy
     * of the data.
     */
    private val adapter = createOrderAdapter()

    /**
     * createRefreshView gets two builders: the first fills the hint container and the second fills
     * the content area and receives the SmartRefreshLayout.
     */
    override fun buildLayout(view: PagerContainerLayout) {
        ViewUtils.setBackgroundColorIfNotNull(view, 0xfff8f8f8.toInt())
        val root = view.createRefreshView({ container ->
            val ctx = ViewUtils.wrapWithTheme(LayoutHelper.contextOf(container), 0)
            val textView = ViewFactories.textViewFactory().invoke(ctx)
            LayoutHelper.addViewWithSetup(container, textView, textView.layoutParams)
            with(textView) {
                // Text is cleared first and then replaced by the rich text built below.
                this.text = null
                gravity = Gravity.CENTER_HORIZONTAL
                textSize = 16f
                setTextColor(0xff000000.toInt())
                setLineSpacing(Dimens.DpConverter.toPxFloat(5), 1f)
                enableLinks()
                // Empty-state hint; the second part is clickable
                RichText.build {
                    append("您还没有购买加速包\n")
                    append("马上购买")
                    // The clickable span closes this page with goBack and then calls
                    // VpnUtils.showToast(0).
                    appendClickable(true, 0xffc01ed9.toInt()) {
                        goBack()
                        VpnUtils.showToast(0)
                    }
                    append(" 网速直升电信级！")
                }.also { richText -> text = richText }
                // -2 is WRAP_CONTENT, so the hint is only as large as its text and sits centered
                // 50 dp from the top.
                layoutParams = FrameLayout.LayoutParams(-2, -2).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    topMargin = Dimens.DpConverter.toPx(50)
                }
            }
        }, { parent, refreshLayout ->
            parent.setPadding(Dimens.DpConverter.toPx(15), parent.paddingTop, Dimens.DpConverter.toPx(15), parent.paddingBottom)
            parent.setPadding(parent.paddingLeft, Dimens.DpConverter.toPx(20), parent.paddingRight, Dimens.DpConverter.toPx(20))
            val ctx = ViewUtils.wrapWithTheme(LayoutHelper.contextOf(parent), 0)
            val rv = BridgeFactories.factory.invoke(ctx)
            LayoutHelper.addViewWithSetup(parent, rv, rv.layoutParams)
            rv.setupVerticalLayout()
            rv.adapter = adapter
            rv.layoutParams = FrameLayout.LayoutParams(-1, -2)
            // Refresh always restarts at offset 0; load-more uses the current count, e.g. with 20
            // orders loaded the next request asks for offset 20.
            refreshLayout.addStateListener({ isRefresh ->
                fetchOrders(refreshLayout, if (isRefresh) 0 else orders.size)
            })
            // Posted so the first automatic refresh runs after buildLayout returns, not while the
            // views are still being built.
            refreshLayout.post { refreshLayout.autoRefresh() }
        })
        // -1 is MATCH_PARENT; the whole refresh view fills the page below a top margin equal to
        // the status bar height.
        root.layoutParams = FrameLayout.LayoutParams(-1, -1).apply {
            topMargin = ScreenUtil.statusBarHeight()
        }
    }

    /**
     * Offset 0 marks a refresh, which replaces the list on success; any other offset appends. Each
     * page asks for 10 items.
     */
    private fun fetchOrders(refreshView: SmartRefreshLayout, offset: Int) {
        val isRefresh = offset == 0
        val call = ApiClient.fetchOrderPage(offset, 10, object : NetResultHandler<PageResult<Order>>() {
            override fun onLoadFinish(success: Boolean, loadMore: Boolean) {
                // The third argument is true when the result looks like the last page. After a
                // refresh that returned 10 items, size 10 differs from offset 0 and is a multiple
                // of 10, so it is false. A refresh that returned 7 gives true. A load-more at
                // offset 10 that added nothing leaves size equal to offset, which also gives true.
                applyLoadMoreState(refreshView, !isRefresh, !(orders.size != offset && orders.size % 10 == 0), success)
                // The first child of the refresh view is enabled only while the list is empty.
                refreshView.setFirstChildEnabled(orders.isEmpty())
            }

            @Suppress("UNCHECKED_CAST")
            override fun onSuccess(msg: String, data: PageResult<Order>?): Boolean {
                val result = data
                // The list is cleared only inside onSuccess, so a failed refresh keeps the rows
                // already shown.
                if (isRefresh) orders.clear()
                val objects = result?.objects
                // A null result or a null or empty page adds nothing; the !! runs only after
                // ListUtils.isNotEmpty has passed.
                if (ListUtils.isNotEmpty(objects)) orders.addAll(objects!!)
                // A full rebind is used because a refresh may have cleared and refilled the list.
                adapter.notifyDataSetChanged()
                return true
            }
        })
        // With no call object there is no callback, so the load state is applied here directly,
        // with success false.
        if (call != null) call.cancelOnDestroy(this)
        else applyLoadMoreState(refreshView, !isRefresh, false, false)
    }

    /**
     * Sends the cancel request for one order code. On success the page refreshes once laid out and
     * shows a confirmation dialog; the call is tied to the page's lifetime.
     */
    private fun cancelOrder(code: String) {
        val call = ApiClient.nullifyOrder(code, object : NetResultHandler<Unit>() {
            override fun onSuccess(msg: String, data: Unit?): Boolean {
                this@OrderListPage.autoRefreshWhenLaidOut()
                DialogHelper.showTextDialog("您已成功取消订单")
                return true
            }
        })
        if (call != null) call.cancelOnDestroy(this)
    }

    override fun onRequestResult(id: Int, msg: Int, event: Any?): Boolean {
        // Id 11 is the dialog id used by the cancel button in onBindViewHolder. The event is that
        // dialog's tag, the order code as a String.
        if (id == 11) {
            cancelOrder(event as String)
            return true
        }
        return super.onRequestResult(id, msg, event)
    }

    override fun handleMessage(msg: Message): Boolean {
        // Message 22 refreshes the list, once it is laid out.
        return if (msg.what == 22) {
            autoRefreshWhenLaidOut()
            true
        } else super.handleMessage(msg)
    }

    /**
     * Holds direct references to the card's text views and button, so onBindViewHolder never
     * searches the view tree.
     */
    private class OrderViewHolder(
        itemView: View,
        val orderCodeView: android.widget.TextView,
        val subscriptionView: android.widget.TextView,
        val priceView: android.widget.TextView,
        val usageView: android.widget.TextView,
        val createTimeView: android.widget.TextView,
        val expireView: android.widget.TextView,
        val cancelButton: TextView,
    ) : RecyclerView.ViewHolder(itemView)

    private fun createOrderAdapter(): RecyclerView.Adapter<OrderViewHolder> {
        return object : RecyclerView.Adapter<OrderViewHolder>() {
            override fun getItemCount(): Int = orders.size

            /**
             * Builds one card in code as a four-row table. Each view is first added with
             * addViewWithSetup and then given its final layout params, and each child is created
             * from a themed context of its own parent.
             */
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
                val ctx = parent.context
                val inflaterCtx = ViewUtils.wrapWithTheme(ctx, 0)

                // Root: table card
                val card = ViewFactories.tableLayoutFactory.invoke(inflaterCtx)
                with(card) {
                    ViewHelpers.styleCard(card)
                    // Column 0 may grow but not shrink, so it takes any spare card width.
                    setColumnShrinkable(0, false)
                    setColumnStretchable(0, true)
                }

                // Row 1: TableRow (order code)
                val row1 = ViewFactories.tableRowFactory.invoke(ViewUtils.wrapWithTheme(LayoutHelper.contextOf(card), 0))
                LayoutHelper.addViewWithSetup(card, row1, row1.layoutParams)
                val orderCodeView = LayoutHelper.createView(
                    ViewUtils.wrapWithTheme(LayoutHelper.contextOf(row1), 0),
                    AppCompatTextView::class.java,
                )
                LayoutHelper.addViewWithSetup(row1, orderCodeView, orderCodeView.layoutParams)
                with(orderCodeView as AppCompatTextView) {
                    gravity = Gravity.CENTER_VERTICAL
                    ViewHelpers.configureAutoSizeText(this, 12, 16)
                    textSize = 12f
                    setTextColor(0xff000000.toInt())
                    setTypefaceStyle(1)
                    // Row 1 is 44 dp tall, rows 2 and 3 are 24 dp and row 4 is 28 dp; each cell
                    // matches its row's height.
                    layoutParams = TableRow.LayoutParams(-1, Dimens.DpConverter.toPx(44))
                }
                row1.layoutParams = TableLayout.LayoutParams(-1, Dimens.DpConverter.toPx(44))

                // Row 2: TableRow (subscription | price | usage)
                val row2 = ViewFactories.tableRowFactory.invoke(ViewUtils.wrapWithTheme(LayoutHelper.contextOf(card), 0))
                LayoutHelper.addViewWithSetup(card, row2, row2.layoutParams)
                val subscriptionView = ViewFactories.textViewFactory().invoke(ViewUtils.wrapWithTheme(LayoutHelper.contextOf(row2), 0))
                LayoutHelper.addViewWithSetup(row2, subscriptionView, subscriptionView.layoutParams)
                with(subscriptionView) {
                    text = null
                    gravity = Gravity.CENTER_VERTICAL
                    setEllipsis()
                    textSize = 14f
                    setTextColor(0xff000000.toInt())
                    // Width 0 with weight 1 on all three cells splits the row into equal thirds;
                    // row 3 uses the same rule to split into halves.
                    layoutParams = TableRow.LayoutParams(0, Dimens.DpConverter.toPx(24)).apply {
                        weight = 1f
                    }
                }
                val priceView = ViewFactories.textViewFactory().invoke(ViewUtils.wrapWithTheme(LayoutHelper.contextOf(row2), 0))
                LayoutHelper.addViewWithSetup(row2, priceView, priceView.layoutParams)
                with(priceView) {
                    text = null
                    gravity = Gravity.CENTER_VERTICAL
                    setEllipsis()
                    textSize = 14f
                    setTextColor(0xff000000.toInt())
                    layoutParams = TableRow.LayoutParams(0, Dimens.DpConverter.toPx(24)).apply {
                        weight = 1f
                    }
                }
                val usageView = ViewFactories.textViewFactory().invoke(ViewUtils.wrapWithTheme(LayoutHelper.contextOf(row2), 0))
                LayoutHelper.addViewWithSetup(row2, usageView, usageView.layoutParams)
                with(usageView) {
                    text = null
                    // The last cell is aligned to the end, so usage sits at the right edge of the
                    // card.
                    gravity = Gravity.CENTER_VERTICAL or Gravity.END
                    setEllipsis()
                    textSize = 14f
                    setTextColor(0xff000000.toInt())
                    layoutParams = TableRow.LayoutParams(0, Dimens.DpConverter.toPx(24)).apply {
                        weight = 1f
                    }
                }
                row2.layoutParams = TableLayout.LayoutParams(-1, Dimens.DpConverter.toPx(24))

                // Row 3: TableRow (create time | expire)
                val row3 = ViewFactories.tableRowFactory.invoke(ViewUtils.wrapWithTheme(LayoutHelper.contextOf(card), 0))
                LayoutHelper.addViewWithSetup(card, row3, row3.layoutParams)
                val createTimeView = LayoutHelper.createView(
                    ViewUtils.wrapWithTheme(LayoutHelper.contextOf(row3), 0),
                    AppCompatTextView::class.java,
                )
                LayoutHelper.addViewWithSetup(row3, createTimeView, createTimeView.layoutParams)
                with(createTimeView as AppCompatTextView) {
                    gravity = Gravity.CENTER_VERTICAL
                    ViewHelpers.configureAutoSizeText(this, 12, 14)
                    textSize = 14f
                    setTextColor(0xff7f7f7f.toInt())
                    layoutParams = TableRow.LayoutParams(0, Dimens.DpConverter.toPx(24)).apply {
                        weight = 1f
                    }
                }
                val expireView = LayoutHelper.createView(
                    ViewUtils.wrapWithTheme(LayoutHelper.contextOf(row3), 0),
                    AppCompatTextView::class.java,
                )
                LayoutHelper.addViewWithSetup(row3, expireView, expireView.layoutParams)
                with(expireView as AppCompatTextView) {
                    gravity = Gravity.CENTER_VERTICAL or Gravity.END
                    ViewHelpers.configureAutoSizeText(this, 12, 14)
                    textSize = 14f
                    setTextColor(0xff7f7f7f.toInt())
                    layoutParams = TableRow.LayoutParams(0, Dimens.DpConverter.toPx(24)).apply {
                        weight = 1f
                    }
                }
                row3.layoutParams = TableLayout.LayoutParams(-1, Dimens.DpConverter.toPx(24))

                // Row 4: TableRow (cancel button)
                val row4 = ViewFactories.tableRowFactory.invoke(ViewUtils.wrapWithTheme(LayoutHelper.contextOf(card), 0))
                LayoutHelper.addViewWithSetup(card, row4, row4.layoutParams)
                // The outlined button is created inside row 4, and CancelButtonStyler is passed in
                // to set its padding and label.
                val cancelButton = row4.createOutlinedButton(Dimens.DpConverter.toPxFloat(14), CancelButtonStyler)
                cancelButton.layoutParams = TableRow.LayoutParams(-2, Dimens.DpConverter.toPx(28)).apply {
                    gravity = Gravity.END
                }
                row4.layoutParams = TableLayout.LayoutParams(-1, Dimens.DpConverter.toPx(28))

                // Cards span the list width and wrap their content in height.
                card.layoutParams = RecyclerView.LayoutParams(-1, -2)
                return OrderViewHolder(
                    card,
                    orderCodeView,
                    subscriptionView,
                    priceView,
                    usageView,
                    createTimeView,
                    expireView,
                    cancelButton as TextView,
                )
            }

            override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
                // The position indexes straight into orders, which getItemCount also reports, so
                // the two stay in step.
                val order = orders[position]
                holder.orderCodeView.text = "订单号: ${order.code}"
                // A long press copies the full order code to the clipboard and confirms it with a
                // dialog.
                holder.orderCodeView.setOnLongClickListener { v ->
                    ClipboardUtils.copyToClipboard(v.context, order.code)
                    DialogHelper.showTextDialog("已复制到剪贴板")
                    true
                }
                holder.subscriptionView.text = order.subscription
                // The cost is formatted with VpnUtils.formatTwoDecimal after a ￥ sign.
                holder.priceView.text = "￥" + VpnUtils.formatTwoDecimal(order.cost)
                // Paid orders show the pay status text, plus the usage status only when status is
                // 2. Orders with cost 0 or less show only the usage status.
                holder.usageView.text = if (order.cost > 0) {
                    RichText.build {
                        append(VpnUtils.getPayStatusText(order.status))
                        if (order.status == 2) {
                            append("    ${VpnUtils.getSubStatusText(order.usage)}")
                        }
                    }
                } else {
                    VpnUtils.getSubStatusText(order.usage)
                }
                // Status 2 or a cost of 0 or less counts as active; only active orders show the
                // expiry date.
                val isActive = order.status == 2 || order.cost <= 0
                // The template turns a null timestamp or endtime into the text null.
                holder.createTimeView.text = "下单时间 ${order.timestamp?.format("yyyy-MM-dd")}"
                holder.expireView.visibility = if (isActive) View.VISIBLE else View.GONE
                holder.expireView.text = "${order.endtime?.format("yyyy-MM-dd")} 到期"
                // The cancel button appears only for paid orders with status 1.
                holder.cancelButton.visibility = if (order.cost > 0 && order.status == 1) View.VISIBLE else View.GONE
                // The listener is set again on every bind because holders are recycled; each
                // closure captures the order for the current position.
                holder.cancelButton.setOnClickListener {
                    // Id 11 and the order-code payload are routed back to onRequestResult, which
                    // performs the cancel.
                    DialogHelper.showCustomDialog(
                        11,
                        null,
                        DialogHelper.buildAlignedText(
                            "是否取消订单?",
                            "点击“确定”将取消订单",
                        ),
                        tag = order.code,
                        showCancel = true,
                    )
                }
                // Item taps use the same paid-and-status-1 check as the button, and also need
                // ActionGuard.isCancelAllowed before calling requestCancel.
                holder.setItemClickListener {
                    if (order.cost > 0 && order.status == 1 && ActionGuard.isCancelAllowed()) {
                        VivoPermissionIntents.requestCancel(this@OrderListPage, order)
                    }
                }
            }
        }
    }
}
