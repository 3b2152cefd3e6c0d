/*
 * Stand-in for the Quantitizer number picker library (com.mcdev.quantitizerlibrary), which is not
 * served: HorizontalQuantitizer. A row of a minus button, the value and a plus button, kept within
 * minValue..maxValue. Written from the callers.
 */
package com.mcdev.quantitizerlibrary;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of a minus button, the number and a plus button. The text animation style and the button
 * animation flag are only stored here and never read when drawing, so the number changes without
 * any animation, unlike the library, which animates the change in the chosen style.
 */
public class HorizontalQuantitizer extends LinearLayout {
    private final TextView minus;
    private final TextView valueView;
    private final TextView plus;
    private AnimationStyle textAnimationStyle = AnimationStyle.SLIDE_IN;
    private boolean buttonAnimationEnabled = true;
    private int minValue = 0;
    private int maxValue = Integer.MAX_VALUE;
    private int value = 0;
    private QuantitizerListener listener;

    public HorizontalQuantitizer(Context context) {
        this(context, null);
    }

    public HorizontalQuantitizer(Context context, AttributeSet attrs) {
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
                if (listener != null) listener.onDecrease();
            }
        });
        plus.setOnClickListener(v -> {
            if (value < maxValue) {
                setValue(value + 1);
                if (listener != null) listener.onIncrease();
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

    public AnimationStyle getTextAnimationStyle() {
        return textAnimationStyle;
    }

    public void setTextAnimationStyle(AnimationStyle style) {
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
        if (changed && listener != null) listener.onValueChanged(value);
    }

    public void setQuantitizerListener(QuantitizerListener listener) {
        this.listener = listener;
    }
}
