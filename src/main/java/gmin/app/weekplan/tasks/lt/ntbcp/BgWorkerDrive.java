/*
 * Background worker that prepares Google Drive access and then runs DriveUploader. syncToDrive
 * checks for a context and a last signed-in Google account, then builds OAuth credentials for that
 * account and a Drive service client. doWork runs the upload only when syncToDrive returns 0, and
 * reports success in every case. createNotification builds a silent, minimum-priority channel and
 * notification on API 26 and above, and getForegroundInfo passes it to a ForegroundInfo.
 */
package gmin.app.weekplan.tasks.lt.ntbcp;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;

import gmin.app.weekplan.tasks.lt.R;

import java.util.Collections;

import drive.DriveUploader;
import driveapi.DriveService;

public class BgWorkerDrive extends Worker
{
	/**
	 * Kept from the constructor; syncToDrive checks it for null and DriveUploader receives the
	 * same context.
	 */
	Context context;

	public BgWorkerDrive(Context context,WorkerParameters workerParams) {
		super(context, workerParams);
		this.context = context;
	}

	/**
	 * Returns null below API 26, where notification channels do not exist. The channel has
	 * IMPORTANCE_NONE, no badge and a null sound, so posting it makes no noise.
	 */
	private Notification createNotification(Context appContext) {
		String notificationChannelId = appContext.getString(R.string.text_NC_ID_BgProcessing);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(notificationChannelId,appContext.getString(R.string.text_NCname_BgProcessing),
					NotificationManager.IMPORTANCE_NONE);
			channel.setShowBadge(false);
			AudioAttributes att = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_NOTIFICATION)
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
					.build();
			channel.setSound(null, att);
			NotificationManagerCompat mgr = NotificationManagerCompat.from(getApplicationContext());
			mgr.createNotificationChannel(channel);

			return new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
					.setContentTitle(appContext.getString(R.string.app_name))
					.setSmallIcon(R.drawable.ic_stbar_bgtask_empty)
					.setSound(null,AudioManager.STREAM_NOTIFICATION)
					.setPriority(NotificationCompat.PRIORITY_MIN)
					.setFullScreenIntent(null, true)
					.setAutoCancel(true)
					.build();
		}
		return null;
	}


	/**
	 * Result codes: 0 when credentials could be set up, 1 when there is no context, and 2 when no
	 * account is signed in. Only 0 leads doWork to upload.
	 */
	private int syncToDrive() 
	{
		if(context == null) return 1;

		GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(context);
		if(signInAccount == null) {
			return 2;
		}

		signInAccount.e();
		signInAccount.f();

		// The drive.file scope limits access to files the app itself created or opened.
		GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
		Account androidAccount = signInAccount.getAccount();
		credential.setSelectedAccount(androidAccount);

		new DriveService.Builder(
				AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
				.setApplicationName(context.getString(R.string.app_name))
				.build();

		return 0;
	}


	@Override
	public ListenableWorker.Result doWork() {

		if(syncToDrive() == 0) {
			new DriveUploader(context).upload();
		}

		// Success is returned even when nothing was uploaded, so WorkManager does not retry this
		// request.
		return Result.success();
	}



	@Override
	public ForegroundInfo getForegroundInfo() {

		// BgWorkerAudio uses the same id 10 for its notification.
		int NOTIFICATION_ID = 10;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

				ForegroundInfo foregroundInfo = new ForegroundInfo(NOTIFICATION_ID, createNotification(getApplicationContext()));

		}
		return super.getForegroundInfo();
	}
}
