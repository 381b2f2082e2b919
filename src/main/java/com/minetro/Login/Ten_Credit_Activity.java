/*
 * Shows the signed-in user's credit totals and a list of credit log entries. onCreate sets up the
 * views, the progress dialog and the adapter, then reads the user id and type from a JSON string
 * in the "minetro_pref" preferences before posting them through Ten_Credit_Webservice. The request
 * must come after that read, because it sends iduser and usertype. resultCallback parses the
 * reply, fills the two totals and refills Credit_List, which BalanceAdapter reads by position.
 * Connectivity changes show or hide a notice layout through Check_Error.
 */
package com.minetro.Login;

import com.minetro.others.Urls;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.minetro.util.DateTimeHandler;
import com.minetro.webservices.RequestWithJSON;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ten_Credit_Activity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    RecyclerView recyclerview;
    CustomTextView balance_history_btn, points_text, khr_points;
    BalanceAdapter balanceAdapter;
    /**
     * Shared between resultCallback, which writes it, and BalanceAdapter, which reads it; each
     * element is one "credit_log" object holding "action", "khr_amount" and "credited_date".
     */
    ArrayList<JSONObject> Credit_List = new ArrayList<>();
    SharedPreferences preferences;
    String iduser, usertype;
    LinearLayout check_connection_layout_ten_credit;
    ProgressDialog pd;
    /**
     * Receives the server reply for the credit request; only the Object overload does any work.
     */
    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Object result, Action action) {
            /**
             * Hide progress dialog
             * */
            if (pd != null && pd.isShowing()) pd.dismiss();


            // A null result only hides the dialog; the totals and the list keep their previous
            // values.
            if (result != null) {
                CommonUtill.print("Ten RESULT======" + result);
                try {
                    JSONObject resultJson = new JSONObject(result.toString());
                    String status = resultJson.getString("status");
                    // The value is unused, but a reply without "message" throws here and skips
                    // everything below, including the list refresh.
                    resultJson.getString("message");

                    if ("success".equalsIgnoreCase(status)) {
                        // The toast appears only when "code" is present: code 2 shows
                        // listing_credit and any other code shows credit_not; the totals and list
                        // are filled either way.
                        if ((resultJson.has("code"))) {
                            if (resultJson.getInt("code") == 2) {
                                Toast.makeText(Ten_Credit_Activity.this.getApplication(), getResources().getString(R.string.listing_credit), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(Ten_Credit_Activity.this.getApplication(), getResources().getString(R.string.credit_not), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Cleared before refilling so a repeated reply replaces the rows rather
                        // than appending duplicates.
                        Credit_List.clear();
                        JSONObject jsonObject = resultJson.getJSONObject("data");

                        // Formatted with US grouping separators, so an amount of "12500.5" is
                        // shown as "12,500.5".
                        Double amount = Double.valueOf(jsonObject.getString("amount"));
                        String amount_credits = NumberFormat.getNumberInstance(Locale.US).format(amount);

                        // The credit is parsed as a float and rounded to the nearest whole number,
                        // so "99.6" becomes 100 and is shown as "100".
                        Double credits = (double) Math.round(Float.parseFloat(jsonObject.getString("credit")));

                        String new_credits = NumberFormat.getNumberInstance(Locale.US).format(credits);
                        points_text.setText(new_credits);
                        khr_points.setText(amount_credits);

                        JSONArray jsonArray = jsonObject.getJSONArray("credit_log");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            Credit_List.add(object);
                            CommonUtill.print("Promo list result======" + Credit_List);

                        }

                        // Tells the RecyclerView to rebind every row from the refilled
                        // Credit_List.
                        balanceAdapter.notifyDataSetChanged();

                    } else {

                        // On a non-success status, code 1 shows user_id_month and any other code
                        // shows user_exist; the totals and list are left unchanged.
                        if ((resultJson.has("code"))) {
                            if (resultJson.getInt("code") == 1) {
                                Toast.makeText(Ten_Credit_Activity.this.getApplication(), getResources().getString(R.string.user_id_month), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(Ten_Credit_Activity.this.getApplication(), getResources().getString(R.string.user_exist), Toast.LENGTH_SHORT).show();
                            }
                        }

                    }


                } catch (JSONException e) {
                    // A parse error is only logged, so the views keep whatever they showed before.
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }
        }

        // The String and Bundle overloads do nothing for this screen.
        @Override
        public void onResult(String result, Action action) {

        }

        @Override
        public void onResult(Bundle result, Action action) {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ten__credit_);

        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.please_wait));
        pd.setCancelable(false);

        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        balance_history_btn = (CustomTextView) findViewById(R.id.balance_history_btn);
        points_text = (CustomTextView) findViewById(R.id.points_text);
        khr_points = (CustomTextView) findViewById(R.id.khr_points);
        balanceAdapter = new BalanceAdapter();

        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setAdapter(balanceAdapter);


        // "useremaildata" holds a JSON string with "id" and "type"; when it is missing, the empty
        // default fails to parse and iduser and usertype stay null.
        preferences = getSharedPreferences("minetro_pref", 0);
        String channel = preferences.getString("useremaildata", "");

        CommonUtill.print("channel===========" + channel);
        try {
            JSONObject object = new JSONObject(channel);
            iduser = object.getString("id");
            usertype = object.getString("type");
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }

        setheader(getResources().getString(R.string.ten_credit));

        balance_history_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplication(), Balance_History_View_Activity.class);
                startActivity(intent);
            }
        });

        check_connection_layout_ten_credit = (LinearLayout) findViewById(R.id.check_connection_layout_ten_credit);
        // Runs before the request so the offline notice is already showing if there is no
        // connection at startup.
        checkConnection();

        /**
         * Ten credit Webservice
         */

        Ten_Credit_Webservice();
    }

    /**
     * Checking Internet Connection
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        Check_Error(isConnected);
    }

    /**
     * Showing the status in the connection layout
     */
    private void Check_Error(boolean isConnected) {
        // When connected, the notice is hidden only if it is visible. When disconnected, the
        // notice is shown and the dialog is dismissed so it does not stay on screen with no reply
        // coming.
        if (isConnected) {
            if (check_connection_layout_ten_credit.getVisibility() == View.VISIBLE) {
                check_connection_layout_ten_credit.setVisibility(View.GONE);
            }
        } else {
            check_connection_layout_ten_credit.setVisibility(View.VISIBLE);

            //Hide Progress Dialog
            if (pd != null && pd.isShowing()) pd.dismiss();
        }
    }

    /**
     * Callback will be triggered when there is change in
     * network connection
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Check_Error(isConnected);
    }

    @Override
    protected void onResume() {
        // Registers this activity again on every resume so onNetworkConnectionChanged receives
        // connectivity changes while the screen is in front.
        super.onResume();

        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
    }

    //Header Name
    public void setheader(String name) {
        ImageView back_fav_image = (ImageView) findViewById(R.id.back_fav_image);
        back_fav_image.setImageDrawable(getResources().getDrawable(R.drawable.cross_back_image));
        CustomTextView common_text_header = (CustomTextView) findViewById(R.id.common_text_header);
        common_text_header.setText(name);

        back_fav_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    /**
     * Expects a "yyyy-MM-dd HH:mm:ss" string. It returns the localized "today" text when the
     * string falls on today's date, and otherwise returns the date re-formatted as "dd-MM-yyyy".
     * If parsing fails, it returns the input unchanged.
     */
    String getTime(String time) {

        //Default time format: yyyy-MM-dd HH:mm:ss
        String date = (getResources().getString(R.string.today));
        try {
            // Reducing both sides to the "dd-MMM-yyyy" pattern drops the time of day, so two
            // moments on the same calendar day compare as equal.
            String oldDateStr = DateTimeHandler.changeFormate(time, "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy");
            Date oldDate = DateTimeHandler.changeStringToDate(oldDateStr, "dd-MMM-yyyy");
            Date currentDate = DateTimeHandler.getTodayDateTime("dd-MMM-yyyy");

            //Time difference in millisecond
            long difference = Math.abs(oldDate.getTime() - currentDate.getTime());
            CommonUtill.print("credit == time ==" + time);
            CommonUtill.print("credit == oldDateStr ==" + oldDateStr);
            CommonUtill.print("credit == oldDate ==" + oldDate);
            CommonUtill.print("credit == currentDate ==" + currentDate);
            CommonUtill.print("credit == difference ==" + difference);

            //No difference between days keeps "Today"
            if (difference != 0) {
                date = DateTimeHandler.changeFormate(time, "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy");
            }

        } catch (ParseException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            date = time;
        }

        return date;
    }

    //Ten Credit
    public void Ten_Credit_Webservice() {
        // Builds the JSON payload and wraps it in a Bundle together with the endpoint URL and the
        // action tag that RequestWithJSON reports back to resultCallback.
        JSONObject data = new JSONObject();

        try {

            data.put("id_user", iduser);
            data.put("user_type", usertype);
            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url", Urls.TEN_CREDIT_DATA);
            input.putSerializable("action", ResultCallback.Action.TEN_CREDIT_DATA_ACTION);
            CommonUtill.print("Ten_Credit=input=====" + input);

            // The dialog is shown only when a request is actually sent; without a network, only a
            // toast appears and nothing is requested.
            if (Utils.checkNetworkConnection(this)) {
                if (pd != null) pd.show();
                new RequestWithJSON(this, input, resultCallback).execute();
            } else {
                Utils.showToastS(this, getResources().getString(R.string.No_network_connection));
            }
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    /**
     * Binds one row per Credit_List entry. An "action" of "credit" (compared without regard to
     * case) uses the you_have/credits_in wording, and any other action uses the
     * your/credit_has_been wording.
     */
    public class BalanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_balance_history, parent, false);
            return new GenericViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            GenericViewHolder genericViewHolder = (GenericViewHolder) holder;
            try {
                // If a key is missing, the JSONException skips every setText call, so the recycled
                // row keeps the text it was last bound with.
                String type = Credit_List.get(position).getString("action");


                if ("credit".equalsIgnoreCase(type)) {
                    // "khr_amount" is parsed as a float and formatted with US grouping, so "1500"
                    // is shown as "1,500".
                    Float credits = Float.parseFloat(Credit_List.get(position).getString("khr_amount"));

                    String new_credits = NumberFormat.getNumberInstance(Locale.US).format(credits);

                    // Time ,date
                    String date_month1 = null, date_month;
                    try {
                        // Converts the UTC timestamp to local time in the same pattern; if
                        // conversion fails, date_month1 stays null and is still passed to getTime.
                        date_month1 = DateTimeHandler.convertDateUTCtoLocal(Credit_List.get(position).getString("credited_date"), "yyyy-MM-dd HH:mm:ss");
                    } catch (ParseException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }

                    date_month = getTime(date_month1);

                    genericViewHolder.row_text1.setText(getResources().getString(R.string.you_have) + " " + new_credits + " " + getResources().getString(R.string.credits_in));
                    genericViewHolder.date.setText(date_month);
                } else {
                    Float credits = Float.parseFloat(Credit_List.get(position).getString("khr_amount"));

                    String new_credits = NumberFormat.getNumberInstance(Locale.US).format(credits);

                    // Time ,date
                    String date_month1 = null, date_month;
                    try {
                        date_month1 = DateTimeHandler.convertDateUTCtoLocal(Credit_List.get(position).getString("credited_date"), "yyyy-MM-dd HH:mm:ss");
                    } catch (ParseException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }

                    date_month = getTime(date_month1);

                    genericViewHolder.row_text1.setText(getResources().getString(R.string.your) + " " + new_credits + " " + getResources().getString(R.string.credit_has_been));
                    genericViewHolder.date.setText(date_month);

                }
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }

        }

        @Override
        public int getItemCount() {
            return Credit_List.size();
        }

        /**
         * Caches the two text views of row_balance_history; the R.id.row_text2 view is the one
         * that shows the date.
         */
        class GenericViewHolder extends RecyclerView.ViewHolder {
            CustomTextView row_text1, date;

            public GenericViewHolder(View itemView) {
                super(itemView);
                row_text1 = (CustomTextView) itemView.findViewById(R.id.row_text1);
                date = (CustomTextView) itemView.findViewById(R.id.row_text2);
            }
        }
    }

}
