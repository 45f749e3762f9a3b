// Stand-in for the obfuscated HTTP transport factory (same as transport.HttpTransports).
package x3;

import transport.HttpTransports;

public class a_2 extends HttpTransports {
    public static a_2 a() { return new a_2(); }
}
