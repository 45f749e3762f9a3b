/*
 * Turns the schedule table into a backup file and back. createBackup takes the ScheduleDb export
 * lines, seals them with AES-GCM under a key derived from the stored backup password when one is
 * set, and writes a timestamped .bcp file. restoreBackup reads a file through the content resolver
 * and unseals it when it starts with the SEALED mark. It then checks the header and parses every
 * line before touching the database, replaces the table in one transaction and re-arms the alarms.
 * Either method reports failure as null or false instead of throwing.
 */
package app.backup;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import alarm.AlarmScheduler;
import app.storage.SafFsUtils;
import gmin.app.weekplan.tasks.lt.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/* backup file of the schedule table (ScheduleDb export lines), AES-sealed when a backup password is set */
public class BackupManager {

	public static int readMode = 0;

	// a sealed file: SEALED, 16 bytes salt, 12 bytes iv, the AES-GCM cipher text of the plain file (key from the password)
	private static final byte[] SEALED = "bcp.aes\n".getBytes(StandardCharsets.UTF_8);

	public static String encodeBase64(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String decodeBase64(String text) {
		return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
	}

	/* writes the backup file into dir (and moves it into the SAF tree when copy); returns its path or null */
	public static String createBackup(String dir, Context act, DatabaseHelper dbHelper, boolean copy) {
		try {
			ArrayList<String> lines = ScheduleDb.exportLines(act, dbHelper);
			// A null export still gives a file holding just the header, which restoreBackup
			// accepts and turns into an empty table.
			byte[] data = (lines == null ? header(act) : TextUtils.join("\n", lines)).getBytes(StandardCharsets.UTF_8);
			String pass = password(act);
			// An empty password, which is the preference's default, leaves the file as plain UTF-8
			// text.
			if (!pass.isEmpty()) {
				byte[] salt = random(16), iv = random(12);
				// doFinal appends the 16-byte GCM tag, so the cipher text is 16 bytes longer than
				// the plain data.
				byte[] sealed = cipher(Cipher.ENCRYPT_MODE, pass, salt, iv).doFinal(data);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(SEALED); out.write(salt); out.write(iv); out.write(sealed);
				data = out.toByteArray();
			}
			new File(dir).mkdirs();
			String name = "weekplan_bcp_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".bcp";
			File file = new File(dir, name);
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(data);
			fos.close();
			// When the SAF copy fails the method returns null, although the local file has already
			// been written at this point.
			if (copy && new SafFsUtils().copyFileToSaf(act, dir, name) == null)
				return null;
			return file.getPath();
		} catch (Exception e) {
			return null;
		}
	}

	/* replaces the schedule table with the records of the backup file at uri and re-arms the alarms; false when it is no (readable) backup */
	public static boolean restoreBackup(boolean unused, int mode, Uri uri, Activity act, DatabaseHelper dbHelper) {
		try {
			InputStream in = act.getContentResolver().openInputStream(uri);
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop; the whole file is
			// buffered in memory.
			for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
			in.close();
			byte[] data = buf.toByteArray();
			// Files without the mark are read as plain text. A sealed file is opened with the
			// password stored now, so a changed or removed password makes GCM's tag check throw
			// and the method return false.
			if (data.length > SEALED.length && Arrays.equals(SEALED, Arrays.copyOf(data, SEALED.length))) {
				int p = SEALED.length;
				// With the 8-byte mark, the salt is bytes 8 to 23, the iv is bytes 24 to 35, and
				// the cipher text starts at byte 36.
				byte[] salt = Arrays.copyOfRange(data, p, p + 16), iv = Arrays.copyOfRange(data, p + 16, p + 28);
				data = cipher(Cipher.DECRYPT_MODE, password(act), salt, iv).doFinal(data, p + 28, data.length - p - 28);
			}
			String text = new String(data, StandardCharsets.UTF_8), head = header(act);
			if (!text.startsWith(head))
				return false;
			String dr = act.getString(R.string.dr), ndr = act.getString(R.string.ndr), gt = act.getString(R.string.gt);
			Pattern cellEnd = Pattern.compile(Pattern.quote(act.getString(R.string.nlt)) + "\\d+" + Pattern.quote(gt));
			ArrayList<Long> ids = new ArrayList<Long>();
			ArrayList<String[]> records = new ArrayList<String[]>();
			for (String line : text.substring(head.length()).split("\n")) {
				if (line.isEmpty()) continue;
				// gt is searched only after the dr prefix, so the text between them is the record
				// id.
				int g = line.indexOf(gt, dr.length());
				// One malformed line rejects the whole file. Because every line is parsed before
				// the delete, the table is left untouched.
				if (!line.startsWith(dr) || !line.endsWith(ndr) || g < 0)
					return false;
				// A non-numeric id throws NumberFormatException, which the outer catch turns into
				// false.
				ids.add(Long.parseLong(line.substring(dr.length(), g)));
				// The dr prefix, id and gt and the ndr suffix are cut off first. The rest is split
				// wherever nlt, one or more digits and gt occur in a row.
				records.add(cellEnd.split(line.substring(g + gt.length(), line.length() - ndr.length())));
			}
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// The delete and the imports run inside one transaction. If an exception skips
			// setTransactionSuccessful, endTransaction rolls the transaction back and the outer
			// catch returns false.
			db.beginTransaction();
			try {
				ScheduleDb.deleteAll(act, dbHelper);
				for (int i = 0; i < ids.size(); i++)
					ScheduleDb.importLines(act, dbHelper, ids.get(i), records.get(i), true);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// Alarms are rebuilt only after the commit, so they come from the restored rows.
			new AlarmScheduler().rescheduleAlarms(act);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * These three string resources begin every plain backup; createBackup writes them and
	 * restoreBackup requires them as a prefix.
	 */
	private static String header(Context ctx) {
		return ctx.getString(R.string.ltt) + ctx.getString(R.string.a3f) + ctx.getString(R.string.nltt);
	}

	private static String password(Context ctx) {
		return ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE)
				.getString(ctx.getString(R.string.appBackupPass_shPrefName), "");
	}

	private static byte[] random(int n) {
		byte[] bytes = new byte[n];
		new SecureRandom().nextBytes(bytes);
		return bytes;
	}

	/**
	 * PBKDF2 with HMAC-SHA1, 10000 rounds and a 256-bit output gives the AES key. Because each
	 * file gets a fresh salt, the same password yields a different key for each backup. The
	 * 128-bit tag lets decryption detect a wrong key or altered bytes.
	 */
	private static Cipher cipher(int cipherMode, String pass, byte[] salt, byte[] iv) throws Exception {
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
				.generateSecret(new PBEKeySpec(pass.toCharArray(), salt, 10000, 256)).getEncoded();
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(cipherMode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}
}
