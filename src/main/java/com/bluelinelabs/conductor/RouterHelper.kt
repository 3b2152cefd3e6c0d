package com.bluelinelabs.conductor

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.transition.TransitionHandlers.defaultChangeHandler

/*
 * Router helpers (the l_2 facade), and the short names its callers use for these and for the
 * Controller helpers in ControllerHelper.kt (the h_2 facade).
 */

/**
 * Pushes the controller, or replaces the top one when it is not to be kept on the backstack.
 */
fun Router.createPushEntry(
  controller: Controller,
  handler: ControllerChangeHandler,
  addToBackstack: Boolean
): RouterTransaction = controller.createBackstackEntry(handler).also {
  if (addToBackstack) pushController(it) else replaceTopController(it)
}

/**
 * Makes the controller the new root: the screens under it are dropped, so back does not return
 * to them (login and splash hand over to the pager this way).
 */
fun Router.createChildEntry(child: Controller, handler: ControllerChangeHandler?): RouterTransaction =
  child.createBackstackEntry(handler ?: defaultChangeHandler()).also { setRoot(it) }

fun Router.isControllerOnBackstack(controller: Controller): Boolean =
  backstack.any { it.controller == controller }

/**
 * From the top of the backstack down to the root.
 */
fun Router.reverseIterator(): Iterator<RouterTransaction> = backstack.reversed().iterator()

fun Router.topController(): Controller? = backstack.lastOrNull()?.controller

/**
 * Lets the top controller handle back first; the root is popped only when [allowPopRoot].
 */
fun Router.handleBack(allowPopRoot: Boolean): Boolean =
  if (!allowPopRoot && backstackSize <= 1) backstack.lastOrNull()?.controller?.handleBack() == true
  else handleBack()

fun Router.h(controller: Controller, handler: ControllerChangeHandler = defaultChangeHandler()): RouterTransaction =
  createPushEntry(controller, handler, true)

fun Router.k(controller: Controller, handler: ControllerChangeHandler? = null): RouterTransaction =
  controller.createBackstackEntry(handler ?: defaultChangeHandler()).also { setRoot(it) }

object l_2 {
  @JvmStatic
  fun a(activity: Activity, container: ViewGroup, savedInstanceState: Bundle?): Router =
    Conductor.attachRouter(activity, container, savedInstanceState)

  @JvmStatic
  fun c(router: Router): Controller? = router.topController()

  @JvmStatic
  fun e(router: Router?, allowPopRoot: Boolean): Boolean = router?.handleBack(allowPopRoot) == true

  @JvmStatic
  @JvmOverloads
  fun h(router: Router, controller: Controller, handler: ControllerChangeHandler = defaultChangeHandler()): RouterTransaction =
    router.h(controller, handler)

  @JvmStatic
  @JvmOverloads
  fun k(router: Router, controller: Controller, handler: ControllerChangeHandler? = null): RouterTransaction =
    router.k(controller, handler)
}

fun Controller.d(): Router? = getParentRouter()

fun Controller.e(res: Int): String = getStringResource(res)

fun Controller.k(
  controller: Controller,
  handler: ControllerChangeHandler = defaultChangeHandler(),
  addToBackstack: Boolean = true
): RouterTransaction? = pushController(controller, handler, addToBackstack)

fun Controller.l(requestCode: Int, vararg permission: String): Boolean = ensurePermissions(requestCode, *permission)

fun Controller.p(child: Controller, handler: ControllerChangeHandler? = null): RouterTransaction? =
  pushChildController(child, handler)

fun Controller.q(orientation: Int?) = setRequestedOrientation(orientation)

fun Controller.t(requestCode: Int, intent: Intent, options: Bundle? = null): Boolean =
  startActivityForResult(requestCode, intent, options)

object h_2 {
  @JvmStatic
  fun a(controller: Controller, block: View.() -> Boolean): Boolean = controller.isPreviousControllerMatching(block)

  @JvmStatic
  fun c(controller: Controller): FragmentActivity? = controller.getFragmentActivity()

  @JvmStatic
  fun d(controller: Controller): Router? = controller.getParentRouter()

  @JvmStatic
  @JvmOverloads
  fun k(
    controller: Controller,
    target: Controller,
    handler: ControllerChangeHandler = defaultChangeHandler(),
    addToBackstack: Boolean = true
  ): RouterTransaction? = controller.pushController(target, handler, addToBackstack)

  @JvmStatic
  fun l(controller: Controller, requestCode: Int, vararg permission: String): Boolean =
    controller.ensurePermissions(requestCode, *permission)

  @JvmStatic
  @JvmOverloads
  fun t(controller: Controller, requestCode: Int, intent: Intent, options: Bundle? = null): Boolean =
    controller.startActivityForResult(requestCode, intent, options)
}
