package android.app;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * Robolectric ends every test with Application.onTerminate, which Android never calls on a device;
 * BaseApplication's would shut down the shared TaskRunner for the tests that follow in the sandbox.
 */
@Implements(BaseApplication.class)
public class LastingApplicationShadow extends ShadowApplication {

    @Implementation
    public void onTerminate() {
    }
}
