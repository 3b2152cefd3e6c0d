/*
 * Runs a Kotlin function with zero, one or two arguments and turns any Throwable it throws into a
 * result rather than a thrown error. The boolean variants report whether the block finished
 * normally, and the compute variants return its value. On failure the stack trace is printed
 * first, then the optional onError callback receives the Throwable.
 */
package app.support;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public abstract class SafeRunKt {
    /**
     * Returns true only when block returns normally; onError runs inside the catch, so anything it
     * throws leaves this method.
     */
    public static final boolean tryRun(Function0 block, Function1 onError) {
        boolean success;
        try {
            block.invoke();
            success = true;
        } catch (Throwable th) {
            th.printStackTrace();
            success = false;
            if (onError != null) {
                onError.invoke(th);
            }
        }
        return success;
    }

    public static final boolean tryApply(Function1 block, Object arg, Function1 onError) {
        boolean success;
        try {
            block.invoke(arg);
            success = true;
        } catch (Throwable th) {
            th.printStackTrace();
            success = false;
            if (onError != null) {
                onError.invoke(th);
            }
        }
        return success;
    }

    public static final Object tryCompute(Function1 block, Object arg, Function1 onError) {
        try {
            // A null result and a failure both return null, so only onError tells them apart.
            return block.invoke(arg);
        } catch (Throwable th) {
            th.printStackTrace();
            if (onError != null) {
                onError.invoke(th);
                return null;
            }
            return null;
        }
    }

    /**
     * Same rules as tryApply, with the block taking two arguments.
     */
    public static final boolean tryBiApply(Function2 block, Object first, Object second, Function1 onError) {
        boolean success;
        try {
            block.invoke(first, second);
            success = true;
        } catch (Throwable th) {
            th.printStackTrace();
            success = false;
            if (onError != null) {
                onError.invoke(th);
            }
        }
        return success;
    }

    public static final Object tryBiCompute(Function2 block, Object first, Object second, Function1 onError) {
        try {
            // Same rules as tryCompute, with the block taking two arguments; null is returned
            // whether or not onError is given.
            return block.invoke(first, second);
        } catch (Throwable th) {
            th.printStackTrace();
            if (onError != null) {
                onError.invoke(th);
                return null;
            }
            return null;
        }
    }
}
