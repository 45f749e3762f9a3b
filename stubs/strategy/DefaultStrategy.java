// Replaces the library's default Strategy used by app.throwables.SuppressedHelper (not available here).
package strategy;

public class DefaultStrategy implements Strategy {
}
