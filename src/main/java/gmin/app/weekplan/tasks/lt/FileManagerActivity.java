/*
 * Shows a folder browser, one directory at a time, and returns a chosen path to the caller as an
 * activity result. onCreate sets up the shared layout params and the buttons, takes the start path
 * from the intent, and then calls listDirectory. listDirectory rebuilds every row from scratch,
 * and each row keeps its target path in its content description, so its click handler can pass
 * that path straight back to listDirectory. OK returns the listed folder's path, Cancel returns
 * nothing, and in select mode (the "md" extra equals selectMode with an "sf" suffix) tapping a
 * matching file returns that file's full path.
 */
package gmin.app.weekplan.tasks.lt;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.backup.DialogStyler;
import app.backup.FileMenuDialogs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileManagerActivity extends Activity {
	/**
	 * Refers to this activity, so anonymous listeners and dialogs can reach it.
	 */
	Activity activity=this;
	/**
	 * The intent's "md" extra is compared with this value to turn on file-select mode, which hides
	 * the create button and filters files by the "sf" suffix.
	 */
	public static int selectMode = 2;

	public int modeFile = 1;
	public int modeFolder = 2;

	private TextView pathView;
	private List<String> dirList = null;
	private List<String> fileList = null;
	/**
	 * This prefix is cut from the displayed path, and a listing at exactly this path skips the
	 * default and parent rows unless it is also the external storage root.
	 */
	private String rootPath = "/mnt";
	/**
	 * The folder listed now, which listDirectory sets on each call. An intent extra passed at
	 * start replaces the initial value.
	 */
	private String currentPath = "/mnt";
	private LinearLayout rowsLayout = null;
	/**
	 * One params instance is shared by every row added to rowsLayout, so a change here affects all
	 * of them.
	 */
	private final LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	private final LinearLayout.LayoutParams indentParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	/**
	 * Used for both the icon and the text of every row, so both get the same left margin set in
	 * onCreate.
	 */
	private final LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	/**
	 * Params for the thin divider placed under the default-folder row.
	 */
	private final LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	/**
	 * Top and bottom padding of each row icon, which stays 0 here.
	 */
	private int rowPadding = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so the inflated layout uses it.
		DialogStyler.applyTheme(activity);
		// Android requires requestWindowFeature to be called before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fm_layout);
		pathView = (TextView) findViewById(R.id.fm_path);
		rowsLayout = (LinearLayout) findViewById(R.id.data_rows);

		// These params are changed in place before any listing, because addRow hands the same
		// instances to every row it builds.
		this.rowParams.setMargins(0, 0, 0, 0);
		this.rowParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		this.indentParams.setMargins(
				getResources().getDimensionPixelSize(
						R.dimen.dialog_btn_padding) * 2, 0, 0, 0);
		this.indentParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

		// The left margin is three times dialog_btn_padding; for example, a padding of 8 px gives
		// a 24 px margin before the icon and before the text.
		this.wrapParams.setMargins(
				getResources().getDimensionPixelSize(
						R.dimen.dialog_btn_padding) * 3, 0, 0, 0);
		this.wrapParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		this.wrapParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		this.wrapParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

		// The divider gets the same dialog_btn_padding margin on all four sides.
		separatorParams
				.setMargins(
						getResources().getDimensionPixelSize(
								R.dimen.dialog_btn_padding),
						getResources().getDimensionPixelSize(
								R.dimen.dialog_btn_padding),
						getResources().getDimensionPixelSize(
								R.dimen.dialog_btn_padding),
						getResources().getDimensionPixelSize(
								R.dimen.dialog_btn_padding));

		// OK and Cancel share one handler, and finishWithResult tells them apart by view id.
		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishWithResult(v);
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishWithResult(v);
			}
		});

		// The start path arrives under the same extra key, taken from the appCfg_bcp_path string,
		// that the result later uses to carry the chosen path back.
		if (getIntent().hasExtra(
				getResources().getString(R.string.appCfg_bcp_path))) {
			currentPath = getIntent().getStringExtra(
					getResources().getString(R.string.appCfg_bcp_path));
		}

		// The create-folder button is shown only on legacy storage and outside select mode. A
		// missing "md" extra reads as -1, which never equals selectMode, so the button still
		// appears.
		if (new app.defaults.LegacyDefaults().isLegacyStorage(getApplicationContext())
				&& getIntent().getIntExtra("md", -1) != selectMode) {
			findViewById(R.id.add_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.add_btn).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							// Without a current folder, there is nowhere to create the new one.
							if (currentPath != null && !currentPath.isEmpty()) {

								// The name dialog reports back through this callback: arg1 is the
								// id of the pressed button and obj is the entered text. Only OK
								// with a non-empty String creates a folder.
								final Handler.Callback callback = new Handler.Callback() {
									@Override
									public boolean handleMessage(
											Message message) {
										switch (message.arg1) {
										case R.id.ok_btn:
											if (message.obj instanceof String) {
												if (((String) message.obj)
														.isEmpty()) {
													return false;
												} else {
													String fName = (String) message.obj;
													// The name is trimmed and appended to the current
													// folder. For example, currentPath "/mnt/sdcard" and
													// input " Backup " give "/mnt/sdcard/Backup".
													File newFile = new File(
															currentPath
																	+ File.separator
																	+ fName
																			.trim());
													try {
														// mkdir creates only this last level, and its
														// boolean result is ignored.
														newFile.mkdir();
													} catch (Exception e) {
													}
													// The listing is redone so the new folder shows up,
													// even if mkdir failed.
													listDirectory(currentPath);
												}
											}
											break;
										}
										return false;
									}
								};

								// The dialog is prefilled with the app's default files folder
								// name.
								app.backup.NameEditDialog.showNameEditDialog(
										activity, v, getString(
												R.string.text_Create)
												+ " ?",
										getString(R.string.app_defaultFilesDirName),
										callback);

							}
						}
					});

		}

		// Paths of two characters or fewer fall back to rootPath. For example, "/" (length 1)
		// lists "/mnt" instead.
		if (currentPath != null && currentPath.length() > 2) {
			listDirectory(currentPath);
		} else {
			listDirectory(rootPath);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rows are rebuilt because addRow sizes the text from the display width measured when the
		// row was built.
		listDirectory(currentPath);
	}

	/**
	 * Clears rowsLayout and fills it again for filePath. For any folder other than rootPath, or
	 * for the external storage root, it first adds a default-folder row and a divider, plus a ".."
	 * row everywhere except the storage root. It then adds writable subfolders and the files
	 * allowed by the current mode.
	 */
	private void listDirectory(String filePath) {
		// This is stored first, so the long-press refresh and the create-folder callback relist
		// the same folder.
		currentPath = filePath;

		int maxLineWidth = getWindowManager()
				.getDefaultDisplay().getWidth() - 2;

		// replace cuts every occurrence of rootPath, not only the leading one. For example,
		// "/mnt/sdcard/Docs" shows as "/sdcard/Docs", and rootPath itself becomes "" and then "/".
		String pathText = filePath.replace(rootPath, "");
		if (pathText.equals("")) {
			pathText = "/";
		}
		dirList = new ArrayList<String>();
		fileList = new ArrayList<String>();
		File folder = new File(filePath);
		pathView.setText(pathText);
		// The full path is kept here because the OK button and select-mode file clicks read it
		// back to build the result.
		pathView.setContentDescription(folder.getPath());
		// Old rows are removed so each call starts from an empty list.
		rowsLayout.removeAllViews();
		// Shortcut to the default files folder, plus a parent entry below storage root
		if (!filePath.equals(rootPath)
				|| filePath.equals(Environment
						.getExternalStorageDirectory().getAbsolutePath())) {
			LinearLayout row0 = new LinearLayout(getApplicationContext());
			TextView textView = new TextView(getApplicationContext());

			// The default folder is based on the external storage root under legacy storage, and
			// otherwise on the first app-specific external files directory.
			File dir = (new app.defaults.LegacyDefaults().isLegacyStorage(getApplicationContext()) ? Environment
					.getExternalStorageDirectory()
					: androidx.core.content.ContextCompat.getExternalFilesDirs(
							getApplicationContext(), null)[0]);
			String fileTargetDirName = dir.getAbsolutePath()
					+ File.separator
					+ getString(R.string.app_defaultFilesDirName);

			final File defaultDir = new File(fileTargetDirName);
			// A missing default folder is created on the spot. Any exception is swallowed, and the
			// row is still added.
			if (!defaultDir.isDirectory()) {
				// 创建目录
				try {
					defaultDir.mkdirs();
				} catch (Exception e) {
				}
			}

			// The click handler below reads this path back to open the default folder.
			row0.setContentDescription(fileTargetDirName);
			addRow(row0, textView,
					getString(R.string.text_Default),
					maxLineWidth, R.drawable.ic_folder);

			// This runs after addRow, so the orange color replaces the white that addRow set and
			// marks the default row.
			textView.setTextColor(app.backup.DialogStyler.resolveColor(activity,
					R.attr.textOrangeColor));

			row0.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listDirectory(v.getContentDescription().toString());
				}
			});

			// A grey divider, its height capped at form_Hseparator_line, separates the default row
			// from the listing.
			TextView t = new TextView(getApplicationContext());
			t.setBackgroundColor(0x88AFAFAF);
			t.setMaxHeight(getResources().getDimensionPixelSize(
					R.dimen.form_Hseparator_line));
			rowsLayout.addView(t, separatorParams);

			// At the external storage root no ".." row is added, so upward navigation stops there.
			if (!filePath.equals(Environment
					.getExternalStorageDirectory().getAbsolutePath())) {
				LinearLayout row = new LinearLayout(getApplicationContext());
				textView = new TextView(getApplicationContext());
				// The ".." row stores the parent path, and tapping it relists that parent.
				row.setContentDescription(folder.getParent());
				addRow(row, textView, "..", maxLineWidth,
						R.drawable.ic_folder);
				row.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						listDirectory(v.getContentDescription().toString());
					}
				});
			}
		}

		// A folder that does not exist still shows the header rows above, but no entries.
		if (!folder.exists()) {
			return;
		}
		// listFiles returns null when the path is not a directory or cannot be read, and the
		// listing stops there.
		File[] files = folder.listFiles();
		if (null == files) {
			return;
		}

		// Entries are sorted case-insensitively by full path. They all share one parent, so this
		// comes down to name order.
		Arrays.sort(files, new FileNameComparator());
		for (int i0 = 0; i0 < files.length; i0++) {
			final File file = files[i0];
			if (null == file) {
				continue;
			}

			// Only writable directories are listed, and unwritable ones are skipped without a row.
			if (file.isDirectory() && file.canWrite()) {
				LinearLayout row0 = new LinearLayout(getApplicationContext());
				TextView textView = new TextView(getApplicationContext());
				row0.setContentDescription(file.getPath());
				// A folder named "osmdroid" gets a label with text_theMapC appended in
				// parentheses, its colons removed.
				addRow(
						row0,
						textView,
						((file.getName() != null) && (file.getName()
								.equals("osmdroid")) ? (file.getName()
								+ " ( "
								+ getString(
										R.string.text_theMapC)
										.replace(
												":",
												"") + " )")
								: file.getName()), maxLineWidth,
						R.drawable.ic_folder);
				// Tapping a folder row lists that folder.
				row0.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						listDirectory(v.getContentDescription().toString());
					}
				});
				// A long press opens the file menu. When the menu reports arg1 == 1 and
				// currentPath is longer than two characters, the folder is listed again.
				row0.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						FileMenuDialogs
								.showFileMenu(activity,file,
									new Handler.Callback() {
										@Override
										public boolean handleMessage(
												Message msg) {
											if ((msg.arg1 == 1)
													&& (currentPath != null && (currentPath
															.length() > 2))) {
												listDirectory(currentPath);
											}
											return false;
										}
									});
						return true;
					}
				});
			} else if (file.canWrite()
					&& (!(getIntent().hasExtra("md")
							&& getIntent().hasExtra("sf") && getIntent()
							.getIntExtra("md", -1) == selectMode)
					|| file.getName().endsWith(
							getIntent().getStringExtra("sf")))) {
				// A writable file is listed unless select mode is on and its name lacks the "sf"
				// suffix. For example, with md=2 and sf=".db", "a.db" is shown and "a.txt" is
				// hidden, and without those extras every writable file is shown.
				LinearLayout row0 = new LinearLayout(getApplicationContext());
				TextView textView = new TextView(getApplicationContext());
				row0.setContentDescription(file.getPath());
				addRow(row0, textView, file.getName(), maxLineWidth,
						R.drawable.ic_file);
				row0.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						FileMenuDialogs
								.showFileMenu(activity,file,
									new Handler.Callback() {
										@Override
										public boolean handleMessage(
												Message msg) {
											if ((msg.arg1 == 1)
													&& (currentPath != null && (currentPath
															.length() > 2))) {
												listDirectory(currentPath);
											}
											return false;
										}
									});
						return true;
					}
				});
				// By default, tapping a file does nothing. In select mode this handler is replaced
				// just below.
				row0.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					}
				});

				// In select mode, tapping a matching file ends the activity with that file as the
				// result.
				if ((getIntent().hasExtra("md") && getIntent()
						.hasExtra("sf"))
						&& (getIntent().getIntExtra("md", -1) == selectMode)
						&& file.getName().endsWith(
								getIntent().getStringExtra("sf"))) {
					row0.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							// The result path joins the listed folder's full path, read from
							// pathView, with the file name.
							Intent cfgIntent = new Intent();
							cfgIntent
									.putExtra(
											getResources()
													.getString(
															R.string.appCfg_bcp_path),
									pathView.getContentDescription()
													.toString()
									+ File.separator + file.getName());
							setResult(RESULT_OK, cfgIntent);
							finish();

						}
					});
				}

			}
		}
	}

	/**
	 * Builds one row, a folder or file icon followed by the name, and appends it to rowsLayout.
	 * The caller sets the row's content description and click handling, and may recolor the text
	 * afterwards.
	 */
	private void addRow(LinearLayout row, TextView textView,
			String name, int maxLineWidth, int drawableId) {

		ImageView imageView = new ImageView(getApplicationContext());
		imageView.setImageResource(drawableId);
		imageView.setPadding(0, rowPadding, 0, rowPadding);

		row.setBackgroundResource(R.drawable.td_row_selector);
		textView.setPadding(
				getResources().getDimensionPixelSize(
						R.dimen.dialog_btn_padding) * 2,
				getResources().getDimensionPixelSize(
						R.dimen.dialog_btn_padding),
				getResources().getDimensionPixelSize(
						R.dimen.dialog_btn_padding),
				getResources().getDimensionPixelSize(
						R.dimen.dialog_btn_padding));
		app.backup.DialogStyler.applyStyle(activity, textView,
				R.style.fc_fileName_style);
		// White is the default text color, and callers may override it after this returns.
		textView.setTextColor(app.backup.DialogStyler.resolveColor(this,
				R.attr.textWhiteColor));
		// The text is at least as wide as the display, so the row fills the full width.
		textView.setMinWidth(getWindowManager()
				.getDefaultDisplay().getWidth());
		textView.setText(name);
		row.addView(imageView, wrapParams);
		row.addView(textView, wrapParams);
		rowsLayout.addView(row, rowParams);

	}

	/**
	 * Orders files by absolute path, ignoring case. For example, "/mnt/a" sorts before "/mnt/B".
	 */
	public static class FileNameComparator implements Comparator<File> {
		public FileNameComparator() {
		}

		public int compare(File file1, File file2) {
			return file1.getAbsolutePath().compareToIgnoreCase(
					file2.getAbsolutePath());
		}
	}

	/**
	 * OK returns the listed folder's full path, taken from pathView's content description. Any
	 * other view id cancels with an empty intent. The activity finishes in both cases, and the
	 * method always returns false.
	 */
	public boolean finishWithResult(View view) {

		switch (view.getId()) {

		case R.id.ok_btn:
			// returns absolute path of directory selected by the user
			Intent cfgIntent = new Intent();
			cfgIntent
					.putExtra(getResources().getString(R.string.appCfg_bcp_path),
			pathView.getContentDescription().toString());

			setResult(RESULT_OK, cfgIntent);

			break;
		default:
			setResult(RESULT_CANCELED, new Intent());
			break;
		}
		finish();

		return false;
	}
}
