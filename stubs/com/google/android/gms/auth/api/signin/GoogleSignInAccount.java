// Stand-in for Play services' GoogleSignInAccount (obfuscated members e() and f() kept as the app calls them).
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    final String name;
    final String type;

    GoogleSignInAccount(String name, String type) {
        this.name = name;
        this.type = type == null ? "com.google" : type;
    }

    public String getEmail() { return name; }

    public String e() { return name; }

    public String f() { return type; }

    public Account getAccount() { return new Account(name, type); }
}
