/*
 * Sets a new password for the user whose id arrives in the "id_user" extra. A reset tap passes
 * through validation, and only then does btnrestemethod post both passwords and the id to
 * Urls.CHANGEPASSWORD through RequestWithJSON. resultCallback shows code-specific and server
 * messages, then opens LoginActivity on a "success" reply. Taps on the two background layouts hide
 * the keyboard, and a connection warning follows connectivity changes.
 */
package com.minetro.Login;

import com.minetro.others.Urls;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.minetro.MyApplication;
import com.minetro.R;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.common.CustomEditText;
import com.minetro.common.CustomTextView;
import com.minetro.listener.ResultCallback;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.webservices.RequestWithJSON;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassword extends AppCompatActivity implements View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {
    CustomEditText etNewPassword_Reset, etNewConfirmPassword_Reset;
    ImageView img_backarrow;
    LinearLayout mainlayout, llOtpMAin, check_connection_layout_ResetPassword;
    String idUser, msg;
    CustomTextView btnReset;
    /**
     * Stays null until the first reset request, which is why every use checks it for null.
     */
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        etNewPassword_Reset = (CustomEditText) findViewById(R.id.etNewPassword_Reset);
        etNewConfirmPassword_Reset = (CustomEditText) findViewById(R.id.etNewConfirmPassword_Reset);
        llOtpMAin = (LinearLayout) findViewById(R.id.llOtpMAin);
        mainlayout = (LinearLayout) findViewById(R.id.mainlayout);
        img_backarrow = (ImageView) findViewById(R.id.backarrow);
        btnReset = (CustomTextView) findViewById(R.id.btnReset);
        mainlayout.setOnClickListener(this);
        llOtpMAin.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        img_backarrow.setOnClickListener(this);
        idUser = getIntent().getStringExtra("id_user");
        CommonUtill.print("id_user========" + idUser);
        check_connection_layout_ResetPassword = (LinearLayout) findViewById(R.id.check_connection_layout_ResetPassword);
        // Runs after the warning layout is found, because Check_Error changes its visibility.
        checkConnection();
    }

    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        Check_Error(isConnected);
    }

    private void Check_Error(boolean isConnected) {
        if (isConnected) {
            if (check_connection_layout_ResetPassword.getVisibility() == View.VISIBLE) {
                check_connection_layout_ResetPassword.setVisibility(View.GONE);
            }
        } else {
            check_connection_layout_ResetPassword.setVisibility(View.VISIBLE);
            // pd is still null here before any reset attempt.
            if(pd != null && pd.isShowing()){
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
        // Registers this screen on each resume so connectivity changes reach
        // onNetworkConnectionChanged.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mainlayout:
                Utils.hideSoftKeyboard(this);
                break;
            case R.id.llOtpMAin:
                Utils.hideSoftKeyboard(this);
                break;
            case R.id.backarrow:
                // finish follows onBackPressed so the screen closes either way.
                onBackPressed();
                finish();
                break;
            case R.id.btnReset:
                // Nothing is sent unless every validation check passes. validation has already
                // shown its own message on failure.
                if (validation()) {
                    btnrestemethod();
                }
                break;
            default:
                break;
        }
    }

    public void btnrestemethod() {
        JSONObject data = new JSONObject();
        try {
            // Both values are trimmed here, but validation compares the untrimmed texts. Two
            // entries that differ only by a trailing space are therefore rejected before this
            // point.
            data.put("password", etNewPassword_Reset.getText().toString().trim());
            data.put("confirm_password", etNewConfirmPassword_Reset.getText().toString().trim());
            data.put("id_user", idUser);
            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url", Urls.CHANGEPASSWORD);
            input.putSerializable("action", ResultCallback.Action.RESETPASSWORD);
            CommonUtill.print("inputreset=====" + input.getString("url"));
            if (Utils.checkNetworkConnection(this)) {
                // A new dialog is built for each request, replacing the reference to any earlier
                // one.
                pd = new ProgressDialog(this);
                pd.setMessage(getResources().getString(R.string.please_wait));
                pd.setCancelable(false);
                pd.show();
                new RequestWithJSON(this, input, resultCallback).execute();
            } else {
                if(pd != null && pd.isShowing()){
                    pd.dismiss();
                }
                Utils.showToastS(this, getResources().getString(R.string.No_network_connection));
            }
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(String result, Action action) {

        }

        @Override
        public void onResult(Bundle result, Action action) {

        }

        @Override
        public void onResult(Object object, Action action) {
            if(pd != null && pd.isShowing()){
                pd.dismiss();
            }
            if (object != null) {
                CommonUtill.print("RESULT" + object);
                try {
                    JSONObject jsonObject = new JSONObject(object.toString());
                    if (jsonObject.getString("status").equals("success")) {
                        // On success the code toasts are extra. The server "message" is still
                        // shown, then LoginActivity opens and this screen finishes. For example,
                        // code 3 shows invalid_acc, then the message, then the login screen.
                        if (action == ResultCallback.Action.RESETPASSWORD) {
                            if (jsonObject.has("code")) {
                                // getInt throws if "code" is not numeric. The catch then only
                                // logs, so there is no navigation.
                                if (jsonObject.getInt("code") == 2) {
                                    Toast.makeText(ResetPassword.this, getResources().getString(R.string.link_expired), Toast.LENGTH_SHORT).show();
                                }
                                if (jsonObject.getInt("code") == 3) {
                                    Toast.makeText(ResetPassword.this, getResources().getString(R.string.invalid_acc), Toast.LENGTH_SHORT).show();
                                }
                                if (jsonObject.getInt("code") == 4) {
                                    Toast.makeText(ResetPassword.this, getResources().getString(R.string.invalid_request_str), Toast.LENGTH_SHORT).show();
                                }
                            }
                            String message = jsonObject.getString("message");
                            Utils.showToastS(ResetPassword.this, message);
                            Intent i = new Intent(ResetPassword.this, LoginActivity.class);
                            startActivity(i);
                            finish();
                        }
                    } else {
                        // Any status other than "success" shows your_pass and keeps the user on
                        // this screen.
                        Utils.showToastS(ResetPassword.this, getResources().getString(R.string.your_pass));
                    }
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }
        }
    };

    /**
     * Checks run in a fixed order, and only the first failure is toasted and focused. For example,
     * "abc12" is five characters after trimming, so it gets password_must. The asterisks in the
     * hint are removed when it is built into the empty-field message.
     */
    private boolean validation() {
        boolean result = false;
        if (TextUtils.isEmpty(etNewPassword_Reset.getText().toString().trim())) {
            CommonUtill.showTost(this, getResources().getString(R.string.please_enter) + " " + etNewPassword_Reset.getHint().toString().replace("*", ""));
            etNewPassword_Reset.requestFocus();
        } else if (etNewPassword_Reset.getText().toString().trim().length() < 6) {
            etNewPassword_Reset.requestFocus();
            CommonUtill.showTost(this, getResources().getString(R.string.password_must));
        } else if (TextUtils.isEmpty(etNewConfirmPassword_Reset.getText().toString().trim())) {
            CommonUtill.showTost(this, getResources().getString(R.string.please_enter_con_pass));
            etNewConfirmPassword_Reset.requestFocus();
        } else if (!etNewPassword_Reset.getText().toString().equals(etNewConfirmPassword_Reset.getText().toString())) {
            msg = getString(R.string.newcnfrm_pswrd_not_match);
            CommonUtill.showTost(this, msg);
            etNewPassword_Reset.requestFocus();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Returns true only when the length is 6 to 15 inclusive and the text holds at least one digit
     * and one uppercase letter.
     */
    public boolean validateAlphaNumeric(String inputStr) {
        boolean isTrue = false;
        if (inputStr.length() >= 6 && inputStr.length() <= 15) {
            int count = 0;
            for (char ch : inputStr.toCharArray()) {
                // Each loop stops at its first match, so count ends at 0, 1 or 2. For example,
                // "Abcdef1" reaches 2 and passes, while "abcdef1" reaches only 1 and fails.
                if (Character.isDigit(ch)) {
                    count++;
                    CommonUtill.print("===isDigit" + ch + "==" + count);
                    break;
                }
            }
            for (char ch : inputStr.toCharArray()) {
                if (Character.isLetter(ch) && Character.isUpperCase(ch)) {
                    count++;
                    CommonUtill.print("===isLetter" + ch + "==" + count);
                    break;
                }
            }
            if (count >= 2) {
                isTrue = true;
            }
        }
        return isTrue;
    }
}
