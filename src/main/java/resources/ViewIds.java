/*
 * Holds three view resource ids as compile-time int constants.
 */
package resources;

public abstract class ViewIds {
    public static final int firstId = 2131296258;
    public static final int secondId = 2131296294;
    public static final int thirdId = 2131296306;
}
