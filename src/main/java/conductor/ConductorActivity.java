/*
 * Hosts two Conductor routers in stacked, full-size containers. The activity builds its own view
 * tree, attaches a primary and a secondary router, and gives the primary a root controller from
 * the subclass when it has none. Back presses go to the secondary router first, then the primary,
 * and only then to the activity. Whether each router may pop its root depends on the poppable
 * flags and getDestroyable.
 */
package conductor;

import android.app.BaseActivity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bluelinelabs.conductor.Conductor;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterHelper;

public abstract class ConductorActivity extends BaseActivity {

    /**
     * This flag is always true; subclasses change the primary's behaviour only by overriding
     * isPrimaryPoppable.
     */
    private final boolean primaryPoppable = true;
    private ViewGroup rootLayout;
    private Router primaryRouter;
    private ViewGroup primaryContainer;
    private Router secondaryRouter;
    private ViewGroup secondaryContainer;

    protected final ViewGroup getRootLayout() {
        return rootLayout;
    }

    protected final Router getSecondaryRouter() {
        return secondaryRouter;
    }

    protected final ViewGroup getSecondaryContainer() {
        return secondaryContainer;
    }

    protected final Router getPrimaryRouter() {
        return primaryRouter;
    }

    protected final ViewGroup getPrimaryContainer() {
        return primaryContainer;
    }

    protected boolean isPrimaryPoppable() {
        return primaryPoppable;
    }

    protected abstract boolean isSecondaryPoppable();

    @Override
    public void onBackPressed() {
        // Let controllers handle back presses
        if (!RouterHelper.handleBack(getSecondaryRouter(), isSecondaryPoppable()) && !RouterHelper.handleBack(getPrimaryRouter(), isPrimaryPoppable())) {
            // Reached only when neither router handled the press. The primary is asked only if the
            // secondary declined.
            super.onBackPressed();
        }
    }

    protected abstract Controller createRootController();

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        rootLayout = new FrameLayout(this);
        // Each view's id comes from its identity hash code and is set before any router attaches
        // to it.
        getRootLayout().setId(System.identityHashCode(getRootLayout()));
        primaryContainer = new FrameLayout(this);
        getPrimaryContainer().setId(System.identityHashCode(getPrimaryContainer()));
        // Each container fills the root.
        getRootLayout().addView(getPrimaryContainer(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        secondaryContainer = new FrameLayout(this);
        getSecondaryContainer().setId(System.identityHashCode(getSecondaryContainer()));
        // Because it is added second, the secondary container is drawn above the primary one.
        getRootLayout().addView(getSecondaryContainer(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(getRootLayout());
        primaryRouter = Conductor.attachRouter(this, getPrimaryContainer(), savedInstanceState);
        // The root may be popped with its view only if the activity isn't destroyable and the
        // router isn't poppable. Otherwise it never is, and with the default flag that applies to
        // the primary.
        getPrimaryRouter().setPopRootControllerMode((!getDestroyable() && !isPrimaryPoppable()) ? Router.PopRootControllerMode.POP_ROOT_CONTROLLER_AND_VIEW : Router.PopRootControllerMode.NEVER);
        secondaryRouter = Conductor.attachRouter(this, getSecondaryContainer(), savedInstanceState);
        getSecondaryRouter().setPopRootControllerMode((!getDestroyable() && !isSecondaryPoppable()) ? Router.PopRootControllerMode.POP_ROOT_CONTROLLER_AND_VIEW : Router.PopRootControllerMode.NEVER);
        // A router restored from savedInstanceState may already hold a root, so
        // createRootController runs only when it doesn't.
        if (!getPrimaryRouter().hasRootController()) {
            Controller rootController = createRootController();
            RouterHelper.setRootController(getPrimaryRouter(), rootController);
        }
        onViewCreated(getRootLayout(), savedInstanceState);
    }

}
