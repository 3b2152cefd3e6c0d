package com.xc.nsla.wxapi

import androidx.annotation.Keep
import com.tencent.wechat.a_2

@Keep
class WXEntryActivity : a_2()
