/*
 * Holds one Conductor controller per tab page, built up front from a factory, and sets it as the
 * root of each page's router. Every lookup goes through getController, which rebuilds and caches
 * any destroyed controller, so routers and the TabItem tab helpers get a live instance.
 */
package ui.tabs

import android.content.Context
import android.view.View
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.setRootController
import com.google.android.material.tabs.TabLayout
import pager.RouterAdapter
import util.ClassFactory

open class TabControllerAdapter(
    controller: Controller,
    count: Int,
    private val controllerFactory: (Int) -> Controller
) : RouterAdapter(controller) {

    /**
     * The count equals the number of classes, and page i instantiates clazz[i].
     */
    constructor(
        controller: Controller,
        vararg clazz: Class<*>
    ) : this(controller, clazz.size, { index ->
        ClassFactory.newInstance(clazz[index]) as Controller
    })

    /**
     * Built at construction: the factory runs once per position, e.g. for 0, 1 and 2 when count is
     * 3.
     */
    private val controllers: Array<Controller> = Array(count) { controllerFactory(it) }

    override fun onBindViewHolder(router: Router, position: Int) {
        // The page's controller is only attached once per router
        if (router.hasRootController()) {
            return
        }
        router.setRootController(getController(position))
    }

    override fun getItemCount(): Int = controllers.size

    /**
     * Throws ClassCastException unless the page's controller implements TabItem.
     */
    fun getPageTitle(position: Int): CharSequence = (getController(position) as TabItem).getTitle()

    open fun getController(position: Int): Controller {
        var controller = controllers[position]
        // Replace controllers that are destroyed or being destroyed with fresh ones
        if (controller.isDestroyed || controller.isBeingDestroyed) {
            // Storing the replacement makes later lookups for this position reuse it.
            controller = controllerFactory(position).also {
                controllers[position] = it
            }
        }
        return controller
    }

    fun bindTab(tab: TabLayout.Tab, view: View, position: Int) {
        (getController(position) as TabItem).bind(tab, view)
    }

    fun createTabView(ctx: Context, tab: TabLayout.Tab, position: Int): View {
        return (getController(position) as TabItem).createView(ctx, tab)
    }

}
