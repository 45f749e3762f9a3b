// Stand-in for the consent SDK's error: a code (2 = internet error).
package v3;

public class e_2 {
    final int code;

    e_2(int code) { this.code = code; }

    public int a() { return code; }
}
