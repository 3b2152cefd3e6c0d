package com.xc.nsla

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader

/**
 * 刷新头部样式
 */
object Style {
    
    /**
     * 为刷新头部设置样式
     */
    fun applyStyle(refreshLayout: RefreshLayout, header: ClassicsHeader) {
        // 设置刷新头部高度
        refreshLayout.setHeaderHeight(44f)
        // 设置头部布局背景颜色
        header.setBackgroundColor(0xFFC9CDDA.toInt())
        // 设置头部布局文字颜色
        header.setTextColor(0xFF33426B.toInt())
    }
}
