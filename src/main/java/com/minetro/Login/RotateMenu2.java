/*
 * Drives a six-position vehicle-type dial on the customer home screen. Touches on the top overlay
 * go through a gesture detector and become swipes or taps. Swipes and edge taps step `childIndex`
 * around the six slots and start an animation: a Handler-reposted Runnable turns the dial layout 5
 * degrees at a time for 12 steps, one sixth of a turn in all. Taps also call `openCompanyList`,
 * which redraws the icons for the current index in one of three language sets and asks the
 * activity to load the matching company list. The touch callbacks, the animation and
 * `openCompanyList` share `childIndex`, `totalRotation`, `rotateCount` and `rotatefactor`.
 */
package com.minetro.Login;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minetro.Language_Change.Select_Language_Activity;
import com.minetro.R;
import com.minetro.util.CommonUtill;

import org.json.JSONException;

public class RotateMenu2 {

	/**
	 * `mainLayout` is the view that gets rotated and whose children are hit-tested on tap.
	 * `maintopLayout` only receives the touches and is never rotated.
	 */
	RelativeLayout mainLayout, maintopLayout;

	/**
	 * Both are filled from `mainLayout`'s width inside the post below, once the first layout pass
	 * has given it a size.
	 */
	int dialerWidth, dialerHeight;

	ImageView wheel_center, item1, item2, item3, item4, item5, item6;
	TextView select_vehicle;

	HomeScreenActivityCustomer act;

	ProgressDialog pd;

	/**
	 * Cumulative dial angle in degrees, never wrapped back into 0–360. For example, three right
	 * swipes give 3 × 12 × 5 = 180.
	 */
	float totalRotation = 0;
	/**
	 * `rotateCount` counts animation steps since the last swipe or tap. `childIndex` is the
	 * selected slot and stays in 0–5 because `getSelectedItem` wraps it.
	 */
	int rotateCount = 0, childIndex = 0;
	/**
	 * Degrees added per animation step: -5 for a left move, +5 for a right move.
	 */
	float rotatefactor = 0;
	Context context;

	/**
	 * Every view is looked up on `act`, so the activity's layout must already be set. Otherwise
	 * `findViewById` returns null and the `post` and listener calls below fail.
	 */
	public RotateMenu2(final HomeScreenActivityCustomer act) {

		// init vars
		this.act = act;

		mainLayout = (RelativeLayout) act.findViewById(R.id.menu);
		maintopLayout = (RelativeLayout) act.findViewById(R.id.menuTop);
		wheel_center = (ImageView) act.findViewById(R.id.wheel_center);
		item1 = (ImageView) act.findViewById(R.id.item1);
		item2 = (ImageView) act.findViewById(R.id.item2);
		item3 = (ImageView) act.findViewById(R.id.item3);
		item4 = (ImageView) act.findViewById(R.id.item4);
		item5 = (ImageView) act.findViewById(R.id.item5);
		item6 = (ImageView) act.findViewById(R.id.item6);
		select_vehicle = (TextView) act.findViewById(R.id.select_vehicle);

		// Posting defers the read until after layout; read directly here, `getWidth` would still
		// be 0.
		mainLayout.post(new Runnable() {

			@Override
			public void run() {
				dialerWidth = mainLayout.getWidth();
				dialerHeight = mainLayout.getWidth();
			}

		});

		// `Handler()` binds to the constructing thread's Looper, so the animation steps run on
		// that thread, which must have a Looper.
		rotation = new Handler();

		maintopLayout.setOnTouchListener(new OnSwipeTouchListener(act) {
			// A left swipe moves the index back one slot (0 wraps to 5) and turns the dial -60
			// degrees. It does not refresh the icons or the company list.
			public void onSwipeLeft() {
				getSelectedItem(0);
				rotateCount = 0;
				rotatefactor = -5;
				rotation.post(rotate);
				System.out.println("setOnTouchListener == onSwipeLeft");
			}

			public void onSwipeRight() {

				getSelectedItem(1);
				rotateCount = 0;
				rotatefactor = 5;
				rotation.post(rotate);
				System.out.println("setOnTouchListener == onSwipeRight");

			}

			// Hit-tests the tap against each child's layout bounds. `setRotation` on the parent
			// does not change those bounds, so slots are matched by position in the layout, not by
			// where the dial currently points.
			public void onClick(MotionEvent event) {
				System.out.println("setOnTouchListener == onClick"
						+ mainLayout.getChildCount());
				final float x = event.getX();
				final float y = event.getY();
				for (int i = 0; i < mainLayout.getChildCount(); i++) {
					final View child = mainLayout.getChildAt(i);
					if (x > child.getLeft() && x < child.getRight()
							&& y > child.getTop() && y < child.getBottom()) {
						System.out.println("setOnTouchListener == onClick" + i);
						// A tap on child 5 acts like a left swipe plus opening the list. A tap on
						// child 1 acts like a right swipe plus opening it. A tap on child 0 opens
						// the list for the current index without turning. `openCompanyList` runs
						// at once, while the dial is still animating.
						if (i == 5) {

							getSelectedItem(0);
							rotateCount = 0;
							rotatefactor = -5;
							rotation.post(rotate);

							openCompanyList();

						}
						if (i == 1) {

							getSelectedItem(1);
							rotateCount = 0;
							rotatefactor = 5;
							rotation.post(rotate);
							openCompanyList();
						}
						if (i == 0) {
							openCompanyList();
						}
					}
				}

			};
		});

	}
	
	// Turns the dial by rotatefactor degrees per step, for 12 steps
	Runnable rotate = new Runnable() {
		// Each run turns one step and reposts itself, so the 12 steps come on successive
		// message-loop passes instead of blocking the UI. The run where `rotateCount` reaches 12
		// stops the chain; the count is still incremented past it.
		public void run() {

			if (rotateCount < 12) {
				rotateDialer(rotatefactor);
				rotation.post(this);
			} else {
				System.out.println("setOnTouchListener == childIndex =="
						+ childIndex);
			}
			rotateCount++;
		}
	};
	Handler rotation;

	/**
	 * Accumulates the step and applies the absolute angle, so the view's rotation always equals
	 * the sum of all steps so far.
	 */
	private void rotateDialer(float degree) {

		totalRotation += degree;

		mainLayout.setRotation(totalRotation);
	}

	/**
	 * `i == 0` steps back and `i == 1` steps forward, wrapping at the ends. For example, with
	 * `childIndex` 5 and `i == 1`, it becomes 6 and then 0. Any other `i` leaves the index
	 * unchanged.
	 */
	private void getSelectedItem(int i) {

		if (i == 0) {
			childIndex--;
			if (childIndex < 0) {
				childIndex = 5;
			}
		}

		if (i == 1) {
			childIndex++;
			if (childIndex > 5) {
				childIndex = 0;
			}
		}
	}

	/**
	 * Redraws the dial for the current `childIndex`: the center image and that slot's item get the
	 * selected variants, and the other five items get the light variants. The language chooses the
	 * drawable set: "en" uses the plain names, "km" the `_k` set, and anything else falls to `_c`.
	 * A fresh `Select_Language_Activity` is created only to call `getLanguage()`, which is called
	 * again in each branch.
	 */
	private void openCompanyList() {

		Select_Language_Activity select_language_activity = new Select_Language_Activity();
		if (childIndex == 0) {

			// The comparison is case-insensitive, so "EN" also picks the default set.
			if (select_language_activity.getLanguage().equalsIgnoreCase("en")) {
				wheel_center.setImageResource(R.drawable.all);
				item1.setImageResource(R.drawable.all_hover);
				item6.setImageResource(R.drawable.premium_light);
				item2.setImageResource(R.drawable.tuktuk_light);
				item4.setImageResource(R.drawable.standard_light);
				item3.setImageResource(R.drawable.van_light);
				item5.setImageResource(R.drawable.private_light);

			} else if (select_language_activity.getLanguage()
					.equalsIgnoreCase("km")) {
				wheel_center.setImageResource(R.drawable.all_k);
				item1.setImageResource(R.drawable.all_hover_k);
				item6.setImageResource(R.drawable.premium_light_k);
				item2.setImageResource(R.drawable.tuktuk_light_k);
				item4.setImageResource(R.drawable.standard_light_k);
				item3.setImageResource(R.drawable.van_light_k);
				item5.setImageResource(R.drawable.private_light_k);

			} else {
				wheel_center.setImageResource(R.drawable.all_c);
				item1.setImageResource(R.drawable.all_hover_c);
				item6.setImageResource(R.drawable.premium_light_c);
				item2.setImageResource(R.drawable.tuktuk_light_c);
				item4.setImageResource(R.drawable.standard_light_c);
				item3.setImageResource(R.drawable.van_light_c);
				item5.setImageResource(R.drawable.private_light_c);

			}

			// The same two visibility changes follow every branch: the prompt text is hidden and
			// the activity's circle layout is removed.
			select_vehicle.setVisibility(View.INVISIBLE);

			act.circle_relativelayout.setVisibility(View.GONE);

			// A `JSONException` from the activity is logged with its stack trace and swallowed, so
			// the dial stays in its new state even when loading fails.
			try {
				act.selectTaxiCompany1("all");
			} catch (JSONException e) {
				CommonUtill.printLog("Error:", Log.getStackTraceString(e));
			}
		}

		// Index 1 is the only one that calls `selectTaxiCompany2` with no argument. The others
		// pass a string to `selectTaxiCompany1`.
		if (childIndex == 1) {
			if (select_language_activity.getLanguage().equalsIgnoreCase("en")) {
				wheel_center.setImageResource(R.drawable.tuk_tuk);
				item2.setImageResource(R.drawable.tuk_tuk_hover);
				item1.setImageResource(R.drawable.all_light);
				item3.setImageResource(R.drawable.van_light);
				item4.setImageResource(R.drawable.standard_light);
				item5.setImageResource(R.drawable.private_light);
				item6.setImageResource(R.drawable.premium_light);
			} else if (select_language_activity.getLanguage()
					.equalsIgnoreCase("km")) {
				wheel_center.setImageResource(R.drawable.tuk_tuk_k);
				item2.setImageResource(R.drawable.tuk_tuk_hover_k);
				item1.setImageResource(R.drawable.all_light_k);
				item3.setImageResource(R.drawable.van_light_k);
				item4.setImageResource(R.drawable.standard_light_k);
				item5.setImageResource(R.drawable.private_light_k);
				item6.setImageResource(R.drawable.premium_light_k);
			} else {
				wheel_center.setImageResource(R.drawable.tuk_tuk_c);
				item2.setImageResource(R.drawable.tuk_tuk_hover_c);
				item1.setImageResource(R.drawable.all_light_c);
				item3.setImageResource(R.drawable.van_light_c);
				item4.setImageResource(R.drawable.standard_light_c);
				item5.setImageResource(R.drawable.private_light_c);
				item6.setImageResource(R.drawable.premium_light_c);
			}

			select_vehicle.setVisibility(View.INVISIBLE);

			act.circle_relativelayout.setVisibility(View.GONE);

			// No exception is caught here, unlike the other branches.
			act.selectTaxiCompany2();

		}
		// Indexes 2 through 5 follow the same pattern as 0, each passing its own string ("6", "1",
		// "3", "2") to `selectTaxiCompany1`.
		if (childIndex == 2) {
			if (select_language_activity.getLanguage().equalsIgnoreCase("en")) {
				wheel_center.setImageResource(R.drawable.van);
				item3.setImageResource(R.drawable.van_hover);
				item2.setImageResource(R.drawable.tuktuk_light);
				item4.setImageResource(R.drawable.standard_light);
				item5.setImageResource(R.drawable.private_light);
				item6.setImageResource(R.drawable.premium_light);
				item1.setImageResource(R.drawable.all_light);
			} else if (select_language_activity.getLanguage()
					.equalsIgnoreCase("km")) {
				wheel_center.setImageResource(R.drawable.van_k);
				item3.setImageResource(R.drawable.van_hover_k);
				item2.setImageResource(R.drawable.tuktuk_light_k);
				item4.setImageResource(R.drawable.standard_light_k);
				item5.setImageResource(R.drawable.private_light_k);
				item6.setImageResource(R.drawable.premium_light_k);
				item1.setImageResource(R.drawable.all_light_k);
			} else {
				wheel_center.setImageResource(R.drawable.van_c);
				item3.setImageResource(R.drawable.van_hover_c);
				item2.setImageResource(R.drawable.tuktuk_light_c);
				item4.setImageResource(R.drawable.standard_light_c);
				item5.setImageResource(R.drawable.private_light_c);
				item6.setImageResource(R.drawable.premium_light_c);
				item1.setImageResource(R.drawable.all_light_c);
			}

			select_vehicle.setVisibility(View.INVISIBLE);

			act.circle_relativelayout.setVisibility(View.GONE);

			try {
				act.selectTaxiCompany1("6");
			} catch (JSONException e) {
				CommonUtill.printLog("Error:", Log.getStackTraceString(e));
			}

		}
		if (childIndex == 3) {
			if (select_language_activity.getLanguage().equalsIgnoreCase("en")) {
				wheel_center.setImageResource(R.drawable.standard);
				item4.setImageResource(R.drawable.standard_hover);
				item2.setImageResource(R.drawable.tuktuk_light);
				item1.setImageResource(R.drawable.all_light);
				item3.setImageResource(R.drawable.van_light);
				item5.setImageResource(R.drawable.private_light);
				item6.setImageResource(R.drawable.premium_light);
			} else if (select_language_activity.getLanguage()
					.equalsIgnoreCase("km")) {
				wheel_center.setImageResource(R.drawable.standard_k);
				item4.setImageResource(R.drawable.standard_hover_k);
				item2.setImageResource(R.drawable.tuktuk_light_k);
				item1.setImageResource(R.drawable.all_light_k);
				item3.setImageResource(R.drawable.van_light_k);
				item5.setImageResource(R.drawable.private_light_k);
				item6.setImageResource(R.drawable.premium_light_k);
			} else {
				wheel_center.setImageResource(R.drawable.standard_c);
				item4.setImageResource(R.drawable.standard_hover_c);
				item2.setImageResource(R.drawable.tuktuk_light_c);
				item1.setImageResource(R.drawable.all_light_c);
				item3.setImageResource(R.drawable.van_light_c);
				item5.setImageResource(R.drawable.private_light_c);
				item6.setImageResource(R.drawable.premium_light_c);
			}

			select_vehicle.setVisibility(View.INVISIBLE);

			act.circle_relativelayout.setVisibility(View.GONE);

			try {
				act.selectTaxiCompany1("1");
			} catch (JSONException e) {
				CommonUtill.printLog("Error:", Log.getStackTraceString(e));
			}

		}
		if (childIndex == 4) {
			if (select_language_activity.getLanguage().equalsIgnoreCase("en")) {
				wheel_center.setImageResource(R.drawable.private_x);
				item5.setImageResource(R.drawable.private_hover);
				item2.setImageResource(R.drawable.tuktuk_light);
				item4.setImageResource(R.drawable.standard_light);
				item1.setImageResource(R.drawable.all_light);
				item3.setImageResource(R.drawable.van_light);
				item6.setImageResource(R.drawable.premium_light);
			} else if (select_language_activity.getLanguage()
					.equalsIgnoreCase("km")) {
				wheel_center.setImageResource(R.drawable.private_x_k);
				item5.setImageResource(R.drawable.private_hover_k);
				item2.setImageResource(R.drawable.tuktuk_light_k);
				item4.setImageResource(R.drawable.standard_light_k);
				item1.setImageResource(R.drawable.all_light_k);
				item3.setImageResource(R.drawable.van_light_k);
				item6.setImageResource(R.drawable.premium_light_k);
			} else {
				wheel_center.setImageResource(R.drawable.private_x_c);
				item5.setImageResource(R.drawable.private_hover_c);
				item2.setImageResource(R.drawable.tuktuk_light_c);
				item4.setImageResource(R.drawable.standard_light_c);
				item1.setImageResource(R.drawable.all_light_c);
				item3.setImageResource(R.drawable.van_light_c);
				item6.setImageResource(R.drawable.premium_light_c);
			}

			select_vehicle.setVisibility(View.INVISIBLE);

			act.circle_relativelayout.setVisibility(View.GONE);

			try {
				act.selectTaxiCompany1("3");
			} catch (JSONException e) {
				CommonUtill.printLog("Error:", Log.getStackTraceString(e));
			}

		}
		if (childIndex == 5) {
			if (select_language_activity.getLanguage().equalsIgnoreCase("en")) {
				wheel_center.setImageResource(R.drawable.premium);
				item6.setImageResource(R.drawable.premium_hover);
				item2.setImageResource(R.drawable.tuktuk_light);
				item4.setImageResource(R.drawable.standard_light);
				item3.setImageResource(R.drawable.van_light);
				item1.setImageResource(R.drawable.all_light);
				item5.setImageResource(R.drawable.private_light);
			} else if (select_language_activity.getLanguage()
					.equalsIgnoreCase("km")) {
				wheel_center.setImageResource(R.drawable.premium_k);
				item6.setImageResource(R.drawable.premium_hover_k);
				item2.setImageResource(R.drawable.tuktuk_light_k);
				item4.setImageResource(R.drawable.standard_light_k);
				item3.setImageResource(R.drawable.van_light_k);
				item1.setImageResource(R.drawable.all_light_k);
				item5.setImageResource(R.drawable.private_light_k);
			} else {
				wheel_center.setImageResource(R.drawable.premium_c);
				item6.setImageResource(R.drawable.premium_hover_c);
				item2.setImageResource(R.drawable.tuktuk_light_c);
				item4.setImageResource(R.drawable.standard_light_c);
				item3.setImageResource(R.drawable.van_light_c);
				item1.setImageResource(R.drawable.all_light_c);
				item5.setImageResource(R.drawable.private_light_c);
			}

			select_vehicle.setVisibility(View.INVISIBLE);

			act.circle_relativelayout.setVisibility(View.GONE);

			try {
				act.selectTaxiCompany1("2");
			} catch (JSONException e) {
				CommonUtill.printLog("Error:", Log.getStackTraceString(e));
			}

		}

	}

	// you can use this class to handle swipe on your view (startPoint -
	// endPoint)
	public class OnSwipeTouchListener implements View.OnTouchListener {

		/**
		 * Turns raw touch events into the three hooks below. Subclasses override the hooks; here
		 * they do nothing.
		 */
		private final GestureDetector gestureDetector;

		public OnSwipeTouchListener(Context context) {
			gestureDetector = new GestureDetector(context, new GestureListener());
		}

		public void onSwipeLeft() {
		}

		public void onSwipeRight() {
		}

		public void onClick(MotionEvent e) {
		}

		/**
		 * Returns the detector's result. Because `onDown` returns true, the down event is consumed
		 * and the view keeps receiving the rest of the gesture.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}

		private final class GestureListener extends
				GestureDetector.SimpleOnGestureListener {

			private static final int SWIPE_DISTANCE_THRESHOLD = 100;
			private static final int SWIPE_VELOCITY_THRESHOLD = 100;

			/**
			 * Returning false here would make the detector ignore the gesture, so flings and taps
			 * would never be reported.
			 */
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			/**
			 * A fling counts as a horizontal swipe only when it is more horizontal than vertical,
			 * covers over 100 px and moves faster than 100 px/s. For example, a drag from x=100 to
			 * x=350 with 40 px of vertical drift and `velocityX` 800 gives `distanceX` 250, which
			 * counts as a right swipe. A mostly vertical fling returns false.
			 */
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				boolean result = false;
				float distanceX = e2.getX() - e1.getX();
				float distanceY = e2.getY() - e1.getY();
				if (Math.abs(distanceX) > Math.abs(distanceY)
						&& Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD
						&& Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
					if (distanceX > 0)
						onSwipeRight();
					else
						onSwipeLeft();
					result = true;
				}
				return result;
			}

			/**
			 * Reports the tap through `onClick`, then returns the superclass result.
			 */
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onClick(e);
				return super.onSingleTapUp(e);
			}
		}

	}
}
