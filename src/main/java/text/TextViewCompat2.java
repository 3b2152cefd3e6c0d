/*
 * A text view that, when a flag is on, takes its line height from style attributes. At
 * construction it first checks whether the view's own attributes set the X5 or Y5 entries; if so
 * it stops, otherwise it reads a text-appearance resource id and applies the line height stored in
 * that appearance. setTextAppearance repeats the appearance step for each new appearance. Every
 * TypedArray is recycled as soon as its values are read.
 */
package text;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import n1.c_2;

import resources.PhoneBindFragment;
import resources.VivoPermissionIntents;

public class TextViewCompat2 extends AppCompatTextView {
    public TextViewCompat2(@NonNull Context context) {
        // Chains to the two-argument constructor with null attributes, which in turn uses
        // android.R.attr.textViewStyle as the default style.
        this(context, null);
    }

    public TextViewCompat2(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TextViewCompat2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // The context passes through v1.a_2.c before reaching the superclass; applyThemeAttributes
        // runs afterwards, so its getContext() returns that result.
        super(v1.a_2.c(context, attrs, defStyleAttr, 0), attrs, defStyleAttr);
        applyThemeAttributes(attrs, defStyleAttr, 0);
    }

    @Deprecated
    public TextViewCompat2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(v1.a_2.c(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);
        applyThemeAttributes(attrs, defStyleAttr, defStyleRes);
    }

    @Override // androidx.appcompat.widget.AppCompatTextView, android.widget.TextView
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);
        // Only the line height is reapplied here; the rest of the appearance is handled by the
        // superclass call above.
        if (isTextCompatEnabled(context)) {
            applyLineHeight(context.getTheme(), resid);
        }
    }

    private void applyLineHeight(Resources.Theme theme, int textAppearance) {
        // The appearance's attributes are read through the R5 set, and the T5 and U5 entries are
        // tried in that order.
        TypedArray obtainStyledAttributes = theme.obtainStyledAttributes(textAppearance, VivoPermissionIntents.R5);
        int readFirstDefinedInt = readFirstDefinedInt(getContext(), obtainStyledAttributes, VivoPermissionIntents.T5, VivoPermissionIntents.U5);
        obtainStyledAttributes.recycle();
        // A negative result means neither entry gave a value, and the current line height is left
        // alone.
        if (readFirstDefinedInt >= 0) {
            setLineHeight(readFirstDefinedInt);
        }
    }

    private void applyThemeAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Context context = getContext();
        if (isTextCompatEnabled(context)) {
            Resources.Theme theme = context.getTheme();
            // When X5 or Y5 is set on the view itself, the text appearance is not consulted at
            // all.
            if (hasLineHeightAttribute(context, theme, attrs, defStyleAttr, defStyleRes)) {
                return;
            }
            int readTextAppearanceId = readTextAppearanceId(theme, attrs, defStyleAttr, defStyleRes);
            if (readTextAppearanceId != -1) {
                applyLineHeight(theme, readTextAppearanceId);
            }
        }
    }

    private static boolean hasLineHeightAttribute(Context context, Resources.Theme theme, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray obtainStyledAttributes = theme.obtainStyledAttributes(attrs, VivoPermissionIntents.V5, defStyleAttr, defStyleRes);
        int readFirstDefinedInt = readFirstDefinedInt(context, obtainStyledAttributes, VivoPermissionIntents.X5, VivoPermissionIntents.Y5);
        obtainStyledAttributes.recycle();
        // Any result other than -1 counts as defined here, while applyLineHeight only applies
        // results of 0 or more.
        return readFirstDefinedInt != -1;
    }

    private static boolean isTextCompatEnabled(Context context) {
        // The flag is read through n1.b_2.b with PhoneBindFragment.p0, passing true as the last
        // argument.
        return n1.b_2.b(context, PhoneBindFragment.p0, true);
    }

    // Returns the first non-negative dimension found among the given indices, or -1.
    private static int readFirstDefinedInt(Context context, TypedArray typedArray, int... indices) {
        int d;
        int i = -1;
        for (int index : indices) {
            // The loop ends as soon as one index gives a value of 0 or more, so later indices are
            // not read. Example: if the first index yields -1 and the second 24, the result is 24;
            // if the first yields 12, the second is skipped.
            if (i >= 0) {
                break;
            }
            d = c_2.d(context, typedArray, index, -1);
            i = d;
        }
        return i;
    }

    private static int readTextAppearanceId(Resources.Theme theme, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray obtainStyledAttributes = theme.obtainStyledAttributes(attrs, VivoPermissionIntents.V5, defStyleAttr, defStyleRes);
        // -1 means no text appearance is referenced, which applyThemeAttributes checks before
        // applying anything.
        int resourceId = obtainStyledAttributes.getResourceId(VivoPermissionIntents.W5, -1);
        obtainStyledAttributes.recycle();
        return resourceId;
    }
}
