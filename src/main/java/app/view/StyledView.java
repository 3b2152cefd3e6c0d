/*
 * BaseView subclass that adds nothing; the context-only constructor delegates with null
 * attributes.
 */
package app.view;

import android.content.Context;
import android.util.AttributeSet;

import basewidget.BaseView;

public class StyledView extends BaseView {

    public StyledView(Context context) {
        this(context, null);
    }

    public StyledView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
