/*
 * Builds a Drive client for the last signed-in Google account, writes a backup into the app cache
 * directory, uploads that file and then deletes the local copy. If no account has signed in, it
 * returns before doing any work. Any exception from the backup or the upload is caught and
 * dropped, so the caller gets no result or error either way.
 */
package drive;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;

import app.backup.BackupManager;
import app.backup.DatabaseHelper;
import driveapi.DriveService;
import gmin.app.weekplan.tasks.lt.R;

import java.io.File;
import java.util.Collections;

/**
 * Uploads a fresh backup to Drive as the last signed-in Google account; the local copy is removed
 * afterwards.
 */
public class DriveUploader {
    final Context context;

    public DriveUploader(Context context) {
        this.context = context;
    }

    public void upload() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null) return;
        // The drive.file scope limits the credential to files this app creates or opens.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
        credential.setSelectedAccount(account.getAccount());
        DriveService drive = new DriveService.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                .setApplicationName(context.getString(R.string.app_name))
                .build();
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        try {
            // A null or empty path means no backup file was made, so there is nothing to upload.
            String path = BackupManager.createBackup(context.getCacheDir().getPath(), context, dbHelper, false);
            if (path != null && !path.isEmpty()) {
                File file = new File(path);
                drive.upload(file);
                // Deletion runs only after upload returns normally; if upload throws, control
                // jumps to the catch and the copy stays in the cache.
                file.delete();
            }
        } catch (Exception e) {
        } finally {
            // The helper is closed in finally, so it is released on success, on an exception and
            // when no backup path came back.
            dbHelper.close();
        }
    }
}
