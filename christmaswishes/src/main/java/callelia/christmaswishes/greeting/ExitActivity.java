/*
 * Exit confirmation screen opened by Back on the start screen. It shows an interstitial ad when
 * isActive_adMob is set, a list of promoted apps, and Yes/No buttons. The promoted list is read
 * from the static store in TapToStartActivity.AdData; when that store is empty, AdDataExitFetch
 * fills it from the ad service on a worker thread and then binds the ListView through showAd.
 * Tapping a row asks for confirmation, reports the click through UpdateCounter and opens the app's
 * store page. Yes broadcasts ACTION_CLOSE so the start screen finishes with this one, and No
 * starts the start screen again.
 */
package callelia.christmaswishes.greeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends Activity implements View.OnClickListener {

	/**
	 * Base URL of the ad service, taken from the callelia.adservice.url system property when it is
	 * set. The PHP script names are appended directly, so the value has to end with a slash.
	 */
	public static final String HOST_URL = System.getProperty("callelia.adservice.url", "http://adpublisher.example/videomedia_adservice/");

	ArrayList<TapToStartActivity.AdData> arrAdData = new ArrayList<TapToStartActivity.AdData>();

	ListView listView;

	Button btnYes, btnNo;
	TextView txt_name;
	private Context mContext;
	LinearLayout lin_ad_back;

	int success = 0;
	private InterstitialAd interstitialAd;
	private TextView txt_privacyPolicy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adview_layout_exit);
		mContext = this;

		// With ads off, interstitialAd stays null, which is why onDestroy checks it before calling
		// destroy().
		if (CalleliaApps_const.isActive_adMob) {
			interstitialAd = new InterstitialAd(this,CalleliaApps_const.FB_INTRESTITIAL_AD_PUB_ID);
			interstitialAd.loadAd();
			try {
				interstitialAd.setAdListener(new InterstitialAdListener() {

					@Override
					public void onLoggingImpression(Ad arg0) {

					}

					@Override
					public void onInterstitialDisplayed(Ad arg0) {

					}

					@Override
					public void onInterstitialDismissed(Ad arg0) {
					}

					@Override
					public void onError(Ad arg0, AdError arg1) {

					}

					// Shows the interstitial as soon as it has loaded, without waiting for any
					// tap, so it covers this screen on arrival.
					@Override
					public void onAdLoaded(Ad arg0) {
						interstitialAd.show();
					}

					@Override
					public void onAdClicked(Ad arg0) {
					}
				});
			}catch (Exception e){

			}

		}

		
		// Calls this class's no-argument setContentView below, not the Activity one. It must come
		// after the layout is set above, because it looks up views of that layout.
		setContentView();
	}

	private void setContentView() {

		txt_privacyPolicy = (TextView) findViewById(R.id.txt_start_privacy);

		Spanned Text = Html.fromHtml(CalleliaApps_const.ADS_BY);
		txt_privacyPolicy.setText(Text);

		txt_privacyPolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						Privacy_Policy_activity.class);
				// With CLEAR_TOP, a Privacy_Policy_activity already in the task is brought forward
				// with the activities above it closed, instead of a second copy being stacked.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		btnYes = (Button) findViewById(R.id.btnyes);
		btnNo = (Button) findViewById(R.id.btnno);

		lin_ad_back = (LinearLayout) findViewById(R.id.lin_ad_back);

		btnYes.setOnClickListener(this);
		btnNo.setOnClickListener(this);

		lin_ad_back.setOnClickListener(this);

		// The store outlives this activity, so a list fetched on an earlier exit is shown at once.
		// Only an empty store starts a fetch, and the store is also empty again when the last
		// fetch failed or returned no apps.
		arrAdData = TapToStartActivity.AdData.getArrAdDataExit();
		if (arrAdData.size() > 0) {
			showAd();
		} else {
			new AdDataExitFetch().execute();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_ad_back:
			finish();
			break;
		case R.id.btnno:
			// Starts a new start screen on top rather than returning to the one underneath, which
			// is left running.
			Intent intent = new Intent(this, TapToStartActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btnyes:
			// TapToStartActivity finishes itself when it receives ACTION_CLOSE, so Yes closes both
			// screens.
			Intent myIntent = new Intent("ACTION_CLOSE");
			sendBroadcast(myIntent);

			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * The body is empty and does not call super, so Back is ignored here. Only the buttons and the
	 * background tap leave this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}
		super.onDestroy();
	}

	private void callWhenAdNotVisible() {

	}

	/**
	 * Re-reads the store because a finished fetch puts a new list there rather than filling the
	 * old one. If the store is still empty, no adapter is set, so the ListView stays empty while
	 * the buttons keep working.
	 */
	private void showAd() {
		arrAdData = TapToStartActivity.AdData.getArrAdDataExit();
		boolean isAdVisible = arrAdData.size() > 0;
		if (isAdVisible) {
			listView = (ListView) findViewById(R.id.listView1);

			ListViewAdapter listViewAdapter = new ListViewAdapter(mContext,
					R.layout.adview_listitem_exit, arrAdData);
			listView.setAdapter(listViewAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					gotoAppStore(
							arrAdData.get(position).getApp_name(),
							arrAdData.get(position).getPackage_name());
				}
			});

		} else
		{
			callWhenAdNotVisible();
		}
	}

	/**
	 * Reports a click on the given app's ad to the ad service
	 */
	private void updateCounter(String clickedpackagename) {
		// Runs on UpdateCounter's worker thread. The reply is only logged, and network or protocol
		// failures are caught and dropped, so a lost count is never retried or shown.
		String adurl = HOST_URL + "updatecount.php";

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(adurl);
		try {
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("frompackagename",
					mContext.getPackageName()));
			nameValuePairs.add(new BasicNameValuePair("clickedpackagename",
					clickedpackagename));

			// 2 for Exit type ad
			nameValuePairs.add(new BasicNameValuePair("adtype", "2"));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			String result = EntityUtils.toString(response.getEntity());
			Log.i("Response : ", "" + result);

		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		}
	}

	private void gotoAppStore(String appname, final String packagename) {
		// The dialog can't be cancelled by Back or an outside tap, so it closes only through Yes
		// or No; No does nothing besides closing it.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				mContext);
		alertDialogBuilder.setTitle(appname);
		alertDialogBuilder.setCancelable(false);

		// set dialog message
		alertDialogBuilder.setMessage(
				"Are you sure you want to open " + appname + " in Play Store?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// The count is sent in the background and not awaited, so the store opens
						// at once even if the service is down.
						new UpdateCounter().execute(packagename);
						try {
							// Tries the market: scheme first. If no installed activity handles it,
							// startActivity throws ActivityNotFoundException and the same store
							// page opens as a web address.
							mContext.startActivity(new Intent(
									Intent.ACTION_VIEW, Uri
											.parse("market://details?id="
													+ packagename)));
						} catch (ActivityNotFoundException e) {
							mContext.startActivity(new Intent(
									Intent.ACTION_VIEW, Uri
											.parse("http://play.google.com/store/apps/details?id="
													+ packagename)));
						}
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Gets the exit ad data
	 */
	private void getAdDataExit() {
		// Does network I/O, so it must stay off the main thread; it is only called from
		// AdDataExitFetch.doInBackground.
		String adurl = HOST_URL + "getadexit.php";

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(adurl);
		try {
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

			nameValuePairs.add(new BasicNameValuePair("packagename", mContext
					.getPackageName()));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			String result = EntityUtils.toString(response.getEntity());
			Log.i("Response : ", "" + result);

			// The reply must be a JSON object with success 1 and a data array of objects holding
			// app_name, app_desc, package_name and app_icon. Any other success value leaves the
			// store untouched.
			JSONObject jsonObject = new JSONObject(result);
			success = jsonObject.getInt("success");

			if (success == 1) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				ArrayList<TapToStartActivity.AdData> fetched = new ArrayList<TapToStartActivity.AdData>();

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);

					String app_name = jsonObject2.getString("app_name");
					String app_desc = jsonObject2.getString("app_desc");
					String package_name = jsonObject2
							.getString("package_name");
					String app_icon = jsonObject2.getString("app_icon");

					TapToStartActivity.AdData adData = new TapToStartActivity.AdData();

					adData.setApp_name(app_name);
					adData.setApp_desc(app_desc);
					adData.setPackage_name(package_name);
					adData.setApp_icon(app_icon);

					fetched.add(adData);
					// The store gets a fresh copy after every entry; for entries a and b it holds
					// [a], then [a, b]. If a later entry lacks a key, the JSONException ends the
					// loop and the entries before it stay stored.
					TapToStartActivity.AdData.setArrAdDataExit(new ArrayList<TapToStartActivity.AdData>(fetched));
				}

			}

		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		} catch (JSONException e) {

		}

	}

	/**
	 * Binds one promoted app per row. data is the same list handed to the ArrayAdapter
	 * constructor, so getCount and getView read the same entries.
	 */
	private class ListViewAdapter extends ArrayAdapter<TapToStartActivity.AdData> {
		Context context;
		int layoutResourceId;
		ArrayList<TapToStartActivity.AdData> data = new ArrayList<TapToStartActivity.AdData>();

		public ListViewAdapter(Context context, int layoutResourceId,
				ArrayList<TapToStartActivity.AdData> data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;

			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			RecordHolder holder = null;

			// A row is inflated only when there is no recycled one. Its child views are found once
			// and kept in a RecordHolder set as the row's tag, which later binds read back.
			if (row == null) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new RecordHolder();
				holder.appIcon = (ImageView) row.findViewById(R.id.appicon);
				holder.appName = (TextView) row.findViewById(R.id.appname);
				holder.appDescription = (TextView) row
						.findViewById(R.id.appdescription);

				row.setTag(holder);
			} else {
				holder = (RecordHolder) row.getTag();
			}

			TapToStartActivity.AdData adData = data.get(position);

			Picasso.with(mContext).load(adData.getApp_icon())
					.into(holder.appIcon);

			holder.appName.setText(adData.getApp_name());
			holder.appDescription.setText(adData.getApp_desc());

			holder.appName.setTextSize(18);
			holder.appDescription.setTextSize(12);

			return row;

		}

	}

	static class RecordHolder {
		TextView appName, appDescription;
		ImageView appIcon;
	}

	/**
	 * doInBackground runs on a worker thread and onPostExecute on the main thread. So the view
	 * work in showAd happens only after the store has been filled, or after the fetch has failed.
	 */
	private class AdDataExitFetch extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			getAdDataExit();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			showAd();
		}
	}

	private class UpdateCounter extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(String... clickedpackagename) {
			updateCounter(clickedpackagename[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}
	}

}
