/*
 * Attaches a suppressed exception to another through reflection, using a Throwable method found
 * once when the nested holder class is first used. If no matching method exists the call does
 * nothing, and any error from the checks or the call is rethrown unchecked.
 */
package app.throwables;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.FallbackThreadLocalRandom;
import kotlin.random.Random;

import java.lang.reflect.Method;

public class SuppressedHelper {
    
    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            Intrinsics.checkNotNullParameter(cause, "cause");
            Intrinsics.checkNotNullParameter(exception, "exception");
            Method addSuppressed = SuppressedMethods.addSuppressedMethod;
            // A null method means the runtime offers no addSuppressed(Throwable), and the
            // exception is simply not attached.
            if (addSuppressed != null) {
                addSuppressed.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; throwing its result lets the compiler treat this path as
            // ended. Exceptions raised inside the invoked method arrive here wrapped in
            // InvocationTargetException.
            throw sneakyThrow(thrown);
        }
    }

    
    public Random defaultPlatformRandom() {
        // A new instance is created on each call.
        return new FallbackThreadLocalRandom();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so a checked exception passes through without being
        // declared.
        throw (T) thrown;
    }

       
    /**
     * Its static initializer runs once, on first access to its fields, so the reflective lookup is
     * never repeated.
     */
    private static final class SuppressedMethods {
        public static final SuppressedMethods INSTANCE;
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;

        static {
            INSTANCE = new SuppressedMethods();
            Method[] throwableMethods = Throwable.class.getMethods();
            Intrinsics.checkNotNullExpressionValue(throwableMethods, "throwableMethods");
            Method found = null;
            int index = 0;

            int count;
            Method it;
            boolean matches;
            for(count = throwableMethods.length; index < count; ++index) {
                it = throwableMethods[index];
                if (Intrinsics.areEqual(it.getName(), "addSuppressed")) {
                    Class[] parameterTypes = it.getParameterTypes();
                    Intrinsics.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
                    // singleOrNull yields null unless there is exactly one parameter, so only the
                    // one-argument overload taking Throwable matches.
                    matches = Intrinsics.areEqual(ArraysKt.singleOrNull(parameterTypes), Throwable.class);
                } else {
                    matches = false;
                }

                if (matches) {
                    found = it;
                    break;
                }
            }

            addSuppressedMethod = found;
            Method suppressedGetter = null;

            // Reuses count from the first loop and takes the first getSuppressed found, whatever
            // its parameters.
            for(index = 0; index < count; ++index) {
                it = throwableMethods[index];
                if (Intrinsics.areEqual(it.getName(), "getSuppressed")) {
                    suppressedGetter = it;
                    break;
                }
            }

            getSuppressedMethod = suppressedGetter;
        }
    }
}
