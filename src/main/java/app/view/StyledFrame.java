/*
 * Layout view built on BaseLayout with no added behavior; the context-only constructor, for
 * creating it in code, passes null attributes to the two-argument one used for XML inflation.
 */
package app.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import baselayout.BaseLayout;

public class StyledFrame extends BaseLayout {

    public StyledFrame(@NonNull Context context) {
        this(context, null);
    }

    public StyledFrame(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

}
