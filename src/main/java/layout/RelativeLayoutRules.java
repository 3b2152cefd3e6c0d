package layout;

import android.widget.RelativeLayout;

public abstract class RelativeLayoutRules {
    /**
     * Each helper adds its rule to the given params in place and returns the same object for
     * chaining.
     */
    public static final RelativeLayout.LayoutParams leftOf(RelativeLayout.LayoutParams lp, int anchorId) {
        lp.addRule(1, anchorId);
        return lp;
    }

    public static final RelativeLayout.LayoutParams alignParentEnd(RelativeLayout.LayoutParams lp) {
        lp.addRule(21);
        return lp;
    }

    public static final RelativeLayout.LayoutParams alignParentBottom(RelativeLayout.LayoutParams lp) {
        lp.addRule(12);
        return lp;
    }
}
