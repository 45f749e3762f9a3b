/*
 * Service has only a constructor taking a context and two Managers, and its body is empty.
 */
package app.factory;

import android.content.Context;

import managers.Manager;

public class Service {
   public Service(Context context, Manager first, Manager second) {
   }
}
