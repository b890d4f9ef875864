/*
 * Static helpers that set an activity's enter and exit animations by passing pairs of animation
 * resources to overridePendingTransition. Android applies these to the transition that was just
 * started, so each helper is meant to be called right after startActivity or finish on the same
 * activity.
 */
package com.ixvaza.utils;

import android.app.Activity;

import com.ixvaza.mpossdk.R;

public class ActivityTransitions {   

	public static void slideForward(Activity act) {
		act.overridePendingTransition(R.anim.layout_in_left, R.anim.layout_out_to_left_middle);
	}
	
	public static void slideBack(Activity act) {
		act.overridePendingTransition(R.anim.layout_in_from_left_middle, R.anim.layout_out_right);
	}

	public static void slideUpFade(Activity act) {
		act.overridePendingTransition(R.anim.layout_in_up, R.anim.layout_out_alpha);
	}
	
	public static void slideOutDown(Activity act) {
		// Passing 0 as the enter animation gives the incoming screen no animation, so only the
		// current one slides down.
		act.overridePendingTransition(0, R.anim.layout_out_down);
	}
	
}
