package app.json;

import http.BaseRequestBody;
import serialization.JsonWriter;
import serialization.Serializer;
import util.Checks;

import java.io.OutputStream;

public class JsonRequestBody extends BaseRequestBody {
   private String rootName;
   private final Serializer serializer;
   private final Object payload;

   /**
    * A null serializer or payload is rejected by Checks.checkNotNull.
    */
   public JsonRequestBody(Serializer serializer, Object payload) {
      super("application/json; charset=UTF-8");
      this.serializer = Checks.checkNotNull(serializer);
      this.payload = Checks.checkNotNull(payload);
   }

   public JsonRequestBody setRootName(String rootName) {
      this.rootName = rootName;
      return this;
   }

   @Override
   public void writeTo(OutputStream out) {
      JsonWriter json = this.serializer.createWriter(out, this.getCharset());
      // With a root name, the payload is wrapped as {"rootName": payload}; without one it is
      // written as is.
      if (this.rootName != null) {
         json.writeStartObject();
         json.writeFieldName(this.rootName);
      }

      json.serialize(this.payload);
      if (this.rootName != null) {
         json.writeEndObject();
      }

      // Flushes the writer but does not close the stream, which the caller still owns.
      json.flush();
   }
}
