// Replaces the language runtime's array helper used by app.throwables (not available here).
package collections;

public class ArrayUtils {
    public static Object singleElement(Object[] array) {
        return array.length == 1 ? array[0] : null;
    }
}
