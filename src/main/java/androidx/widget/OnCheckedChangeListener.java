package androidx.widget;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * The callback takes a plain View, so any checkable view can report through it.
 */
public interface OnCheckedChangeListener
{

    /**
     * Called when the checked state of a view has changed.
     *
     * @param buttonView The view whose state has changed.
     * @param isChecked  The new checked state of buttonView.
     */
    void onCheckedChanged(@NonNull View buttonView, boolean isChecked);

}
