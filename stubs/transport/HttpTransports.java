// Stand-in for the HTTP transport factory of the Google API client (no server is reached here).
package transport;

public class HttpTransports {
    public static HttpTransports newCompatibleTransport() { return new HttpTransports(); }
}
