/*
 * Holds a style resource id as a compile-time int constant.
 */
package resources;

public abstract class StyleIds {
    public static final int styleId = 2131623936;
}
