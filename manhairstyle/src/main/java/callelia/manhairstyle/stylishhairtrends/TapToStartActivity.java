/*
 * Builds the start screen in onCreate: it stores the display width in the default shared
 * preferences, hands myGifArray to AllListAdapter on a two-column grid, and registers a close
 * receiver that stays registered until onDestroy. Back is taken over to start ExitActivity instead
 * of closing this screen. The nested AdData is a plain value holder whose static list is shared by
 * every caller in the process, so getArrAdDataExit returns whatever setArrAdDataExit stored last,
 * across activity instances.
 */
package callelia.manhairstyle.stylishhairtrends;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Start screen: the app's images in a two-column grid. Back opens ExitActivity, whose Yes
 * broadcasts "ACTION_CLOSE", which closes this screen.
 */
public class TapToStartActivity extends Activity {

	/**
	 * AppTest expects one grid cell per entry, in this order.
	 */
	int[] myGifArray = { R.drawable.img_1, R.drawable.img_2, R.drawable.img_3 };

	private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tap_to_start);

		// AllListAdapter sizes the grid's cells from this width
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putInt("screenWidth", getResources().getDisplayMetrics().widthPixels).apply();

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
		recyclerView.setAdapter(new AllListAdapter(this, myGifArray));

		// Paired with the unregister in onDestroy, so the receiver lives exactly as long as this
		// activity.
		registerReceiver(closeReceiver, new IntentFilter("ACTION_CLOSE"));
	}

	@Override
	public void onBackPressed() {
		// super is not called, so Back never finishes this screen; it stays alive beneath
		// ExitActivity.
		startActivity(new Intent(this, ExitActivity.class));
	}

	@Override
	protected void onDestroy() {
		// Unregistering a receiver that was never registered throws, so this call and the one in
		// onCreate must stay paired.
		unregisterReceiver(closeReceiver);
		super.onDestroy();
	}

	/** One promoted app of the exit screen; the class also holds the fetched list of them. */
	public static class AdData {

		/**
		 * Static, so a fetched list outlives the activity that fetched it; AppTest resets it
		 * before each test.
		 */
		private static ArrayList<AdData> arrAdDataExit = new ArrayList<AdData>();

		private String app_name, app_desc, package_name, app_icon;

		public static ArrayList<AdData> getArrAdDataExit() {
			return arrAdDataExit;
		}

		public static void setArrAdDataExit(ArrayList<AdData> arrAdData) {
			// Stores the caller's list itself, not a copy, so later changes to that list show
			// through the getter.
			arrAdDataExit = arrAdData;
		}

		public String getApp_name() {
			return app_name;
		}

		public void setApp_name(String app_name) {
			this.app_name = app_name;
		}

		public String getApp_desc() {
			return app_desc;
		}

		public void setApp_desc(String app_desc) {
			this.app_desc = app_desc;
		}

		public String getPackage_name() {
			return package_name;
		}

		public void setPackage_name(String package_name) {
			this.package_name = package_name;
		}

		public String getApp_icon() {
			return app_icon;
		}

		public void setApp_icon(String app_icon) {
			this.app_icon = app_icon;
		}
	}
}
