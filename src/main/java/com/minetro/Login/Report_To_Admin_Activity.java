/*
 * Lets the logged-in user report the other party of a booking by choosing a concern and adding a
 * comment. onCreate first fills the reporter section from the "useremaildata" and "userimagedata"
 * preference strings. It then fills the booking section from the JSON in the "Report_data" extra.
 * The concern comes back from Select_Concern_Activity through onActivityResult. Report_To_Admin
 * posts ids gathered by all these steps, and resultCallback closes the screen on success.
 * Check_Error shows or hides a connection warning both at start and whenever connectivity changes.
 */
package com.minetro.Login;

import com.minetro.others.Urls;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.minetro.MyApplication;
import com.minetro.R;
import de.hdodenhof.circleimageview.CircleImageView;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.common.CustomEditText;
import com.minetro.common.CustomTextView;
import com.minetro.listener.ResultCallback;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.webservices.RequestWithJSON;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Report_To_Admin_Activity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    LinearLayout check_connection_layout_report, linearlayout_concern;
    ProgressDialog pd;
    CustomTextView concern_text;
    CustomTextView name_text, email_text, driver_name, pnumber_text, ride_number_text, date_ride, report_name_text;
    CustomTextView Submit, vehicle_number_text;
    CustomEditText edit_comment;
    CircleImageView report_image;
    /**
     * Request code given to startActivityForResult and matched in onActivityResult, so only the
     * concern picker's reply is parsed as a concern.
     */
    final int SELECT_CONCERN = 101;
    /**
     * id_booking and id_reported_to are set by Report_Data_Function, iduser and usertype by
     * getAndSetCustomername, and concern_id by onActivityResult. Any still null when
     * Report_To_Admin runs has its key dropped from the request, because JSONObject.put with a
     * null value removes the mapping.
     */
    String id_booking;
    String id_reported_to;
    String iduser;
    String usertype;
    String concern_id;
    String id_customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report__to__admin);
        // One non-cancelable dialog is reused for every submit. It is closed by resultCallback, or
        // by Check_Error when the connection drops.
        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.please_wait));
        pd.setCancelable(false);
        check_connection_layout_report = (LinearLayout) findViewById(R.id.check_connection_layout_report);
        linearlayout_concern = (LinearLayout) findViewById(R.id.linearlayout_concern);
        edit_comment = (CustomEditText) findViewById(R.id.edit_comment);
        concern_text = (CustomTextView) findViewById(R.id.concern_text);
        name_text = (CustomTextView) findViewById(R.id.name_text);
        email_text = (CustomTextView) findViewById(R.id.email_text);
        driver_name = (CustomTextView) findViewById(R.id.driver_name);
        pnumber_text = (CustomTextView) findViewById(R.id.pnumber_text);
        ride_number_text = (CustomTextView) findViewById(R.id.ride_number_text);
        date_ride = (CustomTextView) findViewById(R.id.date_ride);
        report_name_text = (CustomTextView) findViewById(R.id.report_name_text);
        vehicle_number_text = (CustomTextView) findViewById(R.id.vehicle_number_text);
        Submit = (CustomTextView) findViewById(R.id.Submit);
        report_image = (CircleImageView) findViewById(R.id.report_image);
        // Runs only after check_connection_layout_report is looked up, because Check_Error reads
        // and changes its visibility.
        checkConnection();
        setheader(getResources().getString(R.string.report_to_admin));
        linearlayout_concern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Report_To_Admin_Activity.this, Select_Concern_Activity.class);
                startActivityForResult(intent, SELECT_CONCERN);
            }
        });
        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the shown concern text is checked. The comment may be empty, and concern_id
                // comes from the same picker reply.
                if (concern_text.getText().length() > 0) {
                    Report_To_Admin();
                } else {
                    Toast.makeText(Report_To_Admin_Activity.this, getResources().getString(R.string.please_select_concern), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Expected to be a JSON string holding id_booking, car_number, fullname, booking_time and
        // id.
        String Report_data = getIntent().getStringExtra("Report_data");
        getAndSetCustomername();
        Report_Data_Function(Report_data);
        getImage();
    }

    public void setheader(String title) {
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


    /**
     * All five keys are read before any view is set. A single missing key throws, so no booking
     * view is filled, though id_booking may already be stored.
     */
    public void Report_Data_Function(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            id_booking = jsonObject.getString("id_booking");
            String car_number = jsonObject.getString("car_number");
            String full_name = jsonObject.getString("fullname");
            String created_date = jsonObject.getString("booking_time");
            id_reported_to = jsonObject.getString("id");
            ride_number_text.setText(id_booking);
            report_name_text.setText(full_name);
            vehicle_number_text.setText(car_number);
            // The same formatter parses booking_time and, after applyPattern, formats it again as
            // day-month-year. The time of day is dropped, and the default locale and time zone
            // apply to both steps.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = df.parse(created_date);
                df.applyPattern("dd-MM-yyyy");
                date_ride.setText(df.format(date));
            } catch (ParseException e) {
                // A bad date only leaves date_ride blank. Ride number, name and vehicle are
                // already shown by then.
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    public void getAndSetCustomername() {
        String channel = getSharedPreferences("minetro_pref", MODE_PRIVATE).getString("useremaildata", "");
        CommonUtill.print("channel===========" + channel);
        // With no stored user data the reporter section keeps its layout defaults, and iduser and
        // usertype stay null.
        if (!channel.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(channel);
                iduser = jsonObject.getString("id");
                String first_name = jsonObject.getString("first_name");
                String last_name = jsonObject.getString("last_name");
                String phone_number = jsonObject.getString("phone_number");
                String email = jsonObject.getString("email");
                usertype = jsonObject.getString("type");
                String country_code_phone = jsonObject.getString("country_code_phone");
                // A type of "driver" in any letter case gets the report_name label. Every other
                // type gets report_name1.
                if (usertype.equalsIgnoreCase("driver")) {
                    driver_name.setText(getResources().getString(R.string.report_name));
                } else {
                    driver_name.setText(getResources().getString(R.string.report_name1));
                }
                name_text.setText(first_name + " " + last_name);
                // An empty email hides the field instead of showing a blank line.
                if (email.isEmpty()) {
                    email_text.setVisibility(View.GONE);
                } else {
                    email_text.setVisibility(View.VISIBLE);
                    email_text.setText(email);
                }
                // Country code and number are joined with no separator.
                pnumber_text.setText(country_code_phone + phone_number);
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }
    }

    public void getImage() {
        String channelImage = getSharedPreferences("minetro_pref", MODE_PRIVATE).getString("userimagedata", "");
        CommonUtill.print("channelImage===========" + channelImage);
        if (!channelImage.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(channelImage);
                String profileImage_url = jsonObject.getString("profileImage");
                try {
                    // Only paths longer than four characters are loaded, so an empty or very short
                    // value keeps the layout's image. The placeholder shows while Picasso loads.
                    if (profileImage_url.length() > 4) {
                        String _url = Urls.IMAGE_URL + profileImage_url;
                        Picasso.with(this)
                                .load(_url)
                                .placeholder(R.drawable.blankprofilepicture)
                                .into(report_image);
                    }
                } catch (Exception e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen on each resume so connectivity changes reach
        // onNetworkConnectionChanged.
        MyApplication.getInstance().setConnectivityListener(this);

    }

    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        Check_Error(isConnected);
    }

    /**
     * When connected, the warning is hidden. When not, it is shown and any visible progress dialog
     * is closed, so a pending submit no longer blocks the screen.
     */
    private void Check_Error(boolean isConnected) {
        if (isConnected) {
            if (check_connection_layout_report.getVisibility() == View.VISIBLE) {
                check_connection_layout_report.setVisibility(View.GONE);
            }
        } else {
            check_connection_layout_report.setVisibility(View.VISIBLE);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent leaves the earlier concern in place, and resultCode is not checked.
        // String.valueOf turns a missing data string into "null", which fails JSON parsing and is
        // only logged.
        if (data != null) {
            if (requestCode == SELECT_CONCERN) {
                JSONObject concern_object = null;
                String concern_str = null;
                try {
                    concern_object = new JSONObject(String.valueOf(data.getDataString()));
                    concern_str = concern_object.getString("concern");
                    concern_id = concern_object.getString("concern_id");
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
                // If parsing failed before "concern" was read, concern_str is null and the text
                // becomes empty, which blocks Submit. If only "concern_id" is missing, the text
                // updates but concern_id keeps its earlier value.
                concern_text.setText(concern_str);
                CommonUtill.print("concern1245" + concern_object);
            }
        }

    }

    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(String result, Action action) {

        }

        @Override
        public void onResult(Bundle result, Action action) {

        }

        // Only this overload handles replies, and it ignores action because this screen sends only
        // SAVE_REPORT_ACTION.
        @Override
        public void onResult(Object object, Action action) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            CommonUtill.print("Report_To_Admin_Activity====" + object);
            if (object != null) {
                try {
                    JSONObject jsonObject = new JSONObject(object.toString());
                    // On "success" the screen closes, with a toast only when the reply has a
                    // "code" key. Any other status toasts the server's "message". A reply missing
                    // "status" or "message" is only logged, and the screen stays open.
                    if (jsonObject.getString("status").equals("success")) {
                        if (jsonObject.has("code")) {
                            Toast.makeText(Report_To_Admin_Activity.this, getResources().getString(R.string.your_comment), Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    } else {
                        String message = jsonObject.getString("message");
                        CommonUtill.print("MessageReport_To_Admin_Activity=====" + message);
                        Toast.makeText(Report_To_Admin_Activity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }
        }
    };

    public void Report_To_Admin() {
        CommonUtill.print("web services running=======");
        JSONObject data = new JSONObject();
        try {
            // Each key falls back to a null field if an earlier parsing step failed, and that key
            // is then left out.
            data.put("reported_by", iduser);
            data.put("user_type", usertype);  //comes from sharedpref
            data.put("report_to", id_reported_to);  //comes from booking details
            data.put("booking_id", id_booking);
            data.put("comments", edit_comment.getText().toString());
            data.put("concern_id", concern_id);  // comes from select_Concern_Activity page
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
        Bundle input = new Bundle();
        input.putString("data", data.toString());
        input.putString("url", Urls.SAVE_REPORT);
        input.putSerializable("action", ResultCallback.Action.SAVE_REPORT_ACTION);
        CommonUtill.print("data=====" + data);
        // The network is checked before the dialog is shown. When offline, only a toast appears
        // and nothing is sent.
        if (Utils.checkNetworkConnection(this)) {
            if (pd != null) {
                pd.show();
            }
            new RequestWithJSON(this, input, resultCallback).execute();
        } else {
            Utils.showToastS(this, getResources().getString(R.string.No_network_connection));
        }
    }
}
