// Replaces the dependency-injection library's Provider type used by app.factory (not available here).
package providers;

public interface Provider<T> {
    T get();
}
