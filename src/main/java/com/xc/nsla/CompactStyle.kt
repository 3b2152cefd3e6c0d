package com.xc.nsla

import footer.FooterView
import refreshlayout.RefreshWidget

/**
 * Style for refresh footers
 */
object CompactStyle {
    
    /**
     * Apply style to refresh footer
     */
    fun applyCompactStyle(refreshLayout: RefreshWidget, footer: FooterView) {
        // Set footer height
        refreshLayout.setFooterHeight(44f)
        // Set footer background color
        footer.setBackgroundColor(0xFFC9CDDA.toInt())
        // Set footer text color
        footer.setTextColor(0xFF33426B.toInt())
    }
}
