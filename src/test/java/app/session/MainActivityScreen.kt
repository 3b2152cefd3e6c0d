package app.session

import android.graphics.Rect
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.xc.nsla.AppStartTest
import com.xc.nsla.act.MainActivity
import conductor.ConductorActivity
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * What the tests through MainActivity share: starting it, waiting on the main looper, and reading
 * and touching what its screen shows. [waitSeconds] bounds each wait.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class MainActivityScreen(private val waitSeconds: Long = 60) {

    lateinit var activity: MainActivity

    private val started = mutableListOf<ActivityController<MainActivity>>()

    /**
     * Starts MainActivity; it becomes [activity]. On a device the window is attached in the same step
     * as onResume, before anything onResume starts can answer; setup() would idle in between, where an
     * answer (the update check's) finds no one. So the window comes first.
     */
    fun start(): MainActivity {
        val controller = Robolectric.buildActivity(MainActivity::class.java)
            .create().start().postCreate(null).visible().resume().topActivityResumed(true)
        started += controller
        activity = controller.get()
        return activity
    }

    /** Robolectric leaves activities alive; ending them takes them off the app's message bus and updater, as on a device. */
    @After
    fun endActivities() {
        started.forEach { it.pause().stop().destroy() }
        started.clear()
    }

    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + waitSeconds * 1000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" + diagnosis() }
            Thread.sleep(10)
        }
    }

    /** What a failed wait adds to its message. */
    protected open fun diagnosis(): String = ""

    fun router(name: String): Router =
        ConductorActivity::class.java.getDeclaredField(name).let {
            it.isAccessible = true
            it.get(activity) as Router
        }

    fun top(name: String = "primaryRouter"): Controller? = router(name).backstack.lastOrNull()?.controller

    fun views(root: View = activity.window.decorView): Sequence<View> = sequence {
        yield(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(views(root.getChildAt(i)))
    }

    /**
     * Shown, of some size and inside the window: a view a finger could touch. getGlobalVisibleRect is
     * false for a view of no width or height, and for one its parents or the window clip away.
     */
    fun reachable(view: View): Boolean = view.isShown && view.getGlobalVisibleRect(Rect())

    /** The first reachable text that holds [text]. */
    fun text(text: String): TextView? = views().filterIsInstance<TextView>()
        .firstOrNull { reachable(it) && it.text?.toString()?.contains(text) == true }

    /** Taps the reachable text that is [text] (else the first that holds it), once drawn, through the nearest view that takes clicks. */
    fun tap(text: String) {
        val find = { views().filterIsInstance<TextView>().firstOrNull { reachable(it) && it.text?.toString()?.trim() == text } ?: text(text) }
        waitFor("\"$text\" on screen") { find() != null }
        var view: View = find()!!
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Follows the first link in the reachable text that holds [text]. */
    fun tapLink(text: String) {
        val view = text(text) ?: error("no \"$text\" on screen")
        (view.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }.first().onClick(view)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Touches the first row of [list], whose rows answer touches rather than clicks. */
    fun touchFirstRow(list: RecyclerView) {
        val row = list.getChildAt(0)
        val x = row.left + 10f
        val y = row.top + 10f
        list.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(0L, 10L, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** Saves what the window shows as target/screenshots/[name].png. */
    fun shot(name: String) = AppStartTest.shot(activity.window.decorView, name)

    fun field(id: Int): EditText = views().filterIsInstance<EditText>().first { it.isShown && it.id == id }
}
