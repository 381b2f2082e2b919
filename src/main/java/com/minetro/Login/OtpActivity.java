/*
 * Verifies a one-time code sent to the user's phone and sends the user on to the next screen when
 * it succeeds. The phone number, phone code, user id, entry path (from) and account type (type)
 * arrive as intent extras. The verify button posts the typed code with them, and the resend link
 * asks the server for a new code. Both requests run through RequestWithJSON into one shared
 * resultCallback, which tells them apart by Action. After signup the returned user data is saved
 * and a fresh task starts at the customer or driver home; after login the user goes to
 * ResetPassword; failures map server codes to toasts.
 */
package com.minetro.Login;

import com.minetro.others.Urls;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minetro.DriverRide.LocateRideDriver;
import com.minetro.MyApplication;
import com.minetro.R;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.listener.ResultCallback;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.webservices.RequestWithJSON;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpActivity extends AppCompatActivity implements View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener{

    LinearLayout llMain,ll_otpVerify,check_connection_layout_OtpActivity;
    EditText etEnterCode;
    TextView btnVerifyOtp,txt_reset;
    ProgressDialog pd;
    /**
     * from picks the route after verification (signup or login) and type picks customer or driver.
     * The callback calls equals on both, so the launching intent must supply them.
     */
    String IdUser,phoneno, userdata,phonecode,from,type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        IdUser=getIntent().getStringExtra("id_user");
        phoneno=getIntent().getStringExtra("contact_No");
        userdata=getIntent().getStringExtra("data");
        phonecode=getIntent().getStringExtra("phone_code");
        from=getIntent().getStringExtra("from");
        type=getIntent().getStringExtra("type");
        etEnterCode=(EditText)findViewById(R.id.etEnterCode);
        // Non-cancelable dialog shared by both requests; the callback dismisses it as soon as a
        // reply arrives.
        pd=new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.please_wait));
        pd.setCancelable(false);
        btnVerifyOtp=(TextView)findViewById(R.id.btnVerifyOtp);
        txt_reset=(TextView)findViewById(R.id.resendcode_textview);
        llMain=(LinearLayout)findViewById(R.id.llMain);
        ll_otpVerify=(LinearLayout)findViewById(R.id.ll_otpVerify);
        // Taps on the two background layouts only hide the soft keyboard, so the user can close it
        // by tapping outside the input.
        llMain.setOnClickListener(this);
        btnVerifyOtp.setOnClickListener(this);
        txt_reset.setOnClickListener(this);
        ll_otpVerify.setOnClickListener(this);
        check_connection_layout_OtpActivity=(LinearLayout)findViewById(R.id.check_connection_layout_OtpActivity);
        // Sets the no-connection banner from the current state as soon as the views exist.
        checkConnection();
        CommonUtill.print("from===="+from);
        CommonUtill.print("type===="+type);

        }
    // Method to check Internet Conectivity
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();

        Check_Error(isConnected);
    }

    // Method to handle Check Error response
    private void Check_Error(boolean isConnected) {
        if (isConnected){
            if(check_connection_layout_OtpActivity.getVisibility()==View.VISIBLE){
                check_connection_layout_OtpActivity.setVisibility(View.GONE);
            }
        }else{
            check_connection_layout_OtpActivity.setVisibility(View.VISIBLE);
            if (pd!=null && pd.isShowing()){
                pd.dismiss();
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
        // Registered again on each resume so connectivity changes call onNetworkConnectionChanged
        // for this screen.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llMain:
                Utils.hideSoftKeyboard(OtpActivity.this);
                break;
            case R.id.ll_otpVerify:
                Utils.hideSoftKeyboard(OtpActivity.this);
                break;
            case R.id.btnVerifyOtp:
                // veryfyotpmethod reads the field before the next line clears it, so clearing does
                // not change the code that is sent. The field is also cleared when validation
                // fails.
                if(validation()) {
                    veryfyotpmethod();
                }
                etEnterCode.setText("");
                break;
            case R.id.resendcode_textview:
                // Clears any typed code before asking the server for a new one.
                etEnterCode.setText("");
                resendcodemethod();
                break;
        }
    }
    ResultCallback resultCallback=new ResultCallback() {
        @Override
        public void onResult(String result, Action action) {
        }

        @Override
        public void onResult(Bundle result, Action action) {
        }

        @Override
        public void onResult(Object result, Action action) {
            try {

                if (result != null) {
                    JSONObject resultJson;
                    // The dialog is closed before parsing, so a reply that throws below still
                    // leaves it dismissed.
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    resultJson = new JSONObject(result.toString());
                    String status = resultJson.getString("status");
                    CommonUtill.print("RESULT===="+ result);
                    if (status.equals("success")) {
                        if (action == ResultCallback.Action.VERIFY_OTP) {
                            Toast.makeText(OtpActivity.this,getResources().getString(R.string.otp_has_been),Toast.LENGTH_SHORT).show();
                            CommonUtill.print("statusOtp===="+ status);
                            // Signup path: the server's data object is stored under both
                            // useremaildata and userimagedata, along with the account type, before
                            // the user moves on.
                            if (from.equals("signup")){
                                if (type.equalsIgnoreCase("customer")){
                                    JSONObject data=resultJson.getJSONObject("data");
                                    Utils.savePreferenceValues(OtpActivity.this,"useremaildata",data.toString());
                                    Utils.savePreferenceValues(OtpActivity.this,"userimagedata",data.toString());
                                    Utils.savePreferenceValues(OtpActivity.this,"type","customer");
                                    Intent intent = new Intent(OtpActivity.this, HomeScreenActivityCustomer.class);
                                    intent.putExtra("id_user",IdUser);
                                    ComponentName cn = intent.getComponent();
                                    // makeRestartActivityTask starts the home screen as the root
                                    // of a cleared task, so Back cannot return to this screen or
                                    // the ones before it.
                                    Intent mainIntent = Intent.makeRestartActivityTask(cn);
                                    startActivity(mainIntent);
                                }else{
                                    JSONObject data=resultJson.getJSONObject("data");
                                    Utils.savePreferenceValues(OtpActivity.this,"useremaildata",data.toString());
                                    Utils.savePreferenceValues(OtpActivity.this,"userimagedata",data.toString());
                                    Utils.savePreferenceValues(OtpActivity.this,"type","driver");
                                    // Drivers are saved as offline. A pending booking stored in
                                    // booking_pref under booking_data sends them to
                                    // LocateRideDriver with that data instead of the driver home
                                    // screen.
                                    Utils.savePreferenceValues(OtpActivity.this,"driveronoff","offline");
                                    SharedPreferences preferences = OtpActivity.this.getSharedPreferences("booking_pref", MODE_PRIVATE);
                                    String bookingdata=preferences.getString("booking_data","");
                                    if (!TextUtils.isEmpty(bookingdata)){
                                        Intent intent = new Intent(OtpActivity.this, LocateRideDriver.class);
                                        intent.putExtra("data", OtpActivity.this.getSharedPreferences("booking_pref", MODE_PRIVATE).getString("booking_data", ""));
                                        ComponentName cn = intent.getComponent();
                                        Intent mainIntent = Intent.makeRestartActivityTask(cn);
                                        startActivity(mainIntent);
                                    }else{
                                        Intent intent = new Intent(OtpActivity.this, HomeScreenActivityDriver.class);
                                        ComponentName cn = intent.getComponent();
                                        Intent mainIntent = Intent.makeRestartActivityTask(cn);
                                        startActivity(mainIntent);
                                    }
                                }
                            }
                            // Login path: both account types go to ResetPassword with the user id,
                            // and this screen finishes so that Back skips it.
                            if (from.equals("login")){
                                if (type.equalsIgnoreCase("customer")){
                                    Intent i = new Intent(OtpActivity.this, ResetPassword.class);
                                    CommonUtill.print("resultJson===="+ resultJson);
                                    i.putExtra("id_user",IdUser);
                                    startActivity(i);
                                    finish();
                                }else{
                                    Intent i = new Intent(OtpActivity.this, ResetPassword.class);
                                    CommonUtill.print("resultJson===="+ resultJson);
                                    i.putExtra("id_user",IdUser);
                                    startActivity(i);
                                    finish();
                                }
                            }
                        } else if (action == ResultCallback.Action.RESEND_OTP) {
                            // Throws JSONException if the reply has no data object, and the
                            // confirmation toast is then skipped.
                            resultJson.getJSONObject("data");
                            Utils.showToastL(OtpActivity.this,getResources().getString(R.string.otp_code_been));
                            CommonUtill.print("resultJson===="+ resultJson);
                        }
                    }else {
                        // The same code number means different things for each action. For
                        // example, code 4 shows invalid_otp after a verify but invalid_request_str
                        // after a resend, and code 1 asks for a resend after a verify but reports
                        // missing fields after a resend. Codes not listed show nothing.
                        if (action == ResultCallback.Action.VERIFY_OTP) {
                            if (resultJson.has("code")) {
                                if(resultJson.getInt("code") == 1) {
                                    Toast.makeText(OtpActivity.this, getResources().getString(R.string.resend_otp), Toast.LENGTH_SHORT).show();
                                }
                                if(resultJson.getInt("code") == 3) {
                                    Toast.makeText(OtpActivity.this,getResources().getString(R.string.otp_expired),Toast.LENGTH_SHORT).show();

                                }
                                if(resultJson.getInt("code") == 4) {
                                    Toast.makeText(OtpActivity.this,getResources().getString(R.string.invalid_otp),Toast.LENGTH_SHORT).show();
                                }
                                if(resultJson.getInt("code") == 5) {
                                    Toast.makeText(OtpActivity.this, getResources().getString(R.string.all_fields_required), Toast.LENGTH_SHORT).show();
                                }
                                if(resultJson.getInt("code") == 6) {
                                    Toast.makeText(OtpActivity.this, getResources().getString(R.string.invalid_request_str), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        if (action== ResultCallback.Action.RESEND_OTP){
                            if (resultJson.has("code")) {
                                if(resultJson.getInt("code") == 1) {
                                    Toast.makeText(OtpActivity.this, getResources().getString(R.string.all_fields_required), Toast.LENGTH_SHORT).show();
                                }
                                if(resultJson.getInt("code") == 3) {
                                    Toast.makeText(OtpActivity.this,getResources().getString(R.string.contact_exist),Toast.LENGTH_SHORT).show();

                                }
                                if(resultJson.getInt("code") == 4) {
                                    Toast.makeText(OtpActivity.this,getResources().getString(R.string.invalid_request_str),Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }

            }catch (JSONException e){
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }
    };
    /**
     * Sends the trimmed code with type, phone and phone_code to the verify endpoint, tagged
     * VERIFY_OTP. When offline it shows a toast and sends nothing.
     */
    public void veryfyotpmethod(){
        JSONObject data = new JSONObject();
        try {
            data.put("otp", etEnterCode.getText().toString().trim());
            data.put("type", type);
            data.put("phone", phoneno);
            data.put("phone_code", phonecode);

        Bundle input = new Bundle();
        input.putString("data", data.toString());
        input.putString("url",Urls.VERIFYOTPNO);
        input.putSerializable("action", ResultCallback.Action.VERIFY_OTP);
        CommonUtill.print("input====="+ input);
        if (Utils.checkNetworkConnection(OtpActivity.this)) {
            if (pd != null) {
                pd.show();
            }
            new RequestWithJSON(OtpActivity.this, input, resultCallback).execute();
        } else {
            Utils.showToastS(OtpActivity.this, getResources().getString(R.string.No_network_connection));
        }
    }
    catch (JSONException e){
        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
    }
    }
    /**
     * Same payload without the code, sent to the resend endpoint and tagged RESEND_OTP. The reply
     * arrives in the same resultCallback.
     */
    public void resendcodemethod(){
        JSONObject data = new JSONObject();
        try {
            data.put("type", type);
            data.put("phone", phoneno);
            data.put("phone_code", phonecode);

            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url",Urls.RESEND_OTP);
            input.putSerializable("action", ResultCallback.Action.RESEND_OTP);
            CommonUtill.print("input====="+ input);
            if (Utils.checkNetworkConnection(OtpActivity.this)) {
                if (pd != null) {
                    pd.show();
                }
                new RequestWithJSON(OtpActivity.this, input, resultCallback).execute();
            } else {
                Utils.showToastS(OtpActivity.this, getResources().getString(R.string.No_network_connection));
            }
        }
        catch (JSONException e){
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }



    /**
     * Returns false, focuses the field and shows a prompt when the trimmed code is empty. Any
     * other text passes, and length and format are left to the server.
     */
    public Boolean validation(){
        Boolean valid;
        if(TextUtils.isEmpty(etEnterCode.getText().toString().trim())) {
            etEnterCode.requestFocus();
            CommonUtill.showTost(OtpActivity.this, getResources().getString(R.string.enter_otp));
            valid=false;
        } else {
            valid=true;
        }
        return valid;
    }
}
