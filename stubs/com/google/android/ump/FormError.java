// Stand-in for the consent SDK's FormError: an error code.
package com.google.android.ump;

public class FormError {
    public @interface ErrorCode {
        int INTERNET_ERROR = 2;
    }

    final int code;

    FormError(int code) { this.code = code; }

    public int getErrorCode() { return code; }
}
