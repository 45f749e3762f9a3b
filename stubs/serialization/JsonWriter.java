// Replaces the JSON library's writer used by app.json (not available here): writes JSON through
// android.util.JsonWriter; serialize writes maps, lists, arrays, numbers, booleans, null and text.
package serialization;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Map;

public class JsonWriter {
    private final android.util.JsonWriter json;

    public JsonWriter(Writer out) {
        json = new android.util.JsonWriter(out);
    }

    public void writeStartObject() {
        try { json.beginObject(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void writeFieldName(String name) {
        try { json.name(name); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void writeEndObject() {
        try { json.endObject(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void flush() {
        try { json.flush(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void serialize(Object value) {
        try { write(value); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    private void write(Object value) throws IOException {
        if (value == null) {
            json.nullValue();
        } else if (value instanceof Boolean) {
            json.value((Boolean) value);
        } else if (value instanceof Number) {
            json.value((Number) value);
        } else if (value instanceof Map) {
            json.beginObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                json.name(String.valueOf(e.getKey()));
                write(e.getValue());
            }
            json.endObject();
        } else if (value instanceof Iterable) {
            json.beginArray();
            for (Object item : (Iterable<?>) value)
                write(item);
            json.endArray();
        } else if (value.getClass().isArray()) {
            json.beginArray();
            for (int i = 0; i < Array.getLength(value); i++)
                write(Array.get(value, i));
            json.endArray();
        } else {
            json.value(value.toString());
        }
    }
}
