/*
 * Shows an action popup offering rename and delete for one file or folder. Rename opens a name
 * editor prefilled with the current name, and delete asks for confirmation first. Both paths
 * report through postResult.
 */
package app.backup;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import gmin.app.weekplan.tasks.lt.R;

import java.io.File;

/**
 * Rename or delete a file or folder; the callback gets arg1 == 1 when it changed.
 */
public class FileMenuDialogs {

    /**
     * The message is delivered through a Handler on the calling thread's looper, not invoked
     * directly.
     */
    static void postResult(Handler.Callback callback, boolean changed) {
        Message m = new Message();
        m.arg1 = changed ? 1 : 0;
        new Handler(callback).sendMessage(m);
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. The result
     * reflects only the top file, so it is false if any child could not be removed.
     */
    static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        return file.delete();
    }

    public static void showFileMenu(final Activity activity, final File file, final Handler.Callback callback) {
        final View anchor = activity.getWindow().getDecorView();
        ActionPopup.showActionDialog(activity, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Any button id other than rename is treated as delete.
                if (msg.arg1 == R.id.fm_rename_btn) {
                    NameEditDialog.showNameEditDialog(activity, anchor, file.getName(), file.getName(), new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message m) {
                            String name = (String) m.obj;
                            // An empty name reports no change. The new name is resolved in the
                            // same parent folder, so the entry is renamed in place.
                            postResult(callback, !name.isEmpty() && file.renameTo(new File(file.getParentFile(), name)));
                            return false;
                        }
                    });
                } else {
                    ConfirmDeleteDialog.showConfirmDelete(anchor, file.getName(), new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message m) {
                            // Only the OK button deletes; any other button posts nothing at all.
                            if (m.arg1 == R.id.ok_btn)
                                postResult(callback, delete(file));
                            return false;
                        }
                    }, false);
                }
                return false;
            }
        }, R.layout.file_menu_dlg, new int[]{ R.id.fm_rename_btn, R.id.fm_delete_btn }, file.getName(), anchor);
    }
}
