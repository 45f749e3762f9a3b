/*
 * Wires a footer toggle button that slides an employee-name button in and out and swaps the
 * toggle's icon to match. Icons are chosen by theme index: 2 gives graphite, any other value below
 * 4 gives the plain set, and 4 or more gives the thl set. setupEmployeeFooter runs once after the
 * activity's layout holds both views. It loads both animations, sets the starting icon, hides the
 * name button and installs the click listener. The name button's visibility serves as the toggle
 * state, and it changes only inside the animation callbacks.
 */
package app.backup;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import gmin.app.weekplan.tasks.lt.R;

public class EmployeeFooterController {

	/**
	 * -1 means no employee is selected. In that case the "me" icon is shown after the name button
	 * hides, and otherwise the plain person icon.
	 */
	private long selectedEmployeeId = -1;
	private Animation employeeOutAnimation;
	private Animation employeeInAnimation;

	public void setupEmployeeFooter(final Activity activity) {
		employeeOutAnimation = AnimationUtils.loadAnimation(
				activity.getApplicationContext(), R.anim.anim_ft_employee_out);

		employeeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

				// Made visible as the out animation starts, so the slide is seen. From that moment
				// the click listener treats the button as shown.
				activity.findViewById(R.id.cp_employee_name_btn).setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
                // After the name button appears, the toggle shows the themed "hide" icon.
                int employee_icoRes = DialogStyler.getThemeIndex(activity) ==  2 ? R.drawable.ic_fottermenu_round_person_hide_sel_graphite :
                        (DialogStyler.getThemeIndex(activity) < 4 ?
                                R.drawable.ic_fottermenu_round_person_hide_sel :
                                R.drawable.ic_fottermenu_round_person_hide_sel_thl);
                ((ImageButton) activity.findViewById(R.id.cp_employee_btn)).setImageResource(employee_icoRes);

            }
		});

		employeeInAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.anim_ft_employee_in);

		employeeInAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hidden only when the in animation ends, so it stays visible while sliding.
				// INVISIBLE keeps its layout space and matches the state the click listener tests.
				activity.findViewById(R.id.cp_employee_name_btn).setVisibility(View.INVISIBLE);
                int employee_icoRes = selectedEmployeeId == -1 ?
                        (DialogStyler.getThemeIndex(activity) ==  2 ? R.drawable.ic_fottermenu_round_person_me_sel_graphite :
                                (DialogStyler.getThemeIndex(activity) < 4 ?
                                R.drawable.ic_fottermenu_round_person_me_sel :
                                R.drawable.ic_fottermenu_round_person_me_sel_thl)) :
                        (DialogStyler.getThemeIndex(activity) ==  2 ? R.drawable.ic_fottermenu_round_person_sel_graphite :
                                (DialogStyler.getThemeIndex(activity) < 4 ?
                                R.drawable.ic_fottermenu_round_person_sel :
                                R.drawable.ic_fottermenu_round_person_sel_thl));

				((ImageButton) activity.findViewById(R.id.cp_employee_btn)).setImageResource(employee_icoRes);
			}
		});

        // The initial icon is the "me" variant, matching the one shown after the name button
        // closes with no employee selected.
        int employee_icoRes = DialogStyler.getThemeIndex(activity) ==  2 ? R.drawable.ic_fottermenu_round_person_me_sel_graphite :
                (DialogStyler.getThemeIndex(activity) < 4 ?
                R.drawable.ic_fottermenu_round_person_me_sel :
                R.drawable.ic_fottermenu_round_person_me_sel_thl);

        ((ImageButton) activity.findViewById(R.id.cp_employee_btn)).setImageResource(employee_icoRes);
		// Starting hidden means the first click plays the out animation.
		activity.findViewById(R.id.cp_employee_name_btn).setVisibility(View.INVISIBLE);

		activity.findViewById(R.id.cp_employee_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

					// Because onAnimationStart already set VISIBLE, a click during the out
					// animation starts the in animation.
					if (activity.findViewById(R.id.cp_employee_name_btn).getVisibility() == View.INVISIBLE) {
						activity.findViewById(R.id.cp_employee_name_btn).startAnimation(employeeOutAnimation);
					} else {
						activity.findViewById(R.id.cp_employee_name_btn).startAnimation(employeeInAnimation);
					}
			}
		});
	}

}
