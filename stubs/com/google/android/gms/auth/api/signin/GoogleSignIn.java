// Stand-in for Play services' GoogleSignIn (the sign-in service is not rebuilt): the sign-in intent is the
// platform account chooser; the chosen account is kept as the last signed-in account in the app's prefs.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    static Context appContext;

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("GoogleSignIn", Context.MODE_PRIVATE);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null)
            return new Task<>(null, new Exception("sign-in failed"));
        String type = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
        if (appContext != null)
            prefs(appContext).edit().putString("name", name).putString("type", type).commit();
        return new Task<>(new GoogleSignInAccount(name, type), null);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String name = prefs(context).getString("name", null);
        return name == null ? null : new GoogleSignInAccount(name, prefs(context).getString("type", "com.google"));
    }
}
