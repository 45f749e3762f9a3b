// Replaces the library's Strategy type returned by app.throwables.SuppressedHelper (not available here).
package strategy;

public interface Strategy {
}
