/*
 * Stand-in for the Quantitizer number picker library (com.mcdev.quantitizerlibrary), which is not
 * served: HorizontalQuantitizer under the short name the order dialog uses. A row of a minus
 * button, the value and a plus button, kept within minValue..maxValue. Written from the callers.
 */
package h2;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class m_2 extends LinearLayout {
    private final TextView minus;
    private final TextView valueView;
    private final TextView plus;
    private a_2 textAnimationStyle = a_2.SLIDE_IN;
    private boolean buttonAnimationEnabled = true;
    private int minValue = 0;
    private int maxValue = Integer.MAX_VALUE;
    private int value = 0;
    private n_2 listener;

    public m_2(Context context) {
        this(context, null);
    }

    public m_2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        minus = button(context, "-");
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        valueView.setTextColor(Color.BLACK);
        valueView.setTextSize(16f);
        valueView.setMinEms(2);
        plus = button(context, "+");
        addView(minus);
        addView(valueView);
        addView(plus);
        minus.setOnClickListener(v -> {
            if (value > minValue) {
                setValue(value - 1);
                if (listener != null) listener.c();
            }
        });
        plus.setOnClickListener(v -> {
            if (value < maxValue) {
                setValue(value + 1);
                if (listener != null) listener.b();
            }
        });
        showValue();
    }

    private static TextView button(Context context, String label) {
        TextView view = new TextView(context);
        view.setText(label);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFFC01ED9);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
                context.getResources().getDisplayMetrics());
        view.setLayoutParams(new LayoutParams(size, size));
        return view;
    }

    private void showValue() {
        valueView.setText(String.valueOf(value));
        minus.setEnabled(value > minValue);
        plus.setEnabled(value < maxValue);
    }

    public a_2 getTextAnimationStyle() {
        return textAnimationStyle;
    }

    public void setTextAnimationStyle(a_2 style) {
        textAnimationStyle = style;
    }

    public boolean isButtonAnimationEnabled() {
        return buttonAnimationEnabled;
    }

    public void setButtonAnimationEnabled(boolean enabled) {
        buttonAnimationEnabled = enabled;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int min) {
        minValue = min;
        if (value < min) setValue(min); else showValue();
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int max) {
        maxValue = max;
        if (value > max) setValue(max); else showValue();
    }

    public int getValue() {
        return value;
    }

    public void setValue(int newValue) {
        int bounded = Math.max(minValue, Math.min(maxValue, newValue));
        boolean changed = bounded != value;
        value = bounded;
        showValue();
        if (changed && listener != null) listener.a(value);
    }

    public void setQuantitizerListener(n_2 listener) {
        this.listener = listener;
    }
}
