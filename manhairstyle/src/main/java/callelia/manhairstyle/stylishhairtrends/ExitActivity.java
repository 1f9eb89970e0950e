/*
 * Runs the exit screen. Yes broadcasts "ACTION_CLOSE" and finishes; No shows an interstitial if
 * one is loaded and otherwise relaunches TapToStartActivity; a tap on the background just
 * finishes. Below the buttons it lists promoted apps fetched by POST from HOST_URL on an
 * AsyncTask. The parsed list is kept in AdData's static list, so later exit screens in the same
 * process show it without fetching again. Tapping a row asks for confirmation, then counts the
 * click on the server in the background and opens the store.
 */
package callelia.manhairstyle.stylishhairtrends;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import callelia.manhairstyle.stylishhairtrends.TapToStartActivity.AdData;

public class ExitActivity extends Activity implements OnClickListener{
	Button btnYes,btnNo;
	LinearLayout lin_ad_back;
	/**
	 * Re-pointed at AdData's shared static list in setContentView and showAd, so it is not a
	 * private copy.
	 */
	ArrayList<AdData> arrAdData =  new ArrayList<AdData>();
	/**
	 * The "success" value from the last fetch; only 1 leads to parsing the "data" array.
	 */
	int success = 0;
	
	ListView listView;
	TextView txt_name;
	  /**
	   * Read from the "callelia.adservice.url" system property, with a default. Page names are
	   * appended directly, so the value must end with a slash.
	   */
	  public static final String HOST_URL = System.getProperty("callelia.adservice.url", "http://adservice.example/videomedia_adservice/");
	  
	private TextView txt_privacyPolicy;
	
	 //admob work------------///	
		private Context mContext;
		private InterstitialAd mInterstitialAd;
		
		
		
		//-------------///

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {	    			
	        super.onCreate(savedInstanceState);	    
	        setContentView(R.layout.adview_layout_exit);
	        // Used as the Context by the listeners, the dialog and Picasso.
	        mContext = this;
	       
	        //admob work------------///
	        mInterstitialAd = new InterstitialAd(mContext);
			if (CalleliaApps_const.isActive_adMob) {
				mInterstitialAd
						.setAdUnitId(CalleliaApps_const.INTRESTITIAL_AD_PUB_ID);
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					// Requests the next ad before leaving, then does what No does when no ad is
					// loaded.
					requestNewInterstitial();
					Intent intent = new Intent(ExitActivity.this,TapToStartActivity.class);
					startActivity(intent);
		        	finish();
				}
			});
			requestNewInterstitial();
	        }
			//-------------///
	        setContentView();
	    }
	    private void requestNewInterstitial() {
			AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
			
			.build();
			

			mInterstitialAd.loadAd(adRequest);
	    }
	    
	private void setContentView() {
		// Privacy Policy work
		txt_privacyPolicy = (TextView) findViewById(R.id.txt_start_privacy);
		Spanned Text = Html.fromHtml( CalleliaApps_const.ADS_BY );
		txt_privacyPolicy.setText(Text);
		txt_privacyPolicy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext,Privacy_Policy_activity.class);
				// If the policy screen is already in the task, the activities above it are cleared
				// and it is brought forward rather than stacked again.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		btnYes = (Button)findViewById(R.id.btnyes);
		btnNo = (Button)findViewById(R.id.btnno);
		
		lin_ad_back = (LinearLayout) findViewById(R.id.lin_ad_back);
		btnYes.setOnClickListener(this);
		btnNo.setOnClickListener(this);
		lin_ad_back.setOnClickListener(this);
		
		arrAdData = AdData.getArrAdDataExit();
	    // A non-empty cached list is shown at once with no network call. An empty list starts a
	    // background fetch, whose onPostExecute calls showAd on the main thread.
	    if(arrAdData.size() > 0)
	        	showAd();
	        else
	        	new AdDataExitFetch().execute();
	}
	 
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btnno :
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			} else {
				//call our new activity
				Intent intent = new Intent(ExitActivity.this,TapToStartActivity.class);
				startActivity(intent);
	        	finish();
			}
			break;
			
		case R.id.btnyes :
			// TapToStartActivity's receiver listens for this action and finishes itself, so both
			// screens close.
			Intent myIntent = new Intent("ACTION_CLOSE");
		    sendBroadcast(myIntent);		    
			finish();
			break;
		case R.id.lin_ad_back :
			// Finishes without relaunching the start screen, which is still open underneath.
			finish();
			
			break;
		}

		
			
	}
	
    /**
     * Cached in each row's tag so that recycled rows skip the findViewById lookups.
     */
    static class RecordHolder
    {
        TextView appName;
        TextView appDescription;
        ImageView appIcon;
    }
    private class ListViewAdapter extends ArrayAdapter<AdData>
    {
        Context context;
        int layoutResourceId;
        ArrayList<AdData> data = new ArrayList<AdData>();
        public ListViewAdapter(Context context, int layoutResourceId, ArrayList<AdData> objects)
        {
            super(context, layoutResourceId, objects);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = objects;
        }
      
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View row = convertView;
                RecordHolder holder = null;

                // A null convertView means a new row must be inflated; otherwise the recycled row
                // and its holder are reused.
                if(row == null)
                {
                    LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                    row = inflater.inflate(layoutResourceId, parent, false);
                    holder = new RecordHolder();
                    holder.appIcon = (ImageView)row.findViewById(R.id.appicon);
                    holder.appName = (TextView)row.findViewById(R.id.appname);
                    holder.appDescription = (TextView)row.findViewById(R.id.appdescription);
                    row.setTag(holder);
                }
                else
                {
                    holder = (RecordHolder)row.getTag();
                }

                AdData pickAdData = data.get(position);
                
                // Loads the icon from its URL off the main thread and sets it when it arrives.
                Picasso.with(mContext)
				.load(pickAdData.getApp_icon())				
				.into(holder.appIcon);
                
                holder.appName.setText(pickAdData.getApp_name());
                holder.appDescription.setText(pickAdData.getApp_desc());
                
                // Applied on every bind, in scaled pixels.
                holder.appName.setTextSize(18);
                holder.appDescription.setTextSize(12);
                
                return row;
            }
            
    }
	// Back is disabled on this screen
	@Override
	public void onBackPressed(){    
	}
	private void showAd() {
		
		// Read again because a fetch replaces the static list with a new object instead of filling
		// the old one.
		arrAdData = AdData.getArrAdDataExit();
		
        boolean isAdVisible = arrAdData.size() > 0;
    	
    	if(isAdVisible){    		// ad visible
    		
    		// show ad-	
    		listView = (ListView)findViewById(R.id.listView1);		
    		ListViewAdapter listViewAdapter=new ListViewAdapter(mContext, R.layout.adview_listitem_exit, arrAdData);
    		listView.setAdapter(listViewAdapter);
    		
    		listView.setOnItemClickListener(new OnItemClickListener() {
    			        @Override
    			          public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {
    			  			// Rows map to arrAdData by position, which is the same list the
    			  			// adapter was given.
    			  			gotoAppStore(arrAdData.get(position).getApp_name(),arrAdData.get(position).getPackage_name());
    			  			
    			        }
    			      });
    	}
    	else {
    		// hide ad-
    		callWhenAdNotVisible();    		
    		
    	} 
	}
	
	private void callWhenAdNotVisible() {
		
	}
	
	/**
	 * Runs on UpdateCounter's background thread. It posts three form fields and only logs the
	 * response. Network failures are swallowed, so a failed click is simply not counted.
	 */
	private void updateCounter(String clickedpackagename) {

		String result = "";
		 String url = HOST_URL + "updatecount.php";


		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("frompackagename",mContext.getPackageName()));
			nameValuePairs.add(new BasicNameValuePair("clickedpackagename",clickedpackagename));
			nameValuePairs.add(new BasicNameValuePair("adtype","2"));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);

			result = EntityUtils.toString(response.getEntity());

			Log.i("Response : ", "" + result);

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}

		
	}

	private void gotoAppStore(final String appname,final String gotopackageName) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				mContext);
		// set title
		alertDialogBuilder.setTitle(appname);
		// Not cancelable, so only Yes or No closes the dialog.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder
				.setMessage(
						"Are you sure you want to open " + appname+ " in Play Store?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.dismiss();
								
								// The count is sent in the background whether or not a store app
								// opens.
								new UpdateCounter().execute(gotopackageName);
								
								// Tries the market address first; if no activity handles it, it
								// opens the web store page instead.
								try {
									mContext.startActivity(new Intent(
											Intent.ACTION_VIEW, Uri
													.parse("market://details?id="
															+ gotopackageName)));
								} catch (ActivityNotFoundException e) {
									mContext.startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("http://play.google.com/store/apps/details?id="
													+ gotopackageName)));
								}

							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}
	/**
	 * Runs updateCounter off the main thread; the pre- and post-execute hooks add nothing.
	 */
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
			// Runs on the main thread after getAdDataExit returns, so it can touch views.
			showAd();
			
		}
	}
	 /**
	  * Runs on the fetch's background thread. It posts this app's package name and parses a JSON
	  * object with "success" and a "data" array of app_name, app_desc, package_name and app_icon.
	  * If the request fails, result stays empty, the JSON parse throws and is caught, and the
	  * cached list is left unchanged.
	  */
	 private void getAdDataExit() {
	    		

	        // fetch the close ad data
	        String result = "";
	        String url = HOST_URL + "getadexit.php";

	        HttpClient httpclient = new DefaultHttpClient();

	        // request method is post
	        HttpPost httppost = new HttpPost(url);

	        
	        try 
	        {
	            // convert string to array and pass values to server
	        	
	            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

	            nameValuePairs.add(new BasicNameValuePair("packagename",mContext.getPackageName()));

	            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

	            // making POST request.
	            HttpResponse response = httpclient.execute(httppost);

	            // Receiving Response data in String
	            result = EntityUtils.toString(response.getEntity());
	            Log.i("Response : ", ""+ result);
	            

	        } catch (ClientProtocolException e) {
	        } catch (IOException e) {
	        }
	        
	        try 
	        {
	        	 JSONObject jsonobject = new JSONObject(result);
	 	        success = jsonobject.getInt("success");	  
	 	        // Any other success value leaves the cached list as it was, so showAd finds it
	 	        // empty on a first fetch.
	 	        if (success == 1) {
	 	       
	        	 JSONArray jArray = jsonobject.getJSONArray("data");
	        	 ArrayList<AdData> fetched = new ArrayList<AdData>();
	        	 for(int i = 0; i < jArray.length(); i++) {
	                 JSONObject object = jArray.getJSONObject(i);
	              
	                 String app_name = object.getString("app_name");
	                 String app_desc = object.getString("app_desc");
	                 String package_name = object.getString("package_name");
	                 String app_icon = object.getString("app_icon");
	                 
	                
	                 AdData adData = new AdData();
	                 
	                 adData.setApp_name(app_name);
	                 adData.setApp_desc(app_desc);
	                 adData.setPackage_name(package_name);
	                 adData.setApp_icon(app_icon);

	                 	fetched.add(adData);
	                 	// Replaces the shared list with a fresh copy instead of appending. Two
	                 	// fetches running at once, for example across a rotation, therefore leave
	                 	// a single copy of each ad.
	                 	AdData.setArrAdDataExit(new ArrayList<AdData>(fetched));
					}
	       }
	        }
	        catch(JSONException ex)
	        {
	        }
			
	    }

}
