/*
 * Adjusts a Material TabLayout: fixed, filling tabs, a field written by name through a reflection
 * helper, tab padding and indicator height.
 */
package layout;

import android.view.View;

import androidx.core.view.ViewCompat;

import com.google.android.material.tabs.TabLayout;

public abstract class TabLayoutUtils {
    public static final void setRequestedTabMaxWidth(TabLayout tabLayout, int maxWidth) {
        // Writes the value into the field named requestedTabMaxWidth declared on TabLayout rather
        // than going through a public setter.
        kotlinx.reflect.FieldSetter.setField(tabLayout, TabLayout.class, "requestedTabMaxWidth", maxWidth);
    }

    public static final void configureTabs(TabLayout tabLayout) {
        // Fixed mode with fill gravity splits the width evenly across the tabs.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        setRequestedTabMaxWidth(tabLayout, 0);
    }

    public static final void setTabPadding(TabLayout.Tab tab, int padding) {
        // A custom view takes priority; otherwise the tab's own view gets the padding.
        View view = tab.getCustomView();
        if (view == null) {
            view = tab.view;
        }
        // Relative padding puts the start and end values on the sides that match the layout
        // direction; here all four are the same.
        ViewCompat.setPaddingRelative(view, padding, padding, padding, padding);
    }

    public static final void setIndicatorHeight(TabLayout tabLayout, int height) {
        tabLayout.setSelectedTabIndicatorHeight(height);
    }
}
