/*
 * Clamps ints to a range and narrows longs to int by saturating at the int bounds.
 */
package math;

import common.Preconditions;

abstract public class NumberUtils extends NumberBase
{
    public static int clamp(int n, int min, int max) {
        Preconditions.checkArgument(min <= max, "min (%s) must be less than or equal to max (%s)", min, max);
        // For example, clamp(15, 0, 10): max(15, 0) is 15, then min(15, 10) gives 10.
        return Math.min(Math.max(n, min), max);
    }

    public static int toIntSaturated(long l) {
        // For example, 3000000000L is above the int range and becomes Integer.MAX_VALUE.
        if (l > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        else if (l < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        else {
            return (int)l;
        }
    }
}
