/*
 * Offers a static init entry point whose body does nothing.
 */
package androidx.update;

public abstract class UpdateHelper {

    public static void init(){
    }

}
