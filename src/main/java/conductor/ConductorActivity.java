package conductor;

import android.app.BaseActivity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bluelinelabs.conductor.Conductor;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterHelper;

/**
 * Hosts two full-screen routers stacked in one FrameLayout; the secondary container is added last,
 * so it draws above the primary.
 */
public abstract class ConductorActivity extends BaseActivity {

    private final boolean primaryPoppable = true;
    private ViewGroup rootLayout;
    private Router primaryRouter;
    private ViewGroup primaryContainer;
    private Router secondaryRouter;
    private ViewGroup secondaryContainer;

    /**
     * These getters return null until onCreateView has run.
     */
    protected final ViewGroup getRootLayout() {
        ViewGroup rootLayout;
        if ((rootLayout = this.rootLayout) != null) {
            return rootLayout;
        }
        return null;
    }

    protected final Router getSecondaryRouter() {
        Router secondaryRouter;
        if ((secondaryRouter = this.secondaryRouter) != null) {
            return secondaryRouter;
        }
        return null;
    }

    protected final ViewGroup getSecondaryContainer() {
        ViewGroup secondaryContainer;
        if ((secondaryContainer = this.secondaryContainer) != null) {
            return secondaryContainer;
        }
        return null;
    }

    protected final Router getPrimaryRouter() {
        Router primaryRouter;
        if ((primaryRouter = this.primaryRouter) != null) {
            return primaryRouter;
        }
        return null;
    }

    protected final ViewGroup getPrimaryContainer() {
        ViewGroup primaryContainer;
        if ((primaryContainer = this.primaryContainer) != null) {
            return primaryContainer;
        }
        return null;
    }

    protected boolean isPrimaryPoppable() {
        return primaryPoppable;
    }

    protected abstract boolean isSecondaryPoppable();

    @Override
    public void onBackPressed() {
        // Let controllers handle back presses
        if (!RouterHelper.handleBack(getSecondaryRouter(), isSecondaryPoppable()) && !RouterHelper.handleBack(getPrimaryRouter(), isPrimaryPoppable())) {
            super.onBackPressed();
        }
    }

    protected abstract Controller createRootController();

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        rootLayout = new FrameLayout(this);
        // Container ids come from each view's identity hash, not from resources.
        getRootLayout().setId(System.identityHashCode(getRootLayout()));
        primaryContainer = new FrameLayout(this);
        getPrimaryContainer().setId(System.identityHashCode(getPrimaryContainer()));
        // -1 is MATCH_PARENT in both dimensions, so each container fills the root.
        getRootLayout().addView(getPrimaryContainer(), new FrameLayout.LayoutParams(-1, -1));
        secondaryContainer = new FrameLayout(this);
        getSecondaryContainer().setId(System.identityHashCode(getSecondaryContainer()));
        getRootLayout().addView(getSecondaryContainer(), new FrameLayout.LayoutParams(-1, -1));
        setContentView(getRootLayout());
        // Routers are set up after setContentView, with both containers already in the content
        // view.
        primaryRouter = Conductor.attachRouter(this, getPrimaryContainer(), savedInstanceState);
        // The root is popped with its view only when the activity is not destroyable and the
        // router is not poppable; isPrimaryPoppable returns true unless overridden, so by default
        // this is NEVER.
        getPrimaryRouter().setPopRootControllerMode((!getDestroyable() && !isPrimaryPoppable()) ? Router.PopRootControllerMode.POP_ROOT_CONTROLLER_AND_VIEW : Router.PopRootControllerMode.NEVER);
        secondaryRouter = Conductor.attachRouter(this, getSecondaryContainer(), savedInstanceState);
        getSecondaryRouter().setPopRootControllerMode((!getDestroyable() && !isSecondaryPoppable()) ? Router.PopRootControllerMode.POP_ROOT_CONTROLLER_AND_VIEW : Router.PopRootControllerMode.NEVER);
        // createRootController is called only on this branch, so it may not run on every
        // onCreateView.
        if (!getPrimaryRouter().hasRootController()) {
            Controller rootController = createRootController();
            RouterHelper.setRootController(getPrimaryRouter(), rootController);
        }
        // Runs last, after both routers exist and the root controller has been set.
        onViewCreated(getRootLayout(), savedInstanceState);
    }

}
