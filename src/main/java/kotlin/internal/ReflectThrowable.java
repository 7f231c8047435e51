/*
 * Resolves once, at class load, Throwable's public addSuppressed overload that takes a single
 * Throwable and keeps it in the static field addSuppressed.
 */
package kotlin.internal;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Method;

public abstract class ReflectThrowable {
    /**
     * Null when no matching overload is found, so any caller has to check it before invoking it.
     */
    public static final Method addSuppressed;

    // Looks up Throwable.addSuppressed(Throwable) reflectively; null when it is not available.
    static {
        Method method;
        Method suppressedGetter;
        Method[] methods = Throwable.class.getMethods();
        Intrinsics.checkNotNull(methods);
        int length = methods.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                // Falling off the end means no method passed; resetting here matters because
                // method would otherwise still hold the last element checked.
                method = null;
                break;
            } else {
                method = methods[i];
                if (Intrinsics.areEqual(method.getName(), "addSuppressed")) {
                    Class<?>[] parameterTypes = method.getParameterTypes();
                    Intrinsics.checkNotNullExpressionValue(parameterTypes, "getParameterTypes(...)");
                    // A name match alone is not enough: only an overload with exactly one
                    // parameter of type Throwable stops the scan, which leaves that method in
                    // method.
                    if (parameterTypes.length == 1 && Intrinsics.areEqual(parameterTypes[0], Throwable.class)) {
                        break;
                    }
                }
                i++;
            }
        }
        addSuppressed = method;
        int length2 = methods.length;
        int j = 0;
        // A second pass over the same array keeps the first method that passes the getSuppressed
        // name check, or null if none does.
        while (true) {
            if (j >= length2) {
                suppressedGetter = null;
                break;
            }
            suppressedGetter = methods[j];
            if (Intrinsics.areEqual(suppressedGetter.getName(), "getSuppressed")) {
                break;
            } else {
                j++;
            }
        }
    }
}
