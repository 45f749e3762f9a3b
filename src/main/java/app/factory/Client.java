/*
 * Client has only a constructor taking a context and a Service, and its body is empty.
 */
package app.factory;

import android.content.Context;

public class Client {
   public Client(Context context, Service service) {
   }
}
