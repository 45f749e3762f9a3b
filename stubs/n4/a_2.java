// Stand-in for the obfuscated Drive client (same builder calls as driveapi.DriveService.Builder).
package n4;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import driveapi.DriveService;

public class a_2 {
    public static class a_3 extends DriveService.Builder {
        public a_3(x3.a_2 transport, k4.a_2 jsonFactory, GoogleAccountCredential credential) {
            super(transport, jsonFactory, credential);
        }

        public a_3 j(String name) {
            setApplicationName(name);
            return this;
        }

        public DriveService h() { return build(); }
    }
}
