// Replaces the language runtime's null/equality checks used by app.throwables (not available here).
package validation;

import java.util.Objects;

public class Preconditions {
    public static void checkNotNullParameter(Object value, String name) {
        if (value == null)
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
    }

    public static void checkNotNullValue(Object value, String name) {
        if (value == null)
            throw new NullPointerException(name + " must not be null");
    }

    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
