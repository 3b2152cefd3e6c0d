package app.support;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public abstract class SafeRunKt {
    /**
     * Bit 1 means onError was omitted.
     */
    public static boolean tryRun$default(Function0 block, Function1 onError, int mask, Object marker) {
        if ((mask & 1) != 0) {
            onError = null;
        }
        return tryRun(block, onError);
    }

    /**
     * Any Throwable, including Errors, is printed, passed to onError and reported as false.
     */
    public static final boolean tryRun(Function0 block, Function1 onError) {
        boolean success;
        try {
            block.invoke();
            success = true;
        } catch (Throwable th) {
            th.printStackTrace();
            success = false;
            // onError is optional; an exception thrown by it is not caught and propagates.
            if (onError != null) {
                onError.invoke(th);
            }
        }
        return success;
    }

    public static boolean tryApply$default(Function1 block, Object arg, Function1 onError, int mask, Object marker) {
        // Bit 2 marks onError, the third parameter, as omitted.
        if ((mask & 2) != 0) {
            onError = null;
        }
        return tryApply(block, arg, onError);
    }

    /**
     * Same contract as tryRun, with block applied to arg.
     */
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

    public static Object tryCompute$default(Function1 block, Object arg, Function1 onError, int mask, Object marker) {
        if ((mask & 2) != 0) {
            onError = null;
        }
        return tryCompute(block, arg, onError);
    }

    /**
     * Returns null on failure, so a null result from block cannot be told apart from a failure.
     */
    public static final Object tryCompute(Function1 block, Object arg, Function1 onError) {
        try {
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

    public static boolean tryBiApply$default(Function2 block, Object first, Object second, Function1 onError, int mask, Object marker) {
        // Bit 4 marks onError, the fourth parameter, as omitted.
        if ((mask & 4) != 0) {
            onError = null;
        }
        return tryBiApply(block, first, second, onError);
    }

    /**
     * Same contract as tryRun, with block applied to both arguments.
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

    public static Object tryBiCompute$default(Function2 block, Object first, Object second, Function1 onError, int mask, Object marker) {
        if ((mask & 4) != 0) {
            onError = null;
        }
        return tryBiCompute(block, first, second, onError);
    }

    /**
     * Same null-on-failure contract as tryCompute, with two arguments.
     */
    public static final Object tryBiCompute(Function2 block, Object first, Object second, Function1 onError) {
        try {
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
