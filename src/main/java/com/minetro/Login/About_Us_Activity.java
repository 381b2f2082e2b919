/*
 * Shows an about-us or terms text fetched from the server in the activity's language, and shows or
 * hides an offline banner as connectivity changes. onCreate builds a non-cancellable progress
 * dialog, finds the views, sets the banner from the current connection state and then calls
 * webServices. webServices posts the language code with RequestWithJSON and hands resultCallback
 * the response. The callback closes the dialog and writes the returned title and body into the two
 * text views. Check_Error, called at start and again through onNetworkConnectionChanged once
 * onResume has registered the activity, keeps the banner and the dialog in step with the
 * connection.
 */
package com.minetro.Login;

import com.minetro.others.Urls;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.minetro.Language_Change.Select_Language_Activity;
import com.minetro.MyApplication;
import com.minetro.R;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.common.CustomTextView;
import com.minetro.listener.ResultCallback;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.webservices.RequestWithJSON;

import org.json.JSONException;
import org.json.JSONObject;

public class About_Us_Activity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener{

    LinearLayout check_connection_layout_about_us;
    CustomTextView about_us_message,about_us_title;
    /**
     * Blocks the screen while the request runs, because it cannot be cancelled; resultCallback or
     * Check_Error dismisses it.
     */
    ProgressDialog pd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about__us_);

        // The dialog and banner must exist before checkConnection runs, because Check_Error reads
        // check_connection_layout_about_us and pd.
        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.please_wait));
        pd.setCancelable(false);
        check_connection_layout_about_us = (LinearLayout)findViewById(R.id.check_connection_layout_about_us);
        about_us_message = (CustomTextView) findViewById(R.id.about_us_message);
        about_us_title = (CustomTextView) findViewById(R.id.about_us_title);
        ImageView back_about_us = (ImageView)findViewById(R.id.back_about_us);
        back_about_us.setImageDrawable(getResources().getDrawable(R.drawable.cross_back_img));
        back_about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        checkConnection();

        Select_Language_Activity select_language_activity =new Select_Language_Activity();
        String language_change = select_language_activity.getLanguage();
        webServices(language_change);

    }

    /**
     * Builds a body holding only a "language" key and posts it; the response comes back through
     * resultCallback, never as a return value.
     */
    public void webServices(String language_change) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Matching ignores case, so "EN" is sent as "en"; any code other than en or km, such
            // as "fr", is sent as "ma".
            if(language_change.equalsIgnoreCase("en")){
                jsonObject.put("language","en");
            }else if(language_change.equalsIgnoreCase("km")) {
                jsonObject.put("language","km");
            }else {
                jsonObject.put("language","ma");
            }
            Bundle bundle = new Bundle();
            bundle.putString("data",jsonObject.toString());
            // Any "from" extra, whatever its value, switches to the terms URL; the action stays
            // ABOUT_US, so the same callback fills the same two views.
            if(getIntent().hasExtra("from")){
                bundle.putString("url", Urls.TERMS_AND_CONDITIONS);
            }else{
                bundle.putString("url", Urls.ABOUTUS);
            }

            bundle.putSerializable("action", ResultCallback.Action.ABOUT_US);
            CommonUtill.print("data=====about" + jsonObject);
            // When offline, only a toast is shown, with no dialog and no request, so the views
            // keep their layout text.
            if (Utils.checkNetworkConnection(About_Us_Activity.this)) {
                if (pd != null) {
                    pd.show();
                }
                new RequestWithJSON(About_Us_Activity.this, bundle, resultCallback).execute();

            } else {
                Utils.showToastS(About_Us_Activity.this, getResources().getString(R.string.No_network_connection));
            }
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    /**
     * Only the Object overload does any work; the String and Bundle overloads ignore their input.
     */
    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(String result, Action action) {

        }

        @Override
        public void onResult(Bundle result, Action action) {

        }

        @Override
        public void onResult(Object result, Action action) {
            // The dialog is dismissed before the null check so that a failed call does not leave a
            // non-cancellable dialog on screen.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            CommonUtill.print("result====" + result);
            if (result == null) {
                return;
            } else {
                try {
                    JSONObject resultJson = new JSONObject(result.toString());
                    // The comparison is case-sensitive: only "success" fills the views, and any
                    // other status just logs the server's message. A missing "data", "about_us" or
                    // "content_title" key throws and is logged below.
                    if (resultJson.getString("status").equals("success")) {
                        CommonUtill.print("resultContactUs12====" + result);
                        JSONObject jsonObject = resultJson.getJSONObject("data");
                        about_us_message.setText(jsonObject.getString("about_us"));
                        about_us_title.setText(jsonObject.getString("content_title"));

                    } else {
                        CommonUtill.print("About US=====" + resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }
        }
    };

    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        Check_Error(isConnected);
    }

    /**
     * When connected, the banner is hidden only if it was showing. When disconnected, the banner
     * is shown and any open dialog is closed, so the user is not left blocked.
     */
    private void Check_Error(boolean isConnected) {
        if (isConnected) {
            if (check_connection_layout_about_us.getVisibility() == View.VISIBLE) {
                check_connection_layout_about_us.setVisibility(View.GONE);
            }
        } else {
            check_connection_layout_about_us.setVisibility(View.VISIBLE);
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
        // Registers this activity as the application's connectivity listener, which leads to
        // onNetworkConnectionChanged calls. It runs on every resume, so the registration is
        // renewed after other screens have replaced it.
        MyApplication.getInstance().setConnectivityListener(this);
    }
}
