/*
 * Base activity that receives callbacks from the WeChat app. Each entry point hands its intent to
 * WxApiManager.handleIntent, which calls back onReq or onResp on this object. Both callbacks run a
 * hook and then always finish the activity, even if the hook throws. onResponse picks a typed
 * abstract handler from the response's integer type and casts the response to the matching SDK
 * class, so a subclass implements one method per response kind. No hook runs unless
 * WxApiManager.register has already created the API object.
 */
package com.tencent.wechat

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import app.support.Logger2

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.AddCardToWXCardPackage
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage
import com.tencent.mm.opensdk.modelbiz.CreateChatroom
import com.tencent.mm.opensdk.modelbiz.HandleScanResult
import com.tencent.mm.opensdk.modelbiz.JoinChatroom
import com.tencent.mm.opensdk.modelbiz.OpenWebview
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage
import com.tencent.mm.opensdk.modelbiz.SubscribeMiniProgramMsg
import com.tencent.mm.opensdk.modelbiz.WXChannelOpenFeed
import com.tencent.mm.opensdk.modelbiz.WXChannelOpenLive
import com.tencent.mm.opensdk.modelbiz.WXChannelOpenProfile
import com.tencent.mm.opensdk.modelbiz.WXChannelShareVideo
import com.tencent.mm.opensdk.modelbiz.WXInvoiceAuthInsert
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgramWithToken
import com.tencent.mm.opensdk.modelbiz.WXLaunchWxaRedirectingPage
import com.tencent.mm.opensdk.modelbiz.WXNontaxPay
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.modelbiz.WXPayInsurance
import com.tencent.mm.opensdk.modelbiz.WXPreloadMiniProgram
import com.tencent.mm.opensdk.modelbiz.WXPreloadMiniProgramEnvironment
import com.tencent.mm.opensdk.modelbiz.WXQRCodePay
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.modelpay.JumpToOfflinePay
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.modelpay.WXJointPay
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

import util.ClassTagUtil

/**
 * Subclasses must implement every abstract handler below, including handlers for kinds they never
 * request; an empty body is enough for those.
 */
abstract class WxApiBaseActivity : Activity(), IWXAPIEventHandler {


    /**
     * Computed on first access, after construction has finished, so the this passed to tagOf is
     * the fully built subclass instance; the default lazy mode synchronizes that first
     * computation.
     */
    protected val TAG: String by lazy { ClassTagUtil.tagOf(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger2.debug(TAG, "onCreate")

        // Uses the launching intent. If register has not run, handleIntent returns false and
        // neither onReq nor onResp is called, so nothing in this class finishes the activity in
        // that case.
        WxApiManager.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Logger2.debug(TAG, "onNewIntent")
        // The newly delivered intent is passed straight to handleIntent; it does not replace the
        // activity's intent property here, so later reads of intent still see the launching one.
        WxApiManager.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
        try {
            Logger2.debug(TAG, "onReq")
            onRequest(req)
        } finally {
            finish() // 处理完回调后关闭当前界面
        }
    }

    override fun onResp(resp: BaseResp) {
        try {
            Logger2.debug(TAG, "onResp")
            onResponse(resp)
        } finally {
            // Same rule as onReq: the activity is finished even when onResponse, or a cast inside
            // it, throws.
            finish() // 处理完回调后关闭当前界面
        }
    }

    /**
     * 收到微信的请求
     */
    protected open fun onRequest(req: BaseReq) {}

    /**
     * 收到微信的响应，按响应类型分发
     */
    protected open fun onResponse(resp: BaseResp) {
        Logger2.debug(TAG, "onResponse: " + resp.type)
        // Each type number maps to exactly one handler and one cast. If a response's class does
        // not match its number, the as cast throws ClassCastException, which onResp lets propagate
        // after finishing. Numbers with no branch fall into the empty else and are ignored.
        when (resp.type) {
            1 -> onSendAuthResponse(resp as SendAuth.Resp)
            2 -> onSendMessageResponse(resp as SendMessageToWX.Resp)
            3 -> onGetMessageResponse(resp as GetMessageFromWX.Resp)
            4 -> onShowMessageResponse(resp as ShowMessageFromWX.Resp)
            5 -> onPayResponse(resp as PayResp)
            6 -> onLaunchResponse(resp as LaunchFromWX.Resp)
            // Types 7, 8, 10, 11 and 13 have no specific response class here, so their handlers
            // receive the uncast BaseResp.
            7 -> onJumpToBizProfileResponse(resp)
            8 -> onJumpToBizWebviewResponse(resp)
            9 -> onAddCardResponse(resp as AddCardToWXCardPackage.Resp)
            10 -> onJumpToBizTempSessionResponse(resp)
            11 -> onOpenRankListResponse(resp)
            12 -> onOpenWebviewResponse(resp as OpenWebview.Resp)
            13 -> onOpenBusiLuckyMoneyResponse(resp)
            14 -> onCreateChatroomResponse(resp as CreateChatroom.Resp)
            15 -> onJoinChatroomResponse(resp as JoinChatroom.Resp)
            16 -> onChooseCardResponse(resp as ChooseCardFromWXCardPackage.Resp)
            17 -> onHandleScanResultResponse(resp as HandleScanResult.Resp)
            18 -> onSubscribeMessageResponse(resp as SubscribeMessage.Resp)
            19 -> onLaunchMiniProgramResponse(resp as WXLaunchMiniProgram.Resp)
            20 -> onInvoiceAuthInsertResponse(resp as WXInvoiceAuthInsert.Resp)
            21 -> onNontaxPayResponse(resp as WXNontaxPay.Resp)
            22 -> onPayInsuranceResponse(resp as WXPayInsurance.Resp)
            23 -> onSubscribeMiniProgramMsgResponse(resp as SubscribeMiniProgramMsg.Resp)
            24 -> onJumpToOfflinePayResponse(resp as JumpToOfflinePay.Resp)
            25 -> onOpenBusinessWebviewResponse(resp as WXOpenBusinessWebview.Resp)
            26 -> onOpenBusinessViewResponse(resp as WXOpenBusinessView.Resp)
            // Type 27 casts to JointPayResp, nested in WXJointPay, rather than to a class named
            // Resp like the other branches.
            27 -> onJointPay(resp as WXJointPay.JointPayResp)
            28 -> onPreloadMiniProgram(resp as WXPreloadMiniProgram.Resp)
            29 -> onLaunchMiniProgramResponseWithToken(resp as WXLaunchMiniProgramWithToken.Resp)
            30 -> onLaunchWxWxaRedirectingPage(resp as WXLaunchWxaRedirectingPage.Resp)
            // The branches jump from 30 to 32, so a response of type 31 reaches no handler and is
            // silently dropped by else.
            32 -> onPreloadMiniProgramEnv(resp as WXPreloadMiniProgramEnvironment.Resp)
            33 -> onFinderShareVideo(resp as WXChannelShareVideo.Resp)
            34 -> onFinderOpenProfile(resp as WXChannelOpenProfile.Resp)
            35 -> onFinderOpenLive(resp as WXChannelOpenLive.Resp)
            36 -> onFinderOpenFeed(resp as WXChannelOpenFeed.Resp)
            37 -> onOpenCustomerServiceChat(resp as WXOpenCustomerServiceChat.Resp)
            38 -> onOpenQrcodePay(resp as WXQRCodePay.Resp)
            else -> {
            }
        }
    }

    /**
     * Each handler runs synchronously inside onResp, on the thread that called it, and returns
     * before finish is called.
     */
    protected abstract fun onSendAuthResponse(resp: SendAuth.Resp)
    protected abstract fun onSendMessageResponse(resp: SendMessageToWX.Resp)
    protected abstract fun onGetMessageResponse(resp: GetMessageFromWX.Resp)
    protected abstract fun onShowMessageResponse(resp: ShowMessageFromWX.Resp)
    protected abstract fun onPayResponse(resp: PayResp)
    protected abstract fun onLaunchResponse(resp: LaunchFromWX.Resp)
    /**
     * Takes BaseResp because branch 7 passes the response through without a cast; the same holds
     * for the other BaseResp handlers.
     */
    protected abstract fun onJumpToBizProfileResponse(resp: BaseResp)
    protected abstract fun onJumpToBizWebviewResponse(resp: BaseResp)
    protected abstract fun onAddCardResponse(resp: AddCardToWXCardPackage.Resp)
    protected abstract fun onJumpToBizTempSessionResponse(resp: BaseResp)
    protected abstract fun onOpenRankListResponse(resp: BaseResp)
    protected abstract fun onOpenWebviewResponse(resp: OpenWebview.Resp)
    protected abstract fun onOpenBusiLuckyMoneyResponse(resp: BaseResp)
    protected abstract fun onCreateChatroomResponse(resp: CreateChatroom.Resp)
    protected abstract fun onJoinChatroomResponse(resp: JoinChatroom.Resp)
    protected abstract fun onChooseCardResponse(resp: ChooseCardFromWXCardPackage.Resp)
    protected abstract fun onHandleScanResultResponse(resp: HandleScanResult.Resp)
    protected abstract fun onSubscribeMessageResponse(resp: SubscribeMessage.Resp)
    protected abstract fun onLaunchMiniProgramResponse(resp: WXLaunchMiniProgram.Resp)
    protected abstract fun onInvoiceAuthInsertResponse(resp: WXInvoiceAuthInsert.Resp)
    protected abstract fun onNontaxPayResponse(resp: WXNontaxPay.Resp)
    protected abstract fun onPayInsuranceResponse(resp: WXPayInsurance.Resp)
    protected abstract fun onSubscribeMiniProgramMsgResponse(resp: SubscribeMiniProgramMsg.Resp)
    protected abstract fun onJumpToOfflinePayResponse(resp: JumpToOfflinePay.Resp)
    protected abstract fun onOpenBusinessViewResponse(resp: WXOpenBusinessView.Resp)
    protected abstract fun onOpenBusinessWebviewResponse(resp: WXOpenBusinessWebview.Resp)
    protected abstract fun onJointPay(resp: WXJointPay.JointPayResp)
    protected abstract fun onPreloadMiniProgram(resp: WXPreloadMiniProgram.Resp)
    protected abstract fun onLaunchMiniProgramResponseWithToken(resp: WXLaunchMiniProgramWithToken.Resp)
    protected abstract fun onLaunchWxWxaRedirectingPage(resp: WXLaunchWxaRedirectingPage.Resp)
    protected abstract fun onPreloadMiniProgramEnv(resp: WXPreloadMiniProgramEnvironment.Resp)
    protected abstract fun onFinderShareVideo(resp: WXChannelShareVideo.Resp)
    protected abstract fun onFinderOpenProfile(resp: WXChannelOpenProfile.Resp)
    protected abstract fun onFinderOpenLive(resp: WXChannelOpenLive.Resp)
    protected abstract fun onFinderOpenFeed(resp: WXChannelOpenFeed.Resp)
    protected abstract fun onOpenCustomerServiceChat(resp: WXOpenCustomerServiceChat.Resp)
    protected abstract fun onOpenQrcodePay(resp: WXQRCodePay.Resp)


}
