// Replaces the library's Manager type handed to app.factory.Service (not available here; opaque).
package managers;

public interface Manager {
}
