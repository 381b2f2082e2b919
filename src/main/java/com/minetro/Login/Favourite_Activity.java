/*
 * Favourite_Activity shows the signed-in user's saved favourite places and lets them add more. It
 * reads the user id from the JSON stored under "useremaildata" in the "minetro_pref" preferences
 * and posts it to the favourites endpoint through RequestWithJSON. The reply reaches
 * resultCallback, which refills four parallel lists (names, latitudes, longitudes, ids) and binds
 * them to the RecyclerView adapter. Tapping add opens Add_Fav_Location_Activity for a result, and
 * a RESULT_OK reply triggers the same reload. A ConnectivityReceiver listener toggles an offline
 * banner, and that banner also closes the progress dialog.
 */
package com.minetro.Login;

import com.minetro.others.Urls;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.minetro.MyApplication;
import com.minetro.R;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.listener.ResultCallback;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.webservices.RequestWithJSON;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Favourite_Activity extends AppCompatActivity implements  GoogleApiClient.OnConnectionFailedListener,
		View.OnClickListener,ConnectivityReceiver.ConnectivityReceiverListener
{
	SharedPreferences preferences;
	JSONObject userJson;
	String iduser;
	RecyclerView recyclerviewfav;
	ImageView back_fav_image;
	RecyclerAdpaterForFavouriteLocationForCustomer adapterForFavourite;
	protected GoogleApiClient mGoogleApiClient;
	ImageView add_location;
    Bundle bundle;
	/**
	 * Request code passed to startActivityForResult; onActivityResult reloads only when the
	 * returning result carries this same value.
	 */
	final int  fav_Location = 160;
	ProgressDialog pd;
	/**
	 * Parallel lists: index i in each one describes the same favourite, so they are always cleared
	 * and appended together.
	 */
	ArrayList<String> favouriteLocation,favouriteLat,favouriteLng,favouriteListId;
    LinearLayout  check_connection_layout_fav_location;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favourite);
		// favouriteLocation is created before getFavouriteLocation runs, and the other three lists
		// are created before it too; the result callback refuses to fill if favouriteLocation is
		// null.
		favouriteLocation = new ArrayList<>();
		getAndSetCustomername();
		// The launching intent's extras are kept so they can be forwarded unchanged to the
		// add-location screen.
		bundle = getIntent().getExtras();
		if(recyclerviewfav != null){
			recyclerviewfav.removeAllViews();
		}
		back_fav_image = (ImageView) findViewById(R.id.back_fav_image);
		back_fav_image.setImageDrawable(getResources().getDrawable(R.drawable.cross_back_img));
		check_connection_layout_fav_location = (LinearLayout)findViewById(R.id.check_connection_layout_fav_location);
		pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.please_wait));
		pd.setCancelable(false);
		favouriteLng = new ArrayList<>();
		favouriteLat = new ArrayList<>();
		favouriteListId = new ArrayList<>();
		getFavouriteLocation();
		recyclerviewfav = (RecyclerView)findViewById(R.id.recyclerviewfav);
		// With enableAutoManage, the client connects and disconnects with this activity's
		// lifecycle under client id 0. Unresolved connection failures are reported to
		// onConnectionFailed.
		mGoogleApiClient = new GoogleApiClient
				.Builder(this)
				.enableAutoManage(this,0, this)
				.addApi(Places.GEO_DATA_API)
				.build();
		add_location = (ImageView)findViewById(R.id.add_location);
		// Sets the offline banner from the current connectivity state; later changes arrive
		// through onNetworkConnectionChanged.
		checkConnection();
		add_location.setOnClickListener(this);
		back_fav_image.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null){
			// The list is reloaded only when the add screen returns non-null data with RESULT_OK
			// for request 160; cancelling leaves it as it was.
			if(requestCode == fav_Location && resultCode == Activity.RESULT_OK){
				if(recyclerviewfav != null){
					recyclerviewfav.removeAllViews();
				}
				getFavouriteLocation();
			}
		}
	}
	public void getAndSetCustomername() {
		// Parses the stored user JSON for its "id". If nothing is stored, iduser keeps its
		// previous value; malformed JSON is logged and ignored.
		preferences = getSharedPreferences("minetro_pref", Context.MODE_PRIVATE);
		String channel = preferences.getString("useremaildata", "");
		CommonUtill.print("channel===========" + channel);
		if (!channel.equals("")) {
			try {
				userJson = new JSONObject(channel);
				iduser = userJson.getString("id");
				CommonUtill.print("iduser123===" + iduser);
			} catch (JSONException e) {
				CommonUtill.printLog("Error:", Log.getStackTraceString(e));
			}
		}
	}
	public void getFavouriteLocation(){
		// The dialog is shown before the network check so the user sees progress at once; the else
		// branch below closes it again when offline.
		if (pd != null) {pd.show();}
		if (Utils.checkNetworkConnection(Favourite_Activity.this)) {
			JSONObject data = new JSONObject();
			if (pd != null) {
				pd.show();
			}
			try {
				// The user id is re-read here rather than relying on getAndSetCustomername, so a
				// reload after returning from the add screen uses the current preferences.
				preferences = getSharedPreferences("minetro_pref", Context.MODE_PRIVATE);
				String channel = preferences.getString("useremaildata", "");
				CommonUtill.print("channel===========" + channel);
				if (!channel.equals("")) {
					userJson = new JSONObject(channel);
					iduser = userJson.getString("id");
					CommonUtill.print("iduser123===" + iduser);
				}
				data.put("user_id", iduser);
			}catch (JSONException e) {
				CommonUtill.printLog("Error:", Log.getStackTraceString(e));
			}
			final Bundle input = new Bundle();
			input.putString("data", data.toString());
			input.putSerializable("action", ResultCallback.Action.ACTION_GET_FAVROUITE);
			input.putString("url", Urls.GETFAVOURITE);
			CommonUtill.print("input=====" + input);
			// The reply is delivered to resultCallback's Object overload, which also dismisses the
			// progress dialog.
			new RequestWithJSON(Favourite_Activity.this, input, resultCallback).execute();
		} else if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}
	ResultCallback resultCallback = new ResultCallback()
	{
		@Override
		public void onResult(Object result, ResultCallback.Action action) {
			// The dialog is dismissed first, so it closes even when the result is null or
			// unparseable.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			if (result != null) {
				CommonUtill.print("RESULTFAV123===" + result);
				try {
					JSONObject resultJson = new JSONObject(result.toString());
					String status = resultJson.getString("status");
					// The list is refilled only for a "success" status (case-insensitive) on the
					// get-favourites action; otherwise, a numeric "code" selects an error toast.
					if ("success".equalsIgnoreCase(status) && action == ResultCallback.Action.ACTION_GET_FAVROUITE && recyclerviewfav != null && favouriteLocation != null) {
						Toast.makeText(Favourite_Activity.this, getResources().getString(R.string.fav_location), Toast.LENGTH_SHORT).show();
						recyclerviewfav.removeAllViews();
						// All four lists are cleared before appending, so a reload replaces the
						// old entries instead of duplicating them.
						favouriteLocation.clear();
						favouriteLat.clear();
						favouriteLng.clear();
						favouriteListId.clear();
						JSONArray data = resultJson.getJSONArray("data");
						CommonUtill.print("favdata====" + data.toString());
						int len = data.length();
						// Each element must have place_name, lat, long and id. A missing key
						// throws JSONException, which stops the loop and leaves the lists partly
						// filled. An array of three places gives lists of size three.
						for (int i = 0; i < len; i++) {
							favouriteLocation.add(data.getJSONObject(i).getString("place_name"));
							favouriteLat.add(data.getJSONObject(i).getString("lat"));
							favouriteLng.add(data.getJSONObject(i).getString("long"));
							favouriteListId.add(data.getJSONObject(i).getString("id"));
							if (favouriteLocation.size() > 0 && favouriteLat.size() > 0 && favouriteLng.size() > 0) {
								adapterForFavourite = new RecyclerAdpaterForFavouriteLocationForCustomer(Favourite_Activity.this, favouriteLocation, favouriteLat, favouriteLng, favouriteListId);
								recyclerviewfav.setLayoutManager(new LinearLayoutManager(Favourite_Activity.this));
								recyclerviewfav.setAdapter(adapterForFavourite);
							}
						}
						// With an empty "data" array no new adapter is set in the loop, so only an
						// adapter from an earlier load, if there is one, is notified.
						if (adapterForFavourite != null) {
							adapterForFavourite.notifyDataSetChanged();
						}

					} else if (resultJson.has("code")) {
						// Only codes 1, 2, 3, 6 and 7 map to messages; any other code is silently
						// ignored.
						int code = resultJson.getInt("code");
						if (code == 1) {
							Utils.showToastL(Favourite_Activity.this,getResources().getString(R.string.user_id));
						}
						if (code == 2) {
							Utils.showToastL(Favourite_Activity.this,getResources().getString(R.string.user_id_not));
						}
						if (code == 3) {
							Utils.showToastL(Favourite_Activity.this,getResources().getString(R.string.place_name));
						}
						if (code == 6) {
							Utils.showToastL(Favourite_Activity.this,getResources().getString(R.string.place_add));
						}
						if (code == 7) {
							Utils.showToastL(Favourite_Activity.this,getResources().getString(R.string.fav_location_exists));
						}
					}

				} catch (JSONException e) {
					CommonUtill.printLog("Error:", Log.getStackTraceString(e));
				}
			}
		}

		@Override
		public void onResult(String result, ResultCallback.Action action) {
		}

		@Override
		public void onResult(Bundle b, ResultCallback.Action action) {
		}
	};
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
		Toast.makeText(this, "Could not connect to Google API Client: Error " + connectionResult.getErrorCode(), Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onClick(View view){
		switch(view.getId()){
			case R.id.back_fav_image:
				onBackPressed();
				break;
			case R.id.add_location:
				Intent intent = new Intent(Favourite_Activity.this,Add_Fav_Location_Activity.class);
				recyclerviewfav.removeAllViews();
				// The original launch extras go to the add screen, and its result comes back
				// through onActivityResult with fav_Location.
				intent.putExtras(bundle);
				startActivityForResult(intent, fav_Location);
				break;
		}
	}
	private void checkConnection()
	{
		boolean isConnected = ConnectivityReceiver.isConnected();
		Check_Error(isConnected);
	}

	private void Check_Error(boolean isConnected)
	{
		// When offline, the banner is shown and any pending progress dialog is closed, since a
		// request may never answer.
		if (!isConnected) {
			check_connection_layout_fav_location.setVisibility(View.VISIBLE);
			if (pd != null && pd.isShowing()) { pd.dismiss();}
		} else {
			if (check_connection_layout_fav_location.getVisibility() == View.VISIBLE) {
				check_connection_layout_fav_location.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void onNetworkConnectionChanged(boolean isConnected) {
		Check_Error(isConnected);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume so this activity is the one receiving connectivity changes
		// whenever it returns to the foreground.
		MyApplication.getInstance().setConnectivityListener(this);
	}
}
