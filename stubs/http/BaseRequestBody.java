// Replaces the HTTP client's request body base class used by app.json (not available here):
// a media type, its charset (UTF-8 when none is named) and the body writer.
package http;

import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public abstract class BaseRequestBody {
    private final String mediaType;

    public BaseRequestBody(String mediaType) {
        this.mediaType = mediaType;
    }

    public Charset getCharset() {
        int at = mediaType.toLowerCase().indexOf("charset=");
        if (at < 0)
            return StandardCharsets.UTF_8;
        return Charset.forName(mediaType.substring(at + 8).split(";")[0].trim());
    }

    public abstract void writeTo(OutputStream out);
}
