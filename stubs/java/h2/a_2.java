/*
 * Stand-in for the Quantitizer number picker library (com.mcdev.quantitizerlibrary), which is not
 * served: AnimationStyle under the short name the order dialog uses. Written from the callers.
 */
package h2;

public enum a_2 {
    SLIDE_IN,
    FALL_IN,
    SLIDE_IN_REVERSE,
    FALL_IN_REVERSE
}
