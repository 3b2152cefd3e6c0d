package com.xc.nsla

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

/**
 * Style for refresh footers
 */
object CompactStyle {
    
    /**
     * Apply style to refresh footer
     */
    fun applyCompactStyle(refreshLayout: RefreshLayout, footer: ClassicsFooter) {
        // Set footer height
        refreshLayout.setFooterHeight(44f)
        // Set footer background color
        footer.setBackgroundColor(0xFFC9CDDA.toInt())
        // Set footer text color
        footer.setTextColor(0xFF33426B.toInt())
    }
}
