// Replaces the JSON library's serializer used by app.json (not available here): makes JsonWriters.
package serialization;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public class Serializer {
    public JsonWriter createWriter(OutputStream out, Charset charset) {
        return new JsonWriter(new OutputStreamWriter(out, charset));
    }
}
