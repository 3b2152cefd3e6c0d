/*
 * Checks PermissionUtils' two permission filters on a Robolectric application where only fine
 * location has been granted.
 */
package android.app

import android.Manifest
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PermissionUtilsTest {
    @Test
    fun deniedPermissionsKeepOrderAndDropGranted() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Asks about three permissions in a fixed order; the granted one must drop out while the
        // two denied ones keep their order.
        val denied = PermissionUtils.getDeniedPermissions(app,
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA), denied)
        // Grant results pair with names by index: 0 is granted and -1 denied, so only "b" remains.
        assertArrayEquals(arrayOf("b"), PermissionUtils.filterGrantedPermissions(arrayOf("a", "b"), intArrayOf(0, -1)))
    }
}
