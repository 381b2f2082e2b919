/*
 * Gift_Activity fetches the user's referral invite text and gift code from the server and offers
 * to share that text by email or SMS. On create, it reads the user id from the stored preferences
 * JSON, then posts it to the gift-share endpoint. The reply fills the template and gift_code
 * fields and reveals the matching views. The invite buttons send whatever template the last
 * successful reply set. SMS sharing requires the SEND_SMS permission; without it, a dialog offers
 * to open the permission settings.
 */
package com.minetro.Login;

import com.minetro.others.Urls;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.minetro.MyApplication;
import com.minetro.R;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.common.CustomTextView;
import com.minetro.listener.DialogCallback;
import com.minetro.listener.ResultCallback;
import com.minetro.others.Utils;
import com.minetro.util.AppUtill;
import com.minetro.util.CommonUtill;
import com.minetro.util.PermissionUtill;
import com.minetro.webservices.RequestWithJSON;

import org.json.JSONException;
import org.json.JSONObject;

public class Gift_Activity extends AppCompatActivity implements View.OnClickListener,
		ConnectivityReceiver.ConnectivityReceiverListener
{
	LinearLayout linearlayout_email_invite_btn, linearlayout_message_invite_btn,  check_connection_layout_gift ;
	ProgressDialog pd;
	CustomTextView message_gift;
	CustomTextView referral_code_msg;
	CustomTextView referral_code;
	String iduser;
	/**
	 * Both hold null until the gift-share reply arrives; the invite buttons read template as it
	 * stands at click time.
	 */
	String gift_code;
	String template;
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_);
		pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.please_wait));
		pd.setCancelable(false);
		setheader(getResources().getString(R.string.gift1));
		linearlayout_email_invite_btn = (LinearLayout) findViewById(R.id.linearlayout_email_invite_btn);
		linearlayout_message_invite_btn = (LinearLayout) findViewById(R.id.linearlayout_message_invite_btn);
		check_connection_layout_gift = (LinearLayout) findViewById(R.id.check_connection_layout_gift);
		linearlayout_email_invite_btn.setOnClickListener(this);
		linearlayout_message_invite_btn.setOnClickListener(this);
		message_gift = (CustomTextView) findViewById(R.id.message_gift);
		referral_code_msg = (CustomTextView) findViewById(R.id.referral_code_msg);
		referral_code = (CustomTextView) findViewById(R.id.referral_code);
		// The user id must be loaded before GiftWebservice builds its request, because the request
		// sends iduser.
		getAndSetCustomername();
		GiftWebservice();
		checkConnection();
	}
	/**
	 * Sets the header title and makes the back image close this screen.
	 */
	public void setheader(String tittle){
		CustomTextView common_text_header = (CustomTextView) findViewById(R.id.common_text_header);
		ImageView back_fav_image = (ImageView) findViewById(R.id.back_fav_image);
		back_fav_image.setImageDrawable(getResources().getDrawable(R.drawable.cross_back_img));
		back_fav_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				return;
			}
		});
		common_text_header.setText(tittle);
	}
	@Override
	public void onClick(View view)
	{
		switch(view.getId()){
			case R.id.linearlayout_email_invite_btn:

				Intent email = new Intent(Intent.ACTION_SEND);
				email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ten_referral));
				email.putExtra(Intent.EXTRA_TEXT, template);
				// The message/rfc822 type limits the share chooser to apps that handle email.
				email.setType("message/rfc822");
				startActivity(email);
				break;
			case R.id.linearlayout_message_invite_btn:
				// With SEND_SMS granted, the SMS screen opens with an empty recipient and the
				// template as its body. Otherwise, the permission dialog's answer is handled by
				// dialogCallback.
				if (PermissionUtill.hasPermissions(this, SMS_PERMISSIONS)){
					AppUtill.openSendSMSActivity(this,"",template);
				}
				else {

					try {
						AppUtill.openPermissionDialog(this,dialogCallback, DialogCallback.Action.SMS_PERMISSION);
					} catch (Exception e) {
						CommonUtill.printLog("Error:", Log.getStackTraceString(e));
					}
				}

				break;
		}

	}
	@Override
	protected void onResume()
	{
		// register connection status listener
		super.onResume();
		MyApplication.getInstance().setConnectivityListener(this);
	}

	private void checkConnection()
	{
		boolean isConnected = ConnectivityReceiver.isConnected();

		Check_Error(isConnected);
	}

	private void Check_Error(boolean isConnected)
	{
		// When offline, the banner is shown and the progress dialog is closed, because the pending
		// request may not complete.
		if (!isConnected) {

			check_connection_layout_gift.setVisibility(View.VISIBLE);
			if (pd != null && pd.isShowing()) { pd.dismiss();}
		} else {
			if (check_connection_layout_gift.getVisibility() == View.VISIBLE) {
				check_connection_layout_gift.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void onNetworkConnectionChanged(boolean isConnected)
	{
		Check_Error(isConnected);
	}
	public void GiftWebservice() {
		JSONObject data = new JSONObject();
		try
		{
			// If no user is stored, iduser is still null at this point.
			data.put("user_id",iduser);
			final Bundle input = new Bundle();
			input.putString("data", data.toString());
			input.putString("url", Urls.GIFT_SHARE);
			input.putSerializable("action", ResultCallback.Action.GIFT_SHARE_ACTION);
			CommonUtill.print("input=====" + input);
			// The request is built first, but it is sent and the dialog shown only when a network
			// is available; otherwise, only a toast appears.
			if (Utils.checkNetworkConnection(Gift_Activity.this)) {
				if (pd != null) {pd.show();}
				new RequestWithJSON(Gift_Activity.this, input, resultCallback).execute();
			} else {
				Utils.showToastS(Gift_Activity.this, getResources().getString(R.string.No_network_connection));
			}
		}catch (JSONException e) {
			CommonUtill.printLog("Error:", Log.getStackTraceString(e));
		}
	}
	public void getAndSetCustomername()
	{
		SharedPreferences preferences = getSharedPreferences("minetro_pref", Context.MODE_PRIVATE);
		String channel = preferences.getString("useremaildata","");
		CommonUtill.print("channel1234===========" + channel);
		if (!channel.equals("")) {
			try {
				JSONObject userJson = new JSONObject(channel);
				iduser = userJson.getString("id");
			} catch (JSONException e) {
				CommonUtill.printLog("Error:", Log.getStackTraceString(e));
			}
		}
	}
	ResultCallback resultCallback = new ResultCallback()
	{
		@Override
		public void onResult(Object result, ResultCallback.Action action)
		{
			// The dialog is closed before any parsing, so it disappears even when the result is
			// null or malformed.
			if (pd != null && pd.isShowing()) { pd.dismiss();}
			CommonUtill.print("resultGift_Activity====" + result);
			if (result != null) {
				try
				{
					JSONObject resultJson = new JSONObject(result.toString());
					String status = resultJson.getString("status");
					// Both "status" and "message" must be present; if either is missing,
					// JSONException skips the rest of this handler.
					resultJson.getString("message");
					if (status.equals("success") && action == ResultCallback.Action.GIFT_SHARE_ACTION) {
						// A success reply must also carry "template" and "gift_code", or nothing
						// is shown.
						template = resultJson.getString("template");
						gift_code = resultJson.getString("gift_code");

						// The invite text is revealed only when it is non-blank. The referral code
						// and its label are revealed only when the code is non-null and non-blank.
						if(template.trim().length()>0){
							message_gift.setVisibility(View.VISIBLE);
							message_gift.setText(template);
						}

						if(gift_code!=null && gift_code.trim().length()>0){
							referral_code_msg.setVisibility(View.VISIBLE);
	                        referral_code.setVisibility(View.VISIBLE);
							referral_code.setText(gift_code);
						}

					}

				} catch (JSONException e) {
					CommonUtill.printLog("Error:", Log.getStackTraceString(e));
				}
			}
		}

		@Override
		public void onResult(String result, ResultCallback.Action action) {}
		@Override
		public void onResult(Bundle b, ResultCallback.Action action) {}
	};

	DialogCallback dialogCallback = new DialogCallback() {
		@Override
		public void onAction(Selection selection, Action action) {
			if (selection == Selection.YES) {
				yesButtonClicked(action);
			} else if (selection == Selection.NO) {
				noButtonClicked(action);
			}
		}
		// YES on the SMS permission dialog opens the app's permission settings, and YES on EXIT
		// closes the screen.
		private void yesButtonClicked(DialogCallback.Action action) {
			if (action == DialogCallback.Action.EXIT) {
				finish();
			} else if (action == DialogCallback.Action.SMS_PERMISSION) {
				AppUtill.openPermissionSettingActivity(Gift_Activity.this);
			}
		}
		private void noButtonClicked(DialogCallback.Action action) {
			// NO closes the screen only for GPS or location-permission dialogs; declining the SMS
			// permission leaves the user here.
			if (action == DialogCallback.Action.GPS || action == DialogCallback.Action.LOCATION_PERMISSION) {
				finish();
			}
		}
	};
	/**
	 * The permission list checked before opening the SMS screen.
	 */
	String[] SMS_PERMISSIONS = {"android.permission.SEND_SMS"};
}
