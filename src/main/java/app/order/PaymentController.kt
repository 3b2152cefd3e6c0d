/*
 * Shows a payment waiting screen for one order and moves it through paying, cancelled, timed-out,
 * failed and succeeded. The result arrives by two routes: a poll of the order status every 3 s,
 * and a WeChat mini-program response that comes in through handleMessage. Both routes write the
 * status property, and that posts the new state to statusLiveData. The observer set up in
 * buildContent then rebuilds the title and the bottom button area. The WeChat handler is
 * registered at construction and removed in onDestroy, and the running countdown animator is
 * shared between the observer and onDestroy.
 */
package app.order

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.ToastHelper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.arch.LiveDataUtils
import androidx.lifecycle.MutableLiveData
import app.api.ApiClient
import app.api.NetResultHandler
import app.graphics.setRoundedShape as roundRect
import app.input.SpanBuilder as SpannableBuilder
import app.items.ItemBaseController
import app.util.Dimens
import app.retrofit.cancelOnDestroy
import app.session.AppLog
import app.session.SessionManager2
import app.tabs.LayoutHelper
import app.tabs.PagerContainerLayout
import app.tabs.ViewFactories
import app.ui.PaymentLauncher
import app.ui.VpnUtils
import app.ui.createGradientButton
import app.ui.createOutlinedButton
import app.screen.ScreenUtil
import app.ui2.LayoutParamsUtil
import app.ui2.ViewUtils
import app.ui2.replaceContent
import okhttp3.ResponseBody
import com.bluelinelabs.conductor.RouterTransaction
import com.fasterxml.jackson.Jackson
import com.fasterxml.jackson.getString
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.wechat.WxApiManager
import com.tencent.wechat.WxResponseHandler
import com.xc.nsla.R
import com.xc.nsla.model.Order
import com.xc.nsla.model.PayResult

/** 支付界面控制器
 * - 等待支付结果
 * - 界面会定期去轮询下单结果
 * */
class PaymentController : ItemBaseController(), Handler.Callback {

    /**
     * Holds the countdown started in the paying state. Each status change cancels it before the
     * button area is rebuilt, and onDestroy cancels it as well.
     */
    private var animator: ValueAnimator? = null

    /** 订单信息 */
    var order: Order? = null

    /** 页面状态数据 */
    private val statusLiveData: MutableLiveData<PaymentStatus.State> by lazy {
        // The first read happens inside the status setter after the field is updated. The LiveData
        // therefore starts with the new value and then gets that same value posted again.
        MutableLiveData(status)
    }

    /** 支付页面支付状态 */
    var status: PaymentStatus.State = PaymentStatus.State.支付中
        set(value) {
            // Setting the same state again posts nothing, so the observer never rebuilds the views
            // without a real change.
            if (field == value) return
            field = value
            // postValue is used instead of setValue, so the observer sees the change on a later
            // main-thread pass.
            statusLiveData.postValue(value)
        }

    init {
        // This registration is paired with removeResponseHandler in onDestroy, so the controller
        // gets WeChat responses for its whole lifetime.
        WxApiManager.addResponseHandler(this)
    }

    /** 存在订单时返回 true */
    override fun handleBack(): Boolean {
        // The result depends only on whether an order is set: true with an order, false without
        // one.
        return order != null
    }

    override fun onViewBound(view: View, inState: Bundle?, forward: Boolean) {
        // Polling starts only on the forward bind, and only when an order exists. The first check
        // comes 3 s later.
        if (!forward) return
        if (order == null) return
        ToastHelper.defaultInstance.sendNewMessageDelayed(TO_CHECK_PAY_STATUS, 3_000L)  //定时去查询支付结果
    }

    override fun onDestroy() {
        // The countdown is cancelled and the handler unregistered before super.onDestroy. A late
        // tick or WeChat response then cannot write status after teardown.
        animator?.cancel()
        animator = null
        WxApiManager.removeResponseHandler(this)
        super.onDestroy()
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            TO_CHECK_PAY_STATUS -> {
                pollPayStatus()
                return true
            }
            TO_HANDLE_PAY_RESULT -> {
                // This code is the same value as WxResponseHandler.WX_RESP_LAUNCH_MINI_PROGRAM, so
                // msg.obj is expected to be a mini-program response.
                handlePayResult(msg.obj as WXLaunchMiniProgram.Resp)
                return true
            }
        }
        // Codes this controller does not handle, TO_REFRESH_SERVICE among them, go to the
        // superclass.
        return super.handleMessage(msg)
    }

    /** 去轮询下单结果 */
    private fun pollPayStatus() {
        // With no order the method returns without scheduling again, so polling stops.
        val paramOrder = order ?: return
        // Each poll starts one request, and each outcome decides whether to schedule the next one.
        val task = ApiClient.checkPayOrder(
            paramOrder.code,
            object : NetResultHandler<JsonNode?>() {
                // When the server returns a non-success code, the check is scheduled again in 3 s,
                // so temporary errors do not end polling.
                override fun handleCode(code: Int, msg: String, res: ResponseBody?): Boolean {
                    //重新轮询
                    ToastHelper.defaultInstance.sendNewMessageDelayed(TO_CHECK_PAY_STATUS, 3_000L)
                    return true
                }

                override fun onSuccess(msg: String, data: JsonNode?): Boolean {
                    return handleStatus(msg, data)
                }

                /** 处理轮询结果
                 * - 支付中会继续去轮询，已超时或已取消时不再切回支付中
                 * */
                protected open fun handleStatus(msg: String?, data: JsonNode?): Boolean {
                    // The status is lowercased first, so "SUCCEEDED" and "succeeded" both match. A
                    // missing data or status gives null, which matches no branch.
                    val statusStr = data?.getString("status")?.lowercase()
                    // Only the pending branch schedules another poll. Succeeded, failed, -1, null
                    // or any unknown value ends polling.
                    when (statusStr) {
                        "succeeded" -> showSuccess()    //支付成功
                        "failed", "-1" -> status = PaymentStatus.State.已失败   //支付失败
                        "pending" -> {
                            // Example: the countdown has moved the state to timed-out and the
                            // server still says pending. The state stays timed-out while polling
                            // goes on, and a later succeeded still reaches showSuccess.
                            if (status != PaymentStatus.State.已超时 && status != PaymentStatus.State.已取消) { //超时或取消不响应轮询支付结果
                                status = PaymentStatus.State.支付中
                            }
                            //继续轮询支付状态
                            ToastHelper.defaultInstance.sendNewMessageDelayed(TO_CHECK_PAY_STATUS, 3_000L)
                        }
                    }
                    return true
                }
            })
        // The request is tied to this controller's lifetime, so no callback runs after destroy.
        task?.cancelOnDestroy(this)
    }

    /**处理微信支付结果 */
    private fun handlePayResult(resp: WXLaunchMiniProgram.Resp) {
        // Without an order the response is ignored and status is left as it is.
        if (order == null) return
        val mapper = ObjectMapper()
        AppLog.log(logTag, "支付结果: " + Jackson.toJson(resp))
        // Traced cases: ERR_OK with extMsg code 1 gives succeeded, and code -1 gives cancelled.
        // ERR_OK with code 0 or unreadable extMsg gives failed, as does any other errCode after it
        // is logged.
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                // extMsg is parsed as PayResult. Code 1 means success and -1 means cancelled. Any
                // other code, or a missing or malformed result, falls through to failed.
                val payResult = runCatching { mapper.readValue(resp.extMsg, PayResult::class.java) }.getOrNull()
                if (payResult != null && payResult.code == 1) {
                    showSuccess()
                    return
                }
                AppLog.error(logTag, "支付失败: ${resp.extMsg}")
                if (payResult != null && payResult.code == -1) {
                    status = PaymentStatus.State.已取消 //取消支付
                    return
                }
            }
            else -> AppLog.error(logTag, "支付失败: ${resp.errStr}[code: ${resp.errCode}]")
        }
        // This is reached by every path that did not return earlier, so every case not handled
        // above ends as failed.
        status = PaymentStatus.State.已失败  //支付失败
    }

    /** 关闭支付页面 */
    private fun closePage() {
        // This leaves the page first, then shows the toast when no order is set.
        goBack()
        // With no order the store tab is shown.
        if (order == null) VpnUtils.showToast(0)
    }

    /** 重新去下单 */
    private fun retryOrder() {
        val paramOrder = order
        // Without an order there is nothing to pay again. This page is replaced by the order list
        // instead.
        if (paramOrder == null) {   //跳转到订单页面
            router.popCurrentController()
            router.pushController(RouterTransaction.with(OrderListPage()))
        } else {    //重新发起支付
            // Going back to paying makes the observer start a new 15 s countdown before the
            // payment is launched again.
            status = PaymentStatus.State.支付中
            PaymentLauncher.launch(paramOrder)
        }
    }

    /** 显示支付成功 */
    private fun showSuccess() {
        // The refresh message is sent and the session cancelled before the state changes. Only
        // then does the success view appear.
        ToastHelper.defaultInstance.sendNewEmptyMessage(TO_REFRESH_SERVICE)
        SessionManager2.cancelSession()
        status = PaymentStatus.State.已成功 //支付成功
    }

    /**
     * The page frame holds the card and the icon. The icon is 84 dp tall and the card starts 42 dp
     * down, so the icon's centre sits on the card's top edge.
     */
    override fun buildContent(parent: PagerContainerLayout) = parent.run {
        isClickable = true
        // 0. 订单内容区域
        val pageLayout = ViewFactories.frameLayout()(ViewUtils.wrapContext(LayoutHelper.contextOf(this), 0))
        LayoutHelper.addView(this, pageLayout, pageLayout.layoutParams)

        // 1. 内容卡片
        val contentLayout = ViewFactories.verticalLayout()(ViewUtils.wrapContext(LayoutHelper.contextOf(pageLayout), 0))
        LayoutHelper.addView(pageLayout, contentLayout, contentLayout.layoutParams)
        // This gives the card a rounded background of 10 dp radius with a 1 dp stroke.
        contentLayout.background = GradientDrawable().roundRect(
            -1, Dimens.toDpFloat(10), Dimens.toDpInt(1), 436207616, 0.0f, 0.0f,
            Paint.Join.MITER, Paint.Cap.BUTT
        )

        // 2. 标题和描述
        val titleTextView = ViewFactories.textView()(ViewUtils.wrapContext(LayoutHelper.contextOf(contentLayout), 0))
        LayoutHelper.addView(contentLayout, titleTextView, titleTextView.layoutParams)
        titleTextView.apply {
            text = null
            gravity = Gravity.CENTER_HORIZONTAL
            setLineSpacing(Dimens.toDpFloat(12), 1f)
            setTextColor(Color.BLACK)
            layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                // The 60 dp top margin keeps the title below the lower half of the icon, which
                // overlaps the card.
                topMargin = Dimens.toDpInt(60)
                bottomMargin = Dimens.toDpInt(20)
            }
        }

        // 3. 按钮内容区域
        val viewTabContentLayout = ViewFactories.frameLayout()(ViewUtils.wrapContext(LayoutHelper.contextOf(contentLayout), 0))
        LayoutHelper.addView(contentLayout, viewTabContentLayout, viewTabContentLayout.layoutParams)

        // The observer is bound to this controller, and the current state is rebuilt when
        // observation starts.
        LiveDataUtils.observe(this@PaymentController, statusLiveData) { paramStatus ->
            animator?.cancel()
            when (paramStatus) {
                // 待支付状态
                PaymentStatus.State.支付中 -> {
                    titleTextView.text = buildMessage("支付中", "正在等待支付结果，请等候…")
                    // replaceContent puts a new view in the button area each time, so views from
                    // the previous state do not pile up.
                    viewTabContentLayout.replaceContent {
                        val timerView = ViewFactories.textView()(ViewUtils.wrapContext(LayoutHelper.contextOf(it), 0))
                        LayoutHelper.addView(it, timerView, timerView.layoutParams)
                        timerView.text = null
                        timerView.textSize = 20f
                        timerView.setTextColor(-8421505)
                        // Counts down 15 s. When it ends while the order is still being paid, the
                        // state moves to timed-out. Polling is unaffected, so payment can still
                        // succeed afterwards.
                        animator = VpnUtils.startCountdownWithText(timerView, 15_000L, { seconds ->
                            "${seconds}秒"
                        }, false) { _ ->
                            if (status == PaymentStatus.State.支付中) status = PaymentStatus.State.已超时 //超时后切换为已超时状态
                        }
                        timerView.layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                            gravity = Gravity.CENTER
                        }
                    }
                }
                //已超时、已失败或已取消
                PaymentStatus.State.已超时, PaymentStatus.State.已失败, PaymentStatus.State.已取消 -> {
                    // The timed-out, failed and cancelled states share one layout: the main button
                    // on the left and an outlined cancel button.
                    viewTabContentLayout.replaceContent {
                        val buttonLayout = ViewFactories.linearLayout()(ViewUtils.wrapContext(LayoutHelper.contextOf(it), 0))
                        LayoutHelper.addView(it, buttonLayout, buttonLayout.layoutParams)
                        //重新下单按钮
                        createGradientButton(buttonLayout, ScreenUtil.defaultRadius()) { button ->
                            when (paramStatus) {
                                // Timed-out and cancelled orders can be paid again through
                                // retryOrder. A failed order shows expired text and closes the
                                // page instead.
                                PaymentStatus.State.已超时, PaymentStatus.State.已取消 -> {
                                    titleTextView.text = buildMessage("订单未完成支付", "请继续支付或联系我们的客服")
                                    button.text = "继续支付"
                                    button.setOnClickListener { retryOrder() }
                                }
                                PaymentStatus.State.已失败 -> {
                                    titleTextView.text = buildMessage("订单已过期", "请重新下单或联系我们的客服。")
                                    button.text = "重新下单"
                                    button.setOnClickListener { closePage() }
                                }
                                else -> {}
                            }
                        }
                        //取消按钮
                        buttonLayout.createOutlinedButton {
                            val button = this
                            button.setTextColor(Color.BLACK)
                            button.text = "取消"
                            // Cancel only leaves the page, and the order state is left as it is.
                            button.setOnClickListener { goBack() }
                        }
                        //取消按钮+重新下单
                        buttonLayout.layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, Dimens.toDpInt(50))
                    }
                }
                //支付成功
                PaymentStatus.State.已成功 -> {
                    titleTextView.text = buildMessage("支付成功", "点击确定马上开启加速")
                    // The success state has one confirm button in place of the two-button row.
                    viewTabContentLayout.replaceContent {
                        val confirmView = it.createGradientButton {}
                        confirmView.text = "确定"
                        confirmView.setOnClickListener {
                            // Confirm pops this controller directly through the router rather than
                            // calling goBack.
                            this@PaymentController.router.popCurrentController()
                            VpnUtils.showToast(1)
                        }
                        confirmView.layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, Dimens.toDpInt(50))
                    }
                }
                else -> {}
            }
        }

        //按钮区域
        viewTabContentLayout.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, Dimens.toDpInt(50)).apply {
            // The button area is kept at a fixed 50 dp height, so the card height does not change
            // between states.
            gravity = Gravity.BOTTOM
        }
        contentLayout.layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
            topMargin = Dimens.toDpInt(42)
        }

        // 标题图标
        val imaView = ViewFactories.imageView()(ViewUtils.wrapContext(LayoutHelper.contextOf(pageLayout), 0))
        LayoutHelper.addView(pageLayout, imaView, imaView.layoutParams)
        imaView.setImageDrawable(null)
        imaView.setImageResource(R.drawable.rocket_ordering)
        imaView.layoutParams = FrameLayout.LayoutParams(Dimens.toDpInt(84), Dimens.toDpInt(84)).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        }
        //支付内容区域
        pageLayout.layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
            // The whole block is centred vertically, with 30 dp side margins and a 42 dp bottom
            // margin.
            gravity = Gravity.CENTER_VERTICAL
            LayoutParamsUtil.setHorizontalMargin(this, Dimens.toDpInt(30))
            bottomMargin = Dimens.toDpInt(42)
        }
    }

    /** 支付成功 or 支付失败 信息
     * @param title 标题
     * @param message 描述
     */
    private fun buildMessage(title: String, message: String): CharSequence {
        // The title and message are split by a newline. Each part is followed by an applyStyle
        // call: 18 after the title and 14 after the message.
        return SpannableBuilder.build {
            append("${title}\n")
            applyStyle(18, true)
            append(message)
            applyStyle(14, true)
        }
    }

    companion object PaymentStatus {
        /**
         * The observer matches on these states. A new state falls to its else branch and shows
         * nothing new.
         */
        enum class State { 支付中, 已取消, 已超时, 已失败, 已成功 }

        /**
         * This must stay equal to the code WeChat responses are sent with, or handleMessage never
         * sees them.
         */
        private const val TO_HANDLE_PAY_RESULT = WxResponseHandler.WX_RESP_LAUNCH_MINI_PROGRAM
        /**
         * This message code drives polling: it is scheduled with a 3 s delay and dispatched to
         * pollPayStatus.
         */
        private const val TO_CHECK_PAY_STATUS = 20
        private const val TO_REFRESH_SERVICE = 22
    }
}
