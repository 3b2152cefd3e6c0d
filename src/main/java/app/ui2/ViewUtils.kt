/*
 * Gathers View, ViewGroup and Context helpers: a global layout listener held through a weak
 * reference, theme wrapping that reuses a context already carrying the requested theme, measure
 * spec capping, padding and margin setters, and a depth-first child search. Several helpers are
 * aliases that forward to one implementation, such as createWrapperContext, findView and
 * setPaddingAll. The ViewUtils object forwards to the same extensions for callers that pass the
 * view or context as an argument.
 */
package app.ui2

import android.content.Context
import android.util.AttributeSet
import android.view.Choreographer
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.inputmethod.InputMethodManager
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import java.lang.ref.WeakReference
import taskrunner.CurrentThread

/**
 * Runs through the Runnable that addGlobalLayoutListener returns. It does nothing once the view
 * has been collected or its observer is missing or no longer alive, because a dead
 * ViewTreeObserver throws IllegalStateException when it is used.
 */
private fun removeGlobalLayoutListener(
  viewRef: WeakReference<out View>,
  listener: OnGlobalLayoutListener
) {
  val view = viewRef.get() ?: return
  val viewTreeObserver = view.viewTreeObserver ?: return
  if (!viewTreeObserver.isAlive) {
    return
  }
  viewTreeObserver.removeOnGlobalLayoutListener(listener)
}

private val choreographer = lazy {
  Choreographer.getInstance()
}

private val emptyAttributes = lazy {
  object : AttributeSet {
    override fun getAttributeCount() = 0

    override fun getAttributeName(position: Int) = ""

    override fun getAttributeValue(position: Int) = ""

    override fun getAttributeValue(namespace: String?, attribute: String?) = ""

    override fun getPositionDescription() = ""

    override fun getAttributeNameResource(position: Int) = 0

    override fun getAttributeListValue(namespace: String?, attribute: String?, options: Array<out String>?, defaultValue: Int) = 0

    override fun getAttributeBooleanValue(namespace: String?, attribute: String?, defaultValue: Boolean) = false

    override fun getAttributeResourceValue(namespace: String?, attribute: String?, defaultValue: Int) = 0

    override fun getAttributeIntValue(namespace: String?, attribute: String?, defaultValue: Int) = 0

    override fun getAttributeUnsignedIntValue(namespace: String?, attribute: String?, defaultValue: Int) = 0

    override fun getAttributeFloatValue(namespace: String?, attribute: String?, defaultValue: Float) = 0f

    override fun getIdAttribute() = ""

    override fun getClassAttribute() = ""

    override fun getIdAttributeResourceValue(defaultValue: Int) = 0

    override fun getStyleAttribute() = 0

    override fun getAttributeListValue(index: Int, options: Array<out String>?, defaultValue: Int) = 0

    override fun getAttributeBooleanValue(index: Int, defaultValue: Boolean) = false

    override fun getAttributeResourceValue(index: Int, defaultValue: Int) = 0

    override fun getAttributeIntValue(index: Int, defaultValue: Int) = 0

    override fun getAttributeUnsignedIntValue(index: Int, defaultValue: Int) = 0

    override fun getAttributeFloatValue(index: Int, defaultValue: Float) = 0f
  }
}

fun View.clipToOutline() = apply { outlineProvider = ViewOutlineProvider.BACKGROUND ; clipToOutline = true }

/**
 * Holds the view only weakly, so the registered listener does not keep it in memory. With
 * disposeAfterDone the listener unregisters itself before calling action, so action runs once, at
 * the first layout pass. Otherwise it runs on every pass until the returned Runnable is run.
 */
fun <T : View> T.addGlobalLayoutListener(
  disposeAfterDone: Boolean = true,
  action: (view: T) -> Unit
): Runnable {
  val viewRef = WeakReference(this)
  val layoutListener = object : OnGlobalLayoutListener {
    override fun onGlobalLayout() {
      // If the view has been collected, action is skipped and the listener stays where it is.
      val view = viewRef.get() ?: return
      if (disposeAfterDone) {
        val viewTreeObserver = view.viewTreeObserver
        if (viewTreeObserver.isAlive) {
          viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
      }
      action(view)
    }
  }
  val runnable = Runnable { removeGlobalLayoutListener(viewRef, layoutListener) }
  // The listener goes on the observer the view has now; the removal Runnable looks up the observer
  // again when it runs.
  viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
  return runnable
}

/**
 * Returns a new two-element array holding the view's x and y on screen.
 */
fun View.locationOnScreen() = IntArray(2).apply { this@locationOnScreen.getLocationOnScreen(this) }

// Reads the theme resource id from the wrapper's private field via reflection.
fun ContextThemeWrapper.themeResource() = (kotlinx.reflect.Reflector.forClass(ContextThemeWrapper::class.java).getField(this, "mThemeResource", Int::class.javaObjectType) as Number).toInt()

/**
 * invalidate() may only be called on the UI thread, so other threads use postInvalidate(), which
 * schedules the redraw on the view's thread.
 */
fun View.invalidateView() = apply {
  if (CurrentThread.isMain) {
    invalidate()
  } else {
    postInvalidate()
  }
}

// Caps the size of this measure spec at maxSize; an unspecified spec becomes AT_MOST.
fun measureAtMost(measureSpec: Int, maxSize: Int): Int {
  val size = View.MeasureSpec.getSize(measureSpec)
  // Keeps size only when it is between 1 and maxSize - 1; zero or anything at or above maxSize
  // becomes maxSize.
  val newSize = if (size in 1 until maxSize) {
    size
  } else {
    maxSize
  }
  // EXACTLY and AT_MOST keep their mode. For example EXACTLY 500 with maxSize 300 gives EXACTLY
  // 300, and UNSPECIFIED 0 with maxSize 300 gives AT_MOST 300.
  return when (View.MeasureSpec.getMode(measureSpec)) {
    View.MeasureSpec.UNSPECIFIED -> View.MeasureSpec.makeMeasureSpec(newSize, View.MeasureSpec.AT_MOST)
    View.MeasureSpec.AT_MOST,
    View.MeasureSpec.EXACTLY -> View.MeasureSpec.makeMeasureSpec(newSize, View.MeasureSpec.getMode(measureSpec))
    else -> throw NoWhenBranchMatchedException()
  }
}

/**
 * Skips the request while a layout pass is running or when one is already pending, so repeated
 * calls add no extra requests.
 */
fun View.requestLayoutIfNeeded() = apply {
  if (!isInLayout && !isLayoutRequested) {
    requestLayout()
  }
}

fun View.setBackgroundColorIfNotNull(color: Int?) {
  if (color != null) {
    setBackgroundColor(color)
  }
}

fun View.setBottomMargin(newBottomMargin: Int) {
  // Only MarginLayoutParams are changed; null or other params leave the view as it was. Assigning
  // the params back makes the view take up the new margin. Any exception is printed, not thrown.
  runCatching { (layoutParams as? ViewGroup.MarginLayoutParams)?.run { bottomMargin = newBottomMargin ; this@setBottomMargin.layoutParams = this } }.onFailure { it.printStackTrace() }
}

fun View.setPaddingBottom(newPaddingBottom: Int) = setPadding(paddingLeft, paddingTop, paddingRight, newPaddingBottom)

fun View.setPaddingStart(newPaddingStart: Int) = setPadding(newPaddingStart, paddingTop, paddingEnd, paddingBottom)

fun View.setPaddingAll(newPadding: Int) = setPadding(newPadding, newPadding, newPadding, newPadding)

fun View.setPaddingEnd(newPaddingEnd: Int) = setPadding(paddingLeft, paddingTop, newPaddingEnd, paddingBottom)

fun View.setVisible(isVisible: Boolean) {
  // false gives GONE, not INVISIBLE, so the hidden view takes no space in layout.
  visibility = if (isVisible) View.VISIBLE else View.GONE
}

/**
 * A themeResId of 0 means no theme, so the context is returned as it is. A context that already
 * wraps the same theme is reused, so wrappers do not stack up. The appcompat wrapper reports its
 * theme directly, while the platform wrapper's theme is read through themeResource(). A context
 * carrying a different theme, for example theme A when B is asked for, gets a new appcompat
 * wrapper around it.
 */
fun createWrapperContext(context: Context, themeResId: Int): Context {
  if (themeResId == 0) {
    return context
  }
  if (context is androidx.appcompat.view.ContextThemeWrapper) {
    if (context.themeResId == themeResId) {
      return context
    }
  } else if (context is ContextThemeWrapper && context.themeResource() == themeResId) {
    return context
  }
  return androidx.appcompat.view.ContextThemeWrapper(context, themeResId)
}

/**
 * The context a child view is built with: the parent's context, wrapped in the given theme when
 * themeResId is not 0 (see createWrapperContext).
 */
fun Context.wrapContext(themeResId: Int): Context = createWrapperContext(this, themeResId)

/**
 * Alias of wrapContext.
 */
fun Context.wrapWithTheme(themeResId: Int): Context = createWrapperContext(this, themeResId)

/**
 * The extension wrapWithTheme above compiles to a static wrapWithTheme(Context, int), so this
 * top-level function needs its own JVM name to avoid a signature clash.
 */
@JvmName("wrapWithThemeOf")
fun wrapWithTheme(context: Context, themeResId: Int): Context = createWrapperContext(context, themeResId)

/** The same padding on all four sides; reads the left padding. */
var View.padding: Int
  get() = paddingLeft
  set(value) = setPaddingAll(value)

/**
 * setAllMargins and the one-argument setMargins below both set the same margin on all four sides.
 */
fun ViewGroup.MarginLayoutParams.setAllMargins(margin: Int) = setMargins(margin, margin, margin, margin)

fun ViewGroup.MarginLayoutParams.setMargins(margin: Int) = setMargins(margin, margin, margin, margin)

/**
 * Writes only the left and right fields; unlike setBottomMargin, it does not assign the params
 * back to a view.
 */
fun ViewGroup.MarginLayoutParams.setHorizontalMargin(margin: Int) {
  leftMargin = margin
  rightMargin = margin
}

/**
 * Removes every child, then builds the new content into this group.
 */
fun <T : ViewGroup> T.replaceContent(build: (T) -> Unit) {
  removeAllViews()
  build(this)
}

/**
 * Keeps the first [count] children and removes the rest.
 */
fun ViewGroup.removeExtraChildren(count: Int) {
  // For example, 5 children and a count of 3 removes the 2 views from index 3 on; a count at or
  // above childCount removes nothing.
  if (childCount > count) {
    removeViews(count, childCount - count)
  }
}

fun ViewGroup.setChildEnabled(index: Int, enabled: Boolean) {
  // getChildAt returns null for an index out of range, so such an index changes nothing.
  getChildAt(index)?.isEnabled = enabled
}

fun View.hideKeyboard() {
  // Hides the soft keyboard for this view's window token; if the service is not an
  // InputMethodManager, nothing happens.
  val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
  inputMethodManager?.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Depth-first search below this group for the first view of the given type that passes the
 * filter (every view of the type passes when the filter is null). The group itself is not tested.
 */
fun <T : View> ViewGroup.findView(type: Class<T>, filter: ((T) -> Boolean)?): T? {
  for (index in 0 until childCount) {
    val child = getChildAt(index)
    // Each child is tested before its own children, so a match nearer the top of one branch wins
    // over a match deeper down.
    if (type.isInstance(child)) {
      // The isInstance check just above makes this cast succeed.
      val view = type.cast(child)!!
      if (filter == null || filter(view)) {
        return view
      }
    }
    if (child is ViewGroup) {
      // A match anywhere below this child is returned before later siblings are looked at.
      child.findView(type, filter)?.let { return it }
    }
  }
  return null
}

/**
 * findActualViewOrNull and findChild both forward to findView unchanged.
 */
fun <T : View> ViewGroup.findActualViewOrNull(type: Class<T>, filter: ((T) -> Boolean)?): T? = findView(type, filter)

fun <T : View> findChild(group: ViewGroup, type: Class<T>, filter: ((T) -> Boolean)?): T? = group.findView(type, filter)

/**
 * The same helpers for callers that pass the view as the first argument.
 */
object ViewUtils {
  // wrapContext, wrapWithTheme and wrap all forward to createWrapperContext.
  fun wrapContext(context: Context, themeResId: Int): Context = createWrapperContext(context, themeResId)

  fun wrapWithTheme(context: Context, themeResId: Int): Context = createWrapperContext(context, themeResId)

  fun wrap(context: Context, themeResId: Int): Context = createWrapperContext(context, themeResId)

  fun setBackgroundColorIfNotNull(view: View, color: Int?) = view.setBackgroundColorIfNotNull(color)

  fun setBackgroundColor(view: View, color: Int) = view.setBackgroundColor(color)

  // setPadding and setPaddingAll both set the same padding on all four sides.
  fun setPadding(view: View, padding: Int) = view.setPaddingAll(padding)

  fun setPaddingAll(view: View, padding: Int) = view.setPaddingAll(padding)

  fun setPaddingStart(view: View, padding: Int) = view.setPaddingStart(padding)

  // Sets only the left padding and keeps the other three sides.
  fun setLeftPadding(view: View, padding: Int) = view.setPadding(padding, view.paddingTop, view.paddingRight, view.paddingBottom)

  fun setPaddingEnd(view: View, padding: Int) = view.setPaddingEnd(padding)

  fun setPaddingBottom(view: View, padding: Int) = view.setPaddingBottom(padding)

  fun setBottomMargin(view: View, margin: Int) = view.setBottomMargin(margin)

  fun applyOutline(view: View) = view.clipToOutline()
}
