/*
 * Dagger factory that builds a new Client from a Context and a Service, reading both from their
 * providers each time get() is called.
 */
package app.factory;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ClientFactory implements Factory<Client> {
   private final Provider<Context> contextProvider;
   private final Provider<Service> dependencyProvider;

   public ClientFactory(Provider<Context> contextProvider, Provider<Service> dependencyProvider) {
      this.contextProvider = contextProvider;
      this.dependencyProvider = dependencyProvider;
   }

   public static ClientFactory create(Provider<Context> contextProvider, Provider<Service> dependencyProvider) {
      return new ClientFactory(contextProvider, dependencyProvider);
   }

   public static Client newInstance(Context context, Object service) {
      // The service arrives as Object and is cast, so anything other than a Service throws
      // ClassCastException.
      return new Client(context, (Service) service);
   }

   @Override
   public Client get() {
      // Nothing is cached here: every call constructs a new Client.
      return newInstance(this.contextProvider.get(), this.dependencyProvider.get());
   }
}
