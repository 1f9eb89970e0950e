/*
 * Robolectric tests for the start and exit screens. Most tests build TapToStartActivity, press
 * Back, and build ExitActivity from the intent that Back started. Tests that need promoted apps
 * first start an AdService on HOST_URL's port and afterwards read the clicks it recorded. The ad
 * list is static and outlives activities, so it is emptied before every test, and the service is
 * stopped after each one. waitFor idles the main looper repeatedly so that AsyncTask and Picasso
 * results reach the views before the assertions run.
 */
package callelia.christmaswishes.greeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URI;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import adservice.AdService;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	static final String PACKAGE = "callelia.christmaswishes.greeting";
	// The ad service promotes the other two apps of its list to this one, the clicked one second.
	static final String FIRST_AD = "Designer Dresses", FIRST_AD_DESC = "Dress ideas for girls and women";
	static final String CLICKED_AD = "Man Hair Style", CLICKED = "callelia.manhairstyle.stylishhairtrends";
	/**
	 * Web fallback prefix, matching the http address ExitActivity opens when no app takes market:
	 * links.
	 */
	static final String STORE_PAGE = "http://play.google.com/store/apps/details?id=";

	TapToStartActivity start;
	ExitActivity exit;
	ActivityController<ExitActivity> exitController;
	AdService adService;

	/**
	 * The store is static, so without this reset a list fetched in one test would be shown in the
	 * next and skip its fetch.
	 */
	@Before
	public void forgetAdList() {
		TapToStartActivity.AdData.setArrAdDataExit(new ArrayList<TapToStartActivity.AdData>());
	}

	@After
	public void stopAdService() {
		if (adService != null) {
			adService.stop();
		}
	}

	@Test
	public void startScreenShowsEveryImageAtTheAdaptersCellSize() throws Exception {
		start = Robolectric.buildActivity(TapToStartActivity.class).setup().get();
		int half = start.getResources().getDisplayMetrics().widthPixels / 2;
		// Expected cell width is half the screen less 3 percent of that half, in integer maths.
		// For example, width 480 gives half 240 and cell 240 - 7 = 233, and the expected height is
		// 233 * 900 / 768 = 273.
		int cell = half - half * 3 / 100;

		RecyclerView grid = (RecyclerView) start.findViewById(R.id.recyclerView);
		assertEquals(start.myGifArray.length, grid.getChildCount());
		for (int i = 0; i < grid.getChildCount(); i++) {
			ImageView image = (ImageView) grid.getChildAt(i).findViewById(R.id.myGif);
			int colour = BitmapFactory.decodeResource(start.getResources(), start.myGifArray[i]).getPixel(0, 0);
			// Each cell must show its own drawable, checked by its top-left pixel, once the image
			// has been set.
			assertTrue(waitFor(() -> image.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0) == colour));
			assertEquals(cell, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
			assertEquals(cell * 900 / 768, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
		}
	}

	@Test
	public void backOnStartOpensExitScreenWhereBackDoesNothing() {
		openExitScreen();
		assertFalse(start.isFinishing());
		pressBack(exit);
		assertFalse(exit.isFinishing());
	}

	@Test
	public void yesClosesExitAndStartScreens() {
		openExitScreen();
		exit.findViewById(R.id.btnyes).performClick();
		// The ACTION_CLOSE broadcast reaches the start screen's receiver only when the main looper
		// runs.
		ShadowLooper.idleMainLooper();
		assertTrue(exit.isFinishing());
		assertTrue(start.isFinishing());
	}

	@Test
	public void noShowsStartScreenAgain() {
		openExitScreen();
		exit.findViewById(R.id.btnno).performClick();
		assertEquals(TapToStartActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(exit.isFinishing());
		assertFalse(start.isFinishing());
	}

	@Test
	public void tapOnBackgroundClosesExitScreen() {
		openExitScreen();
		exit.findViewById(R.id.lin_ad_back).performClick();
		assertTrue(exit.isFinishing());
	}

	@Test
	public void privacyLinkOpensPolicy() {
		openExitScreen();
		TextView link = (TextView) exit.findViewById(R.id.txt_start_privacy);
		assertEquals(Html.fromHtml(CalleliaApps_const.ADS_BY).toString(), link.getText().toString());
		link.performClick();
		// Builds the policy screen from the intent the link started and checks the text the layout
		// is expected to display.
		Privacy_Policy_activity policy = Robolectric.buildActivity(Privacy_Policy_activity.class, nextStarted()).setup().get();
		assertEquals(policy.getString(R.string.privacy_policy),
				((TextView) policy.findViewById(R.id.txt_privacy_policy)).getText().toString());
	}

	@Test
	public void exitScreenAsksForAnInterstitial() {
		openExitScreen();
		// Expects the first log line under the InterstitialAd tag to record the load request with
		// the configured ad unit.
		assertEquals("loadAd " + CalleliaApps_const.FB_INTRESTITIAL_AD_PUB_ID,
				ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);
	}

	@Test
	public void exitScreenListsTheServicesAdsForThisApp() throws Exception {
		startAdService();
		ListView list = openExitScreenWithAds();
		// The service is expected to return two apps for this package; row 0 is checked field by
		// field and row 1 by name.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(FIRST_AD, ((TextView) row.findViewById(R.id.appname)).getText().toString());
		assertEquals(FIRST_AD_DESC, ((TextView) row.findViewById(R.id.appdescription)).getText().toString());
		assertEquals(CLICKED_AD, ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.appname)).getText().toString());
		ImageView icon = (ImageView) row.findViewById(R.id.appicon);
		// The icon arrives through Picasso in the background, so the test waits for a drawable.
		assertTrue(waitFor(() -> icon.getDrawable() != null));
	}

	@Test
	public void nextExitScreenShowsTheListWithoutAskingAgain() throws Exception {
		startAdService();
		openExitScreenWithAds();
		// With the service stopped, a second exit screen can show two rows only from the static
		// store.
		adService.stop();
		openExitScreen();
		assertEquals(2, ((ListView) exit.findViewById(R.id.listView1)).getAdapter().getCount());
	}

	@Test
	public void exitScreenRecreatedWhileTheFetchRunsListsEachAdOnce() throws Exception {
		startAdService();
		// Holds the fetch back until the screen has been recreated, as a rotation does.
		CountDownLatch recreated = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time, so this blocking task holds back the exit
		// screen's fetch and the recreated screen's fetch queued after it. Once released, both run
		// in turn, and each stores a fresh list, so the store ends with two entries rather than
		// four.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				recreated.await();
			} catch (InterruptedException e) {
			}
		});
		openExitScreen();
		exit = exitController.recreate().get();
		recreated.countDown();
		ListView list = (ListView) exit.findViewById(R.id.listView1);
		assertTrue(waitFor(() -> list.getAdapter() != null));
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void serviceDownShowsNoRowsAndTheButtonsStillWork() throws Exception {
		openExitScreen();
		// No service is running here, so this only lets the failing fetch finish before the list
		// is checked.
		waitFor(() -> false);
		// A failed fetch leaves the store empty, so showAd never sets an adapter.
		assertNull(((ListView) exit.findViewById(R.id.listView1)).getAdapter());
		exit.findViewById(R.id.txt_start_privacy).performClick();
		assertEquals(Privacy_Policy_activity.class.getName(), nextStarted().getComponent().getClassName());
		exit.findViewById(R.id.btnyes).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(start.isFinishing());
	}

	@Test
	public void yesOnRowCountsTheClickAndOpensTheStore() throws Exception {
		startAdService();
		tapRowAndAnswer(AlertDialog.BUTTON_POSITIVE);
		// The key format is how the test's AdService records a report: from-package, clicked
		// package and ad type.
		assertTrue(waitFor(() -> adService.counts.containsKey(PACKAGE + " -> " + CLICKED + " (adtype 2)")));
		assertEquals(Uri.parse("market://details?id=" + CLICKED), nextStarted().getData());
	}

	@Test
	public void storeWebPageWhenNoAppTakesMarket() throws Exception {
		startAdService();
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + CLICKED));
		// Only the web address gets an activity, and activity checks are on. So the market: intent
		// fails with ActivityNotFoundException and the fallback is used.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tapRowAndAnswer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(web.getData(), nextStarted().getData());
	}

	@Test
	public void noOnRowCountsAndOpensNothing() throws Exception {
		startAdService();
		AlertDialog dialog = tapRowAndAnswer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		// Waits the full polling time so that any count sent in the background would have arrived
		// before the map is checked.
		waitFor(() -> false);
		assertTrue(adService.counts.isEmpty());
		assertNull(nextStarted());
	}

	private void startAdService() throws Exception {
		// Listens on the port of ExitActivity.HOST_URL so that the activity's requests reach it.
		adService = new AdService(URI.create(ExitActivity.HOST_URL).getPort());
	}

	private void openExitScreen() {
		start = Robolectric.buildActivity(TapToStartActivity.class).setup().get();
		pressBack(start);
		Intent intent = nextStarted();
		assertEquals(ExitActivity.class.getName(), intent.getComponent().getClassName());
		exitController = Robolectric.buildActivity(ExitActivity.class, intent).setup();
		exit = exitController.get();
	}

	private ListView openExitScreenWithAds() throws Exception {
		openExitScreen();
		ListView list = (ListView) exit.findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private AlertDialog tapRowAndAnswer(int button) throws Exception {
		ListView list = openExitScreenWithAds();
		// Taps row 1, which is CLICKED_AD, so the dialog and the count concern that app.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Are you sure you want to open " + CLICKED_AD + " in Play Store?",
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		// Runs the main looper so that work posted by the button's handler is processed.
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	private static void pressBack(android.app.Activity activity) {
		// Back is handled on the key-up, so both events are sent, as a real key press would send
		// them.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Lets background work (AsyncTask, Picasso) finish and hand its result to the main thread. */
	private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 30 times: each round sleeps 100 ms so worker threads can progress, then runs
		// the main looper for 300 ms of its clock. It returns the final check, so callers that
		// only want to wait can ignore the result.
		for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		}
		return done.getAsBoolean();
	}
}
