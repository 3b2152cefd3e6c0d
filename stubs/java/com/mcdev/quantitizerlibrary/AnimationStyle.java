/*
 * Stand-in for the Quantitizer number picker library (com.mcdev.quantitizerlibrary), which is not
 * served: AnimationStyle. Written from the callers.
 */
package com.mcdev.quantitizerlibrary;

public enum AnimationStyle {
    SLIDE_IN,
    FALL_IN,
    SLIDE_IN_REVERSE,
    FALL_IN_REVERSE
}
