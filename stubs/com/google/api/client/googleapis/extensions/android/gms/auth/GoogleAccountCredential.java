// Stand-in for google-api-client-android's GoogleAccountCredential (the real one needs Play services'
// GoogleAuthUtil for its token): holds the context and the selected account.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import java.util.Collection;

public class GoogleAccountCredential {
    final Context context;
    String accountName;

    GoogleAccountCredential(Context context) {
        this.context = context;
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential(context);
    }

    public GoogleAccountCredential setSelectedAccountName(String name) {
        accountName = name;
        return this;
    }

    public GoogleAccountCredential setSelectedAccount(Account account) {
        return setSelectedAccountName(account == null ? null : account.name);
    }

    public Context getContext() { return context; }

    public String getSelectedAccountName() { return accountName; }
}
