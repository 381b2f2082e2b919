/*
 * Shows the signed-in user's earnings summary and a scrolling list of completed bookings. On
 * creation the activity reads the user's id and type from the stored preference JSON, checks
 * connectivity and posts a page request through RequestWithJSON. The shared resultCallback then
 * closes the progress dialog and copies each earnings figure from the response's data object into
 * its text view. Scrolling down to the end of the list raises the page counter and sends another
 * request, and the loading flag blocks repeat requests until a reply arrives. Once onResume
 * registers the activity with MyApplication, connectivity changes toggle an offline banner and
 * close the dialog.
 */
package com.minetro.Login;

import com.minetro.others.Urls;
import android.app.ProgressDialog;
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
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Earning extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * Summary views filled by resultCallback. Each gets a US-formatted number, or "0" when the
     * server sends the text null, except online_hour, which shows online_time exactly as sent.
     */
    CustomTextView monthly, today, booking_count, online_hour, my_earning,promo_credit,promo_card,card_earnings_text,promo_cash_earning;
    /**
     * User id and type read from the stored preference JSON in onCreate and sent with every page
     * request. They stay null if that JSON cannot be parsed.
     */
    String iduser, type;
    /**
     * Shared by every request from Earn_History_Webservice. Only the Object overload does work;
     * the Bundle and String overloads are empty.
     */
    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Object result, Action action) {
            // Re-arms the scroll listener as soon as any reply arrives, even a null or failed one,
            // so the next scroll to the end can request another page.
            loading = true;
            if (pd != null) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
            // A null result leaves all views untouched; only the dialog is closed above.
            if (result != null) {
                CommonUtill.print("Earning RESULT======" + result);
                try {
                    JSONObject resultJson = new JSONObject(result.toString());
                    // Any status other than success is ignored, so the views keep their earlier
                    // text.
                    if (resultJson.getString("status").equalsIgnoreCase("success")) {
                        JSONObject data = resultJson.getJSONObject("data");

                        // The server can send the literal text null for a figure, and that case
                        // shows 0. Otherwise the value is parsed and formatted with US grouping
                        // and up to three decimals, so "2500" becomes "2,500" and "1234.5" becomes
                        // "1,234.5".
                        if (!data.getString("my_earnings").equalsIgnoreCase("null")) {
                            Double credit_value = Double.valueOf(data.getString("my_earnings"));
                            String new_credits1 = NumberFormat.getNumberInstance(Locale.US).format(credit_value);
                            my_earning.setText(new_credits1);
                        } else {
                            my_earning.setText("0");
                        }
                        if (!data.getString("booking_list").equalsIgnoreCase("null")) {
                            // booking_list is treated as a count but goes through the same Float
                            // formatting, so 1500 bookings show as "1,500".
                            Float credit_value = Float.valueOf(data.getString("booking_list"));
                            String new_credits1 = NumberFormat.getNumberInstance(Locale.US).format(credit_value);
                            booking_count.setText(new_credits1);
                        } else {
                            booking_count.setText("0");
                        }
                        if (!data.getString("monthly_earnings").equalsIgnoreCase("null")) {
                            Double credit_value = Double.valueOf(data.getString("monthly_earnings"));
                            String new_credits1 = NumberFormat.getNumberInstance(Locale.US).format(credit_value);
                            monthly.setText(new_credits1);
                        } else {
                            monthly.setText("0");
                        }
                        online_hour.setText(data.getString("online_time"));
                        // Parsed as Float, which holds about seven significant digits, then
                        // formatted like the other figures. The same null-text rule applies.
                        if (data.getString("daily_earnings") != null && !data.getString("daily_earnings").equalsIgnoreCase("null")) {
                            Float credit_value = Float.valueOf(data.getString("daily_earnings"));
                            String new_credits1 = NumberFormat.getNumberInstance(Locale.US).format(credit_value);
                            today.setText(new_credits1);
                        } else {
                            today.setText("0");
                        }
                        if (data.getString("card_earnings") != null && !data.getString("card_earnings").equalsIgnoreCase("null")) {
                            Float credit_value = Float.valueOf(data.getString("card_earnings"));
                            String new_credits1 = NumberFormat.getNumberInstance(Locale.US).format(credit_value);
                            card_earnings_text.setText(new_credits1);
                        } else {
                            card_earnings_text.setText("0");
                        }
                        if (data.getString("promo_card") != null && !data.getString("promo_card").equalsIgnoreCase("null")) {
                            Float credit_value = Float.valueOf(data.getString("promo_card"));
                            String new_credits1 = NumberFormat.getNumberInstance(Locale.US).format(credit_value);
                            promo_card.setText(new_credits1);
                        } else {
                            promo_card.setText("0");
                        }
                        if (data.getString("promo_credit") != null && !data.getString("promo_credit").equalsIgnoreCase("null")) {
                            // The locals reuse the field names here, so the field is reached
                            // through Earning.this.
                            Float promo_credit_ = Float.valueOf(data.getString("promo_credit"));
                            String promo_credit = NumberFormat.getNumberInstance(Locale.US).format(promo_credit_);
                            Earning.this.promo_credit.setText(promo_credit);
                        } else {
                            Earning.this.promo_credit.setText("0");
                        }
                        if (data.getString("promo_cash") != null && !data.getString("promo_cash").equalsIgnoreCase("null")) {
                            Float promo_cash_ = Float.valueOf(data.getString("promo_cash"));
                            String promo_cash = NumberFormat.getNumberInstance(Locale.US).format(promo_cash_);
                            promo_cash_earning.setText(promo_cash);
                        } else {
                            promo_cash_earning.setText("0");
                        }

                    }
                } catch (JSONException e) {
                    // A missing key makes getString throw. Views set before that key keep their
                    // new values, and later ones keep their old text.
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }
        }

        @Override
        public void onResult(Bundle result, Action action) {

        }

        @Override
        public void onResult(String result, Action action) {

        }

    };
    /**
     * Shared, non-cancelable dialog. It is shown before a request when Progress_Dialog_Show is
     * set, and dismissed by the callback or when Check_Error sees no network.
     */
    ProgressDialog pd;
    RecyclerView recyclerview;
    LinearLayoutManager mLayoutManager;
    BalanceAdapter balanceAdapter;
    LinearLayout check_connection_layout_earning;
    /**
     * Scroll metrics refreshed on each downward scroll to decide whether the last row is on
     * screen.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * True when no page request is outstanding. The scroll listener clears it before requesting,
     * and the callback or a failed network check sets it back.
     */
    private boolean loading = true;
    /**
     * Page number sent as page. It starts at 1 for the first request and is raised before each
     * scroll-triggered request.
     */
    int count = 1;
    /**
     * Gates scroll-triggered requests and the dialog. While it is false, reaching the end only
     * resets loading and sends no request.
     */
    private boolean Progress_Dialog_Show = true;
    /**
     * Rows shown by BalanceAdapter, each a JSON object read for id_booking, amount and
     * booking_time.
     */
    ArrayList<JSONObject> History_list = new ArrayList<JSONObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earning);
        // The dialog is built before any request so Earn_History_Webservice and the callback can
        // use it.
        pd = new ProgressDialog(Earning.this);
        pd.setMessage(getResources().getString(R.string.please_wait));
        pd.setCancelable(false);

        monthly = (CustomTextView) findViewById(R.id.monthly);
        today = (CustomTextView) findViewById(R.id.today);
        booking_count = (CustomTextView) findViewById(R.id.booking_count);
        online_hour = (CustomTextView) findViewById(R.id.online_hour);
        my_earning = (CustomTextView) findViewById(R.id.my_earning);
        promo_credit = (CustomTextView) findViewById(R.id.promo_credit);
        promo_cash_earning = (CustomTextView) findViewById(R.id.promo_cash_earning);
        card_earnings_text = (CustomTextView) findViewById(R.id.card_earnings_text);
        promo_card = (CustomTextView) findViewById(R.id.promo_card);

        // set recyclerview
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        balanceAdapter = new BalanceAdapter();
        recyclerview.setLayoutManager(mLayoutManager);
        recyclerview.setAdapter(balanceAdapter);

        check_connection_layout_earning = (LinearLayout) findViewById(R.id.check_connection_layout_earning);

        ImageView back_fav_image = (ImageView) findViewById(R.id.back_fav_image);
        back_fav_image.setImageDrawable(getResources().getDrawable(R.drawable.cross_back_image));
        back_fav_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CustomTextView common_text_header = (CustomTextView) findViewById(R.id.common_text_header);
        common_text_header.setText(getResources().getString(R.string.my_earn));

        // The stored user record is a JSON string with id and type. A missing entry gives an empty
        // string, which fails to parse and is only logged.
        String channel = getSharedPreferences("minetro_pref", MODE_PRIVATE).getString("useremaildata", "");
        CommonUtill.print("channel===========" + channel);
        try {
            JSONObject jsonObject = new JSONObject(channel);
            iduser = jsonObject.getString("id");
            type = jsonObject.getString("type");
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
        // Sets the offline banner first, then asks for page 1. Without a network the request is
        // skipped with a toast.
        checkConnection();
        Earn_History_Webservice();

        // set scroll listener
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        // Fires when the last adapter row is on screen. For example, with 10 rows,
                        // the first visible at position 6 and 4 visible, 6 + 4 >= 10 triggers a
                        // request for the next page.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before the call so further scroll events cannot send the
                            // same page twice before the reply.
                            loading = false;
                            count++;
                            if (Progress_Dialog_Show) {
                                Earn_History_Webservice();
                            } else {
                                loading = true;
                            }
                        }
                    }
                }
            }
        });
    }

    // check internet
    private void checkConnection() {
        // Reads the receiver's current state once at startup; later changes come through
        // onNetworkConnectionChanged.
        boolean isConnected = ConnectivityReceiver.isConnected();
        Check_Error(isConnected);
    }

    // check error
    private void Check_Error(boolean b) {
        // When online, this only hides the banner. When offline, it shows the banner and closes
        // any open dialog.
        if (b) {
            if (check_connection_layout_earning.getVisibility() == View.VISIBLE) {
                check_connection_layout_earning.setVisibility(View.GONE);
            }
        } else {
            check_connection_layout_earning.setVisibility(View.VISIBLE);
            if (pd != null) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
        }
    }

    /**
     * Builds the request body from iduser, type and the current count, and wraps it with the URL
     * and action in a Bundle. It then starts RequestWithJSON, which reports back to
     * resultCallback.
     */
    public void Earn_History_Webservice() {

        JSONObject input_data = new JSONObject();
        try {
            input_data.put("id_user", iduser);
            input_data.put("user_type", type);
            input_data.put("page", count);
            Bundle input_bundle = new Bundle();
            input_bundle.putString("data", input_data.toString());
            input_bundle.putString("url", Urls.GET_COMPLETED_BOOKING);
            input_bundle.putSerializable("action", ResultCallback.Action.GET_COMPLETED_BOOKING_ACTION);
            // This network check is separate from the banner state. When it fails, loading is
            // reset so a later scroll can try again.
            if (Utils.checkNetworkConnection(Earning.this)) {
                if (pd != null) {
                    if (Progress_Dialog_Show) {
                        pd.show();
                    }
                }
                new RequestWithJSON(Earning.this, input_bundle, resultCallback).execute();
            } else {
                loading = true;
                Utils.showToastS(Earning.this, getResources().getString(R.string.No_network_connection));
            }
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Called through the listener registered in onResume.
        Check_Error(isConnected);

    }

    @Override
    protected void onResume() {
        // Registers on every resume so connectivity changes reach Check_Error while this screen is
        // shown.
        super.onResume();
        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
    }

    /**
     * Renders History_list with the earning_row layout. It keeps no data of its own, so the list's
     * size is the row count.
     */
    public class BalanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.earning_row, parent, false);
            GenericViewHolder vh = new GenericViewHolder(v);
            return vh;
        }

        @Override
        public int getItemCount() {
            return History_list.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final GenericViewHolder genericViewHolder = (GenericViewHolder) holder;
            try {
                // Labels are prefixed in code: id_booking 42 shows as "Booking ID : 42" and amount
                // 5000 as "KHR 5000", with no number formatting.
                genericViewHolder.booking_id.setText("Booking ID : " + History_list.get(position).getString("id_booking"));
                genericViewHolder.khr_amount_history.setText("KHR " + History_list.get(position).getString("amount"));
                String date_month = null;
                try {
                    // booking_time is passed to DateTimeHandler with the yyyy-MM-dd HH:mm:ss
                    // pattern for a UTC-to-local conversion. On ParseException, date_month stays
                    // null.
                    date_month = DateTimeHandler.convertDateUTCtoLocal(History_list.get(position).getString("booking_time"), "yyyy-MM-dd HH:mm:ss");
                } catch (ParseException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
                CommonUtill.print("date_month" + date_month);
                // The converted text is parsed again with the same pattern and reformatted as dd
                // MMM yyyy, with the month abbreviated in the device's default locale. If parsing
                // fails, the date view keeps its previous text.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = df.parse(date_month);
                    df.applyPattern("dd MMM yyyy");
                    genericViewHolder.date.setText(df.format(date));
                } catch (ParseException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }

        /**
         * Holds the three text views of one row so binding skips repeated lookups.
         */
        class GenericViewHolder extends RecyclerView.ViewHolder {
            CustomTextView booking_id, date, khr_amount_history;

            public GenericViewHolder(View itemView) {
                super(itemView);
                booking_id = (CustomTextView) itemView.findViewById(R.id.booking_id);
                date = (CustomTextView) itemView.findViewById(R.id.date);
                khr_amount_history = (CustomTextView) itemView.findViewById(R.id.khr_amount_history);


            }
        }
    }
}
