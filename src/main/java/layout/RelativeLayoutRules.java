/*
 * Adds single RelativeLayout rules to existing layout params and returns the same object, so calls
 * can be chained.
 */
package layout;

import android.widget.RelativeLayout;

public abstract class RelativeLayoutRules {
    public static final RelativeLayout.LayoutParams rightOf(RelativeLayout.LayoutParams lp, int anchorId) {
        // The view is placed to the right of the sibling whose id is anchorId.
        lp.addRule(RelativeLayout.RIGHT_OF, anchorId);
        return lp;
    }

    public static final RelativeLayout.LayoutParams alignParentEnd(RelativeLayout.LayoutParams lp) {
        lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        return lp;
    }

    public static final RelativeLayout.LayoutParams alignParentBottom(RelativeLayout.LayoutParams lp) {
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        return lp;
    }
}
