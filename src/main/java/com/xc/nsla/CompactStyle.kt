package com.xc.nsla

import m2.i_2 as RefreshWidget
import o2.b_2 as FooterView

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
