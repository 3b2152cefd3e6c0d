/*
 * Gives the home pager its tab adapter, made from the three tab controller classes.
 */
package app.pager

import app.account.MembershipController
import app.order.OrderController
import app.speedup.SpeedupTabsController
import ui.tabs.TabControllerAdapter

/**
 * Home: the bottom tabs 加速订购 (0), 加速服务 (1) and 个人中心 (2).
 */
class PagerController : AbstractPagerController() {
    /**
     * Created on first read and reused for every later read.
     */
    override val pagerAdapter: TabControllerAdapter by lazy {
        TabControllerAdapter(
            this,
            OrderController::class.java,
            SpeedupTabsController::class.java,
            MembershipController::class.java
        )
    }
}
