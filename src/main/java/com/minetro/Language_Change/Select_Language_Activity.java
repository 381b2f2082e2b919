/*
 * Lets a signed-in user change the app language. The radio buttons start on the stored code, and a
 * tap on the layout sends the checked code with the user's id to the change-language URL. Only a
 * "success" reply applies the code locally, sets RESULT_OK and closes the screen. The user id
 * comes from the saved user JSON read in getAndSetCustomername, and resultCallback reads the radio
 * buttons again when the reply arrives. An offline banner is refreshed at start and through the
 * connectivity listener registered in onResume.
 */
package com.minetro.Language_Change;

import com.minetro.others.Urls;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.minetro.MyApplication;
import com.minetro.R;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.common.CustomRadioButton;
import com.minetro.listener.ResultCallback;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.webservices.RequestWithJSON;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Select_Language_Activity extends LocalizationActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * Offline banner. Check_Error shows it when there is no connection and hides it otherwise.
     */
    LinearLayout check_connection_layout_select_language_radio;
    CustomRadioButton english;
    CustomRadioButton khmer;
    CustomRadioButton mandarin;
    /**
     * Non-cancelable wait dialog. It is shown while the request runs and dismissed first in
     * resultCallback.
     */
    ProgressDialog pd;
    /**
     * Id of the signed-in user, filled by getAndSetCustomername. It stays empty when no user data
     * is saved or parsing fails, and is then sent as it is.
     */
    String iduser = "";
    /**
     * Handles the change-language reply. It dismisses the dialog, parses the body as JSON and, on
     * status "success", applies the code of whichever button is checked at that moment, tested in
     * the order khmer, english, mandarin. Any other status only logs the message. A null reply, a
     * missing key or bad JSON leaves the screen open.
     */
    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Object values, ResultCallback.Action action) {
            if (Select_Language_Activity.this.pd != null && Select_Language_Activity.this.pd.isShowing()) {
                Select_Language_Activity.this.pd.dismiss();
            }
            CommonUtill.print("result====" + values);
            if (values != null) {
                try {
                    JSONObject resultJson = new JSONObject(values.toString());
                    if (resultJson.getString("status").equals("success")) {
                        if (Select_Language_Activity.this.khmer.isChecked()) {
                            Select_Language_Activity.this.setLanguage("km");
                            // -1 is Activity.RESULT_OK, telling the calling screen that the
                            // language was changed.
                            Select_Language_Activity.this.setResult(-1);
                            Select_Language_Activity.this.finish();
                        } else if (Select_Language_Activity.this.english.isChecked()) {
                            Select_Language_Activity.this.setLanguage("en");
                            Select_Language_Activity.this.setResult(-1);
                            Select_Language_Activity.this.finish();
                        } else if (Select_Language_Activity.this.mandarin.isChecked()) {
                            Select_Language_Activity.this.setLanguage("ma");
                            Select_Language_Activity.this.setResult(-1);
                            Select_Language_Activity.this.finish();
                        }
                    } else {
                        CommonUtill.print("MessageresultContactUs=====" + resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }
        }

        // The String and Bundle forms of the callback do nothing on this screen.
        @Override
        public void onResult(String response, ResultCallback.Action action) {
        }

        @Override
        public void onResult(Bundle responseBundle, ResultCallback.Action action) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select__language);
        this.pd = new ProgressDialog(this);
        this.pd.setMessage(getResources().getString(R.string.please_wait));
        this.pd.setCancelable(false);
        LinearLayout select_language_layout = (LinearLayout) findViewById(R.id.select_language_layout);
        this.khmer = (CustomRadioButton) findViewById(R.id.khmer);
        this.english = (CustomRadioButton) findViewById(R.id.english);
        this.mandarin = (CustomRadioButton) findViewById(R.id.mandarin);
        // Preselects the button for the stored code. Any other value leaves no button checked.
        String lang = getLanguage();
        CommonUtill.print("langlang" + lang);
        if (lang.equals("km")) {
            this.khmer.setChecked(true);
        } else if (lang.equals("en")) {
            this.english.setChecked(true);
        } else if (lang.equals("ma")) {
            this.mandarin.setChecked(true);
        }
        ImageView back_image = (ImageView) findViewById(R.id.back_image);
        back_image.setImageDrawable(getResources().getDrawable(R.drawable.cross_back_img));
        back_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Select_Language_Activity.this.onBackPressed();
            }
        });
        // Clicks on this layout start the request with whichever button is checked at that moment.
        select_language_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtill.print("select_language_layout click ");
                Select_Language_Activity.this.webServices();
            }
        });
        // The banner must be looked up before checkConnection, which sets its visibility.
        this.check_connection_layout_select_language_radio = (LinearLayout) findViewById(R.id.check_connection_layout_select_language_radio);
        checkConnection();
        ChangeLocale();
        // Loads the user id during creation, so it is ready before any request, which only starts
        // on a later tap.
        getAndSetCustomername();
    }

    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        Check_Error(isConnected);
    }

    /**
     * Unless the stored code is "ma", copies the locale of the current resource configuration into
     * the JVM default Locale, so Locale-based formatting follows the resources.
     */
    public void ChangeLocale() {
        if (!getLanguage().equalsIgnoreCase("ma")) {
            Locale locale = getResources().getConfiguration().locale;
            Locale.setDefault(locale);
        }
    }

    /**
     * Builds {"user_id", "language"} from the checked button. The three ifs are independent, so if
     * more than one were checked the last one (mandarin) would win, and with none checked the
     * "language" key is left out. The JSON goes into a Bundle under "data", "url" and "action".
     * With a network the method shows the dialog and starts the request; without one it only shows
     * a toast.
     */
    private void webServices() {
        try {
            JSONObject object = new JSONObject();
            object.put("user_id", this.iduser);
            if (this.khmer.isChecked()) {
                object.put("language", "km");
            }
            if (this.english.isChecked()) {
                object.put("language", "en");
            }
            if (this.mandarin.isChecked()) {
                object.put("language", "ma");
            }
            Bundle request = new Bundle();
            request.putString("data", object.toString());
            String language_change = Urls.CHANGE_LANGUAGE;
            request.putString("url", language_change);
            request.putSerializable("action", ResultCallback.Action.CHANGE_LANGUAGE_ACTION);
            CommonUtill.print("data=====" + object);
            if (Utils.checkNetworkConnection(this)) {
                if (this.pd != null) {
                    this.pd.show();
                }
                RequestWithJSON req = new RequestWithJSON(this, request, this.resultCallback);
                req.execute(new Void[0]);
                return;
            }
            Context applicationContext = this;
            String string = getResources().getString(R.string.No_network_connection);
            Utils.showToastS(applicationContext, string);
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    /**
     * Parses the "useremaildata" preference as JSON and takes its "id". An empty value leaves
     * iduser unchanged, and a parse error is only logged.
     */
    public void getAndSetCustomername() {
        SharedPreferences pref = getSharedPreferences("minetro_pref", 0);
        String channel = pref.getString("useremaildata", "");
        CommonUtill.print("channel===========" + channel);
        if (!channel.equals("")) {
            try {
                JSONObject json_user_data = new JSONObject(channel);
                this.iduser = json_user_data.getString("id");
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * 0 and 8 are View.VISIBLE and View.GONE. When connected, the banner is hidden if it is
     * showing; when offline, it is shown.
     */
    private void Check_Error(boolean connection) {
        if (connection) {
            if (this.check_connection_layout_select_language_radio.getVisibility() == 0) {
                this.check_connection_layout_select_language_radio.setVisibility(8);
            }
        } else {
            this.check_connection_layout_select_language_radio.setVisibility(0);
        }
    }

    /**
     * Called through the listener registered in onResume, so the banner keeps up with network
     * changes after start.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Check_Error(isConnected);
    }

    @Override
    public void onResume() {
        // Registers this screen in the single static listener slot each time it returns to the
        // foreground, replacing whichever screen held it before.
        super.onResume();
        MyApplication.getInstance().setConnectivityListener(this);
    }
}
