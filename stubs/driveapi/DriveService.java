// Stand-in for the Google Drive client (Google's server can't be had here): a file uploaded as the
// credential's account is kept in the local folder files/drive/<account>/ of the app.
package driveapi;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DriveService {
    final GoogleAccountCredential credential;

    DriveService(GoogleAccountCredential credential) { this.credential = credential; }

    public File upload(File file) throws IOException {
        if (credential.getSelectedAccountName() == null)
            throw new IOException("no account selected");
        File dir = new File(new File(credential.getContext().getFilesDir(), "drive"), credential.getSelectedAccountName());
        if (!dir.isDirectory() && !dir.mkdirs())
            throw new IOException("cannot create " + dir);
        File target = new File(dir, file.getName());
        Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return target;
    }

    public static class Builder {
        final GoogleAccountCredential credential;

        public Builder(HttpTransport transport, JsonFactory jsonFactory, GoogleAccountCredential credential) {
            this.credential = credential;
        }

        public Builder setApplicationName(String name) { return this; }

        public DriveService build() { return new DriveService(credential); }
    }
}
