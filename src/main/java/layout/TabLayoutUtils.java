package layout;

import android.view.View;

import androidx.core.view.ViewCompat;

import com.google.android.material.tabs.TabLayout;

public abstract class TabLayoutUtils {
    public static final void setRequestedTabMaxWidth(TabLayout tabLayout, int maxWidth) {
        kotlinx.reflect.FieldSetter.setField(tabLayout, TabLayout.class, "requestedTabMaxWidth", maxWidth);
    }

    public static final void configureTabs(TabLayout tabLayout) {
        // Fixed mode (1) with fill gravity (0) splits the width evenly across the tabs.
        tabLayout.setTabMode(1);
        tabLayout.setTabGravity(0);
        setRequestedTabMaxWidth(tabLayout, 0);
    }

    public static final void setTabPadding(TabLayout.Tab tab, int padding) {
        View e2 = tab.getCustomView();
        // Padding goes on the custom view when one is set, otherwise on the tab's own view.
        if (e2 == null) {
            e2 = tab.view;
        }
        // Relative padding, so start and end follow the layout direction.
        ViewCompat.setPaddingRelative(e2, padding, padding, padding, padding);
    }

    public static final void setIndicatorHeight(TabLayout tabLayout, int height) {
        tabLayout.setSelectedTabIndicatorHeight(height);
    }
}
