package gmin.app.weekplan.tasks.lt;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.widget.PopupWindow;
import android.app.Dialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import app.backup.DatabaseSetup;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsScratchTmpTest {
	Application app = RuntimeEnvironment.getApplication();
	void p(String s){ System.out.println("SCR: "+s); }
	void next(ActAppConfig cfg){
		Intent i = shadowOf(cfg).getNextStartedActivity();
		p(i==null? "no activity" : i.toString()+" extras="+(i.getExtras()==null?null:i.getExtras().keySet()));
		PopupWindow pw = shadowOf(app).getLatestPopupWindow();
		Dialog d = ShadowDialog.getLatestDialog();
		p("popup="+(pw==null?null:pw.isShowing())+" dialog="+(d==null?null:d.isShowing()));
	}
	@Test
	public void clickAll() throws Exception {
		new DatabaseSetup(app).initialize("en");
		Thread.sleep(2000);
		ActAppConfig cfg = Robolectric.buildActivity(ActAppConfig.class).setup().get();
		p("version="+((TextView)cfg.findViewById(R.id.appVersion_tv)).getText()+" theme="+((TextView)cfg.findViewById(R.id.uiThemeSel_btn)).getText()
		  +" tone="+((TextView)cfg.findViewById(R.id.rmdAlert_btn)).getText()+" vol="+((TextView)cfg.findViewById(R.id.rmdVol_btn)).getText()
		  +" period="+((TextView)cfg.findViewById(R.id.alertPeriod_btn)).getText()+" persons="+((android.widget.LinearLayout)cfg.findViewById(R.id.persons_ll)).getChildCount());
		int[] ids={R.id.uiThemeSel_btn,R.id.files_path,R.id.bcp_btn,R.id.rst_btn,R.id.bcp_password_et,R.id.paid_info_btn,R.id.appStore_btn,R.id.cloud_ico};
		for(int id: ids){ p("click "+app.getResources().getResourceEntryName(id)); try{ cfg.findViewById(id).performClick(); ShadowLooper.idleMainLooper(); next(cfg);}catch(Throwable t){p("THROW "+t);} }
		((android.widget.LinearLayout)cfg.findViewById(R.id.persons_ll)).getChildAt(0).performClick(); next(cfg);
		// tone pick real
		Intent r = new Intent().putExtra(android.media.RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/internal/audio/media/5"));
		try{ shadowOf(cfg).receiveResult(new Intent(android.media.RingtoneManager.ACTION_RINGTONE_PICKER), Activity.RESULT_OK, r); }catch(Throwable t){p("THROW tone "+t);}
		p("tone="+((TextView)cfg.findViewById(R.id.rmdAlert_btn)).getText());
		cfg.findViewById(R.id.ok_btn).performClick();
		p("finishing="+cfg.isFinishing()+" result="+shadowOf(cfg).getResultCode()+" uri="+DatabaseSetup.loadConfigValue(app, app.getString(R.string.appCfg_rmdToneUriStr))+" name="+DatabaseSetup.loadConfigValue(app, app.getString(R.string.appCfg_rmdToneName)));
	}
}
