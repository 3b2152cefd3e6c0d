/*
 * Subclasses WxResponseHandler unchanged; @Keep stops code shrinking from removing it.
 */
package com.xc.nsla.wxapi

import androidx.annotation.Keep
import com.tencent.wechat.WxResponseHandler

@Keep
class WXEntryActivity : WxResponseHandler()
