// Replaces the dependency-injection library's Factory type used by app.factory (not available here).
package factories;

public interface Factory<T> {
    T get();
}
