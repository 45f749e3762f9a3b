package app.factory;

import android.content.Context;

import managers.Manager;

public class Service {
   private final Context context;
   private final Manager first;
   private final Manager second;

   public Service(Context context, Manager first, Manager second) {
      this.context = context;
      this.first = first;
      this.second = second;
   }
}
