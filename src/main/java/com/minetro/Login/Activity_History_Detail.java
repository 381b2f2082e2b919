/*
 * Shows the details of one past trip and lets the user report it. onCreate binds the views, reads
 * the stored user type, shows the offline banner if needed, then fills the screen from a booking
 * JSON string passed as the "Booking_Id" intent extra. Money values are prefixed with a fixed
 * character and formatted with US digit grouping, and images load through Picasso. The report
 * button posts the booking id and user type to a web service, and resultCallback either shows a
 * toast or opens the report screen with the same booking JSON. Network changes reach Check_Error
 * through the listener that onResume registers.
 */
package com.minetro.Login;

import com.minetro.others.Urls;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.minetro.MyApplication;
import com.minetro.R;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.common.CustomTextView;
import com.minetro.listener.ResultCallback;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.util.DateTimeHandler;
import com.minetro.webservices.DownloadVideoToFolder;
import com.minetro.webservices.RequestWithJSON;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the connectivity listener so that network changes reported through MyApplication
 * toggle the offline banner on this screen.
 */
public class Activity_History_Detail extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    ImageView image, map_route, Download_pdf;
    LinearLayout check_connection_layout_history_detail, comment_linearlayout;
    CustomTextView subtotal_money, trip_total, name_txt, base_fare, kilometer, waiting_time, Report_admin, booking_id,
            contact_number, waiting_time_money, kilometer_text, base_fare_text, destination_text, payment_mode,
            message_text, date_txt, source_text, extra_fare_text, travel_time_money, car_type;
    RatingBar ratingBar1;
    View view_message;
    SharedPreferences preferences;
    /**
     * Booking_Id holds the whole booking JSON string from the intent, not just an id, and
     * id_booking holds the id taken from it; user_type comes from shared preferences and stays
     * null if none is stored.
     */
    String message_str, user_type, Booking_Id, id_booking, concern;
    ProgressDialog pd;
    /**
     * Starts empty so the e-receipt click does nothing until HistoryDetailData copies invoice_url
     * into it.
     */
    String url="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__history__detail);
        // The dialog cannot be cancelled, so it must be dismissed either in resultCallback or by
        // Check_Error when the connection drops.
        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.please_wait));
        pd.setCancelable(false);
        image = findViewById(R.id.image);
        check_connection_layout_history_detail = findViewById(R.id.check_connection_layout_history_detail);
        ImageView back_fav_image = findViewById(R.id.back_fav_image);
        back_fav_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        CustomTextView common_text_header = findViewById(R.id.common_text_header);
        common_text_header.setText(getResources().getString(R.string.history_caps));
        ratingBar1 = findViewById(R.id.ratingBar1);
        name_txt = findViewById(R.id.name_txt);
        trip_total = findViewById(R.id.trip_total);
        date_txt = findViewById(R.id.date_txt);
        destination_text = findViewById(R.id.destination_text);
        base_fare = findViewById(R.id.base_fare);
        kilometer = findViewById(R.id.kilometer);
        base_fare_text = findViewById(R.id.base_fare_text);
        kilometer_text = findViewById(R.id.kilometer_text);
        waiting_time_money = findViewById(R.id.waiting_time_money);
        travel_time_money = findViewById(R.id.travel_time_money);
        subtotal_money = findViewById(R.id.subtotal_money);
        car_type = findViewById(R.id.car_type);
        payment_mode = findViewById(R.id.payment_mode);
        source_text = findViewById(R.id.source_text);
        waiting_time = findViewById(R.id.waiting_time);
        Report_admin = findViewById(R.id.Report_admin);
        booking_id = findViewById(R.id.booking_id);
        message_text = findViewById(R.id.message_text);
        contact_number = findViewById(R.id.contact_number);
        extra_fare_text = findViewById(R.id.extra_fare_text);
        comment_linearlayout = findViewById(R.id.comment_linearlayout);
        map_route = findViewById(R.id.map_route);
        // The download icon is bound to the delete_image view and hidden on this screen.
        Download_pdf = findViewById(R.id.delete_image);
        Download_pdf.setVisibility(View.GONE);
        view_message = findViewById(R.id.view_message);
        // getAndSetCustomername must run before HistoryDetailData, because the contact number is
        // shown only when user_type is already "customer"; checkConnection shows the banner if the
        // screen opens offline.
        getAndSetCustomername();
        checkConnection();
        HistoryDetailData();

        final CustomTextView skip_text = findViewById(R.id.skip_text);
        skip_text.setVisibility(View.VISIBLE);
        skip_text.setText(getResources().getString(R.string.e_receipt));
        Report_admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Check_Report();
            }
        });
        skip_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length check skips an empty value and also the four-character string "null",
                // which org.json's getString returns for a JSON null.
                if(url.trim().length()>4){
                    CommonUtill.openBrowser(Activity_History_Detail.this,Urls.IMAGE_URL +url);
                }
            }
        });
        contact_number.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call, so no call permission is needed.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + contact_number.getText().toString()));
                startActivity(callIntent);
            }
        });
    }


    DownloadVideoToFolder.DownloadCallback downloadCallback = new DownloadVideoToFolder.DownloadCallback() {
        @Override
        public void onResult(Bundle b, DownloadVideoToFolder.DownloadCallback.Action action) {

        }
    };

    /**
     * Reads the logged-in user's JSON under "useremaildata"; with no stored value, or when parsing
     * fails or "type" is missing, user_type keeps its previous value, which is null on first use.
     */
    public void getAndSetCustomername() {
        SharedPreferences preferences = getSharedPreferences("minetro_pref", MODE_PRIVATE);
        String channel = preferences.getString("useremaildata", "");
        if (!channel.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(channel);
                user_type = jsonObject.getString("type");
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }
    }


    /**
     * Builds the request from id_booking and user_type, which are set only after
     * getAndSetCustomername and HistoryDetailData have run. In org.json, putting a null value
     * removes the key, so a null id or type is left out of the request. The progress dialog is
     * shown only when a request is actually sent; when offline, only a toast appears.
     */
    public void Check_Report() {
        CommonUtill.print("web services running=======");
        JSONObject object = new JSONObject();
        try {
            object.put("booking_id", id_booking);
            object.put("user_type", user_type);
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
        Bundle downloadManagerinput;
        downloadManagerinput = new Bundle();
        downloadManagerinput.putString("data", object.toString());
        downloadManagerinput.putString("url", Urls.IS_REPORTED);
        downloadManagerinput.putSerializable("action", ResultCallback.Action.IS_REPORTED_ACTION);
        CommonUtill.print("data=====" + object);
        if (Utils.checkNetworkConnection(this)) {
            if (pd != null) {
                pd.show();
            }
            new RequestWithJSON(this, downloadManagerinput, resultCallback).execute();
        } else {
            Utils.showToastS(this, getResources().getString(R.string.No_network_connection));
        }
    }

    // "success" means the booking was already reported; otherwise the report screen is opened.
    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(String b, Action action) {

        }

        @Override
        public void onResult(Object b, ResultCallback.Action action) {
            // Dismisses the dialog before anything else, so it also closes when the reply is null
            // or cannot be parsed.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if (b != null) {
                CommonUtill.print("Activity_History_Details======" + b);
                try {
                    JSONObject jsonObject = new JSONObject(b.toString());
                    // A reply without "status" throws JSONException and is only logged, so neither
                    // the toast nor the report screen appears.
                    String _status = jsonObject.getString("status");
                    if (_status.equalsIgnoreCase("success")) {
                        if (action == Action.IS_REPORTED_ACTION) {
                            Toast.makeText(Activity_History_Detail.this, getResources().getString(R.string.you_have_already), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Any status other than "success" opens the report screen and passes it
                        // the full booking JSON, not just the id.
                        Intent intent = new Intent(Activity_History_Detail.this, Report_To_Admin_Activity.class);
                        intent.putExtra("Report_data", Booking_Id);
                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }
        }

        @Override
        public void onResult(Bundle b, Action action) {

        }
    };


    /**
     * Yes opens this app's system settings page in a new task, and No finishes the given activity;
     * the dialog cannot be dismissed any other way, so the user must choose one.
     */
    public void openPermissionDialog(final Activity mActivity) {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(mActivity);
        alertDialogBuilder.setMessage(getResources().getString(R.string.allow_permission));
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mActivity.getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mActivity.startActivity(intent);


                    }
                });

        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        mActivity.finish();
                    }
                });

        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registers in onResume so that connectivity changes are delivered while this screen is in
        // front.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        Check_Error(isConnected);
    }

    /**
     * When offline, shows the banner and closes the progress dialog so the screen is not blocked
     * by a dialog that cannot be cancelled; when online, hides the banner only if it is visible.
     */
    private void Check_Error(boolean isConnected) {

        if (isConnected) {
            if (check_connection_layout_history_detail.getVisibility() == View.VISIBLE) {
                check_connection_layout_history_detail.setVisibility(View.GONE);
            }
        } else {
            check_connection_layout_history_detail.setVisibility(View.VISIBLE);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }
    }


    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Check_Error(isConnected);
    }


    /**
     * Every getString call throws JSONException when its key is missing, which skips the rest of
     * this method. Views after the failing key keep their layout values, and url, id_booking and
     * the other fields after it stay unset.
     */
    public void HistoryDetailData() {
        Booking_Id = getIntent().getStringExtra("Booking_Id");
        CommonUtill.print("Booking_Id===" + Booking_Id);
        try {
            JSONObject jsonObject = new JSONObject(Booking_Id);
            // Images are loaded only when the name is longer than four characters, so an empty
            // name or "null" leaves the view as it is; the profile image shows a blank placeholder
            // while it loads.
            if (jsonObject.getString("image_name").length() > 4) {
                String _url = Urls.IMAGE_URL + jsonObject.getString("image_name");
                Picasso.with(this).load(_url).placeholder(R.drawable.blankprofilepicture).into(image);

            }
            if (jsonObject.getString("route_image").length() > 4) {
                String _url = Urls.IMAGE_URL + jsonObject.getString("route_image");
                Picasso.with(this).load(_url).into(map_route);
            }
            id_booking = jsonObject.getString("id_booking");
            name_txt.setText(jsonObject.getString("fullname"));
            // Appends the id to whatever text the view already holds, rather than replacing it.
            booking_id.setText(booking_id.getText() + jsonObject.getString("id_booking"));
            // Double.valueOf throws NumberFormatException for a non-numeric value such as "null",
            // and the JSONException handler below does not catch it; the same applies to the other
            // fare fields.
            Double amount = Double.valueOf(jsonObject.getString("amount"));
            // US grouping with the default fraction limit of three digits: 12500.5 becomes
            // "12,500.5" and 1234567.0 becomes "1,234,567".
            NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
            trip_total.setText("\u17db " + numberFormat.format(amount));
            destination_text.setText(jsonObject.getString("dropuplocation"));
            source_text.setText(jsonObject.getString("pickuplocation"));
            Double start_fare = Double.valueOf(jsonObject.getString("start_fare"));
            base_fare_text.setText("\u17db " + numberFormat.format(start_fare));
            kilometer.setText(jsonObject.getString("kilometer") + " " + getResources().getString(R.string.kilometer));
            Double kilometer_fare = Double.valueOf(jsonObject.getString("kilometer_fare"));
            kilometer_text.setText("\u17db " + numberFormat.format(kilometer_fare));
            Double waiting_charges = Double.valueOf(jsonObject.getString("waiting_charges"));
            waiting_time_money.setText("\u17db " + numberFormat.format(waiting_charges));
            waiting_time.setText(jsonObject.getString("waiting_minutes") + " " + getResources().getString(R.string.waiting_time));
            Double extra_charges = Double.valueOf(jsonObject.getString("extra_charges"));
            extra_fare_text.setText("\u17db " + numberFormat.format(extra_charges));
            car_type.setText(CommonUtill.Cartype_Change(jsonObject.getString("car_type"), this));
            payment_mode.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            String cash_type = CommonUtill.Cashtype_Change1(jsonObject.getString("cash_type"), this);
            url= jsonObject.getString("invoice_url");
            CommonUtill.print("invoice_url5616515"+url);
            payment_mode.setText(cash_type);
            // The subtotal shows the same amount as the trip total.
            subtotal_money.setText("\u17db " + numberFormat.format(amount));
            // equalsIgnoreCase with a null user_type returns false, so the contact number is
            // hidden when no user type was stored.
            if ("customer".equalsIgnoreCase(user_type)) {
                contact_number.setVisibility(View.VISIBLE);
                contact_number.setText(jsonObject.getString("contact_number"));
            } else {
                contact_number.setVisibility(View.GONE);
            }

            // An empty message leaves the comment section with whatever visibility the layout
            // gives it.
            if (!TextUtils.isEmpty(jsonObject.getString("message"))) {
                comment_linearlayout.setVisibility(View.VISIBLE);
                message_text.setText(jsonObject.getString("message"));
            }
            // A JSON null rating arrives as the string "null" and gives zero stars; a value such
            // as "4.5" gives four and a half stars.
            if (!jsonObject.getString("ratings").equalsIgnoreCase("null")) {
                ratingBar1.setRating(Float.parseFloat(jsonObject.getString("ratings")));
            } else {
                ratingBar1.setRating(0);
            }

            concern = jsonObject.getString("concern");
            message_str = jsonObject.getString("message");
            String date_month = null;
            try {
                // Converts booking_time from UTC to local time, keeping the same pattern; on
                // failure date_month stays null and the date view is not set.
                date_month = DateTimeHandler.convertDateUTCtoLocal(jsonObject.getString("booking_time"), "yyyy-MM-dd HH:mm:ss");
            } catch (ParseException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
            // The local time string is parsed back with the same pattern, then the same formatter
            // is switched to day-month-year so that only the date is shown.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (date_month != null) {
                try {
                    Date date = df.parse(date_month);
                    df.applyPattern("dd-MM-yyyy");
                    date_txt.setText(df.format(date));
                } catch (ParseException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }


        } catch (JSONException e) {
            CommonUtill.printLog("Error:",Log.getStackTraceString(e));
        }


    }


}
