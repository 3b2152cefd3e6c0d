/*
 * Both methods convert an amount from a source unit to a target unit through each unit's
 * getTimeUnit(); they take their arguments in the same order and differ only in names.
 */
package time;

abstract class TimeUnitConverter
{
    // time converter
    public static final long convertTime(long duration, DurationUnit sourceUnit, DurationUnit targetUnit) {
        return targetUnit.getTimeUnit().convert(duration, sourceUnit.getTimeUnit());
    }

    public static final long convertUnit(long duration, DurationUnit durationUnit, DurationUnit durationUnit1) {
        return durationUnit1.getTimeUnit().convert(duration, durationUnit.getTimeUnit());
    }
}
