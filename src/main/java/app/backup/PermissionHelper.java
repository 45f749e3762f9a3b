/*
 * Asks for one of two permission sets and closes the activity if the user refuses.
 * requestPermissions picks the set, checks each entry and, when any is missing, requests the whole
 * set under code 3892 or 3894. The system's answer arrives in the activity's
 * onRequestPermissionsResult, which must pass it to handleResult with the same code. handleResult
 * shows a message and finishes the activity 4000 ms later when any entry was denied.
 */
package app.backup;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import gmin.app.weekplan.tasks.lt.R;

public class PermissionHelper {

    /**
     * Default set, requested under code 3892; its two storage entries are skipped by the check on
     * systems newer than O_MR1 but are still sent in the request.
     */
    final static String[] STORAGE_PERMISSIONS = {
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.INTERNET,  
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.VIBRATE,
        Manifest.permission.RECEIVE_BOOT_COMPLETED,
        Manifest.permission.WAKE_LOCK
    };    

    final static String[] NOTIFICATION_PERMISSIONS = {
        Manifest.permission.POST_NOTIFICATIONS
    };
    /*
     * Used to handle result of dialog that asks for permissions
     */
    public static int handleResult(Activity a, Handler h,
        int reqCode, String[] permissions, int[] grantResults) {
       
        boolean shouldClose = false;
        // Any other request code leaves shouldClose false and returns 0.
        switch (reqCode) {
            case 3892:
            {
                // One denied entry is enough to close; an empty result array leaves shouldClose
                // false, so nothing is closed.
                for (int i=0; i<permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        shouldClose = true;
                    }
                }
                if(shouldClose) {
                    DialogStyler.showMessage(a, a.getString(R.string.text_PermissionRequired));

                    // The delay on h keeps the message visible before finish runs on h's thread.
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                             a.finish();
                        }
                    }, 4000);
                }
                break;
            }
            case 3894:
            {
                for (int i=0; i<permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        shouldClose = true;
                    }
                }
                if(shouldClose) {
                    DialogStyler.showMessage(a, a.getString(R.string.text_PermissionRequired));

                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                             a.finish();
                        }
                    }, 4000);
                }
                break;
            }
        }
        // 1 means the activity is being closed, 0 that it stays open.
        return shouldClose?1:0;
    }

    /*
     * Handle first run: if a permission is not granted, ask for it
     * using a separate dialog.
     * @return true when a permission was missing and has been requested.
     */
    public static boolean requestPermissions(Activity a, Handler h, int permissionId) {
        final Activity activity = a;
        boolean shouldCloseDuringAsk;   
        String[] perms;  
        int requestCode;
        int grantResult;
        boolean showPermissionDialog;

        shouldCloseDuringAsk = false;
        grantResult = PackageManager.PERMISSION_GRANTED;
        showPermissionDialog = false;

        perms = STORAGE_PERMISSIONS;
        // These codes must match the cases handled in handleResult.
        requestCode = 3892;
        
        // id 6 selects the notification permissions
        switch (permissionId) {   
            // Any id other than 6 keeps the default set.
            case 6:
            {
                perms = NOTIFICATION_PERMISSIONS;
                requestCode = 3894;
                break;
            }
        }

        for(int i=0; i<perms.length; i++) {
            // Example: on a system newer than O_MR1 the two storage entries are skipped and the
            // other six are checked; if any of those six is not granted, the whole array of eight
            // is requested.
            if(    android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.O_MR1 
                && (perms[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                || perms[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                // storage permissions are not checked on newer systems
            } else {
                grantResult = ContextCompat.checkSelfPermission(activity, perms[i]);
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    // Either branch marks the set as needing a request; showPermissionDialog only
                    // feeds the condition below.
                    if(ActivityCompat.shouldShowRequestPermissionRationale(activity, perms[i])) {                
                        showPermissionDialog = true;
                        shouldCloseDuringAsk = true;
                    } else {
                        shouldCloseDuringAsk = true;
                    }
                }
            }
        }

        if(showPermissionDialog || shouldCloseDuringAsk) {
            
            ActivityCompat.requestPermissions(activity, perms, 
                requestCode); // note: callback onRequestPermissionsResult()
                
        }
        // true means a request was sent and its outcome will arrive later through handleResult.
        return shouldCloseDuringAsk;
    }
}
