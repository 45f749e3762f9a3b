package common;

import gmin.app.weekplan.tasks.lt.R;

/**
 * String ids of the backup folder (SAF tree) access: the preference key and the dialog texts.
 */
public class ResourceKeys {
    /**
     * All three are R.string resource ids, not the texts themselves; resolve them with getString.
     */
    public static final int prefTreeUri = R.string.shPref_safTreeUri;
    public static final int accessDialogTitle = R.string.text_FolderAccess;
    public static final int accessDialogMessage = R.string.text_FolderAccessHint;
}
