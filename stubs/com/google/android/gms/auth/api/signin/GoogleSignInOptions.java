// Stand-in for Play services' GoogleSignInOptions (obfuscated members r and b() kept as the app calls them).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions r = new GoogleSignInOptions();

    public static class Builder {
        public Builder(GoogleSignInOptions base) {}

        public Builder b() { return this; }

        public Builder requestScopes(Scope scope) { return this; }

        public GoogleSignInOptions build() { return new GoogleSignInOptions(); }
    }
}
