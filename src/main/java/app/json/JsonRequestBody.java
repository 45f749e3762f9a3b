/*
 * HTTP request content for the Google API client that writes one payload as JSON, optionally
 * wrapped in a single-field object. For example, root name "data" and a payload serializing to
 * {"a":1} produce {"data":{"a":1}}.
 */
package app.json;

import com.google.api.client.http.AbstractHttpContent;
import com.google.api.client.json.Json;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonGenerator;
import com.google.api.client.util.Preconditions;

import java.io.IOException;
import java.io.OutputStream;

public class JsonRequestBody extends AbstractHttpContent {
   private String rootName;
   private final JsonFactory jsonFactory;
   private final Object payload;

   /**
    * A null JSON factory or payload is rejected by Preconditions.checkNotNull.
    */
   public JsonRequestBody(JsonFactory jsonFactory, Object payload) {
      super(Json.MEDIA_TYPE);
      this.jsonFactory = Preconditions.checkNotNull(jsonFactory);
      this.payload = Preconditions.checkNotNull(payload);
   }

   /**
    * Returns this for chaining; passing null turns the wrapping off.
    */
   public JsonRequestBody setRootName(String rootName) {
      this.rootName = rootName;
      return this;
   }

   @Override
   public void writeTo(OutputStream out) throws IOException {
      // The encoding follows the charset of this content's media type.
      JsonGenerator json = this.jsonFactory.createJsonGenerator(out, this.getCharset());
      if (this.rootName != null) {
         json.writeStartObject();
         json.writeFieldName(this.rootName);
      }

      json.serialize(this.payload);
      if (this.rootName != null) {
         json.writeEndObject();
      }

      // Flushes without closing, leaving the stream to the caller.
      json.flush();
   }
}
