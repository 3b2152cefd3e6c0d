/*
 * Stand-in for the Quantitizer number picker library (com.mcdev.quantitizerlibrary), which is not
 * served: QuantitizerListener. Written from the callers.
 */
package com.mcdev.quantitizerlibrary;

public interface QuantitizerListener {
    /** The value changed. */
    void onValueChanged(int value);

    /** The plus button raised the value. */
    void onIncrease();

    /** The minus button lowered the value. */
    void onDecrease();
}
