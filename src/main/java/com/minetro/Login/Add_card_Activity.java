/*
 * Lets the user enter a payment card and sends it to the add-card web service. onCreate reads the
 * user id from stored preferences, wires the save and card-type controls, and builds a month/year
 * picker that fills the expiry fields. The card type comes back from Select_Concern_Activity
 * through onActivityResult, which stores a display name as text and a type code as the view's tag.
 * Saving runs Valid first, then Webservice posts the fields as JSON through RequestWithJSON. The
 * reply arrives in resultCallback, which closes the activity with RESULT_OK on success.
 */
package com.minetro.Login;

import com.minetro.others.Urls;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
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

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the connectivity listener so a banner can follow network changes, and
 * View.OnClickListener so save and card-type clicks share one onClick.
 */
public class Add_card_Activity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener, View.OnClickListener {
    ProgressDialog pd;
    /**
     * Delay in milliseconds before the save button reappears after the keyboard closes.
     */
    private static int time_hold = 100;
    LinearLayout check_connection_add;
    private MonthYearPicker myp;
    CustomTextView month_year, card_type;
    SharedPreferences preferences;
    CustomEditText card_number, card_holder_first, card_holder_last, cvv_edit;
    /**
     * iduser stays empty if the stored user JSON cannot be parsed; the two expiry strings are only
     * filled by the picker callback and are sent as they are.
     */
    String iduser = "", month_webservice_1 = "", year_webservice_1 = "";
    /**
     * currentMonth holds Calendar.MONTH, which is zero-based (January is 0), so test adds one
     * before comparing with the picker's month.
     */
    int currentMonth, currentYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card_);
        pd = new ProgressDialog(Add_card_Activity.this);
        pd.setMessage(getResources().getString(R.string.please_wait));
        pd.setCancelable(false);
        check_connection_add = (LinearLayout) findViewById(R.id.check_connection_add);
        month_year = (CustomTextView) findViewById(R.id.month_year);
        card_type = (CustomTextView) findViewById(R.id.card_type);
        card_number = (CustomEditText) findViewById(R.id.card_number);
        card_holder_first = (CustomEditText) findViewById(R.id.card_holder_first);
        card_holder_last = (CustomEditText) findViewById(R.id.card_holder_last_name);
        cvv_edit = (CustomEditText) findViewById(R.id.cvv_edit);
        // The stored value is expected to be a JSON object with an "id" key; if the key is missing
        // or the value is not JSON, the exception is logged and iduser keeps its empty default.
        preferences= getSharedPreferences("minetro_pref", MODE_PRIVATE);
        String channel = preferences.getString("useremaildata", "");
        CommonUtill.print("channel===========" + channel);
        try {
            JSONObject object = new JSONObject(channel);
            iduser = object.getString("id");
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
        findViewById(R.id.layout_save).setOnClickListener(this);
        findViewById(R.id.card_type_layout).setOnClickListener(this);
        setheader(getResources().getString(R.string.add_card));
        Hidelayout();
        Calendar current = Calendar.getInstance();
        currentMonth = current.get(Calendar.MONTH);
        currentYear = current.get(Calendar.YEAR);
        // The picker starts at the current year; build registers the positive-button listener
        // below, and show() opens the dialog later.
        myp = new MonthYearPicker(Add_card_Activity.this, current.get(Calendar.YEAR));
        myp.build(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Picks without a month name are ignored; the name is parsed as an integer, so it
                // must be digits or parseInt throws.
                if (myp.getSelectedMonthName().length() > 0) {
                    year_webservice_1 = String.valueOf(myp.getSelectedYear());
                    int month = Integer.parseInt(myp.getSelectedMonthName());
                    int year = myp.getSelectedYear();
                    month_webservice_1 = myp.getSelectedMonthName();
                    // Only dates that test accepts are written to the label; a rejected pick shows
                    // the invalid-expiry toast instead.
                    if (test(year, month, currentMonth, currentYear)) {
                        if (month_webservice_1 == "1") {
                            month_year.setText(month_webservice_1 + "/" + year_webservice_1);
                        } else if (month_webservice_1 == "2") {
                            month_year.setText(month_webservice_1 + "/" + year_webservice_1);
                        } else if (month_webservice_1 == "3") {
                            month_year.setText(month_webservice_1 + "/" + year_webservice_1);
                        } else if (month_webservice_1 == "4") {
                            month_year.setText(month_webservice_1 + "/" + year_webservice_1);
                        } else if (month_webservice_1 == "5") {
                            month_year.setText(month_webservice_1 + "/" + year_webservice_1);
                        } else if (month_webservice_1 == "6") {
                            month_year.setText(month_webservice_1 + "/" + year_webservice_1);
                        } else if (month_webservice_1 == "7") {
                            month_year.setText(month_webservice_1 + "/" + year_webservice_1);
                        } else if (month_webservice_1 == "8") {
                            month_year.setText(month_webservice_1 + "/" + year_webservice_1);
                        } else if (month_webservice_1 == "9") {
                            month_year.setText(month_webservice_1 + "/" + year_webservice_1);
                        } else if (month_webservice_1 == "10") {
                            month_year.setText(month_webservice_1 + "/" + year_webservice_1);
                        } else if (month_webservice_1 == "11") {
                            month_year.setText(month_webservice_1 + "/" + year_webservice_1);
                        } else if (month_webservice_1 == "12") {
                            month_year.setText(month_webservice_1 + "/" + year_webservice_1);
                        }
                    } else {
                        Toast.makeText(Add_card_Activity.this, getResources().getString(R.string.valid_ex), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, null);
    }

    /**
     * Returns false only when the picked year equals the current year and the picked month is
     * earlier than the current one; for example, in March (currentMonth 2), picking month 2 gives
     * 3 > 2 and is rejected, while picking month 3 gives 3 > 3 false and is accepted.
     */
    boolean test(int year, int month, int currentMonth, int currentYear) {
        CommonUtill.print("currentYear88888888" + year + "==" + month + "==" + currentMonth + "==" + currentYear);

        if ((currentMonth + 1 > month) && currentYear == year) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Hides the save bar while the soft keyboard is open and shows it again after a short delay,
     * using the height the window loses at the bottom as the keyboard signal.
     */
    public void Hidelayout() {
        findViewById(R.id.activity_launcher).getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        findViewById(R.id.activity_launcher).getWindowVisibleDisplayFrame(r);
                        // Example: with a root height of 2000 and r.bottom at 1200, the keypad
                        // height is 800, which exceeds 300 (15 percent), so the save bar is
                        // hidden.
                        int screenHeight = findViewById(R.id.activity_launcher).getRootView().getHeight();
                        // r.bottom is the position above soft keypad or device button.
                        // if keypad is shown, the r.bottom is smaller than that before.
                        int keypadHeight = screenHeight - r.bottom;
                        if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                            // keyboard is opened
                            findViewById(R.id.layout_save).setVisibility(View.GONE);
                        } else {
                            // keyboard is closed
                            Handler handler = new Handler();
                            // Every layout pass while the keyboard is closed posts a new delayed
                            // runnable, so the save bar becomes visible time_hold ms after the
                            // last such pass.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.layout_save).setVisibility(View.VISIBLE);
                                }
                            }, time_hold);
                        }
                    }
                }
        );
    }


    /**
     * Takes a View so it can act as a click handler; no method in this class calls it.
     */
    public void show(View view) {
        myp.show();
    }

    /**
     * Sets the header title and turns the back image into a close button that finishes the
     * activity without setting a result.
     */
    public void setheader(String text) {
        CustomTextView common_text_header = (CustomTextView) findViewById(R.id.common_text_header);
        ImageView back_fav_image = (ImageView) findViewById(R.id.back_fav_image);
        back_fav_image.setImageDrawable(getResources().getDrawable(R.drawable.cross_back_img));
        common_text_header.setText(text);
        back_fav_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //function for check internet connection
    private void Check_Error(boolean isConnected) {
        // When connected, the banner is hidden only if it is showing; when disconnected, the
        // banner is shown and any open wait dialog is dismissed so the screen is not left blocked.
        if (isConnected) {
            if (check_connection_add.getVisibility() == View.VISIBLE) {
                check_connection_add.setVisibility(View.GONE);

            }
        } else {
            check_connection_add.setVisibility(View.VISIBLE);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registers on each resume so network changes reach onNetworkConnectionChanged and
        // Check_Error while this screen is in front.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Check_Error(isConnected);
    }

    /**
     * Builds the request body from the form, attaches the ADD_CARD url and action, and runs
     * RequestWithJSON only when the network check passes; otherwise it shows a no-network toast
     * and nothing is sent.
     */
    public void Webservice() {

        JSONObject parameters = new JSONObject();
        try {
            parameters.put("user_id", iduser);
            // The tag is set together with the card-type text in onActivityResult; Valid requires
            // that text to be non-empty before this method runs from the save button.
            parameters.put("cardholder_type", card_type.getTag().toString());
            parameters.put("cardholder_first_name", card_holder_first.getText().toString().trim());
            parameters.put("cardholder_last_name", card_holder_last.getText().toString().trim());
            // Month and year are sent as the strings the picker callback stored, not parsed from
            // the month_year label.
            parameters.put("expiry_month", month_webservice_1);
            parameters.put("expiry_year", year_webservice_1);
            parameters.put("number", card_number.getText().toString().trim());
            parameters.put("cvv", cvv_edit.getText().toString().trim());

            Bundle input = new Bundle();
            input.putString("data", parameters.toString());
            input.putString("url", Urls.ADD_CARD);
            input.putSerializable("action", ResultCallback.Action.ADD_CARD_ACTION);
            // card data is kept out of the log
            CommonUtill.print("Manage_card_Activity=input=====" + input.getString("url"));
            if (Utils.checkNetworkConnection(Add_card_Activity.this)) {
                if (pd != null) {
                    pd.show();
                }
                // The wait dialog shown above is dismissed in resultCallback or by Check_Error
                // when the connection drops.
                new RequestWithJSON(Add_card_Activity.this, input, resultCallback).execute();
            } else {
                Utils.showToastS(Add_card_Activity.this, getResources().getString(R.string.No_network_connection));
            }
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    @Override
    public void onClick(View v) {
        // Both branches hide the keyboard first so the save bar and the next screen are not
        // covered.
        switch (v.getId()) {
            case R.id.layout_save:
                CommonUtill.hideSoftKeyboard(Add_card_Activity.this);
                // Webservice runs only when every required field is filled.
                if (Valid()) {
                    Webservice();
                }
                break;
            case R.id.card_type_layout:
                CommonUtill.hideSoftKeyboard(Add_card_Activity.this);
                // The "from" extra tells the chooser the request comes from this screen; its reply
                // is matched by CARD_TYPE in onActivityResult.
                Intent intent = new Intent(Add_card_Activity.this, Select_Concern_Activity.class);
                intent.putExtra("from", "add_card");
                startActivityForResult(intent, CARD_TYPE);
                break;
        }
    }

    /**
     * Request code used to start the card-type chooser and to recognize its result.
     */
    private static int CARD_TYPE = 200;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and results for other request codes are ignored, so the card type
        // keeps its previous value.
        if (requestCode == CARD_TYPE && resultCode == RESULT_OK) {
            if (data != null) {
                try {
                    // The chooser returns a JSON object in the intent's data string; "name"
                    // becomes the visible text and "type" becomes the tag that Webservice sends as
                    // cardholder_type. Missing keys or non-JSON data are logged and leave the
                    // card-type view unchanged.
                    JSONObject concern_object = new JSONObject(String.valueOf(data.getDataString()));
                    card_type.setText(concern_object.getString("name"));
                    card_type.setTag(concern_object.getString("type"));
                    CommonUtill.print("concern1245" + concern_object);
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }

            }
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first empty one, showing its message and
     * focusing it where it is editable; only emptiness is checked here.
     */
    boolean Valid() {

        if (TextUtils.isEmpty(card_holder_first.getText().toString())) {
            Toast.makeText(Add_card_Activity.this, getResources().getString(R.string.validation_name_first), Toast.LENGTH_SHORT).show();
            card_holder_first.requestFocus();
            return false;

        } else if (TextUtils.isEmpty(card_holder_last.getText().toString())) {
            Toast.makeText(Add_card_Activity.this, getResources().getString(R.string.validation_name_last), Toast.LENGTH_SHORT).show();
            card_holder_last.requestFocus();
            return false;

        } else if (TextUtils.isEmpty(card_type.getText().toString())) {
            Toast.makeText(Add_card_Activity.this, getResources().getString(R.string.card_type), Toast.LENGTH_SHORT).show();
            card_type.requestFocus();
            return false;

        } else if (TextUtils.isEmpty(card_number.getText().toString())) {
            Toast.makeText(Add_card_Activity.this, getResources().getString(R.string.validation_no), Toast.LENGTH_SHORT).show();
            card_number.requestFocus();
            return false;

        } else if (TextUtils.isEmpty(month_year.getText().toString())) {
            // The expiry label is a text view filled by the picker, so no focus is requested for
            // it.
            Toast.makeText(Add_card_Activity.this, getResources().getString(R.string.validation_expiry), Toast.LENGTH_SHORT).show();
            return false;

        } else if (TextUtils.isEmpty(cvv_edit.getText().toString())) {
            Toast.makeText(Add_card_Activity.this, getResources().getString(R.string.validation_cvv), Toast.LENGTH_SHORT).show();
            cvv_edit.requestFocus();
            return false;
        }


        return true;
    }

    /**
     * Handles the add-card reply on the Object overload; the String and Bundle overloads do
     * nothing here.
     */
    ResultCallback resultCallback = new ResultCallback() {

        @Override
        public void onResult(Object result, Action action) {

            // The dialog is dismissed before any parsing so it closes even when the reply is null
            // or unreadable.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if (result != null) {
                CommonUtill.print("Add_card_Activity RESULT======" + result);
                try {
                    // A reply without a "status" key throws JSONException, which is logged, and
                    // the activity stays open.
                    JSONObject json = new JSONObject(result.toString());
                    String status = json.getString("status");
                    // The status comparison ignores case; any other value only shows the server
                    // message, if present, and keeps the form open.
                    if ("success".equalsIgnoreCase(status)) {
                        if (json.has("message")) {
                            Toast.makeText(Add_card_Activity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                        Intent intent = new Intent();
                        intent.putExtra("resultJson", json.toString());
                        // The caller receives the whole reply JSON under "resultJson" with
                        // RESULT_OK before this activity finishes.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        if (json.has("message")) {
                            Toast.makeText(Add_card_Activity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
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

}
