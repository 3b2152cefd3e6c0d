/*
 * Process-wide holder for a single WeChat IWXAPI instance. register creates and registers it once,
 * and every other call returns false or does nothing until that has happened. Activities route
 * incoming intents through handleIntent, outgoing requests go through sendReq, and responses can
 * be forwarded to registered Handler callbacks through postResponse. A broadcast receiver set up
 * during register re-registers the app whenever WeChat sends its refresh action.
 */
package com.tencent.wechat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.ToastHelper

import app.intents.registerReceiverForAction

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WxApiManager {

    /**
     * Created on first use. addResponseHandler, removeResponseHandler and postResponse all go
     * through this one instance.
     */
    private val responses: ToastHelper by lazy { ToastHelper("微信") }

    private var api: IWXAPI? = null
    private var refreshReceiver: BroadcastReceiver? = null

    private var appId: String? = null

    fun addResponseHandler(callback: Handler.Callback) {
        responses.addCallback(callback)
    }

    fun removeResponseHandler(callback: Handler.Callback) {
        responses.removeCallback(callback)
    }

    // region API

    fun handleIntent(intent: Intent, handler: IWXAPIEventHandler): Boolean {
        // Returns false when register has not run, so no callback reaches the handler.
        return null != api && api!!.handleIntent(intent, handler)
    }

    /**
     * 微信注册 OpenAPI
     *
     * @param context 上下文
     * @param appId   应用的 AppID
     */
    @Synchronized
    fun register(context: Context, appId: String): Boolean {
        // A second call returns false even with a different appId. The first instance is kept,
        // including one whose registerApp failed.
        if (null != api) return false

        api = WXAPIFactory.createWXAPI(context, appId, true)

        // 收到微信刷新广播时重新注册app到微信
        refreshReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // appId here is the captured register argument, so each refresh re-registers the
                // same id.
                if (null == api) return
                if (api!!.registerApp(appId)) {
                    this@WxApiManager.appId = appId
                }
            }
        }

        registerReceiverForAction(
            context,
            "com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP",
            refreshReceiver!!
        )

        if (api!!.registerApp(appId)) {
            this.appId = appId
            return true
        }

        // api and the receiver stay set after a failed registerApp, so a retry only happens
        // through the refresh broadcast.
        return false
    }

    fun isWxAppInstalled(): Boolean {
        return null != api && api!!.isWXAppInstalled
    }

    /**
     * 跳转微信小程序
     */
    fun launchMiniProgram(userName: String, path: String, miniprogramType: Int): Boolean {
        if (null == api) return false

        val req = WXLaunchMiniProgram.Req()
        req.userName = userName  // 小程序原始id
        req.path = path  // 拉起小程序页面的路径
        req.miniprogramType = miniprogramType // 小程序版本类型

        return sendReq(req)
    }

    fun postResponse(what: Int, resp: BaseResp) {
        responses.sendMessage(what, obj = resp)
    }

    fun sendReq(req: BaseReq): Boolean {
        if (null == api) return false

        return api!!.sendReq(req)
    }

    // endregion
}
