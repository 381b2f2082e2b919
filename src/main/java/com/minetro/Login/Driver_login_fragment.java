/*
 * Runs the driver login screen: one identifier field plus a password is turned into a login
 * request, where a digits-only identifier is sent as a phone number with the selected country code
 * and anything else is sent as an email. A forgot-password chooser opens either an email dialog or
 * a mobile-number dialog, and each posts to the same forgot-password URL under a different Action.
 * Every request goes through RequestWithJSON with the shared resultCallback, which dismisses the
 * shared progress dialog and branches on the Action and the response "status". The country picker
 * is started for result with COUNTRYCODE, and the returned id is stored in get_countrycode, which
 * both login and send-code read when they build their payloads.
 */
package com.minetro.Login;

import com.minetro.others.Urls;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.minetro.DriverRide.LocateRideDriver;
import com.minetro.R;
import com.minetro.common.CustomEditText;
import com.minetro.common.CustomRadioButton;
import com.minetro.common.CustomTextView;
import com.minetro.common.CustomViewPager;
import com.minetro.listener.ResultCallback;
import com.minetro.listener.ResultCallback.Action;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.webservices.RequestWithJSON;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The language-flag clicks cast the host to LoginActivity, so this fragment only works inside that
 * activity.
 */
public class Driver_login_fragment extends Fragment implements OnClickListener {

	Activity mActivity;
	CustomRadioButton radioButtonCustomized1, radioButtonCustomized2;
	CustomTextView btn_dismiss, sendcode_textview, btn_dismissforgot, btn_dismisssent, verifyemail, btn_dismissmobile;
	CustomViewPager viewPager;
	CustomEditText email_edittxt, entermobilenumber_edittext;
	RadioGroup radioGroup;
	LinearLayout llparent,viewLine;
	EditText email, password;
	TextView btnlogin, txtforgotpassword, txt_createaccount, countryCodeLogindriver, countryCodeFp;
	/**
	 * get_countrycode is sent as phone_code until the country picker returns an
	 * id_selectedcountry. mobileNo is kept in a field so the send-code callback can pass it on to
	 * OtpActivity.
	 */
	String mobileNo, enterType, get_countrycode = "33";
	/**
	 * A single non-cancelable progress dialog serves every request; it is shown before a request
	 * starts and dismissed at the top of resultCallback.
	 */
	ProgressDialog pd;
	/**
	 * status records which action button was tapped last. android_id is read once and sent as
	 * device_id on login.
	 */
	String status, android_id;
	View view;
	/**
	 * Both country pickers use this same request code, so onActivityResult cannot tell which one
	 * was opened and updates both labels.
	 */
	final int COUNTRYCODE = 102;
	JSONObject parent = new JSONObject();
	/**
	 * Holds the last validation message that was built and shown as a toast.
	 */
	private String msg = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		view = inflater.inflate(R.layout.driver_login, container, false);

		mActivity = getActivity();

		pd = new ProgressDialog(mActivity);
		pd.setMessage(getResources().getString(R.string.please_wait));
		pd.setCancelable(false);

		android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

		// These two views are looked up in the host activity's layout, not in this fragment's
		// layout, so the create-account click is wired onto an activity view.
		txt_createaccount = (TextView) getActivity().findViewById(R.id.txt_createaccount);
		viewPager = (CustomViewPager) getActivity().findViewById(R.id.viewpager);

		llparent = (LinearLayout) view.findViewById(R.id.linear_parent);

		email = (EditText) view.findViewById(R.id.customer_email);
		password = (EditText) view.findViewById(R.id.driver_password);

		btnlogin = (TextView) view.findViewById(R.id.btn_login);
		txtforgotpassword = (TextView) view.findViewById(R.id.txt_forgotpassword);
		countryCodeLogindriver = (TextView) view.findViewById(R.id.tvCountryCodedriver);
                viewLine = (LinearLayout) view.findViewById(R.id.viewline);

		// Logs the app's signing key hash on every view creation.
		GetKeyhash();

		llparent.setOnClickListener(this);
		password.setVisibility(View.VISIBLE);
		txt_createaccount.setOnClickListener(this);
		btnlogin.setOnClickListener(this);
		txtforgotpassword.setOnClickListener(this);
		countryCodeLogindriver.setOnClickListener(this);

		view.findViewById(R.id.English_Flag).setOnClickListener(this);
		view.findViewById(R.id.Khmer_Flag).setOnClickListener(this);
		view.findViewById(R.id.Mandarin_Flag).setOnClickListener(this);
		
		// Must run after email, countryCodeLogindriver and viewLine are bound, because the watcher
		// it installs touches all three.
		detectEmail();

		return view;
	}

	@Override
	public void onClick(View v) {
		// A single listener handles every click and dispatches on the view id; ids with no case
		// fall through to the default and do nothing.
		switch (v.getId()) {
		case R.id.linear_parent:
			Utils.hideSoftKeyboard(getActivity());
			break;
		case R.id.txt_createaccount:
			openSignupActivity();
			break;
		case R.id.btn_login:
			status = "login";
			loginmehod();
			break;
		case R.id.English_Flag:
			((LoginActivity) getActivity()).changeLanguage("en");
			break;
		case R.id.Khmer_Flag:
			((LoginActivity) getActivity()).changeLanguage("km");
			break;
		case R.id.Mandarin_Flag:
			((LoginActivity) getActivity()).changeLanguage("ma");
			break;
		case R.id.tvCountryCodedriver:
			openCountryActivity();
			break;
		case R.id.txt_forgotpassword:
			status = "forgot_password";
			forgotpasswordmethod();
			break;
		default:
			break;
		}

	}

	/**
	 * The picker's result arrives in onActivityResult under COUNTRYCODE and updates
	 * get_countrycode.
	 */
	private void openCountryActivity() {
		Intent ic = new Intent(mActivity, RecyclerListActivityWeb.class);
		ic.putExtra("url", Urls.DROPDOWNLIST);
		ic.putExtra("typedrop", "country");
		startActivityForResult(ic, COUNTRYCODE);
	}

	/**
	 * Clears the typed credentials first, then passes the pager's current page as page_no to the
	 * signup screen.
	 */
	private void openSignupActivity() {
		email.setText("");
		password.setText("");
		Intent i1 = new Intent(mActivity, SignupActivity.class);
		CommonUtill.print("pageno====" + viewPager.getCurrentItem());
		i1.putExtra("page_no", viewPager.getCurrentItem());
		startActivity(i1);
	}

	/**
	 * Builds the chooser dialog. The radio selection decides the branch: the email branch
	 * dismisses the chooser after opening its own dialog, while the mobile branch leaves the
	 * chooser open beneath the new dialog.
	 */
	public void forgotpasswordmethod() {

		final Dialog forgotpassword_dialog = new Dialog(getActivity());
		forgotpassword_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		forgotpassword_dialog.setContentView(R.layout.forgot_password_dialog);
		radioGroup = (RadioGroup) forgotpassword_dialog.findViewById(R.id.radiogroup);
		radioButtonCustomized1 = (CustomRadioButton) forgotpassword_dialog.findViewById(R.id.radioButtonCustomized1);
		radioButtonCustomized2 = (CustomRadioButton) forgotpassword_dialog.findViewById(R.id.radioButtonCustomized2);
		btn_dismissforgot = (CustomTextView) forgotpassword_dialog.findViewById(R.id.btnDismissForgotPassword);

		btn_dismissforgot.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				forgotpassword_dialog.dismiss();
			}
		});

		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

				// checkedId is not used; the branch depends only on whether the first radio button
				// is checked, so any other selection takes the mobile-number path.
				if (radioButtonCustomized1.isChecked()) {

					final Dialog emaillink_dialog = new Dialog(getActivity());
					emaillink_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					emaillink_dialog.setContentView(R.layout.verification_link);
					emaillink_dialog.show();

					email_edittxt = (CustomEditText) emaillink_dialog.findViewById(R.id.email_edittxt);
					verifyemail = (CustomTextView) emaillink_dialog.findViewById(R.id.verify_email);
					btn_dismiss = (CustomTextView) emaillink_dialog.findViewById(R.id.btnDismissEmail);

					verifyemail.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {

							// The email is checked for emptiness first and then for format, and
							// the request is only built once both checks pass.
							if (TextUtils.isEmpty(email_edittxt.getText().toString().trim())) {
								Toast.makeText(getActivity(), getResources().getString(R.string.please_email), Toast.LENGTH_LONG).show();
								email_edittxt.requestFocus();

							} else if (!Utils.isEmailValid(email_edittxt.getText().toString().trim())) {
								Toast.makeText(getActivity(), getResources().getString(R.string.please_vaild_email), Toast.LENGTH_LONG).show();
								email_edittxt.requestFocus();
							} else {
								// The dialog is dismissed before the request is built. Phone and
								// phone_code are sent empty so that only the email identifies the
								// account.
								emaillink_dialog.dismiss();
								CommonUtill.print("forgot password...");

								JSONObject data = new JSONObject();
								try {
									data.put("email", email_edittxt.getText().toString().trim());
									data.put("type", "driver");
									data.put("phone", "");
									data.put("phone_code", "");

									Bundle input = new Bundle();
									input.putString("data", data.toString());
									input.putString("url", Urls.USERFORGOTPASSWORD);
									input.putSerializable("action", Action.FORGOT_PASSWORD);

									CommonUtill.print("input=====" + input);
									// With no network, the progress dialog is dismissed if it is
									// showing and a toast is shown instead; no request is made.
									if (Utils.checkNetworkConnection(mActivity)) {
										if (pd != null) {
											pd.show();
										}
										new RequestWithJSON(mActivity, input, resultCallback).execute();
									} else {
										if (pd.isShowing()) {
											pd.dismiss();
										}
										Utils.showToastS(mActivity, getResources().getString(R.string.No_network_connection));
									}

								} catch (JSONException e) {
									CommonUtill.printLog("Error:", Log.getStackTraceString(e));
								}
							}
						}
					});

					btn_dismiss.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {

							emaillink_dialog.dismiss();
						}
					});

					// The chooser is closed only after the email dialog has been shown and wired.
					forgotpassword_dialog.dismiss();
				} else {
					final Dialog entermobilenumber_dialog = new Dialog(getActivity());
					entermobilenumber_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					entermobilenumber_dialog.setContentView(R.layout.enter_mobile_number);
					entermobilenumber_dialog.show();

					sendcode_textview = (CustomTextView) entermobilenumber_dialog.findViewById(R.id.sendcode_textview);
					entermobilenumber_edittext = (CustomEditText) entermobilenumber_dialog.findViewById(R.id.entermobilenumber_edittext);
					btn_dismissmobile = (CustomTextView) entermobilenumber_dialog.findViewById(R.id.btnDismissEnterMobile);

					btn_dismissmobile.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {

							entermobilenumber_dialog.dismiss();
						}
					});

					
					// Stored in a field so that onActivityResult can also write the chosen country
					// label into this dialog.
					countryCodeFp = (TextView) entermobilenumber_dialog.findViewById(R.id.countryCodeFp);

					countryCodeFp.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							Intent i = new Intent(mActivity, RecyclerListActivityWeb.class);
							i.putExtra("url", Urls.DROPDOWNLIST);
							i.putExtra("typedrop", "country");
							// This uses the same request code as the login-screen picker, so a
							// pick here also changes the login label and get_countrycode.
							startActivityForResult(i, COUNTRYCODE);

						}
					});

					sendcode_textview.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							Utils.hideSoftKeyboard(mActivity);

							// Only length is checked here. An empty field gives please_contact,
							// and fewer than 9 characters gives please_contact_number: for
							// example, "12345678" (8 characters) is rejected while "123456789"
							// passes. There is no upper bound and no digit check.
							if (entermobilenumber_edittext.getText().toString().length() == 0) {
								Toast.makeText(getActivity(), getResources().getString(R.string.please_contact), Toast.LENGTH_SHORT).show();
							} else if (entermobilenumber_edittext.getText().toString().length() < 9) {
								Toast.makeText(getActivity(), getResources().getString(R.string.please_contact_number), Toast.LENGTH_SHORT).show();
							} else {
								mobileNo = entermobilenumber_edittext.getText().toString();
								entermobilenumber_dialog.dismiss();

								JSONObject phoneData = new JSONObject();
								try {
									phoneData.put("phone", mobileNo);
									phoneData.put("type", "driver");
									phoneData.put("email", "");
									// The country code is read when the button is clicked, so it
									// reflects whatever the picker last returned, or the default.
									phoneData.put("phone_code", get_countrycode);

									Bundle input = new Bundle();
									input.putString("data", phoneData.toString());
									input.putString("url", Urls.USERFORGOTPASSWORD);
									input.putSerializable("action", Action.SENDCODE);
									if (Utils.checkNetworkConnection(getActivity())) {
										if (pd != null) {
											pd.show();
										}
										new RequestWithJSON(getActivity(), input, resultCallback).execute();
									} else {
										if (pd.isShowing()) {
											pd.dismiss();
										}
										Utils.showToastS(getActivity(), getResources().getString(R.string.No_network_connection));
									}
								} catch (JSONException e) {
									CommonUtill.printLog("Error:", Log.getStackTraceString(e));
								}

							}
						}
					});
				}
			}
		});

		forgotpassword_dialog.show();
	}

	/**
	 * Shared by all three requests. The progress dialog is dismissed even for a null result, and a
	 * null result does nothing else. Any JSONException, for example a missing "status", "data" or
	 * "id", is logged and the rest of the handling is skipped.
	 */
	ResultCallback resultCallback = new ResultCallback() {
		@Override
		public void onResult(Object result, Action action) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}

			if (result != null) {
				CommonUtill.print("RESULT" + result);

				try {
					JSONObject resultJson = new JSONObject(result.toString());

					// Only the exact string "success" counts as success; any other status value
					// goes to the error branch.
					if (resultJson.getString("status").equals("success")) {

						if (action == Action.ACTION_LOGIN) {
							JSONObject data = resultJson.getJSONObject("data");
							// both fields must be present, otherwise a JSONException is thrown
							resultJson.getString("message");
							data.getString("id");

							// The same data JSON is saved under two preference keys, and the
							// driver type and online state are also stored before navigation.
							Utils.savePreferenceValues(mActivity, "useremaildata", data.toString());
							Utils.savePreferenceValues(mActivity, "userimagedata", data.toString());
							Utils.savePreferenceValues(mActivity, "type", "driver");

							Utils.savePreferenceValues(mActivity, "driveronoff", "online");

							CommonUtill.print("book data ==" + mActivity.getSharedPreferences("booking_pref", 0).getString("booking_data", ""));

							// A non-empty booking_data in booking_pref sends the driver to
							// LocateRideDriver; otherwise they go to HomeScreenActivityDriver.
							// makeRestartActivityTask starts the target as a fresh task root, so
							// Back does not return to the login screen.
							if (!TextUtils.isEmpty(mActivity.getSharedPreferences("booking_pref", 0).getString("booking_data", ""))) {
								Intent intent = new Intent(mActivity, LocateRideDriver.class);
								intent.putExtra("data", mActivity.getSharedPreferences("booking_pref", 0).getString("booking_data", ""));
								ComponentName cn = intent.getComponent();
								Intent mainIntent = Intent.makeRestartActivityTask(cn);
								mActivity.startActivity(mainIntent);
							} else {
								Intent intent = new Intent(mActivity, HomeScreenActivityDriver.class);
								ComponentName cn = intent.getComponent();
								Intent mainIntent = Intent.makeRestartActivityTask(cn);
								mActivity.startActivity(mainIntent);
							}
						} else if (action == Action.FORGOT_PASSWORD) {
							// A code of 4 or 5 adds a toast, and the sent-confirmation dialog
							// below is shown whatever the code is.
							if (resultJson.has("code")) {
								int code = resultJson.getInt("code");

								if (code == 4) {
									Utils.showToastL(mActivity, getResources().getString(R.string.please_check));
								} else if (code == 5) {
									Utils.showToastL(mActivity, getResources().getString(R.string.otp_code_been));
								}
							}
							final Dialog emaillinksent_dialog = new Dialog(getActivity());
							emaillinksent_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							emaillinksent_dialog.setContentView(R.layout.verification_link_sent);
							emaillinksent_dialog.show();

							btn_dismisssent = (CustomTextView) emaillinksent_dialog.findViewById(R.id.btnDismissEmailLinkSent);

							btn_dismisssent.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View view) {

									emaillinksent_dialog.dismiss();
								}
							});

						} else if (action == Action.SENDCODE) {

							// On send-code success, a code of 4 or 5 only adds a toast; the flow
							// then requires data.id and moves to OtpActivity.
							if (resultJson.has("code")) {
								int code = resultJson.getInt("code");
								if (code == 4) {
									Utils.showToastL(mActivity, getResources().getString(R.string.please_check));

								} else if (code == 5) {
									Utils.showToastL(mActivity, getResources().getString(R.string.otp_code_been));
								}
							}
							JSONObject data = resultJson.getJSONObject("data");

							String iduser = data.getString("id");

							// The id, driver type, phone code and number, plus the two origin
							// markers, are passed so the OTP screen can finish the flow for this
							// driver.
							Intent i = new Intent(mActivity, OtpActivity.class);
							i.putExtra("id_user", iduser);
							i.putExtra("type", "driver");
							i.putExtra("phone_code", get_countrycode);
							i.putExtra("contact_No", mobileNo);
							i.putExtra("from", "login");
							i.putExtra("fromsigncode", "driverlogin");
							startActivity(i);
							// Finishing the host activity takes the login screen off the back
							// stack after the OTP screen is opened.
							mActivity.finish();
						}
					} else {
						// On failure, each Action maps its "code" to a toast. For login, codes
						// other than 2, 5 and 6 show nothing, and a response without a code shows
						// nothing for any action.
						if (action == Action.ACTION_LOGIN) {
							if (resultJson.has("code")) {
								int code = resultJson.getInt("code");

								if (code == 2) {
									Utils.showToastL(mActivity, getResources().getString(R.string.acc_inactive));
								} else if (code == 5) {
									Utils.showToastL(mActivity, getResources().getString(R.string.user_doesnot));
								} else if (code == 6) {
									Utils.showToastL(mActivity, getResources().getString(R.string.enter_valid));
								}
							}
						}
						if (action == Action.FORGOT_PASSWORD) {

							if (resultJson.has("code")) {
								int code = resultJson.getInt("code");
								if (code == 1) {
									Utils.showToastL(mActivity, getResources().getString(R.string.all_fields_required));

								} else if (code == 2) {
									Utils.showToastL(mActivity, getResources().getString(R.string.please_valid));
								} else if (code == 3) {
									Utils.showToastL(mActivity, getResources().getString(R.string.contact_admin));
								} else if (code == 6) {
									Utils.showToastL(mActivity, getResources().getString(R.string.account_vari));
								} else if (code == 7) {
									Utils.showToastL(mActivity, getResources().getString(R.string.email_does));
								} else if (code == 8) {
									Utils.showToastL(mActivity, getResources().getString(R.string.contact_does));
								} else if (code == 9) {
									// Code 9 and every unlisted code share the same
									// invalid_request_str message.
									Utils.showToastL(mActivity, getResources().getString(R.string.invalid_request_str));
								} else {
									Utils.showToastL(mActivity, getResources().getString(R.string.invalid_request_str));
								}
							}
						}

						// This mirrors the forgot-password code mapping exactly, so a change to
						// one table probably needs the same change in the other.
						if (action == Action.SENDCODE) {

							if (resultJson.has("code")) {
								int code = resultJson.getInt("code");
								if (code == 1) {
									Utils.showToastL(mActivity, getResources().getString(R.string.all_fields_required));

								} else if (code == 2) {
									Utils.showToastL(mActivity, getResources().getString(R.string.please_valid));
								} else if (code == 3) {
									Utils.showToastL(mActivity, getResources().getString(R.string.contact_admin));
								} else if (code == 6) {
									Utils.showToastL(mActivity, getResources().getString(R.string.account_vari));
								} else if (code == 7) {
									Utils.showToastL(mActivity, getResources().getString(R.string.email_does));
								} else if (code == 8) {
									Utils.showToastL(mActivity, getResources().getString(R.string.contact_does));
								} else if (code == 9) {
									Utils.showToastL(mActivity, getResources().getString(R.string.invalid_request_str));
								} else {
									Utils.showToastL(mActivity, getResources().getString(R.string.invalid_request_str));
								}
							}
						}
					}
				} catch (JSONException e) {
					CommonUtill.printLog("Error:", Log.getStackTraceString(e));
				}
			}

		}

		@Override
		public void onResult(String result, Action action) {

		}

		@Override
		public void onResult(Bundle result, Action action) {

		}
	};

	/**
	 * Only handled when data is non-null and the request code is COUNTRYCODE; resultCode is not
	 * consulted. item_selected is the label shown to the user, and id_selectedcountry becomes the
	 * phone_code that is sent.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null) {
			if (requestCode == COUNTRYCODE) {
				try {
					String countryCode = data.getExtras().getString("item_selected");
					countryCodeLogindriver.setText(countryCode);
					get_countrycode = data.getExtras().getString("id_selectedcountry");
					CommonUtill.print("get_countrycode======" + get_countrycode);
					countryCodeFp.setText(countryCode);
					CommonUtill.print("IDSELECTEDCOUNTRY" + get_countrycode);
					
				} catch (Exception e) {
					CommonUtill.printLog("Error:", Log.getStackTraceString(e));
				}
			}
		}
	}

	/**
	 * The payload is fully built before validation() runs, but it is only sent when validation
	 * passes and a network is available.
	 */
	public void loginmehod() {
		CommonUtill.print("Logging in...");
		JSONObject data = new JSONObject();

		if (isNumeric(email.getText().toString().trim())) {
			enterType = "phone";
		} else {
			enterType = "email";
		}
		CommonUtill.print("enterType====" + enterType);

		try {
			if (isNumeric(email.getText().toString().trim())) {
				CommonUtill.print("phone====" + email.getText().toString().trim());
				data.put("phone", email.getText().toString().trim());
				data.put("email", "");
				data.put("phone_code", get_countrycode);
			} else {
				CommonUtill.print("email====" + email.getText().toString().trim());
				data.put("email", email.getText().toString().trim());
				data.put("phone", "");
				data.put("phone_code", "");
			}

			data.put("password", password.getText().toString().trim());
			data.put("fb_id", "");
			data.put("device_id", android_id);
			data.put("type", "driver");
			data.put("app_version", Utils.appp_version(mActivity));
			data.put("device_type", "android");

			// The push token is whatever was last stored under device_token in preferences.
			data.put("device_token", Utils.getPreferenceValues(mActivity, "device_token"));
			data.put("language", new LoginActivity().getLanguage());


			Bundle input = new Bundle();
			input.putString("data", data.toString());
			input.putString("url", Urls.USERSLOGIN);
			input.putSerializable("action", Action.ACTION_LOGIN);

			CommonUtill.print("input=====" + input.getString("url"));

			if (validation()) {

				if (Utils.checkNetworkConnection(mActivity)) {
					if (pd != null) {
						pd.show();
					}
					new RequestWithJSON(mActivity, input, resultCallback).execute();
				} else {
					// Unlike the forgot-password paths, this path does not touch the progress
					// dialog, because it has not been shown yet at this point.
					Utils.showToastS(mActivity, getResources().getString(R.string.No_network_connection));
				}

			}

		} catch (JSONException e) {
			CommonUtill.printLog("Error:", Log.getStackTraceString(e));
		}

	}

	/**
	 * For each signature in the package info, this hashes the signature bytes with the "SHA"
	 * digest and logs the result as Base64. Lookup and algorithm failures are only logged.
	 */
	private void GetKeyhash() {
		try {
			// GET KEY HASH
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				CommonUtill.print("KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			CommonUtill.printLog("Error:", Log.getStackTraceString(e));
		} catch (NoSuchAlgorithmException e) {
			CommonUtill.printLog("Error:", Log.getStackTraceString(e));
		}

	}

	/**
	 * Checks run in this order: an empty identifier, then the phone rules (8 to 15 characters plus
	 * a non-empty password), then the email format, then a non-empty password. Only the first
	 * failure is shown, and focus moves to the offending field.
	 */
	private boolean validation() {

		if (TextUtils.isEmpty(email.getText().toString().trim())) {
			// The prompt is built from the field's hint with "*" removed, followed by " Number".
			msg = getResources().getString(R.string.please_enter) + " " + email.getHint().toString().replace("*", "") + " Number";
			CommonUtill.showTost(getActivity(), msg);
			email.requestFocus();
			return false;
		} else if (isNumeric(email.getText().toString().trim())) {
			if (isNumeric(email.getText().toString().trim())) {
				
				// The lower bound uses the trimmed length and the upper bound uses the raw length:
				// for example, "1234567" (7 digits) fails and "12345678" passes.
				if (email.getText().toString().trim().length() < 8 || email.getText().toString().length() > 15) {
					CommonUtill.print("input=====1==" + email.getText().toString().trim().length());
					email.requestFocus();
					CommonUtill.showTost(getActivity(), getResources().getString(R.string.please_Valid_cont));
					return false;
				}
				if(TextUtils.isEmpty(password.getText().toString().trim())) {
					msg = getResources().getString(R.string.please_enter) + " " + password.getHint().toString().replace("*", "");
					password.requestFocus();
					CommonUtill.showTost(getActivity(), msg);
					return false;
				}
			}
			// In the phone branch the email format check is skipped, so a valid phone number with
			// a password returns true here.
			return true;
		} else if (!Utils.isEmailValid(email.getText().toString().trim())) {
			msg = getResources().getString(R.string.please_vaild_email);
			CommonUtill.showTost(getActivity(), msg);
			email.requestFocus();
			return false;
		} else if (TextUtils.isEmpty(password.getText().toString().trim())) {
			msg = getResources().getString(R.string.please_enter) + " " + password.getHint().toString().replace("*", "");
			password.requestFocus();
			CommonUtill.showTost(getActivity(), msg);
			return false;
		}

		return true;
	}

	/**
	 * Requires one or more characters that match \d across the whole string, so an empty string
	 * returns false.
	 */
	public static boolean isNumeric(String str) {
		return str.matches("\\d+"); 																	
	}

	/**
	 * Toggles the layout on every edit. A non-empty, digits-only identifier shows the country code
	 * and divider and moves the field to their right; any other text hides them (INVISIBLE keeps
	 * their space) and centres the field.
	 */
	public void detectEmail() {
		email.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// isDigitsOnly returns true for an empty string, which is why the length check is
				// needed to keep an empty field in the email layout.
				if (TextUtils.isDigitsOnly(email.getText().toString().trim()) && email.length() > 0) {
					CommonUtill.print("inside text changed====");
					countryCodeLogindriver.setVisibility(View.VISIBLE);
					viewLine.setVisibility(View.VISIBLE);
					// Fresh LayoutParams are created on each change, so any rules the field had
					// from XML are replaced by the single rule added here.
					LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.RIGHT_OF, R.id.viewline);
					email.setLayoutParams(params);
					email.setGravity(Gravity.NO_GRAVITY);
				}else { 
					CommonUtill.print("inside else condition===");
					countryCodeLogindriver.setVisibility(View.INVISIBLE);
					viewLine.setVisibility(View.INVISIBLE);	
					LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					email.setLayoutParams(params);
					email.setGravity(Gravity.CENTER);
				}
			}
                
		});
	}
}
