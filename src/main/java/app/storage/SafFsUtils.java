package app.storage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import common.DialogUtils;
import common.ResourceKeys;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility helpers for interacting with Storage Access Framework (SAF) document trees.
 */
public class SafFsUtils {

    /*
     * Constructor and fields
     */
    private final String TAG = "XXX_SafFsUtils";

    /**
     * Holds no state; every method works only from the Context, Uri or Activity passed in.
     */
    public SafFsUtils()
    {

    }

    /*
     * Public interface of the class
     */

    /**
     * Take persistable access to the given SAF tree and check that it can be used.
     *
     * @param context application context
     * @param uri tree Uri provided by the system document picker
     * @param TAG unused tag
     * @return {@code true} when all checks on the tree pass, {@code false} otherwise
     */
    public boolean hasAccess(Context context, Uri uri, String TAG){

        DocumentFile df;
        boolean ok;

        try {

            // Taking the persistable grant comes first, so a tree whose grant was never offered
            // throws here and the method returns false.
            context.getContentResolver().takePersistableUriPermission(uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // The tree must exist, be readable and be writable; the first check that fails ends
            // the method with false.
            df = DocumentFile.fromTreeUri(context, uri);
            ok = df.exists();
            if(!ok)return false;

            ok = df.canRead();
            if(!ok)return false;

            ok = df.canWrite();
            if(!ok)return false;

            return true;

        }
        catch(Exception e)
        {
            // Any exception, including a SecurityException from the permission call, counts as
            // having no access.
            return false;
        }
    }

    /**
     * Read the human readable name of a SAF document.
     *
     * @param context application context
     * @param uri document Uri to query
     * @return the display name or {@code null} when the query returns no cursor
     */
    public String getDisplayName(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver()
            .query(uri,null,null,null,null);

        String displayName=null;

        if (cursor != null) {
            // The column is looked up by name; if it is absent the index is -1 and getString can
            // throw.
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            // The result of this lookup is not used.
            cursor.getColumnIndex(OpenableColumns.SIZE);
            // If the cursor has no rows, moveToFirst returns false and the getString below can
            // throw.
            cursor.moveToFirst();
            displayName = cursor.getString(nameIndex);
            cursor.close();
        }
        return displayName;
    }

    /**
     * Fetch the persisted SAF tree Uri, if the user has previously granted access.
     *
     * @param context application context
     * @return saved {@link Uri} or {@code null} when nothing is stored
     */
    public Uri getSavedUri(Context context) {

        Uri uriTree=null;
        String uriStr;

        // An empty string is the default when nothing has been saved, so empty means "no tree
        // stored".
        uriStr = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE)
            .getString(context.getString(ResourceKeys.prefTreeUri),"");
        if(uriStr.isEmpty()){return null;}

        uriTree = Uri.parse(uriStr);
        return uriTree;    
    }

    /**
     * Check whether a persisted SAF tree is still available.
     *
     * @param context application context
     * @return {@code true} if a valid SAF tree has been stored previously
     */
    public boolean hasSavedUri(Context context) {
        String uriStr;
        Uri uriTree;
        boolean ok;

        // Reads the same preference key as getSavedUri, but also checks that the stored tree can
        // still be used.
        uriStr = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
            .getString(context.getString(ResourceKeys.prefTreeUri), "");
        if (uriStr.isEmpty()) {
            return false;
        }

        uriTree = Uri.parse(uriStr);
        // Re-takes the permission and checks that the tree exists and is readable and writable, so
        // a grant the user revoked gives false.
        ok = hasAccess(context, uriTree, TAG);
        return ok;
    }

    /**
     * Copy a file located in a private directory into the user selected SAF tree
     * and delete the source file afterwards.
     *
     * @param context application context
     * @param dir directory path pointing to the private file
     * @param filename name of the file inside {@code dir}
     * @return destination document {@link Uri} when the copy succeeded
     */
    public Uri copyFileToSaf(Context context, String dir, String filename) {
        // Stays null unless every step succeeds, so callers get null on any failure.
        Uri uri=null;
        InputStream in=null;
        OutputStream out=null;

        try {
            File f;
            int read;
            byte[] buffer;

            // Source path is dir + separator + filename; for example "/data/x" and "a.db" give
            // "/data/x/a.db".
            f = new File(dir + File.separator + filename);
            in = new FileInputStream(dir + File.separator + filename);

            // copy
            SafFsUtils safFsUtils = new SafFsUtils();
            Uri uriTree = safFsUtils.getSavedUri(context);
            // With no saved tree, the input stream opened above is closed and null is returned.
            if(uriTree==null){in.close();return uri;}
            DocumentFile df = DocumentFile.fromTreeUri(context, uriTree);

            // A document with the same name is deleted first, so createFile does not make a second
            // copy under an altered name.
            DocumentFile file = df.findFile(filename);
            if(file!=null)file.delete();

            file = df.createFile("application/*",filename);

            out = context.getContentResolver().openOutputStream(file.getUri());

            buffer = new byte[1024];
            // A read of 0 or -1 ends the loop; 1024 bytes are copied per pass.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            out.flush();
            out.close();
            in.close();
            // The source is deleted only after the output has been flushed and closed, so a failed
            // copy leaves the private file in place.
            f.delete();

            // Set last, so a caller that gets a non-null result knows the source has already been
            // deleted.
            uri = file.getUri();
        }
        catch (Exception e)
        {

            // A failed copy closes whichever streams were opened.
            try { if(in!=null)in.close(); if(out!=null)out.close(); } catch (Exception e2) {}
        }
        return uri;
    }

    /**
     * Persist a SAF tree Uri returned from the document picker intent.
     *
     * @param activity current activity hosting the picker
     * @param result activity result container that holds the picked Uri
     */
    public void saveTreeUri(Activity activity, Intent result) {
   
        // Nothing is stored when result is null or carries no data Uri.
        Uri uri = null;

        if (result != null) {
            uri = result.getData();
            if(uri==null)return;
            takePermission(activity,uri,TAG);

            SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(),
                Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(activity.getString(ResourceKeys.prefTreeUri),uri.toString());
            // commit writes synchronously, so the tree Uri is stored before the method returns.
            editor.commit();
        }   
    }

    /**
     * Read the Uri from an activity result and take persistable read permission for it.
     *
     * @param activity current activity hosting the picker
     * @param result activity result containing the Uri
     * @return picked {@link Uri} or {@code null} when the picker returned nothing
     */
    public Uri takeUriFromIntent(Activity activity, Intent result) {
   
        // Null when there is no result intent or when the picker returned no Uri.
        Uri uri = null;

        if (result != null) {
            uri = result.getData();
            if(uri==null)return uri;  
            ContentResolver resolver = activity.getContentResolver();
            // Only read permission is persisted, unlike takePermission, which also asks for write.
            resolver.takePersistableUriPermission(uri,Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }   
        return uri;
    }

    /**
     * Launch the SAF document tree picker or prompt the user to grant access first.
     *
     * @param activity hosting activity
     */
    public void requestFolderAccess(Activity activity) {
   
        boolean ok;

        // if already granted
        ok = hasSavedUri(activity);
        // Even with a usable saved tree the picker is opened again, but without the confirmation
        // dialog.
        if(ok)
        {
            // try to use saved uri
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.setFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);  
            // Request code 17032 tells the two request methods apart in onActivityResult;
            // requestFolderAccessAlt uses 17033.
            activity.startActivityForResult(intent, 17032);        
            return;
        }

        // else
        // ask user
        DialogUtils.showConfirmDialog(activity,
            activity.getString(ResourceKeys.accessDialogTitle),
            activity.getString(ResourceKeys.accessDialogMessage),
            new Handler.Callback(){
                @Override
                public boolean handleMessage(Message res) {
                    if(res==null)return false;
                    // Only arg1 == 1 from the confirm dialog opens the picker; any other value
                    // does nothing.
                    if(res.arg1!=1)return false;

                    // open folder selector dialog
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    intent.setFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);  
                    activity.startActivityForResult(intent, 17032);        
                    return false;
                }
        }); 
    }

    /**
     * Similar to {@link #requestFolderAccess(Activity)} but uses the alternative activity result code.
     *
     * @param activity hosting activity
     */
    public void requestFolderAccessAlt(Activity activity) {
   
        boolean ok;

        // if already granted
        ok = hasSavedUri(activity);
        if(ok)
        {
            // try to use saved uri
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.setFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);  
            // Same flow as requestFolderAccess, but the result arrives under 17033.
            activity.startActivityForResult(intent, 17033);        
            return;
        }

        // else
        // ask user
        DialogUtils.showConfirmDialog(activity,
            activity.getString(ResourceKeys.accessDialogTitle),
            activity.getString(ResourceKeys.accessDialogMessage),
            new Handler.Callback(){
                @Override
                public boolean handleMessage(Message res) {
                    if(res==null)return false;
                    if(res.arg1!=1)return false;

                    // open folder selector dialog
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    intent.setFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);  
                    activity.startActivityForResult(intent, 17033);        
                    return false;
                }
            }); 
    }

    /**
     * Launch the document picker to select an existing file, optionally resuming a previous session.
     *
     * @param activity hosting activity
     * @param uri optional initial URI to focus when reopening the picker
     */
    public void openDocumentPicker(Activity activity, Uri uri) { 

        Intent intent;
        String uriStr;

        uriStr = activity.getSharedPreferences(activity.getPackageName(),Context.MODE_PRIVATE)
            .getString(activity.getString(ResourceKeys.prefTreeUri),"");

        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/*");
                         
        // The initial location is only passed when a tree Uri has been saved.
        if(uriStr!=null && !uriStr.isEmpty())
        {
            // The saved preference only decides whether the extra is set; the value passed is the
            // uri argument, which may be null.
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
        }
            
        activity.startActivityForResult(intent, 17034);
    }

    /**
     * Acquire persistable read/write permissions for the supplied SAF Uri.
     *
     * @param context application context
     * @param uri tree Uri to persist permissions for
     * @param TAG unused tag
     */
    public void takePermission(Context context, Uri uri, String TAG){

        // A SecurityException, for example when the grant was not persistable, is ignored, so
        // callers cannot tell whether it succeeded.
        try {
            context.getContentResolver().takePersistableUriPermission(uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (SecurityException e) {

        }
    }


}
