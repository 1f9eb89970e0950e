/*
 * Exit confirmation screen opened by Back on the start screen. It has a list of promoted apps,
 * Yes/No buttons and, when isActive_adMob is set, a Google interstitial that No shows before
 * leaving. The promoted list comes from the static store in TapToStartActivity.AdData; when the
 * store is empty, AdDataExitFetch fills it on a worker thread through getAdDataExit and then binds
 * the ListView through showAd on the main thread. Tapping a row asks for confirmation, reports the
 * click through UpdateCounter and opens the store page. Yes broadcasts ACTION_CLOSE so the start
 * screen finishes too. No, directly or after the interstitial closes, starts the start screen and
 * finishes this one.
 */
package callelia.designerdresses.forgirlsandwomen;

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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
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

import callelia.designerdresses.forgirlsandwomen.TapToStartActivity.AdData;

public class ExitActivity extends Activity implements View.OnClickListener {


    /**
     * Base URL of the ad service, taken from the callelia.adservice.url system property when it is
     * set. The PHP script names are appended directly, so the value has to end with a slash.
     */
    public static final String HOST_URL = System.getProperty("callelia.adservice.url", "https://adservice.example/videomedia_adservice/");
    private Context mContext;
    private InterstitialAd mInterstitialAd;
    ArrayList<TapToStartActivity.AdData> arrAdData = new ArrayList<>();
    TextView txt_name;
    int success = 0;
    Button btnYes, btnNo;
    LinearLayout lin_ad_back;
    private TextView txt_privacyPolicy;

    ListView listView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adview_layout_exit);

        mContext = this;

        // Created even with ads off, so onClick can always ask isLoaded; with ads off, no unit is
        // set and no load is requested.
        mInterstitialAd = new InterstitialAd(mContext);
        if (CalleliaApps_const.isActive_adMob) {
            mInterstitialAd.setAdUnitId(CalleliaApps_const.INTRESTITIAL_AD_PUB_ID);
            mInterstitialAd.setAdListener(new AdListener() {
                // Runs when the interstitial shown by No is closed. It loads the next ad, then
                // continues as No does without an ad, starting the start screen and finishing this
                // one.
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                    Intent intent = new Intent(ExitActivity.this, TapToStartActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            // The first load starts here; the ad is shown only when No is tapped, never on
            // arrival.
            requestNewInterstitial();
        }

        setContentView();

    }

    /**
     * Builds a request that also registers a test device entry, and starts loading. The result is
     * only read through isLoaded in onClick.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Overloads Activity.setContentView with no arguments. onCreate calls it after setting the
     * layout because it looks up that layout's views.
     */
    private void setContentView() {

        txt_privacyPolicy = (TextView) findViewById(R.id.txt_start_privacy);
        Spanned Text = Html.fromHtml(CalleliaApps_const.ADS_BY);
        txt_privacyPolicy.setText(Text);
        txt_privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, Privacy_Policy_activity.class);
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


        arrAdData = TapToStartActivity.AdData.getArrAdDataExit();

        // Use cached ads if present, otherwise fetch them in the background
        if (arrAdData.size() > 0) {
            showAd();

        } else {
            // A failed fetch or one that returns no apps also leaves the store empty, so the next
            // opening fetches again.
            new AdDataExitFetch().execute();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnyes:
                // TapToStartActivity finishes on ACTION_CLOSE, so Yes closes both screens.
                Intent myIntent = new Intent("ACTION_CLOSE");
                sendBroadcast(myIntent);

                finish();
                break;

            case R.id.btnno:
                // isLoaded is false while the request is pending, after a failed load, or with ads
                // off. In those cases No goes straight to the start screen.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Intent intent = new Intent(this, TapToStartActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;

            case R.id.lin_ad_back:
                finish();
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

    private void callWhenAdNotVisible() {

    }

    private void showAd() {
        // Re-reads the store because a finished fetch puts a new list there rather than filling
        // the old one. If the store is still empty, no adapter is set, so the ListView stays empty
        // while the buttons keep working.
        arrAdData = TapToStartActivity.AdData.getArrAdDataExit();
        boolean isAdVisible = arrAdData.size() > 0;
        if (isAdVisible) {
            listView = (ListView) findViewById(R.id.listView1);
            ListViewAdapter listViewAdapter = new ListViewAdapter(mContext, R.layout.adview_listitem_exit, arrAdData);

            listView.setAdapter(listViewAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    gotoAppStore(arrAdData.get(position).getApp_name(), arrAdData.get(position).getPackage_name());
                }
            });

        } else {
            callWhenAdNotVisible();

        }
    }

    private void updateCounter(String clickedpackagename) {

        // Runs on UpdateCounter's worker thread and posts this app's package, the clicked package
        // and adtype 2 as a form. The reply is only logged, and network or protocol failures are
        // caught and dropped, so a lost count is never retried or shown.
        String adurl = HOST_URL + "updatecount.php";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("frompackagename", mContext.getPackageName()));
            nameValuePairs.add(new BasicNameValuePair("clickedpackagename", clickedpackagename));
            nameValuePairs.add(new BasicNameValuePair("adtype", "2"));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            String result = EntityUtils.toString(response.getEntity());
            Log.i("Response : ", "" + result);

        } catch (ClientProtocolException e) {

        } catch (IOException e) {

        }

    }

    private void gotoAppStore(String appname, String packagename) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(appname);
        // The dialog can't be cancelled by Back or an outside tap, so it closes only through Yes
        // or No; No does nothing besides closing it.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage("Are you sure you want to open " + appname + " in Play Store?")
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
                            // page opens as an https web address.
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + packagename)));
                        } catch (ActivityNotFoundException anfe) {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + packagename)));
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

    private void getAdDataExit() {
        // Does network I/O, so it must stay off the main thread; it is only called from
        // AdDataExitFetch.doInBackground.
        String adurl = HOST_URL + "getadexit.php";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl);
        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("packagename", mContext.getPackageName()));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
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
                ArrayList<AdData> fetched = new ArrayList<AdData>();
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    String app_name = jsonObject2.getString("app_name");
                    String app_desc = jsonObject2.getString("app_desc");
                    String package_name = jsonObject2.getString("package_name");
                    String app_icon = jsonObject2.getString("app_icon");
                    AdData adData = new AdData();
                    adData.setApp_name(app_name);
                    adData.setApp_desc(app_desc);
                    adData.setPackage_name(package_name);
                    adData.setApp_icon(app_icon);
                    // Appends to a list of this fetch's own and stores a copy of it in the shared
                    // store, so no list that a screen's adapter holds changes off the main thread.
                    fetched.add(adData);

                    // For entries a and b, the store holds [a], then [a, b]. If a later entry
                    // lacks a key, the JSONException ends the loop and the entries before it stay
                    // stored.
                    AdData.setArrAdDataExit(new ArrayList<AdData>(fetched));
                }

            }

        } catch (ClientProtocolException e) {

        } catch (IOException e) {

        } catch (JSONException e) {

        }
    }

    private class ListViewAdapter extends ArrayAdapter<AdData> {
        Context context;
        int layoutResourceId;
        ArrayList<AdData> data = new ArrayList<AdData>();

        public ListViewAdapter(Context context, int layoutResourceId, ArrayList<AdData> data) {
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
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new RecordHolder();
                holder.appIcon = (ImageView) row.findViewById(R.id.appicon);
                holder.appName = (TextView) row.findViewById(R.id.appname);
                holder.appDescription = (TextView) row.findViewById(R.id.appdescription);
                row.setTag(holder);
            } else {
                holder = (RecordHolder) row.getTag();
            }

            AdData adData = data.get(position);
            Picasso.with(mContext).load(adData.getApp_icon()).into(holder.appIcon);
            holder.appName.setText(adData.getApp_name());
            holder.appDescription.setText(adData.getApp_desc());

            holder.appName.setTextSize(18);
            holder.appDescription.setTextSize(12);
            return row;
        }

    }

    static class RecordHolder {
        ImageView appIcon;
        TextView appDescription, appName;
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
        protected Void doInBackground(Void... params) {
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
