/*
 * Forwards each WeChat SDK response it receives to WxApiManager.postResponse, tagged with an Int
 * code from the companion object. onResponse takes the raw BaseResp, lets the base activity handle
 * it first, and then posts it under a generic code. Each typed callback posts its own response
 * object under its own code. The typed overrides are expression bodies that never call super, so
 * any handling WxApiBaseActivity defines for those callbacks does not run. The class is abstract,
 * so it can only be used through a concrete subclass.
 */
package com.tencent.wechat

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

/**
 * 微信回调
 *
 */
abstract class WxResponseHandler : WxApiBaseActivity() {

    /**
     * The parameter is a plain BaseResp, so listeners on WX_RESPONSE get no subtype and must check
     * the runtime type themselves.
     */
    override fun onResponse(resp: BaseResp) {
        // Base-class handling runs first, and the post happens only after super.onResponse
        // returns. If super throws, nothing is posted under WX_RESPONSE.
        super.onResponse(resp)
        WxApiManager.postResponse(WX_RESPONSE, resp)
    }

    /**
     * 微信登录授权
     */
    override fun onSendAuthResponse(resp: SendAuth.Resp) =
        WxApiManager.postResponse(WX_RESP_SEND_AUTH, resp)

    /**
     * 从微信启动回调
     */
    override fun onLaunchResponse(resp: LaunchFromWX.Resp) =
        WxApiManager.postResponse(WX_RESP_LAUNCH, resp)

    /**
     * 微信分享
     */
    override fun onSendMessageResponse(resp: SendMessageToWX.Resp) =
        WxApiManager.postResponse(WX_RESP_SEND_MESSAGE, resp)

    /**
     * 接收微信消息
     */
    override fun onShowMessageResponse(resp: ShowMessageFromWX.Resp) =
        WxApiManager.postResponse(WX_RESP_SHOW_MESSAGE, resp)

    /**
     * 从微信获取消息回调
     */
    override fun onGetMessageResponse(resp: GetMessageFromWX.Resp) =
        WxApiManager.postResponse(WX_RESP_GET_MESSAGE, resp)

    /**
     * 添加卡券回调
     */
    override fun onAddCardResponse(resp: AddCardToWXCardPackage.Resp) =
        WxApiManager.postResponse(WX_RESP_ADD_CARD, resp)

    /**
     * 选择卡券回调
     */
    override fun onChooseCardResponse(resp: ChooseCardFromWXCardPackage.Resp) =
        WxApiManager.postResponse(WX_RESP_CHOOSE_CARD, resp)

    /**
     * 创建聊天室回调
     */
    override fun onCreateChatroomResponse(resp: CreateChatroom.Resp) =
        WxApiManager.postResponse(WX_RESP_CREATE_CHAT_ROOM, resp)

    /**
     * 打开视频动态回调
     */
    override fun onFinderOpenFeed(resp: WXChannelOpenFeed.Resp) =
        WxApiManager.postResponse(WX_RESP_FINDER_OPEN_FEED, resp)

    /**
     * 打开直播回调
     */
    override fun onFinderOpenLive(resp: WXChannelOpenLive.Resp) =
        WxApiManager.postResponse(WX_RESP_FINDER_OPEN_LIVE, resp)

    /**
     * 打开视频号个人主页回调
     */
    override fun onFinderOpenProfile(resp: WXChannelOpenProfile.Resp) =
        WxApiManager.postResponse(WX_RESP_FINDER_OPEN_PROFILE, resp)

    /**
     * 分享视频到视频号回调
     */
    override fun onFinderShareVideo(resp: WXChannelShareVideo.Resp) =
        WxApiManager.postResponse(WX_RESP_FINDER_SHARE_VIDEO, resp)

    /**
     * 处理微信扫一扫回调
     */
    override fun onHandleScanResultResponse(resp: HandleScanResult.Resp) =
        WxApiManager.postResponse(WX_RESP_HANDLE_SCAN, resp)

    /**
     * 发票授权插入回调（与扫一扫共用响应码）
     */
    override fun onInvoiceAuthInsertResponse(resp: WXInvoiceAuthInsert.Resp) =
        WxApiManager.postResponse(WX_RESP_HANDLE_SCAN, resp)

    /**
     * Posts the JoinChatroom.Resp unchanged under WX_RESP_JOIN_CHAT_ROOM. Like every typed
     * callback here, it skips super.
     */
    override fun onJoinChatroomResponse(resp: JoinChatroom.Resp) =
        WxApiManager.postResponse(WX_RESP_JOIN_CHAT_ROOM, resp)

    /**
     * 联合支付回调
     */
    override fun onJointPay(resp: WXJointPay.JointPayResp) =
        WxApiManager.postResponse(WX_RESP_JOINT_PAY, resp)

    /**
     * This callback's parameter is only a BaseResp. Listeners on WX_RESP_JUMP_TO_BIZ_PROFILE get
     * just the fields BaseResp declares unless they cast.
     */
    override fun onJumpToBizProfileResponse(resp: BaseResp) =
        WxApiManager.postResponse(WX_RESP_JUMP_TO_BIZ_PROFILE, resp)

    /**
     * Has the same shape as the profile jump: a bare BaseResp posted under its own temp-session
     * code.
     */
    override fun onJumpToBizTempSessionResponse(resp: BaseResp) =
        WxApiManager.postResponse(WX_RESP_JUMP_TO_BIZ_TEMP_SESSION, resp)

    /**
     * Also posts a bare BaseResp, under the biz-webview jump code.
     */
    override fun onJumpToBizWebviewResponse(resp: BaseResp) =
        WxApiManager.postResponse(WX_RESP_JUMP_TO_BIZ_WEBVIEW, resp)

    /**
     * 跳转离线支付回调
     */
    override fun onJumpToOfflinePayResponse(resp: JumpToOfflinePay.Resp) =
        WxApiManager.postResponse(WX_RESP_JUMP_TO_OFFLINE_PAY, resp)

    /**
     * Mini-program launch results go under WX_RESP_LAUNCH_MINI_PROGRAM. The token variant below
     * uses a different code, so a consumer that wants both kinds must handle both codes.
     */
    override fun onLaunchMiniProgramResponse(resp: WXLaunchMiniProgram.Resp) =
        WxApiManager.postResponse(WX_RESP_LAUNCH_MINI_PROGRAM, resp)

    /**
     * Posts the token variant of the launch response under its own code, separate from the plain
     * launch.
     */
    override fun onLaunchMiniProgramResponseWithToken(resp: WXLaunchMiniProgramWithToken.Resp) =
        WxApiManager.postResponse(WX_RESP_LAUNCH_MINI_PROGRAM_WITH_TOKEN, resp)

    /**
     * 启动重定向页面微信回调
     */
    override fun onLaunchWxWxaRedirectingPage(resp: WXLaunchWxaRedirectingPage.Resp) =
        WxApiManager.postResponse(WX_RESP_LAUNCH_WXA_REDIRECTING_PAGE, resp)

    /**
     * Non-tax payment results post under WX_RESP_NONTAX_PAY, not under the WX_RESP_PAY code that
     * onPayResponse uses.
     */
    override fun onNontaxPayResponse(resp: WXNontaxPay.Resp) =
        WxApiManager.postResponse(WX_RESP_NONTAX_PAY, resp)

    /**
     * Another callback that receives only BaseResp, posted under WX_RESP_OPEN_BIZ_LUCKY_MONEY.
     */
    override fun onOpenBusiLuckyMoneyResponse(resp: BaseResp) =
        WxApiManager.postResponse(WX_RESP_OPEN_BIZ_LUCKY_MONEY, resp)

    /**
     * Business-view and business-webview responses are separate types with separate codes, so
     * their results are not mixed.
     */
    override fun onOpenBusinessViewResponse(resp: WXOpenBusinessView.Resp) =
        WxApiManager.postResponse(WX_RESP_OPEN_BIZ_VIEW, resp)

    /**
     * Posts the webview variant under WX_RESP_OPEN_BIZ_WEBVIEW.
     */
    override fun onOpenBusinessWebviewResponse(resp: WXOpenBusinessWebview.Resp) =
        WxApiManager.postResponse(WX_RESP_OPEN_BIZ_WEBVIEW, resp)

    /**
     * Posts the customer-service chat response under WX_RESP_OPEN_CUSTOMER_SERVICE.
     */
    override fun onOpenCustomerServiceChat(resp: WXOpenCustomerServiceChat.Resp) =
        WxApiManager.postResponse(WX_RESP_OPEN_CUSTOMER_SERVICE, resp)

    /**
     * Posts the QR-code payment response under its own code, apart from the other payment
     * callbacks.
     */
    override fun onOpenQrcodePay(resp: WXQRCodePay.Resp) =
        WxApiManager.postResponse(WX_RESP_OPEN_QRCODE_PAY, resp)

    /**
     * Receives only a BaseResp, posted under WX_RESP_OPEN_RANK_LIST.
     */
    override fun onOpenRankListResponse(resp: BaseResp) =
        WxApiManager.postResponse(WX_RESP_OPEN_RANK_LIST, resp)

    /**
     * Posts OpenWebview.Resp under WX_RESP_OPEN_WEBVIEW, a code distinct from the biz-webview
     * codes used above.
     */
    override fun onOpenWebviewResponse(resp: OpenWebview.Resp) =
        WxApiManager.postResponse(WX_RESP_OPEN_WEBVIEW, resp)

    /**
     * 支付保险回调
     */
    override fun onPayInsuranceResponse(resp: WXPayInsurance.Resp) =
        WxApiManager.postResponse(WX_RESP_PAY_INSURANCE, resp)

    /**
     * 支付回调
     */
    override fun onPayResponse(resp: PayResp) =
        WxApiManager.postResponse(WX_RESP_PAY, resp)

    /**
     * 预加载小程序
     */
    override fun onPreloadMiniProgram(resp: WXPreloadMiniProgram.Resp) =
        WxApiManager.postResponse(WX_RESP_PRELOAD_MINI_PROGRAM, resp)

    /**
     * 预加载小程序环境
     */
    override fun onPreloadMiniProgramEnv(resp: WXPreloadMiniProgramEnvironment.Resp) =
        WxApiManager.postResponse(WX_RESP_PRELOAD_MINI_PROGRAM_ENV, resp)

    /**
     * 订阅微信消息
     */
    override fun onSubscribeMessageResponse(resp: SubscribeMessage.Resp) =
        WxApiManager.postResponse(WX_RESP_SUBSCRIBE_MESSAGE, resp)

    /**
     * 订阅小程序消息
     */
    override fun onSubscribeMiniProgramMsgResponse(resp: SubscribeMiniProgramMsg.Resp) =
        WxApiManager.postResponse(WX_RESP_SUBSCRIBE_MINI_PROGRAM, resp)

    /**
     * Each callback passes one of these codes to WxApiManager.postResponse. All the values are
     * distinct, so each callback's entry can be told apart by its code. The one exception is
     * WX_RESP_HANDLE_SCAN, which both the scan and invoice callbacks use. Changing a value changes
     * what postResponse receives. Giving two constants the same value would merge their entries.
     */
    companion object {
        // Within this class only onResponse posts this code, and no typed callback uses it.
        const val WX_RESPONSE = 1804636735
        const val WX_RESP_SEND_AUTH = -1558471218
        const val WX_RESP_LAUNCH = -1225809852
        const val WX_RESP_SEND_MESSAGE = 1781926401
        const val WX_RESP_SHOW_MESSAGE = 507629686
        const val WX_RESP_GET_MESSAGE = 215210477
        const val WX_RESP_ADD_CARD = -981761953
        const val WX_RESP_CHOOSE_CARD = 1891344967
        const val WX_RESP_CREATE_CHAT_ROOM = -681686736
        const val WX_RESP_FINDER_OPEN_FEED = 662408427
        const val WX_RESP_FINDER_OPEN_LIVE = 662591545
        const val WX_RESP_FINDER_OPEN_PROFILE = -898627812
        const val WX_RESP_FINDER_SHARE_VIDEO = 46056531
        // Because the scan and invoice callbacks share this code, a listener on it must check
        // whether it got a HandleScanResult.Resp or a WXInvoiceAuthInsert.Resp.
        const val WX_RESP_HANDLE_SCAN = 771446851
        const val WX_RESP_JOIN_CHAT_ROOM = 2009876510
        const val WX_RESP_JOINT_PAY = -2088546046
        const val WX_RESP_JUMP_TO_BIZ_PROFILE = -1864094279
        const val WX_RESP_JUMP_TO_BIZ_TEMP_SESSION = 956392155
        const val WX_RESP_JUMP_TO_BIZ_WEBVIEW = -330244087
        const val WX_RESP_JUMP_TO_OFFLINE_PAY = 2130016136
        const val WX_RESP_LAUNCH_MINI_PROGRAM = -2056159593
        const val WX_RESP_LAUNCH_MINI_PROGRAM_WITH_TOKEN = 2113422280
        const val WX_RESP_LAUNCH_WXA_REDIRECTING_PAGE = 1765907138
        const val WX_RESP_NONTAX_PAY = -502258024
        const val WX_RESP_OPEN_BIZ_LUCKY_MONEY = 702536185
        const val WX_RESP_OPEN_BIZ_VIEW = 797307669
        const val WX_RESP_OPEN_BIZ_WEBVIEW = -2101087895
        const val WX_RESP_OPEN_CUSTOMER_SERVICE = 178859992
        const val WX_RESP_OPEN_QRCODE_PAY = 705197051
        const val WX_RESP_OPEN_RANK_LIST = 705332397
        const val WX_RESP_OPEN_WEBVIEW = -177554763
        const val WX_RESP_PAY_INSURANCE = -1379877358
        // Within this class only onPayResponse posts this code. Joint, non-tax, QR-code, insurance
        // and offline-pay results each carry a different value, so this code always comes with a
        // PayResp.
        const val WX_RESP_PAY = 1805114775
        const val WX_RESP_PRELOAD_MINI_PROGRAM = -2053541917
        const val WX_RESP_PRELOAD_MINI_PROGRAM_ENV = 972358257
        const val WX_RESP_SUBSCRIBE_MESSAGE = 908163233
        // Mini-program subscriptions post here, and plain message subscriptions post under
        // WX_RESP_SUBSCRIBE_MESSAGE.
        const val WX_RESP_SUBSCRIBE_MINI_PROGRAM = 895622658
    }
}
