/*
 * Shows one advance booking, passed in as a JSON string in the "data" intent extra, and lets the
 * user call or text the other party or cancel the booking. The user's id and type come from the
 * login JSON in "minetro_pref". Cancellation goes out through SocketHelper, and replies come back
 * to socketEventListener, which onResume registers. A VALIDATE_RIDE reply with status "1" rebuilds
 * a booking record from the same extra and saves it to "booking_pref" as "not_arrived". It then
 * restarts the task on the customer or the driver ride screen, chosen by user_type. A connectivity
 * banner is set at start and updated whenever connectivity changes.
 */
package com.minetro.Login;

import com.minetro.others.Urls;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.minetro.DriverRide.LocateRideDriver;
import com.minetro.Language_Change.Select_Language_Activity;
import com.minetro.MyApplication;
import com.minetro.R;
import com.minetro.booking.DataBaseHelper;
import com.minetro.booking.SocketHelper;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.common.CustomTextView;
import com.minetro.listener.ResultCallback;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.util.DateTimeHandler;
import com.minetro.webservices.RequestWithJSON;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing ConnectivityReceiverListener lets onNetworkConnectionChanged receive changes once
 * onResume registers this instance with MyApplication.
 */
public class Advance_Booking_Actvity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    CustomTextView date_txt, name, pick_up_time, source_text, destination_text, call_text, message_text;
    CircleImageView cust_cir_img;
    SharedPreferences preferences;
    /**
     * onCreate fills id_user and user_type from the stored login JSON. id_booking and accepted
     * come from the booking JSON in the "data" extra.
     */
    String id_user, user_type, id_booking, accepted = "";
    /**
     * Used only to read the current language code, which picks how the pickup time's AM/PM marker
     * is rewritten.
     */
    Select_Language_Activity select_language_activity = new Select_Language_Activity();
    /**
     * Every use checks pd for null before showing or dismissing it.
     */
    ProgressDialog pd;
    /**
     * index1 holds the "index" extra, which becomes the result intent after a successful cancel.
     * phone_number is the number used by both the call and the message buttons.
     */
    String index1, phone_number;
    ImageView fwd;
    LinearLayout linear_Layout_call, linear_Layout_message, check_connection_layout_advance_booking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups find
        // nothing.
        setContentView(R.layout.activity_advance__booking__actvity);

        date_txt = (CustomTextView) findViewById(R.id.date_txt);
        name = (CustomTextView) findViewById(R.id.name);
        call_text = (CustomTextView) findViewById(R.id.call_text);
        message_text = (CustomTextView) findViewById(R.id.message_text);
        check_connection_layout_advance_booking = (LinearLayout) findViewById(R.id.check_connection_layout_advance_booking);
        fwd = (ImageView) findViewById(R.id.fwd);
        View view = findViewById(R.id.view);
        CustomTextView view1 = (CustomTextView) findViewById(R.id.customer_note);
        CustomTextView view2 = (CustomTextView) findViewById(R.id.des_txt);
        CustomTextView cancel_advance_booking = (CustomTextView) findViewById(R.id.cancel_advance_booking);
        pick_up_time = (CustomTextView) findViewById(R.id.pick_up_time);
        source_text = (CustomTextView) findViewById(R.id.source_text);
        destination_text = (CustomTextView) findViewById(R.id.destination_text);
        CustomTextView customer_note = (CustomTextView) findViewById(R.id.customer_note);
        CustomTextView des_txt = (CustomTextView) findViewById(R.id.des_txt);
        cust_cir_img = (CircleImageView) findViewById(R.id.cust_cir_img);
        linear_Layout_call = (LinearLayout) findViewById(R.id.linear_Layout_call);
        linear_Layout_message = (LinearLayout) findViewById(R.id.linear_Layout_message);

        setHeader(getResources().getString(R.string.advance_booking));
        CommonUtill.print("DATA====" + getIntent().getStringExtra("data"));

        try {
            // A missing extra, bad JSON or any missing key throws, and the catch below skips the
            // rest of this block. In that case phone_number and accepted stay unset.
            JSONObject object = new JSONObject(getIntent().getStringExtra("data"));
            name.setText(object.getString("full_name"));
            source_text.setText(object.getString("pickuplocation"));
            destination_text.setText(object.getString("dropuplocation"));
            id_booking = object.getString("id_booking");

            // Selecting the two location views lets a marquee ellipsize scroll long addresses, if
            // the layout sets one.
            source_text.setSelected(true);
            destination_text.setSelected(true);

            // A missing message can arrive as the literal text "null" in any case. That text, like
            // a blank message, hides the note view rather than showing it.
            if (object.getString("message").equalsIgnoreCase("null")
                    || object.getString("message").trim().equals("")) {
                des_txt.setVisibility(View.GONE);
            } else {
                des_txt.setText(object.getString("message"));
            }

            String url = object.getString("image");

            // The booking's "image" value is a path appended to Urls.IMAGE_URL. The blank profile
            // picture shows while the image loads.
            Picasso.with(getApplication()).load(Urls.IMAGE_URL + url).placeholder(R.drawable.blankprofilepicture).into(cust_cir_img);

            String date_month = null;
            try {
                // booking_time is stored in UTC and converted to local time in the same pattern.
                // If that conversion fails, date_month stays null, the parse below throws, and the
                // outer catch skips the time, date, phone and accepted fields.
                date_month = DateTimeHandler.convertDateUTCtoLocal(object.getString("booking_time"), "yyyy-MM-dd HH:mm:ss");
            } catch (ParseException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
            // The local string is parsed back into a Date so it can be formatted twice, once for
            // the time and once for the date.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = dateFormat.parse(date_month);

            // "hh:mm aa" gives 12-hour time with a marker, so 14:05:00 becomes "02:05 PM" in an
            // English locale. The marker's form depends on the device locale, which is why the
            // checks below test "PM", "p.m." and "pm" and their AM forms.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
            String time1 = sdf.format(date);

            // Replace the AM/PM marker with the localised text for Khmer and Malay
            if (select_language_activity.getLanguage().equalsIgnoreCase("km")) {

                // Only the first matching form is replaced. The upper-case checks come first, so a
                // time such as "02:05 PM" never reaches the lower-case checks.
                if (time1.contains("PM")) {
                    time1 = time1.replace("PM", getResources().getString(R.string.pm));
                } else if (time1.contains("AM")) {
                    time1 = time1.replace("AM", getResources().getString(R.string.am));
                }

                else if (time1.contains("p.m.")) {
                    time1 = time1.replace("p.m.", getResources().getString(R.string.pm));
                } else if (time1.contains("a.m.")) {
                    time1 = time1.replace("a.m.", getResources().getString(R.string.am));
                }
                else if (time1.contains("pm")) {
                    time1 = time1.replace("pm", getResources().getString(R.string.pm));
                } else if (time1.contains("am")) {
                    time1 = time1.replace("am", getResources().getString(R.string.am));
                }

            } else if (select_language_activity.getLanguage().equalsIgnoreCase("ma")) {

                if (time1.contains("PM")) {
                    time1 = time1.replace("PM", getResources().getString(R.string.pm));
                } else if (time1.contains("AM")) {
                    time1 = time1.replace("AM", getResources().getString(R.string.am));
                }

                else if (time1.contains("p.m.")) {
                    time1 = time1.replace("p.m.", getResources().getString(R.string.pm));
                } else if (time1.contains("a.m.")) {
                    time1 = time1.replace("a.m.", getResources().getString(R.string.am));
                }
                else if (time1.contains("pm")) {
                    time1 = time1.replace("pm", getResources().getString(R.string.pm));
                } else if (time1.contains("am")) {
                    time1 = time1.replace("am", getResources().getString(R.string.am));
                }

            }

            pick_up_time.setText(time1);

            // "dd MMMM" gives the two-digit day of the month followed by the full month name in
            // the default locale.
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMMM");
            String date1 = sdf1.format(date);

            date_txt.setText(date1);

            // These are read last, so any failure above leaves them unset. Tapping call then dials
            // "tel:null".
            phone_number = object.getString("phone_number");
            accepted = object.getString("accepted");

        } catch (Exception e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }

        // The index extra is later parsed as an intent URI string by Intent.getIntent when a
        // cancel succeeds.
        index1 = getIntent().getStringExtra("index");
        CommonUtill.print("index756841" + index1);

        linear_Layout_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is involved.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + phone_number));

                startActivity(callIntent);

            }
        });

        linear_Layout_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "sms:" URI together with the "address" and empty "sms_body" extras opens a
                // messaging app addressed to phone_number. If no app handles it,
                // ActivityNotFoundException is caught and a toast is shown.
                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                smsIntent.setData(Uri.parse("sms:"));
                smsIntent.putExtra("address", new String(phone_number));
                smsIntent.putExtra("sms_body", "");
                try {
                    startActivity(smsIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(Advance_Booking_Actvity.this,
                            getResources().getString(R.string.sms_failed), Toast.LENGTH_SHORT).show();
                    CommonUtill.printLog("Error:", Log.getStackTraceString(ex));
                }
            }
        });


        // The login record is a JSON string saved under "useremaildata" and defaults to "". An
        // empty or malformed value fails to parse, and the catch leaves id_user and user_type
        // unset.
        preferences = getSharedPreferences("minetro_pref", MODE_PRIVATE);
        String channel = preferences.getString("useremaildata", "");
        CommonUtill.print("channel===========" + channel);
        if (channel != null) {
            try {
                JSONObject object = new JSONObject(channel);
                id_user = object.getString("id");
                user_type = object.getString("type");

            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }

        // Asks for confirmation first. "Yes" sends the cancel request for id_booking over the
        // socket, and the outcome arrives later as MY_BOOKING_CANCELED in socketEventListener.
        // "No" has a null listener, so it only closes the dialog.
        cancel_advance_booking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // setCancelable(false) means back or an outside tap cannot dismiss the dialog; the
                // user must choose yes or no.
                new AlertDialog.Builder(Advance_Booking_Actvity.this).setMessage(getResources().getString(R.string.are_you_sure_cancel)).setCancelable(false).setPositiveButton(getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                SocketHelper.getInstance(Advance_Booking_Actvity.this).cancelBookedRequest(id_booking, user_type);
                            }
                        }).setNegativeButton(getResources().getString(R.string.no), null).show();
            }
        });

        // Customers get driver-facing labels, and the divider, note label and message are hidden
        // whatever the message holds. Everyone else gets customer-facing labels and sees the
        // customer's note. This reads user_type, so it relies on the login record having parsed.
        if (user_type.equalsIgnoreCase("customer")) {
            call_text.setText(getResources().getString(R.string.call_driver));
            message_text.setText(getResources().getString(R.string.message_driver));
            view.setVisibility(View.GONE);
            customer_note.setVisibility(View.GONE);
            des_txt.setVisibility(View.GONE);
        } else {
            call_text.setText(getResources().getString(R.string.call_customer));
            message_text.setText(getResources().getString(R.string.message_customer));
        }
        // Sets the banner's first state from the current connectivity, since the listener reports
        // only later changes.
        checkConnection();

    }

    /**
     * Puts the title in the shared header and makes its back icon finish this activity.
     */
    public void setHeader(String title) {
        CustomTextView common_text_header = (CustomTextView) findViewById(R.id.common_text_header);
        ImageView back_fav_image = (ImageView) findViewById(R.id.back_fav_image);
        common_text_header.setText(title);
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
        // Registration happens on every resume, so socket replies and connectivity changes reach
        // this instance after it returns to the foreground.
        SocketHelper.getInstance(this).setListener(this, socketEventListener);
        MyApplication.getInstance().setConnectivityListener(this);
    }

    /**
     * Handles socket replies for two actions. VALIDATE_RIDE may start the ride, and
     * MY_BOOKING_CANCELED answers the cancel request. Both parse result.toString() as JSON, and
     * any JSON error is logged without changing the screen.
     */
    SocketHelper.SocketEventListener socketEventListener = new SocketHelper.SocketEventListener() {
        @Override
        public void socketResult(Object result, Action action) {

            if (action == Action.VALIDATE_RIDE) {

                CommonUtill.print("Advance_Booking_Actvity == validate_ride ==" + result.toString());
                try {
                    JSONObject object = new JSONObject(result.toString());
                    // The value is discarded, but a reply without "comment" throws here, so
                    // nothing below runs, not even the code toasts.
                    object.getString("comment");
                    String status = object.getString("status");

                    // Codes 1 to 4 each show a different long toast, and any other code shows
                    // nothing. The code is checked apart from status, so a code toast and a
                    // navigation can both happen.
                    if (object.has("code")) {
                        int code = object.getInt("code");
                        if (code == 1) {
                            Utils.showToastL(Advance_Booking_Actvity.this, getResources().getString(R.string.you_cannot));
                        }
                        if (code == 2) {
                            Utils.showToastL(Advance_Booking_Actvity.this, getResources().getString(R.string.booking_time));
                        }
                        if (code == 3) {
                            Utils.showToastL(Advance_Booking_Actvity.this, getResources().getString(R.string.start_ride));
                        }
                        if (code == 4) {
                            Utils.showToastL(Advance_Booking_Actvity.this, getResources().getString(R.string.booking_not));
                        }
                    }

                    // Status "1" starts the ride. The booking record is rebuilt from the original
                    // "data" extra rather than from the reply, so every key read below must be
                    // present in that extra.
                    if (status.equals("1")) {

                        JSONObject advJson = new JSONObject(getIntent().getStringExtra("data"));
                        JSONObject bookingJson = new JSONObject();

                        // Deletes the stored route points so the new ride starts with an empty
                        // path.
                        clearDbPath();
                        if (user_type.equalsIgnoreCase("customer")) {

                            // Customer-side record keyed for Activity_Book: the driver's id, name,
                            // photo, phone and vehicle details, plus pickup and drop-off
                            // coordinates.
                            bookingJson.put("booking_id", advJson.getString("id_booking"));
                            bookingJson.put("driver_id", advJson.getString("accepted_by"));
                            bookingJson.put("name", advJson.getString("full_name"));
                            bookingJson.put("image", advJson.getString("image"));
                            bookingJson.put("phone_number", advJson.getString("phone_number"));
                            bookingJson.put("plate_number", advJson.getString("plate_number"));
                            bookingJson.put("car_model", advJson.getString("car_brand"));
                            bookingJson.put("model_name", advJson.getString("model_name"));
                            // An "avg_rating" of the text "null" is stored as "0", so the next
                            // screen always receives a value.
                            if (!advJson.getString("avg_rating").equalsIgnoreCase("null")) {
                                bookingJson.put("ratings", advJson.getString("avg_rating"));
                            } else {
                                bookingJson.put("ratings", "0");
                            }
                            bookingJson.put("pickuplat", advJson.getString("pickuplat"));
                            bookingJson.put("pickuplong", advJson.getString("pickuplong"));
                            bookingJson.put("dropofflat", advJson.getString("dropofflat"));
                            bookingJson.put("dropofflong", advJson.getString("dropofflong"));
                            bookingJson.put("car_type", advJson.getString("car_type"));

                            // The record and the "not_arrived" status are written in two separate
                            // synchronous commits, both finished before the next screen starts and
                            // reads them.
                            getSharedPreferences("booking_pref", MODE_PRIVATE).edit().putString("booking_data", bookingJson.toString()).commit();
                            getSharedPreferences("booking_pref", MODE_PRIVATE).edit().putString("booking_status", "not_arrived").commit();

                            // makeRestartActivityTask clears the current task and starts
                            // Activity_Book as its root. finish() then closes this screen as well.
                            Intent intent = new Intent(Advance_Booking_Actvity.this, Activity_Book.class);
                            ComponentName cn = intent.getComponent();
                            Intent mainIntent = Intent.makeRestartActivityTask(cn);
                            startActivity(mainIntent);
                            finish();

                        } else {

                            // Driver-side record uses its own key names, read by LocateRideDriver,
                            // and is marked with bookingtype "advance". A "message" of the text
                            // "null" is stored as an empty string.
                            bookingJson.put("booking_id", advJson.getString("id_booking"));
                            bookingJson.put("customer_name", advJson.getString("full_name"));
                            bookingJson.put("booking_time", advJson.getString("booking_time"));
                            if (advJson.getString("message").equalsIgnoreCase("null")){
                                bookingJson.put("customer_mesage", "");
                            }else {
                                bookingJson.put("customer_mesage", advJson.getString("message"));
                            }
                            bookingJson.put("dropoflocation", advJson.getString("dropuplocation"));
                            bookingJson.put("pickuplong", advJson.getString("pickuplong"));
                            bookingJson.put("paymentmode", advJson.getString("cash_type"));
                            bookingJson.put("customerid", advJson.getString("id_user"));
                            bookingJson.put("profilepic", advJson.getString("image"));
                            bookingJson.put("dropofflong", advJson.getString("dropofflong"));
                            bookingJson.put("dropofflat", advJson.getString("dropofflat"));
                            bookingJson.put("bookingtype", "advance");

                            // Same "null"-to-"0" rating rule as the customer branch.
                            if (!advJson.getString("avg_rating").equalsIgnoreCase("null")) {
                                bookingJson.put("ratings", advJson.getString("avg_rating"));
                            } else {
                                bookingJson.put("ratings", "0");
                            }
                            bookingJson.put("pickuplat", advJson.getString("pickuplat"));
                            bookingJson.put("phoneno", advJson.getString("phone_number"));

                            getSharedPreferences("booking_pref", MODE_PRIVATE).edit().putString("booking_data", bookingJson.toString()).commit();
                            getSharedPreferences("booking_pref", MODE_PRIVATE).edit().putString("booking_status", "not_arrived").commit();

                            // Restarts the task with LocateRideDriver as its root, in the same way
                            // the customer branch does.
                            Intent intent = new Intent(Advance_Booking_Actvity.this, LocateRideDriver.class);
                            ComponentName cn = intent.getComponent();
                            Intent mainIntent = Intent.makeRestartActivityTask(cn);
                            startActivity(mainIntent);
                            finish();

                        }
                    }

                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }
            // Status "1" returns RESULT_OK with an intent parsed from index1 and closes the
            // screen. Any other status shows the reply's comment as a toast.
            if (action == Action.MY_BOOKING_CANCELED) {
                CommonUtill.print("Advance_Booking_Actvity == cancellec_advance ==" + result.toString());

                try {
                    JSONObject object = new JSONObject(result.toString());
                    String message = object.getString("comment");
                    String status = object.getString("status");
                    if (status.equals("1")) {
                        try {
                            // Intent.getIntent parses index1 as an intent URI. A malformed string
                            // throws URISyntaxException, which is logged, and the activity stays
                            // open.
                            setResult(Activity.RESULT_OK, Intent.getIntent(index1));
                            finish();
                        } catch (URISyntaxException e) {
                            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                        }
                    } else {
                        Toast.makeText(Advance_Booking_Actvity.this, message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }
        }
    };

    /**
     * Empties "points_table" through the shared DataBaseHelper instance.
     */
    private void clearDbPath() {
        DataBaseHelper.getInstance(Advance_Booking_Actvity.this).deleteTable("points_table");
    }

    /**
     * Sends user_type, id_user and id_booking to Urls.SCHEDULE through RequestWithJSON, which
     * reports back to resultCallback. It only sends when a network check passes; otherwise it
     * shows a toast. JSONException from building the body propagates to the caller.
     */
    public void Push_Notification_WebService() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("user_type", user_type);
        data.put("id_user", id_user);
        data.put("booking_id", id_booking);
        Bundle input = new Bundle();
        input.putString("data", data.toString());
        input.putString("url", Urls.SCHEDULE);
        input.putSerializable("action", ResultCallback.Action.SCHEDULE);
        CommonUtill.print("SCHEDULE=input=====" + input);

        if (Utils.checkNetworkConnection(Advance_Booking_Actvity.this)) {
            if (pd != null) {
                pd.show();
            }
            new RequestWithJSON(Advance_Booking_Actvity.this, input, resultCallback).execute();
        } else {
            Utils.showToastS(this, getResources().getString(R.string.No_network_connection));
        }
    }

    /**
     * Only the Object overload acts. It dismisses the progress dialog, and when the reply's
     * "status" is "success" in any case, it reads and logs the "data" array. Any parse error is
     * logged and ignored.
     */
    ResultCallback resultCallback = new ResultCallback() {
        @Override

        public void onResult(String result, Action action) {
        }

        @Override
        public void onResult(Bundle output, Action action) {

        }

        @Override
        public void onResult(Object result, Action action) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            CommonUtill.print("Advance_Booking_Actvity===OUTPUT====" + result);

            if (result != null) {

                try {
                    JSONObject resultJson = new JSONObject(result.toString());
                    if (resultJson.getString("status").equalsIgnoreCase("success")) {


                        JSONArray jsonArray = resultJson.getJSONArray("data");

                        CommonUtill.print("jsonArray===" + jsonArray);

                    }
                } catch (Exception e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }

            }

        }

    };

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Check_Error(isConnected);
    }

    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        Check_Error(isConnected);
    }

    /**
     * Online hides the banner if it is showing. Offline shows it and dismisses any open progress
     * dialog, since a pending request cannot complete.
     */
    private void Check_Error(boolean isConnected) {
        if (isConnected) {
            if (check_connection_layout_advance_booking.getVisibility() == View.VISIBLE) {
                check_connection_layout_advance_booking.setVisibility(View.GONE);
            }
        } else {
            check_connection_layout_advance_booking.setVisibility(View.VISIBLE);

            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

        }
    }

}
