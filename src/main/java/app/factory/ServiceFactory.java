/*
 * Dagger factory that builds a new Service from a Context and two Manager instances, each read
 * from its provider on every get() call.
 */
package app.factory;

import android.content.Context;

import dagger.internal.Factory;
import managers.Manager;
import javax.inject.Provider;

public final class ServiceFactory implements Factory<Service> {
   private final Provider<Context> contextProvider;
   /**
    * Both providers yield Manager, so which is first and which second is fixed only by constructor
    * argument order, and newInstance passes them on in that same order.
    */
   private final Provider<Manager> firstProvider;
   private final Provider<Manager> secondProvider;

   public ServiceFactory(Provider<Context> contextProvider, Provider<Manager> firstProvider, Provider<Manager> secondProvider) {
      this.contextProvider = contextProvider;
      this.firstProvider = firstProvider;
      this.secondProvider = secondProvider;
   }

   public static ServiceFactory create(Provider<Context> contextProvider, Provider<Manager> firstProvider, Provider<Manager> secondProvider) {
      return new ServiceFactory(contextProvider, firstProvider, secondProvider);
   }

   public static Service newInstance(Context context, Manager first, Manager second) {
      return new Service(context, first, second);
   }

   @Override
   public Service get() {
      // Every call constructs a new Service.
      return newInstance(this.contextProvider.get(), this.firstProvider.get(), this.secondProvider.get());
   }
}
