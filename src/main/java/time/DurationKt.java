/*
 * Builds raw long durations: the amount is shifted left one bit and the low bit tags the unit.
 * Amounts that fit the nanosecond limit are stored in nanoseconds, larger ones in milliseconds,
 * coerced to a bound.
 */
package time;

import ranges.LongRange;
import ranges.RangeUtils;

abstract public class DurationKt
{
    public static final long durationOfMillis(long i) {
        return createMillisDuration(i);
    }

    // The lowest bit of the raw value marks the unit: 1 for milliseconds, 0 for nanoseconds.
    private static final long createMillisDuration(long i) {
        // For example, 5 ms becomes (5 << 1) + 1 = 11.
        return DurationValue.createDuration((i << 1) + 1L);
    }

    private static final long createNanosDuration(long i) {
        return DurationValue.createDuration(i << 1);
    }

    public static final long toDurationWithUnit(int i, DurationUnit durationUnit) {
        // Units ordered at or below SECONDS go straight to nanoseconds; larger units take the
        // clamped path.
        if (durationUnit.compareTo(DurationUnit.SECONDS) <= 0) {
            return createNanosDuration(TimeUnitConverter.convertUnit(i, durationUnit, DurationUnit.NANOSECONDS));
        } else {
            return toDurationClamped(i, durationUnit);
        }
    }

    // 4611686018426999999L ~= 146years = 2^62/365/24/3600/1000/1000/1000
    public static final long toDurationClamped(long j, DurationUnit durationUnit) {
        // a is the nanosecond limit expressed in the caller's unit; values within plus or minus a
        // can be stored as nanoseconds.
        long a = TimeUnitConverter.convertUnit(4611686018426999999L, DurationUnit.NANOSECONDS, durationUnit);
        if (new LongRange(-a, a).contains(j)) {
            return createNanosDuration(TimeUnitConverter.convertUnit(j, durationUnit, DurationUnit.NANOSECONDS));
        }
        // The bound 4611686018427387903 is 2^62 - 1, so shifting left one and adding one stays
        // within Long.MAX_VALUE.
        return createMillisDuration(RangeUtils.coerceIn(TimeUnitConverter.convertTime(j, durationUnit, DurationUnit.MILLISECONDS), -4611686018427387903L, 4611686018427387903L));
    }
}
