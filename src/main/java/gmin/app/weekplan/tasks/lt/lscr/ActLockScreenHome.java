/*
 * Activity that only shows the act_lscr_2 layout and holds no logic of its own.
 */
package gmin.app.weekplan.tasks.lt.lscr;

import android.app.Activity;
import android.os.Bundle;

import gmin.app.weekplan.tasks.lt.R;


public class ActLockScreenHome extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);


		setContentView(R.layout.act_lscr_2);
	}

}
