package com.xc.nsla

import app.refresh.setDefaultFooter
import app.refresh.setDefaultHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * 刷新布局的默认配置
 */
object RefreshConfig {
    
    /**
     * 配置刷新布局及其头部、尾部样式
     */
    fun configureRefresh(refreshLayout: RefreshLayout) {
        // 设置是否启用刷新
        refreshLayout.setPullRefreshEnabled(false)
        refreshLayout.setLoadMoreEnabled(true) // 加载更多
        // 关闭自动加载更多
        refreshLayout.setAutoLoadMore(false)
        // 关闭回弹功能
        refreshLayout.setEnableOverScroll(false)
        // 禁用尾部布局
        refreshLayout.setEnableFooter(false)
        // 设置是否启用头部布局
        refreshLayout.setEnableHeader(true)
        // 启用内容滚动
        refreshLayout.setEnableContentScroll(true)
        // 启用动画
        refreshLayout.setEnableAnimation(true)
        // 头部、尾部样式
        setDefaultHeader(Style::applyStyle)
        // These styles go to the default header and footer creators, not to this layout. The footer style is set even
        // though this layout disables its footer.
        setDefaultFooter(CompactStyle::applyCompactStyle)
    }
}
