/*
 * Runs the customer side of the login screen: it collects an email or phone number with a
 * password, sends it as a JSON body through RequestWithJSON, and on success saves the returned
 * user data to preferences and restarts the task at the customer home screen. Facebook sign-in,
 * the country-code picker and the two password-recovery dialogs (email link or SMS code) work the
 * same way: each builds a Bundle holding a url, a JSON string and an action. All requests share
 * one ProgressDialog and one ResultCallback, which routes each reply by that action to its own
 * result handler. Every request path checks the network first and shows the dialog just before the
 * request starts; the callback dismisses it.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minetro.R;
import com.minetro.common.CustomEditText;
import com.minetro.common.CustomRadioButton;
import com.minetro.common.CustomTextView;
import com.minetro.common.CustomViewPager;
import com.minetro.common.LoginToSocial;
import com.minetro.listener.ResultCallback;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.webservices.RequestWithJSON;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by LoginActivity: the language flags cast getActivity() to it. The host layout
 * must also contain txt_createaccount and viewpager, because onCreateView looks those two up in
 * the activity rather than in this fragment's view.
 */
public class Customer_login_fragment extends Fragment implements View.OnClickListener {
    View view;
    TextView btnlogin, txtforgotpassword, txt_createaccount, countryCodeLoginCustomer, countryCodeFp;
    EditText email, password;
    String mobileNo;
    String userEmail;
    LinearLayout fb_login, llparent;
    /**
     * A single non-cancelable progress dialog shared by every request; it is shown before each
     * request and dismissed first thing in the callback, whichever action answers.
     */
    ProgressDialog pd;
    String android_id, Userfb_id, status, fbfirstName, fblastName;
    CustomTextView btn_dismisssent;
    Activity mActivity;
    /**
     * Request codes for startActivityForResult. Both country pickers, on the login form and in the
     * mobile recovery dialog, use COUNTRYCODE, so one result updates both labels.
     */
    final int COUNTRYCODE = 101, FBLOGIN = 201;
    LinearLayout viewLine;
    CustomViewPager viewPager;

    JSONObject parent = new JSONObject();
    /**
     * Holds the text of the most recent validation message shown by validation().
     */
    private String msg = "";
    /**
     * Shared by every request this fragment sends; only the Object overload does any work, and the
     * other two are left empty.
     */
    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Bundle data, Action action) {
        }

        @Override
        public void onResult(Object result, Action action) {
            // Dismisses the progress dialog before parsing, so it closes even when the reply is
            // malformed and a JSONException follows.
            if (pd != null && pd.isShowing()) pd.dismiss();
            CommonUtill.print("RESULT==" + result);
            try {
                // The action here is the one put under "action" in the request Bundle; any action
                // not listed is ignored once the dialog is dismissed.
                if (action == Action.ACTION_LOGIN) {
                    loginResult(result);
                } else if (action == Action.FORGOT_PASSWORD) {
                    forgotResult(result);

                } else if (action == Action.SENDCODE) {
                    sendcodeResult(result);

                } else if (action == Action.ACTION_FBLOGIN) {
                        fbLoginResult(result);

                }


            } catch (JSONException e) {
                // A JSONException from any handler, such as a reply that is not JSON or lacks
                // "status", ends up here as a generic invalid-request toast.
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                Utils.showToastL(mActivity, getResources().getString(R.string.invalid_request_str));
            }

        }

        @Override
        public void onResult(String data, Action action) {

        }
    };

    /**
     * Handles the server reply to logintofbmethod. Only a "success" status does anything; any
     * other status leaves the user on this screen with no message.
     */
    private void fbLoginResult(Object result) throws JSONException{
        JSONObject resultJson = new JSONObject(result.toString());
        // equalsIgnoreCase on the literal is also false when "status" is present with another
        // value; a missing "status" key instead throws JSONException from getString.
        if ("success".equalsIgnoreCase(resultJson.getString("status"))) {
            JSONObject data = resultJson.getJSONObject("data");
            String iduser = data.getString("id");
            Utils.showToastS(mActivity, resultJson.getString("message"));
            CommonUtill.print("resultJson====" + resultJson);
            Intent intent = new Intent(mActivity, HomeScreenActivityCustomer.class);
            intent.putExtra("id_user", iduser);
            ComponentName cn = intent.getComponent();
            // makeRestartActivityTask builds an intent for the home component with flags that
            // clear the current task, so the home screen becomes the task root and the login
            // screens cannot be reached with Back.
            Intent mainIntent = Intent.makeRestartActivityTask(cn);
            mActivity.startActivity(mainIntent);
            // The same user JSON is stored under both keys, and "type" marks the session as a
            // customer; loginResult writes the same three values.
            Utils.savePreferenceValues(mActivity, "useremaildata", data.toString());
            Utils.savePreferenceValues(mActivity, "userimagedata", data.toString());
            Utils.savePreferenceValues(mActivity, "type", "customer");
        }
    }

    /**
     * Handles the reply to the SMS recovery request sent from openDialogForMobile. On success it
     * moves to OTP entry; on failure it maps the numeric "code" to a message.
     */
    private void sendcodeResult(Object result) throws JSONException {
        JSONObject resultJson = new JSONObject(result.toString());
        if ("success".equalsIgnoreCase(resultJson.getString("status"))) {
            // Codes 4 and 5 are informational here: the toast is shown, but the flow still goes on
            // to the OTP screen.
            if (resultJson.has("code")) {
                int code = resultJson.getInt("code");
                if (code == 4) {
                    Utils.showToastL(mActivity, getResources().getString(R.string.please_check));
                } else if (code == 5) {
                    Utils.showToastL(mActivity, getResources().getString(R.string.otp_code_been));
                }
            }
            // A success reply must carry data.id, or getString throws JSONException and the
            // callback shows the invalid-request toast instead of opening the OTP screen.
            String iduser = resultJson.getJSONObject("data").getString("id");
            CommonUtill.print("resultJson====" + resultJson);
            Intent intent = new Intent(mActivity, OtpActivity.class);
            intent.putExtra("id_user", iduser);
            intent.putExtra("type", "customer");
            // mobileNo and get_countrycode hold the values that were sent in the request, so the
            // OTP screen gets the same number and country code.
            intent.putExtra("contact_No", mobileNo);
            intent.putExtra("phone_code", get_countrycode);
            intent.putExtra("from", "login");
            intent.putExtra("fromsigncode", "customerlogin");
            startActivity(intent);
            // Finishing the host activity closes the whole login screen, not just this fragment.
            mActivity.finish();
        } else {
            // A failure reply without a "code" key shows nothing. Codes 9 and any unrecognised
            // value give the same invalid-request message.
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

    /**
     * Handles the reply to the email recovery request from openDialogForEmail. It uses the same
     * code-to-message table as sendcodeResult, but on success it shows a confirmation dialog
     * instead of leaving the screen.
     */
    private void forgotResult(Object result) throws JSONException {
        JSONObject resultJson = new JSONObject(result.toString());
        if ("success".equalsIgnoreCase(resultJson.getString("status"))) {
            if (resultJson.has("code")) {
                int code = resultJson.getInt("code");
                if (code == 4) {
                    Utils.showToastL(mActivity, getResources().getString(R.string.please_check));
                } else if (code == 5) {
                    Utils.showToastL(mActivity, getResources().getString(R.string.otp_code_been));
                }
            }
            // The confirmation dialog is created fresh for each success and is closed only by its
            // own dismiss button.
            final Dialog emaillinksent_dialog = new Dialog(getActivity());
            emaillinksent_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            emaillinksent_dialog.setContentView(R.layout.verification_link_sent);
            emaillinksent_dialog.show();
            btn_dismisssent = (CustomTextView) emaillinksent_dialog.findViewById(R.id.btnDismissEmailLinkSent);
            btn_dismisssent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    emaillinksent_dialog.dismiss();
                }
            });
        } else {
            // The failure branch matches sendcodeResult's: no "code" means no toast, and code 9
            // and unknown codes share the invalid-request message.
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

    /**
     * Handles the reply to loginmehod. Unlike fbLoginResult, it saves preferences before starting
     * the home screen.
     */
    private void loginResult(Object result) throws JSONException {
        JSONObject resultJson = new JSONObject(result.toString());
        // Example: {"status":"SUCCESS","data":{...}} is accepted because the comparison ignores
        // case; {"status":"error","code":5} shows the user-does-not-exist message.
        if ("success".equalsIgnoreCase(resultJson.getString("status"))) {
            JSONObject data = resultJson.getJSONObject("data");
            Utils.savePreferenceValues(mActivity, "useremaildata", data.toString());
            Utils.savePreferenceValues(mActivity, "userimagedata", data.toString());
            Utils.savePreferenceValues(mActivity, "type", "customer");
            Intent intent = new Intent(mActivity, HomeScreenActivityCustomer.class);
            ComponentName cn = intent.getComponent();
            Intent mainIntent = Intent.makeRestartActivityTask(cn);
            mActivity.startActivity(mainIntent);
        } else {
            // Only codes 2, 5 and 6 have messages; any other failure code, or none, leaves the
            // form as it is with no feedback.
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

    }

    /**
     * Looks up the views, wires this fragment as the click listener for every tappable element,
     * and attaches the text watcher that toggles the country-code prefix.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.customer_login, container, false);
        mActivity = getActivity();
        // The dialog is built once here and reused for every request; making it non-cancelable
        // keeps the user from dismissing it while a request is in flight.
        pd = new ProgressDialog(mActivity);
        pd.setMessage(getResources().getString(R.string.please_wait));
        pd.setCancelable(false);
        //get Android Device ID
        android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        llparent = (LinearLayout) view.findViewById(R.id.linear_parent);
        email = (EditText) view.findViewById(R.id.customer_email);
        password = (EditText) view.findViewById(R.id.customer_password);
        btnlogin = (TextView) view.findViewById(R.id.btn_login);
        countryCodeLoginCustomer = (TextView) view.findViewById(R.id.tvCountryCodeCustomer);
        viewLine = (LinearLayout) view.findViewById(R.id.viewline);
        fb_login = (LinearLayout) view.findViewById(R.id.fb_login);
        // Looked up in the activity layout, so it is shared with the host rather than owned by
        // this fragment's view.
        txt_createaccount = (TextView) getActivity().findViewById(R.id.txt_createaccount);
        txtforgotpassword = (TextView) view.findViewById(R.id.txt_forgot);
        // The pager's current page is passed on to SignupActivity in openSgnupActivity.
        viewPager = (CustomViewPager) getActivity().findViewById(R.id.viewpager);

        // Only logs the signing-key hash; nothing else in this fragment uses the result.
        GetKeyhash();
        llparent.setOnClickListener(this);
        password.setVisibility(View.VISIBLE);
        btnlogin.setOnClickListener(this);
        fb_login.setOnClickListener(this);
        txtforgotpassword.setOnClickListener(this);
        txt_createaccount.setOnClickListener(this);
        countryCodeLoginCustomer.setOnClickListener(this);
        view.findViewById(R.id.English_Flag).setOnClickListener(this);
        view.findViewById(R.id.Khmer_Flag).setOnClickListener(this);
        view.findViewById(R.id.Mandarin_Flag).setOnClickListener(this);

        // Must run after email, countryCodeLoginCustomer and viewLine are assigned, because the
        // watcher uses all three on every text change.
        detectEmail();
        return view;
    }

    /**
     * One switch handles every click registered in onCreateView. The login and forgot-password
     * cases first set status.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_parent:
                Utils.hideSoftKeyboard(getActivity());
                break;
            case R.id.txt_createaccount:
                openSgnupActivity();
                break;
            case R.id.tvCountryCodeCustomer:
                openCountryCode();
                break;
            case R.id.btn_login:
                status = "login";
                loginmehod();
                break;
            case R.id.txt_forgot:
                status = "forgot_password";
                forgotpasswordmethod();
                break;
            case R.id.fb_login:
                // LoginToSocial returns the profile fields as extras; onActivityResult reads them
                // under FBLOGIN and then calls logintofbmethod.
                Intent intentLogin = new Intent(getActivity(), LoginToSocial.class);
                startActivityForResult(intentLogin, FBLOGIN);
                break;
            // The three flags pass the codes "en", "km" and "ma" to LoginActivity.changeLanguage.
            case R.id.English_Flag:
                ((LoginActivity) getActivity()).changeLanguage("en");
                break;

            case R.id.Khmer_Flag:
                ((LoginActivity) getActivity()).changeLanguage("km");
                break;

            case R.id.Mandarin_Flag:
                ((LoginActivity) getActivity()).changeLanguage("ma");
                break;
            default:
                break;
        }
    }

    /**
     * The country code sent with phone-based login and SMS recovery; it stays at "33" until a
     * country is picked, and it is replaced by the picker's id_selectedcountry extra.
     */
    String get_countrycode = "33";

    /**
     * Opens the list screen with the dropdown URL and typedrop "country". The pick comes back
     * through onActivityResult under COUNTRYCODE.
     */
    private void openCountryCode() {
        Intent ic = new Intent(mActivity, RecyclerListActivityWeb.class);
        ic.putExtra("url", Urls.DROPDOWNLIST);
        ic.putExtra("typedrop", "country");
        startActivityForResult(ic, COUNTRYCODE);
    }

    /**
     * Clears both fields before leaving, so they are empty if the user comes back from signup.
     */
    private void openSgnupActivity() {
        email.setText("");
        password.setText("");
        Intent i1 = new Intent(mActivity, SignupActivity.class);
        CommonUtill.print("pageno====" + viewPager.getCurrentItem());
        // Passes the ViewPager's current index so that SignupActivity receives it under "page_no".
        i1.putExtra("page_no", viewPager.getCurrentItem());
        startActivity(i1);
    }

    /**
     * resultCode is not checked. Any returned intent, including one from a cancelled screen, is
     * processed, while a null intent is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // The extras read here must match the keys LoginToSocial puts in its result: fb_id,
            // email, first_name and last_name.
            if (requestCode == FBLOGIN) {
                CommonUtill.print("=========fb_friends" + data.getStringExtra("user_friends"));
                CommonUtill.print("============social_id" + data.getStringExtra("fb_id"));
                CommonUtill.print("============name" + data.getStringExtra("name"));
                CommonUtill.print("============email" + data.getStringExtra("email"));
                CommonUtill.print("data.toString()=====" + data.getData());
                try {
                    // These fields are set before logintofbmethod runs, and that method reads them
                    // to build the request body.
                    Userfb_id = data.getStringExtra("fb_id");
                    userEmail = data.getStringExtra("email");
                    fbfirstName = data.getStringExtra("first_name");
                    fblastName = data.getStringExtra("last_name");
                    CommonUtill.print("facebookId====>" + Userfb_id);
                    CommonUtill.print("email====>" + userEmail);
                    logintofbmethod();
                } catch (Exception e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }

            } else if (requestCode == COUNTRYCODE) {
                // Updates the login label and get_countrycode before touching countryCodeFp. If
                // the mobile recovery dialog was never opened, countryCodeFp is still null, so the
                // exception from it is caught below after the first two updates have taken effect.
                try {
                    String countryCode = data.getExtras().getString("item_selected");
                    // item_selected becomes the visible label, while id_selectedcountry becomes
                    // the value sent to the server.
                    countryCodeLoginCustomer.setText(countryCode);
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
     * Sends the Facebook profile gathered in onActivityResult to the social-login URL. There is no
     * client-side validation; the reply goes to fbLoginResult through ACTION_FBLOGIN.
     */
    public void logintofbmethod() {
        CommonUtill.print("Logging to fb in...");
        String URl = Urls.USERSFBLOGIN;
        JSONObject data = new JSONObject();
        try {
            // The body always holds an empty password and empty phone fields; the account is
            // identified by fb_id and email.
            String pass = "";
            data.put("email", userEmail);
            data.put("first_name", fbfirstName);
            data.put("last_name", fblastName);
            data.put("password", pass);
            data.put("device_token", Utils.getPreferenceValues(mActivity, "device_token"));
            data.put("phone_code", "");//no mobile
            data.put("fb_id", Userfb_id);
            data.put("phone", "");//no mobile
            data.put("device_id", android_id);
            data.put("type", "customer");
            data.put("app_version", Utils.appp_version(mActivity));
            data.put("device_type", "android");
            // The language value comes from getLanguage on a new LoginActivity instance, not on
            // the hosting activity.
            data.put("language", new LoginActivity().getLanguage());
            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url", URl);
            input.putSerializable("action", ResultCallback.Action.ACTION_FBLOGIN);
            CommonUtill.print("input=====" + input.getString("url"));
            // When the network check fails, only a toast is shown; the progress dialog is not
            // opened, so nothing is left to dismiss.
            if (Utils.checkNetworkConnection(mActivity)) {
                if (pd != null) pd.show();
                new RequestWithJSON(mActivity, input, resultCallback).execute();
            } else
                Utils.showToastS(mActivity, getResources().getString(R.string.No_network_connection));
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    //----------- Forgot Password start--------
    public void forgotpasswordmethod() {
        // Shows a chooser dialog whose radio group picks email or SMS recovery. The chooser stays
        // open behind whichever dialog opens next, until its own dismiss button is tapped.
        final Dialog forgotpassword_dialog = new Dialog(getActivity());
        forgotpassword_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        forgotpassword_dialog.setContentView(R.layout.forgot_password_dialog);
        RadioGroup radioGroup = (RadioGroup) forgotpassword_dialog.findViewById(R.id.radiogroup);
        final CustomRadioButton radioButtonCustomized1 = (CustomRadioButton) forgotpassword_dialog.findViewById(R.id.radioButtonCustomized1);
        CustomTextView btn_dismissforgot = (CustomTextView) forgotpassword_dialog.findViewById(R.id.btnDismissForgotPassword);
        btn_dismissforgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                forgotpassword_dialog.dismiss();
            }
        });
        // Fires on every change of selection, so switching back and forth opens a new email or
        // mobile dialog each time.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // radioButtonCustomized1 selects the email route; any other checked button selects
                // the SMS route.
                if (radioButtonCustomized1.isChecked()) {
                    openDialogForEmail();
                } else {
                    openDialogForMobile();
                }
            }
        });
        // Shown only after the listeners are attached.
        forgotpassword_dialog.show();
    }

    //---- -------Mobile Dialog to Forgot Password start ----------

    private void openDialogForMobile() {
        // Collects a phone number for SMS-code recovery, with its own country-code picker, and
        // sends it to the forgot-password URL with the SENDCODE action so that sendcodeResult
        // handles the reply.
        final Dialog entermobilenumber_dialog = new Dialog(getActivity());
        entermobilenumber_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        entermobilenumber_dialog.setContentView(R.layout.enter_mobile_number);
        entermobilenumber_dialog.show();

        CustomTextView sendcode_textview = (CustomTextView) entermobilenumber_dialog.findViewById(R.id.sendcode_textview);
        final CustomEditText entermobilenumber_edittext = (CustomEditText) entermobilenumber_dialog.findViewById(R.id.entermobilenumber_edittext);
        CustomTextView btn_dismissmobile = (CustomTextView) entermobilenumber_dialog.findViewById(R.id.btnDismissEnterMobile);
        btn_dismissmobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                entermobilenumber_dialog.dismiss();
            }
        });
        // Stored in a field so that onActivityResult can write the chosen country into this
        // dialog; each time the dialog opens, the field is reassigned to the new label.
        countryCodeFp = (TextView) entermobilenumber_dialog.findViewById(R.id.countryCodeFp);
        countryCodeFp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mActivity, RecyclerListActivityWeb.class);
                i.putExtra("url", Urls.DROPDOWNLIST);
                i.putExtra("typedrop", "country");
                startActivityForResult(i, COUNTRYCODE);
            }
        });
        sendcode_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Utils.hideSoftKeyboard(mActivity);
                // Only the length is checked here: empty shows one message and fewer than 8
                // characters another. Example: "1234567" (7 characters) is rejected, while
                // "12345678" is sent.
                if (entermobilenumber_edittext.getText().toString().length() == 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_contact), Toast.LENGTH_SHORT).show();
                } else if (entermobilenumber_edittext.getText().toString().length() < 8) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_digit), Toast.LENGTH_SHORT).show();
                } else {
                    // Saved in a field because sendcodeResult later passes this number to
                    // OtpActivity as contact_No.
                    mobileNo = entermobilenumber_edittext.getText().toString();
                    // The input dialog is closed before the request is sent, so a failure message
                    // appears over the login screen, not inside the dialog.
                    entermobilenumber_dialog.dismiss();
                    String URl = Urls.USERFORGOTPASSWORD;
                    JSONObject data = new JSONObject();
                    try {
                        data.put("phone", mobileNo);
                        data.put("type", "customer");
                        data.put("email", "");//no email
                        // Uses the shared get_countrycode, which is either the default or the last
                        // pick from either country picker.
                        data.put("phone_code", get_countrycode);
                        Bundle input = new Bundle();
                        input.putString("data", data.toString());
                        input.putString("url", URl);
                        input.putSerializable("action", ResultCallback.Action.SENDCODE);
                        CommonUtill.print("data=====" + input);
                        if (Utils.checkNetworkConnection(getActivity())) {
                            if (pd != null) pd.show();
                            new RequestWithJSON(getActivity(), input, resultCallback).execute();
                        } else
                            Utils.showToastS(getActivity(), getResources().getString(R.string.No_network_connection));
                    } catch (JSONException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }
                }
            }
        });
    }
    //-------------- Email Dialog  to Forgot Password start----------

    private void openDialogForEmail() {
        // Collects an email address for link-based recovery and sends it with the FORGOT_PASSWORD
        // action; forgotResult handles the reply.
        final Dialog emaillink_dialog = new Dialog(getActivity());
        emaillink_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emaillink_dialog.setContentView(R.layout.verification_link);
        emaillink_dialog.show();

        final CustomEditText email_edittxt = (CustomEditText) emaillink_dialog.findViewById(R.id.email_edittxt);
        CustomTextView verifyemail = (CustomTextView) emaillink_dialog.findViewById(R.id.verify_email);
        CustomTextView btn_dismiss = (CustomTextView) emaillink_dialog.findViewById(R.id.btnDismissEmail);
        verifyemail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Utils.hideSoftKeyboard(mActivity);
                // The trimmed text must be non-empty and pass Utils.isEmailValid; either failure
                // keeps the dialog open and focuses the field.
                if (TextUtils.isEmpty(email_edittxt.getText().toString().trim())) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_email), Toast.LENGTH_LONG).show();
                    email_edittxt.requestFocus();
                } else if (!Utils.isEmailValid(email_edittxt.getText().toString().trim())) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_vaild_email), Toast.LENGTH_LONG).show();
                    email_edittxt.requestFocus();
                } else {
                    emaillink_dialog.dismiss();
                    CommonUtill.print("forgot password...");
                    String URl = Urls.USERFORGOTPASSWORD;
                    JSONObject data = new JSONObject();
                    try {
                        // The trimmed address is sent with empty phone fields, the reverse of the
                        // SMS route.
                        data.put("email", email_edittxt.getText().toString().trim());
                        data.put("type", "customer");
                        data.put("phone", "");//no mobile
                        data.put("phone_code", "");//no mobile
                        Bundle input = new Bundle();
                        input.putString("data", data.toString());
                        input.putString("url", URl);
                        input.putSerializable("action", ResultCallback.Action.FORGOT_PASSWORD);
                        CommonUtill.print("input=====" + input);
                        if (Utils.checkNetworkConnection(mActivity)) {
                            if (pd != null) pd.show();
                            new RequestWithJSON(mActivity, input, resultCallback).execute();
                        } else
                            Utils.showToastS(mActivity, getResources().getString(R.string.No_network_connection));
                    } catch (JSONException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }
                }


            }
        });
        btn_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                emaillink_dialog.dismiss();
            }
        });
    }

    //---- ----------Forgot Password End------------
    public void loginmehod() {
        // Sends the login form. The email field accepts either an email or a phone number, and
        // isNumeric decides which fields in the body are filled.
        CommonUtill.print("Loggoing in...");
        String URl = "";
        URl = Urls.USERSLOGIN;
        JSONObject data = new JSONObject();
        try {
            if (isNumeric(email.getText().toString().trim())) {
                data.put("phone", email.getText().toString().trim());
                data.put("email", "");
                data.put("phone_code", get_countrycode);
            } else {
                data.put("email", email.getText().toString().trim());
                data.put("phone", "");
                data.put("phone_code", "");
            }
            // The password is trimmed, so leading and trailing spaces the user typed are not sent.
            data.put("password", password.getText().toString().trim());
            data.put("device_token", Utils.getPreferenceValues(mActivity, "device_token"));
            data.put("fb_id", "");
            data.put("device_id", android_id);
            data.put("type", "customer");
            data.put("app_version", Utils.appp_version(mActivity));
            data.put("device_type", "android");
            data.put("language", new LoginActivity().getLanguage());
            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url", URl);
            input.putSerializable("action", ResultCallback.Action.ACTION_LOGIN);
            // the request body holds the password, so only the url is logged
            CommonUtill.print("input=====" + input.getString("url"));
            // The body is built before validation runs, but it is sent only when validation()
            // passes and the network check succeeds; validation shows its own toast and focuses
            // the field at fault.
            if (validation()) {
                if (Utils.checkNetworkConnection(mActivity)) {
                    if (pd != null) pd.show();
                    new RequestWithJSON(mActivity, input, resultCallback).execute();
                } else
                    Utils.showToastS(mActivity, getResources().getString(R.string.No_network_connection));
            }
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    /**
     * Reads the app's signing certificates and logs the Base64 of each certificate's SHA-1 digest;
     * on either exception it just logs the stack trace.
     */
    private void GetKeyhash() {// get keyhash
        PackageInfo info;
        try {
            info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md;
                // "SHA" is the JCA name for SHA-1. A new digest is made for each certificate so
                // that hashes from earlier loop passes do not mix in.
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                CommonUtill.print("KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e1) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e1));
        } catch (NoSuchAlgorithmException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    /**
     * Returns true only when the identifier and password pass every check; each failing branch
     * shows one toast, focuses the field at fault and returns false.
     */
    private boolean validation() {
        boolean cancel = false;

        CommonUtill.print("input=====" + email.getText().toString().trim().length());
        if (TextUtils.isEmpty(email.getText().toString().trim())) {
            // Empty input builds its message from the field's hint with asterisks removed,
            // followed by " Number".
            msg = getResources().getString(R.string.please_enter) + " " + email.getHint().toString().replace("*", "") + " Number";
            CommonUtill.showTost(getActivity(), msg);
            email.requestFocus();
            return cancel = false;
        } else {
            if (!isNumeric(email.getText().toString().trim())) {
                CommonUtill.print("input=====2==" + email.getText().toString().trim().length());
                if (!Utils.isEmailValid(email.getText().toString().trim())) {
                    msg = getResources().getString(R.string.please_vaild_email);
                    CommonUtill.showTost(getActivity(), msg);
                    email.requestFocus();
                    return cancel = false;
                } else if (TextUtils.isEmpty(password.getText().toString().trim())) {
                    msg = getResources().getString(R.string.please_enter) + " " + password.getHint().toString().replace("*", "");
                    password.requestFocus();
                    CommonUtill.showTost(getActivity(), msg);
                    return cancel = false;
                }
            } else {
                if (isNumeric(email.getText().toString().trim())) {
                    // The lower bound uses the trimmed length, but the upper bound uses the raw
                    // length. Example: 8 to 15 digits pass; "1234567" fails on length 7, and 16
                    // digits fail.
                    if ((email.getText().toString().trim().length()) < 8 || (email.getText().toString().length() > 15)) {
                        CommonUtill.print("input=====1==" + email.getText().toString().trim().length());
                        email.requestFocus();
                        CommonUtill.showTost(getActivity(), getResources().getString(R.string.please_Valid_cont));
                        cancel = false;
                        return cancel;
                    } else if (TextUtils.isEmpty(password.getText().toString().trim())) {
                        msg = getResources().getString(R.string.please_enter) + " " + password.getHint().toString().replace("*", "");
                        password.requestFocus();
                        CommonUtill.showTost(getActivity(), msg);
                        return cancel = false;
                    }
                }
            }
        }
        // Reached only when the identifier is a valid email or a number of allowed length and the
        // password is not empty.
        return true;
    }

    /**
     * Requires at least one ASCII digit and nothing else, so "" and "+85512345678" both return
     * false and are treated as email input.
     */
    public static boolean isNumeric(String str) {
        return str.matches("\\d+");
    }


    /**
     * Watches the identifier field and, on each change, shows the country-code prefix for numeric
     * input or hides it for email input.
     */
    public void detectEmail() {
        email.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


                // TextUtils.isDigitsOnly returns true for an empty string, so the length check
                // keeps an empty field in the email layout.
                if ((TextUtils.isDigitsOnly(email.getText().toString().trim())) && email.length() > 0) {
                    CommonUtill.print("inside text changed====");
                    countryCodeLoginCustomer.setVisibility(View.VISIBLE);
                    viewLine.setVisibility(View.VISIBLE);
                    // Places the field to the right of the divider, which is visible again, so the
                    // digits appear after the country code; new LayoutParams are built on every
                    // keystroke.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.RIGHT_OF, R.id.viewline);
                    email.setLayoutParams(params);
                    email.setGravity(Gravity.NO_GRAVITY);
                } else {
                    CommonUtill.print("inside else condition===");
                    // INVISIBLE keeps the prefix's space in the layout, and the field is centred
                    // over the whole parent instead of being placed beside the divider.
                    countryCodeLoginCustomer.setVisibility(View.INVISIBLE);
                    viewLine.setVisibility(View.INVISIBLE);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    email.setLayoutParams(params);
                    email.setGravity(Gravity.CENTER);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
}
