/*
 * Shows a user's credit balance and credit history for one month and year at a time, fetched from
 * a web service. onCreate reads the stored user id, works out the current month and year, and
 * sends a first request; picking a month in the MonthYearPicker dialog sends a second request with
 * the chosen values. Both requests report back through the single resultCallback, which uses the
 * action to choose a branch, refills the shared Balance_history list and updates the balance, date
 * and count labels. BalanceAdapter renders that list, and the connectivity listener registered in
 * onResume shows or hides an offline banner.
 */
package com.minetro.Login;

import com.minetro.others.Urls;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the connectivity listener so onNetworkConnectionChanged can show or hide the offline
 * banner; registration happens in onResume.
 */
public class Balance_History_View_Activity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    RecyclerView recyclerview;
    CustomTextView amount_balance;
    CustomTextView amount_date;
    CustomTextView month_year;
    CustomTextView count_text;
    BalanceAdapter balanceAdapter;
    ResultCallback resultCallback;
    ProgressDialog pd;
    /**
     * Month and year of the default request, built in onCreate from the calendar; month_webservice
     * is two-digit, so March is sent as "03".
     */
    String month_webservice, month_name, year_webservice;
    /**
     * Month and year chosen in the picker; the month is a plain number string such as "3", matched
     * against "1" to "12" when the label is set.
     */
    String month_webservice_1, year_webservice_1;
    String iduser;
    /**
     * Number of history entries parsed from the last response, shown in count_text as "(n)"; it is
     * reset before each parse, so after a JSON error it counts only the entries added before the
     * failure.
     */
    int count = 0;
    LinearLayout check_connection_layout_balance_history;
    /**
     * Backing list for BalanceAdapter, shared with the callback that clears and refills it; each
     * element is one raw JSON entry from credit_history.
     */
    ArrayList<JSONObject> Balance_history = new ArrayList<>();
    SharedPreferences preferences;
    private MonthYearPicker myp;

    /**
     * Builds the response callback in the constructor; it reads the activity's views, pd and list
     * whenever a result arrives.
     */
    public Balance_History_View_Activity() {
        resultCallback = new ResultCallback() {
            @Override
            public void onResult(Bundle data, Action action) {
            }

            @Override
            public void onResult(String result, Action action) {
            }

            // Only this Object overload does work: it dismisses the progress dialog, parses the
            // response, shows a toast for any "code" and then refills the list according to which
            // request the action marks.
            @Override
            public void onResult(Object result, Action action) {
                // Dismissed first so the dialog closes even when the result is null or the parse
                // fails.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                if (result != null) {
                    CommonUtill.print("Ten History RESULT======" + result);
                    JSONObject jsonObject;
                    try {
                        JSONObject resultJson = new JSONObject(result.toString());
                        // getString throws JSONException if "status" is absent, which lands in the
                        // catch and only updates the count label.
                        String status = resultJson.getString("status");
                        count = 0;
                        if (status.equalsIgnoreCase("success")) {
                            // The code toasts run before the action branches, so a successful
                            // response can both toast and fill the list: code 2 shows
                            // listing_credit, any other code credit_not.
                            if (resultJson.has("code")) {
                                if (resultJson.getInt("code") == 2) {
                                    Toast.makeText(getApplication(), getResources().getString(R.string.listing_credit), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplication(), getResources().getString(R.string.credit_not), Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Response to the default-month request sent by Ten_Credit_Webservice.
                            if (action == Action.CREDIT_HISTORY_DATA_ACTION) {
                                CommonUtill.print("Balance History RESULT1======" + result);
                                if (recyclerview != null) {
                                    // Clears the views and the backing data before refilling so
                                    // entries from an earlier month do not linger.
                                    recyclerview.removeAllViews();
                                }
                                if (Balance_history.size() > 0) {
                                    Balance_history.clear();
                                }
                                jsonObject = resultJson.getJSONObject("data");
                                // The amount string is parsed and regrouped US-style, so "12345.5"
                                // is shown as "12,345.5"; the value must therefore be numeric.
                                Double amount = Double.valueOf(jsonObject.getString("amount"));
                                String amount_credits = NumberFormat.getNumberInstance(Locale.US).format(amount);
                                amount_balance.setText(getResources().getString(R.string.you_hava_a) + " " + amount_credits + " " + getResources().getString(R.string.in_your_account));
                                amount_date.setText(getResources().getString(R.string.today));
                                count = 0;
                                JSONArray jsonArray = jsonObject.getJSONArray("credit_history");
                                // In this branch the adapter is notified only when the array has
                                // entries.
                                if (jsonArray.length() > 0) {
                                    JSONObject jo;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        jo = jsonArray.getJSONObject(i);
                                        Balance_history.add(jo);
                                        CommonUtill.print("Promo list result======" + Balance_history);
                                        count++;
                                    }
                                    balanceAdapter.notifyDataSetChanged();
                                }
                                CommonUtill.print("count123===" + String.valueOf(count));
                                count_text.setText("(" + count + ")");
                            }
                            // Response to a picker-driven request sent by Ten_Credit_Webservice1;
                            // unlike the branch above, the amount is shown as received, without
                            // grouping, and the adapter is notified even when the array is empty.
                            if (action == Action.CREDIT_HISTORY_DATA_ACTION_1) {
                                CommonUtill.print("Balance History RESULT2======" + result);
                                if (recyclerview != null) {
                                    recyclerview.removeAllViews();
                                }
                                if (Balance_history.size() > 0) {
                                    Balance_history.clear();
                                }
                                jsonObject = resultJson.getJSONObject("data");
                                String amount = jsonObject.getString("amount");
                                amount_balance.setText(getResources().getString(R.string.you_hava_a) + " " + amount + " " + getResources().getString(R.string.in_your_account));
                                amount_date.setText(getResources().getString(R.string.today));
                                count = 0;
                                JSONArray jsonArray = jsonObject.getJSONArray("credit_history");
                                JSONObject jo;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jo = jsonArray.getJSONObject(i);
                                    Balance_history.add(jo);
                                    CommonUtill.print("Promo list result======" + Balance_history);
                                    count++;
                                }
                                balanceAdapter.notifyDataSetChanged();
                                CommonUtill.print("count1234===" + String.valueOf(count));
                                count_text.setText("(" + count + ")");
                            }
                        } else {
                            // On a non-success status the list and labels keep their previous
                            // content; code 1 shows user_id_month and any other code user_exist.
                            if (resultJson.has("code")) {
                                if (resultJson.getInt("code") == 1) {
                                    Toast.makeText(getApplication(), getResources().getString(R.string.user_id_month), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplication(), getResources().getString(R.string.user_exist), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Shows how many entries were added before the parse failed, or the value
                        // left by the most recent reset.
                        count_text.setText("(" + count + ")");
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }
                }
            }
        };
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance__hisyory__view_);
        // The dialog cannot be cancelled, so it stays up until the callback or Check_Error
        // dismisses it.
        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.please_wait));
        pd.setCancelable(false);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        amount_balance = (CustomTextView) findViewById(R.id.amount_balance);
        amount_date = (CustomTextView) findViewById(R.id.amount_date);
        month_year = (CustomTextView) findViewById(R.id.month_year);
        count_text = (CustomTextView) findViewById(R.id.count_text);
        check_connection_layout_balance_history = (LinearLayout) findViewById(R.id.check_connection_layout_balance_history);
        // Runs after the banner layout is bound, since Check_Error reads and sets its visibility.
        checkConnection();
        Calendar cal = Calendar.getInstance();
        // Pins the calendar to day one of the current month; only the month and year are read from
        // it below.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat month_from_cal = new SimpleDateFormat("MM");
        SimpleDateFormat year_from_cal = new SimpleDateFormat("yyyy");
        month_webservice = month_from_cal.format(cal.getTime());
        // This label takes the month name from the device locale, while the picker path uses
        // string resources.
        month_name = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        year_webservice = year_from_cal.format(cal.getTime());
        month_year.setText(month_name + " " + year_webservice);
        // The stored "useremaildata" value is a JSON object whose "id" becomes the user id; if it
        // is missing or malformed, the error is logged and iduser stays null.
        preferences = getSharedPreferences("minetro_pref", MODE_PRIVATE);
        String channel = preferences.getString("useremaildata", "");
        CommonUtill.print("channelCredit==========" + channel);
        try {
            JSONObject channels = new JSONObject(channel);
            iduser = channels.getString("id");
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }

        myp = new MonthYearPicker(this, 1970);
        myp.build(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty selection does nothing; otherwise the label is set and the request is
                // sent.
                if (myp.getSelectedMonthName().length() > 0) {

                    year_webservice_1 = String.valueOf(myp.getSelectedYear());
                    month_webservice_1 = myp.getSelectedMonthName();
                    // Maps the month number string to its localized name, so "3" gives the March
                    // resource followed by the year; a value outside "1" to "12" leaves the label
                    // as it was, but the request is still sent.
                    if ("1".equals(month_webservice_1)) {
                        month_year.setText(getResources().getString(R.string.January) + " " + year_webservice_1);
                    } else if ("2".equals(month_webservice_1)) {
                        month_year.setText(getResources().getString(R.string.February) + " " + year_webservice_1);
                    } else if ("3".equals(month_webservice_1)) {
                        month_year.setText(getResources().getString(R.string.March) + " " + year_webservice_1);
                    } else if ("4".equals(month_webservice_1)) {
                        month_year.setText(getResources().getString(R.string.April) + " " + year_webservice_1);
                    } else if ("5".equals(month_webservice_1)) {
                        month_year.setText(getResources().getString(R.string.May) + " " + year_webservice_1);
                    } else if ("6".equals(month_webservice_1)) {
                        month_year.setText(getResources().getString(R.string.June) + " " + year_webservice_1);
                    } else if ("7".equals(month_webservice_1)) {
                        month_year.setText(getResources().getString(R.string.July) + " " + year_webservice_1);
                    } else if ("8".equals(month_webservice_1)) {
                        month_year.setText(getResources().getString(R.string.August) + " " + year_webservice_1);
                    } else if ("9".equals(month_webservice_1)) {
                        month_year.setText(getResources().getString(R.string.September) + " " + year_webservice_1);
                    } else if ("10".equals(month_webservice_1)) {
                        month_year.setText(getResources().getString(R.string.October) + " " + year_webservice_1);
                    } else if ("11".equals(month_webservice_1)) {
                        month_year.setText(getResources().getString(R.string.November) + " " + year_webservice_1);
                    } else if ("12".equals(month_webservice_1)) {
                        month_year.setText(getResources().getString(R.string.December) + " " + year_webservice_1);

                    }
                    Ten_Credit_Webservice1();
                }
            }
        }, null);
        // Loads the current month as soon as the screen opens, using the month and year computed
        // above.
        Ten_Credit_Webservice();
        balanceAdapter = new BalanceAdapter();
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setAdapter(balanceAdapter);
        setheader(getResources().getString(R.string.balance_history));
    }


    /**
     * Public with a single View parameter, the form Android requires for a layout onClick handler;
     * opens the month-year dialog, whose listener triggers Ten_Credit_Webservice1.
     */
    public void show(View view) {
        myp.show();
    }

    /**
     * Sets the header title and makes the back image close the activity.
     */
    public void setheader(String title) {
        ImageView back_fav_image = (ImageView) findViewById(R.id.back_fav_image);
        CustomTextView common_text_header = (CustomTextView) findViewById(R.id.common_text_header);
        common_text_header.setText(title);
        back_fav_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Returns the today label when the timestamp falls on the current day, otherwise the date as
     * dd-MM-yyyy. Formatting both dates to dd-MMM-yyyy cuts them to day precision, so any time on
     * the same day gives a difference of 0, and Math.abs treats past and future days alike. A
     * ParseException also yields the today label.
     */
    private String getTime(String time) {
        String date = getResources().getString(R.string.today);
        try {
            String oldDateStr = DateTimeHandler.changeFormate(time, "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy");
            Date oldDate = DateTimeHandler.changeStringToDate(oldDateStr, "dd-MMM-yyyy");
            Date currentDate = DateTimeHandler.getTodayDateTime("dd-MMM-yyyy");
            long difference = Math.abs(oldDate.getTime() - currentDate.getTime());
            CommonUtill.print("credit == time ==" + time);
            CommonUtill.print("credit == oldDateStr ==" + oldDateStr);
            CommonUtill.print("credit == oldDate ==" + oldDate);
            CommonUtill.print("credit == currentDate ==" + currentDate);
            CommonUtill.print("credit == difference ==" + difference);
            if (difference != 0) {
                date = DateTimeHandler.changeFormate(time, "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy");
            }
        } catch (ParseException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
        return date;
    }

    /**
     * Builds the request body from iduser and the default month and year, and tags it with
     * CREDIT_HISTORY_DATA_ACTION so the callback takes the first branch; without a network it only
     * shows a toast.
     */
    public void Ten_Credit_Webservice() {
        final JSONObject data = new JSONObject();
        try {
            data.put("id_user", iduser);
            data.put("month", month_webservice);
            data.put("year", year_webservice);
            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url", Urls.CREDIT_HISTORY_DATA);
            input.putSerializable("action", ResultCallback.Action.CREDIT_HISTORY_DATA_ACTION);
            CommonUtill.print("PROMO=input=====" + input);
            // The progress dialog is shown only when a request is actually sent, since only the
            // callback or an offline event dismisses it.
            if (Utils.checkNetworkConnection(this)) {
                if (pd != null) {
                    pd.show();
                }
                new RequestWithJSON(this, input, resultCallback).execute();
            } else {
                Utils.showToastS(this, getResources().getString(R.string.No_network_connection));
            }
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    /**
     * Same request as Ten_Credit_Webservice but with the picker values and the
     * CREDIT_HISTORY_DATA_ACTION_1 tag, which selects the callback branch that shows the amount
     * unformatted.
     */
    public void Ten_Credit_Webservice1() {
        final JSONObject data = new JSONObject();
        try {
            data.put("id_user", iduser);
            data.put("month", month_webservice_1);
            data.put("year", year_webservice_1);
            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url", Urls.CREDIT_HISTORY_DATA);
            input.putSerializable("action", ResultCallback.Action.CREDIT_HISTORY_DATA_ACTION_1);
            CommonUtill.print("PROMO=input=====" + input);
            if (Utils.checkNetworkConnection(this)) {
                if (pd != null) {
                    pd.show();
                }
                new RequestWithJSON(this, input, resultCallback).execute();
            } else {
                Utils.showToastS(this, getResources().getString(R.string.No_network_connection));
            }
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    /**
     * Reads the connection state once at creation; later changes arrive through
     * onNetworkConnectionChanged.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        Check_Error(isConnected);
    }

    /**
     * When disconnected, shows the offline banner and dismisses any pending progress dialog; when
     * connected, hides the banner.
     */
    private void Check_Error(boolean isConnected) {
        if (isConnected) {
            if (check_connection_layout_balance_history.getVisibility() == View.VISIBLE) {
                check_connection_layout_balance_history.setVisibility(View.GONE);
            }
        } else {
            check_connection_layout_balance_history.setVisibility(View.VISIBLE);
            if (pd != null && pd.isShowing()) {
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
        // Registered on each resume so that network changes reach onNetworkConnectionChanged while
        // this screen is in front.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    /**
     * Adapter over Balance_history that keeps no copy of its own, so the callback's clear, refill
     * and notifyDataSetChanged are what update the rows.
     */
    public class BalanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_balance_history, parent, false);
            return new GenericViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            GenericViewHolder genericViewHolder = (GenericViewHolder) holder;
            try {

                // An action of "credit", in any letter case, selects the "you have ... credits in"
                // wording; every other action uses the "your ... credit has been" wording.
                if ((Balance_history.get(position).getString("action")).equalsIgnoreCase("credit")) {
                    // khr_amount is parsed as a float and grouped US-style, so "1500" is shown as
                    // "1,500".
                    Float credits = Float.parseFloat(Balance_history.get(position).getString("khr_amount"));
                    String new_credits = NumberFormat.getNumberInstance(Locale.US).format(credits);
                    String date_month1 = null;
                    try {
                        // The UTC credited_date is converted to local time before getTime chooses
                        // between the today label and a dd-MM-yyyy date; if conversion fails,
                        // date_month1 stays null.
                        date_month1 = DateTimeHandler.convertDateUTCtoLocal(Balance_history.get(position).getString("credited_date"), "yyyy-MM-dd HH:mm:ss");
                    } catch (ParseException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }
                    String date_month = getTime(date_month1);
                    genericViewHolder.balance_text.setText(getResources().getString(R.string.you_have) + " " + new_credits + " " + getResources().getString(R.string.credits_in));
                    genericViewHolder.balance_date.setText(date_month);
                } else {
                    Float credits = Float.parseFloat(Balance_history.get(position).getString("khr_amount"));
                    String new_credits = NumberFormat.getNumberInstance(Locale.US).format(credits);
                    String date_month1 = null;
                    try {
                        date_month1 = DateTimeHandler.convertDateUTCtoLocal(Balance_history.get(position).getString("credited_date"), "yyyy-MM-dd HH:mm:ss");
                    } catch (ParseException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }
                    String date_month = getTime(date_month1);
                    genericViewHolder.balance_text.setText(getResources().getString(R.string.your) + " " + new_credits + " " + getResources().getString(R.string.credit_has_been));
                    genericViewHolder.balance_date.setText(date_month);

                }
            } catch (JSONException e) {
                // When a key is missing, the row keeps whatever text the recycled holder already
                // had.
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }

        @Override
        public int getItemCount() {
            // The row count follows the shared list directly.
            return Balance_history.size();
        }

        /**
         * Holds the two text views of row_balance_history: the message and its date.
         */
        class GenericViewHolder extends RecyclerView.ViewHolder {
            CustomTextView balance_text, balance_date;

            public GenericViewHolder(View itemView) {
                super(itemView);
                balance_text = (CustomTextView) itemView.findViewById(R.id.row_text1);
                balance_date = (CustomTextView) itemView.findViewById(R.id.row_text2);
            }
        }
    }
}
