/*
 * A RecyclerView subclass that only adds a constructor taking a Context.
 */
package webbridge;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public class CustomRecyclerView extends RecyclerView {
    public CustomRecyclerView(Context context) {
        super(context);
    }
}
