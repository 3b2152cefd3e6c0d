/*
 * Adds Kotlin extension functions to Controller that reach its router, activity, resources and
 * permission helpers. Several of them return null or false, or do nothing, when there is no router
 * or activity; requireActivity throws instead. Permission checks go through PermissionUtils, and
 * the navigation helpers build transactions through the controller's router.
 */
@file:JvmName("ControllerHelper")

package com.bluelinelabs.conductor

import android.app.Activity
import android.app.ActivityUtils
import android.app.PermissionUtils
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.context.ApplicationHolder
import app.support.tryApply
import app.transition.TransitionHandlers.defaultChangeHandler

// Applies block to the view of the entry visited just before this controller.
fun Controller.isPreviousControllerMatching(block: View.() -> Boolean): Boolean = router.let {
  // This is false unless a router exists with at least two entries. The fold carries the entry
  // seen just before the current one. When the current entry is this controller, the function
  // returns at once with block's result on that earlier entry's view. For example, with order A,
  // B, C and this = B, block sees A's view. A match in first position, a missing view, or a result
  // that is not true all give false.
  it != null && it.backstackSize > 1 && it.reverseIterator().asSequence()
    .fold<RouterTransaction, RouterTransaction?>(null) { previous, entry ->
      if (entry.controller == this) {
        return previous?.controller?.view?.let { view -> block.tryApply(view) == true } ?: false
      }
      // Keeps this entry as the previous one for the next step; if the fold finishes without a
      // match, the result is false.
      entry
    }.let { false }
}

fun Controller.getDeniedPermissions(vararg permissions: String) =
  PermissionUtils.getDeniedPermissions(activity, *permissions)

fun Controller.getFragmentActivity(): FragmentActivity? = activity as? FragmentActivity

fun Controller.getParentRouter(): Router? = parentController?.getRouter()

/**
 * Uses the controller's resources when present, otherwise the activity, otherwise the application.
 */
fun Controller.getStringResource(res: Int): String = resources?.getString(res)
  ?: (activity ?: ApplicationHolder.getApplication()).getString(res)

/**
 * False when no activity is attached.
 */
fun Controller.hasWindowFeature(feature: Int = 0): Boolean =
  activity?.let { ActivityUtils.hasWindowFeature(it, feature) } == true

/**
 * True only when the controller is neither attached nor being destroyed.
 */
fun Controller.isDetached(): Boolean = !isBeingDestroyed && !isAttached

fun Controller.isOnBackstack(): Boolean = getRouter().let {
  it != null && it.isControllerOnBackstack(this)
}

@JvmOverloads
fun Controller.pushController(
  controller: Controller,
  handler: ControllerChangeHandler = defaultChangeHandler(),
  addToBackstack: Boolean = true
): RouterTransaction? = getRouter().let {
  // Null when this controller has no router.
  it?.createPushEntry(controller, handler, addToBackstack)
}

fun Controller.ensurePermissions(
  requestCode: Int,
  vararg permission: String
): Boolean {
  val requiredPermissions = getDeniedPermissions(*permission)
  // When nothing is denied, this returns true at once. Otherwise only the denied permissions are
  // requested and false is returned, so the caller must wait for the permission result.
  if (requiredPermissions.isEmpty()) return true
  requestPermissions(requiredPermissions, requestCode)
  return false
}

/**
 * Throws IllegalStateException with this message when no activity is attached.
 */
fun Controller.requireActivity(): Activity = checkNotNull(activity) {
  "Controller $this not attached to an activity."
}

/**
 * The same handler serves both push and pop, and the tag is the class name, so instances of one
 * class share a tag.
 */
fun Controller.createBackstackEntry(handler: ControllerChangeHandler): RouterTransaction =
  RouterTransaction.with(this).tag(this::class.java.name).pushChangeHandler(handler)
    .popChangeHandler(handler)

fun Controller.setRouterRoot(
  child: Controller,
  handler: ControllerChangeHandler? = null
): RouterTransaction? = getRouter().let {
  it?.setRootController(child, handler)
}

fun Controller.setRequestedOrientation(orientation: Int?) {
  // Null resets the orientation to SCREEN_ORIENTATION_UNSPECIFIED; nothing happens without an
  // activity.
  activity?.requestedOrientation = orientation ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
}

fun Controller.shouldShowPermissionRationale(vararg permission: String) =
  PermissionUtils.getRationalePermissions(activity, *permission)

fun Controller.startActivityForResult(
  requestCode: Int,
  intent: Intent,
  options: Bundle? = null
): Boolean {
  // Passes the arguments to Controller's own startActivityForResult in its parameter order; always
  // returns true.
  startActivityForResult(intent, requestCode, options)
  return true
}
