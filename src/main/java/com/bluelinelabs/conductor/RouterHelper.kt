@file:JvmName("RouterHelper")

package com.bluelinelabs.conductor

import app.transition.TransitionHandlers.defaultChangeHandler

/**
 * Pushes the controller, or replaces the top one when it is not to be kept on the backstack.
 */
fun Router.createPushEntry(
  controller: Controller,
  handler: ControllerChangeHandler = defaultChangeHandler(),
  addToBackstack: Boolean = true
): RouterTransaction = controller.createBackstackEntry(handler).also {
  if (addToBackstack) pushController(it) else replaceTopController(it)
}

/**
 * Makes the controller the new root: the screens under it are dropped, so back does not return
 * to them (login and splash hand over to the pager this way).
 */
@JvmOverloads
fun Router.setRootController(child: Controller, handler: ControllerChangeHandler? = null): RouterTransaction =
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
