package app.factory;

import android.content.Context;

public class Client {
   private final Context context;
   private final Service service;

   public Client(Context context, Service service) {
      this.context = context;
      this.service = service;
   }
}
