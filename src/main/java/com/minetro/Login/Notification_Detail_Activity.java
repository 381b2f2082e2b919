/*
 * Shows one notification's content in a WebView and lets the user delete it. onCreate reads the
 * logged-in user's id from the minetro_pref preferences and the notification id from the launching
 * intent, then posts both to the status-change endpoint; the shared resultCallback renders the
 * detail HTML it gets back. The delete icon posts the same two ids to the delete endpoint. The
 * same callback, told apart by the Action value, then returns RESULT_OK and closes the screen. A
 * ProgressDialog covers each running request, and a connection banner is toggled by the
 * connectivity listener.
 */
package com.minetro.Login;

import com.minetro.others.Urls;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.minetro.MyApplication;
import com.minetro.R;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.common.CustomTextView;
import com.minetro.listener.ResultCallback;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.webservices.RequestWithJSON;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notification_Detail_Activity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener{

    /**
     * Blocking dialog shown while a request runs; it is not cancelable, so the user cannot act on
     * the screen until a reply dismisses it.
     */
    ProgressDialog pd;
    WebView webview;
    /**
     * iduser is filled by getAndSetCustomername and notification_id comes from the intent; both go
     * into the body of each request this screen sends.
     */
    String notification_id,iduser,detail;
    SharedPreferences preferences;
    JSONObject userJson;
    LinearLayout check_connection_notification_detail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification__detail_);
        ImageView delete_image=(ImageView)findViewById(R.id.delete_image);
        delete_image.setVisibility(View.VISIBLE);
        pd=new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.please_wait));
        pd.setCancelable(false);
        webview=(WebView)findViewById(R.id.notification_webview);
        // JavaScript is enabled, and the overview and wide-viewport settings let the page lay out
        // at its own viewport width and then scale to fit the screen.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setDefaultFontSize(45);
        check_connection_notification_detail=(LinearLayout)findViewById(R.id.check_connection_notification_detail);
        // Sets the banner from the current connection state before any request is sent.
        checkConnection();
        // Must run before the request below so that iduser is already set when the payload is
        // built.
        getAndSetCustomername();
        notification_id=getIntent().getStringExtra("Notification_Id");
        CommonUtill.print("notification_id52"+notification_id);
        // Requests the notification detail from the status-change endpoint; the reply is handled
        // in resultCallback under CHANGE_NOTIFICATION_STATUS_ACTION.
        Notification_Details_and_Status_Change();
        setheader(getResources().getString(R.string.notification));

        delete_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Notification_Delete();
            }
        });

    }

    /**
     * Sets the header title and makes the back icon close the activity without setting any result.
     */
    public void setheader(String name_header) {
        CustomTextView common_text_header = (CustomTextView) findViewById(R.id.common_text_header);
        ImageView back_fav_image = (ImageView) findViewById(R.id.back_fav_image);
        common_text_header.setText(name_header);
        back_fav_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with the application so connectivity changes reach
        // onNetworkConnectionChanged; doing it in onResume registers it again each time the screen
        // returns to the foreground.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    // Method to check Internet Conectivity
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        Check_Error(isConnected);
    }

    // Method to handle Check Error response
    private void Check_Error(boolean isConnected) {
        if (isConnected){
            if(check_connection_notification_detail.getVisibility()==View.VISIBLE){
                check_connection_notification_detail.setVisibility(View.GONE);
            }
        }else{
            check_connection_notification_detail.setVisibility(View.VISIBLE);
            if (pd!=null && pd.isShowing()){
                pd.dismiss();
            }
        }
    }



    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Check_Error(isConnected);
    }


    /**
     * Builds a JSON body with user_id and notification_id, wraps it with the endpoint URL and
     * action tag in a Bundle, and runs RequestWithJSON, which reports back to resultCallback. When
     * offline it only shows a toast and sends nothing.
     */
    public void Notification_Details_and_Status_Change() {
        JSONObject data = new JSONObject();
        try {
            data.put("user_id", iduser);
            data.put("notification_id", notification_id);

            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url", Urls.CHANGE_NOTIFICATION_STATUS);
            input.putSerializable("action", ResultCallback.Action.CHANGE_NOTIFICATION_STATUS_ACTION);
            CommonUtill.print("input=====" + input);
            if (Utils.checkNetworkConnection(Notification_Detail_Activity.this)) {
                if (pd != null) {
                    pd.show();
                }
                new RequestWithJSON(Notification_Detail_Activity.this, input, resultCallback).execute();
            } else {
                Utils.showToastS(Notification_Detail_Activity.this, getResources().getString(R.string.No_network_connection));
            }
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }

    }

    /**
     * One callback serves both requests, and the Action argument tells which request replied. Only
     * the Object overload does any work.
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
            CommonUtill.print("resultNotification_Detail_Activity====" + result);
            if (result != null) {
                try {
                    JSONObject resultJson = new JSONObject(result.toString());
                    // getString throws if status is missing, which lands in the catch block that
                    // dismisses the dialog.
                    String status = resultJson.getString("status");

                    if (status.equals("success")) {

                        if (action == ResultCallback.Action.CHANGE_NOTIFICATION_STATUS_ACTION) {
                            String data_text = resultJson.getString("data");
                            // data must be a JSON string holding an array whose first element has
                            // a detail field; an empty array makes getJSONObject(0) throw into the
                            // catch below.
                            JSONArray arr = new JSONArray(data_text);
                            JSONObject object = arr.getJSONObject(0);
                            detail = object.getString("detail");
                            // Wraps the detail fragment in a full HTML page whose style caps
                            // images at the view width, forces long words to wrap and removes
                            // margins.
                            String html = "<!DOCTYPE html><html lang=en><head><meta charset=utf-8><meta http-equiv=X-UA-Compatible content=IE=edge> <meta name=viewportcontent=minimal-ui, width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no> <style>img{max-width:100%}h1,h2,h3,h4,h5,h6,p {margin:0; word-wrap: break-word; word-break: break-word;}</style> </head> <body style='word-wrap: break-word; word-break: break-word; padding:0; margin:0;'>"+detail+"</body></html>";
                            webview.loadDataWithBaseURL("",html, "text/html", "UTF-8", null);
                        }
                        if (action==ResultCallback.Action.DELETE_NOTIFICATION_ACTION){
                            // The removal toast appears only when the reply carries a code field;
                            // setting the result and finishing happen on every successful delete.
                            if (resultJson.has("code")) {
                                Toast.makeText(Notification_Detail_Activity.this,getResources().getString(R.string.notification_remove),Toast.LENGTH_SHORT).show();

                            }
                            Intent intent = new Intent();
                            // Returns RESULT_OK to the activity that launched this screen, then
                            // closes it.
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                    // Runs after either action and also when status is not success, so each reply
                    // that parses closes the dialog.
                    if (pd!=null && pd.isShowing())
                    {
                        pd.dismiss();
                    }
                    } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    if (pd!=null && pd.isShowing())
                    {
                        pd.dismiss();
                    }
                }
            }
        }
    };


    /**
     * Same request shape as the detail call, sent to the delete endpoint and tagged
     * DELETE_NOTIFICATION_ACTION.
     */
    public void Notification_Delete() {
        JSONObject data = new JSONObject();
        try {
            data.put("user_id", iduser);
            data.put("notification_id", notification_id);

            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url", Urls.DELETE_NOTIFICATION);
            input.putSerializable("action", ResultCallback.Action.DELETE_NOTIFICATION_ACTION);
            CommonUtill.print("input=====" + input);
            if (Utils.checkNetworkConnection(Notification_Detail_Activity.this)) {
                if (pd != null) {
                    pd.show();
                }
                new RequestWithJSON(Notification_Detail_Activity.this, input, resultCallback).execute();
            } else {
                Utils.showToastS(Notification_Detail_Activity.this, getResources().getString(R.string.No_network_connection));
            }
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }

    }
    /**
     * Reads the stored user JSON from minetro_pref under useremaildata and takes its id. An empty
     * preference or JSON that fails to parse leaves iduser unset.
     */
    public void getAndSetCustomername(){
        preferences = getSharedPreferences("minetro_pref",MODE_PRIVATE);
        String channel = preferences.getString("useremaildata", "");
        CommonUtill.print("channel===========" + channel);
        if (!channel.equals("")) {
            try {
                userJson = new JSONObject(channel);
                iduser = userJson.getString("id");
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }
    }
}
