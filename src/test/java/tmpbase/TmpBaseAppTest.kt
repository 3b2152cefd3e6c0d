package tmpbase

import android.app.BaseApplication
import android.content.res.Configuration
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

class TmpApp : BaseApplication() {
    override val logTag: String get() = "T"
    var main = false
    var other: String? = null
    override fun config(configHolder: Configuration): Boolean = false
    override fun onMainProcessCreate() { super.onMainProcessCreate(); main = true }
    override fun onOtherProcessCreate(processName: String) { other = processName }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = TmpApp::class)
class TmpBaseAppTest {
    @Test
    fun mainProcess() {
        val app = RuntimeEnvironment.getApplication() as TmpApp
        println("TMPBASE main=${app.main} other=${app.other} proc=${android.os.processName}")
        assertTrue(app.main)
    }
}
