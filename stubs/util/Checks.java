// Replaces the library's null check used by app.json (not available here).
package util;

public class Checks {
    public static <T> T checkNotNull(T value) {
        if (value == null)
            throw new NullPointerException();
        return value;
    }
}
