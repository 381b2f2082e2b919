/*
 * Routes the app at launch by stored session state and finishes itself after starting the next
 * screen. With no saved user data, or data that isn't valid JSON with an "id", it opens language
 * selection; otherwise the saved "type" chooses the driver or customer path. On either path, a
 * non-empty booking_data in booking_pref resumes the trip. A CHECKOUT status goes to
 * Rate_Driver_Activity, any other status goes to that role's ride screen, and with no booking the
 * user lands on the role's home screen.
 */
package com.minetro.Login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.minetro.DriverRide.LocateRideDriver;
import com.minetro.Language_Change.SelectLangugageActivity;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;

import org.json.JSONException;
import org.json.JSONObject;

public class LauncherActivity extends Activity {

    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored user JSON; an empty value is treated as nobody logged in.
        String data = Utils.getPreferenceValues(LauncherActivity.this,"useremaildata");

        // Read from its own preference key rather than from the user JSON, and it shadows the
        // field of the same name.
        String type = Utils.getPreferenceValues(LauncherActivity.this,"type");
        try {
            if(TextUtils.isEmpty(data))
            {
                startActivity(new Intent(LauncherActivity.this,SelectLangugageActivity.class));
                finish();
            }
            else
            {
                JSONObject jObj = new JSONObject(data);
                // throws if the stored user data has no id
                jObj.getString("id");


                // Compared case-insensitively. A value other than driver or customer matches
                // neither branch, so no screen is started and this activity isn't finished.
                if (type.equalsIgnoreCase("driver")) {

                    CommonUtill.print("driver========================");
                    SharedPreferences booking_pref = getSharedPreferences("booking_pref",
                            Context.MODE_PRIVATE);
                    // A saved booking takes priority over the home screen.
                    if (!TextUtils.isEmpty(booking_pref.getString("booking_data", ""))) {
                        String status = booking_pref.getString("booking_status", "");
                        // A CHECKOUT status sends both roles to the same rating screen.
                        if (status.equalsIgnoreCase("CHECKOUT")) {
                            Intent i = new Intent(LauncherActivity.this, Rate_Driver_Activity.class);
                            startActivity(i);
                            finish();
                        } else {
                            Intent i = new Intent(LauncherActivity.this, LocateRideDriver.class);
                            startActivity(i);
                            finish();
                        }

                    } else {
                        Intent i = new Intent(LauncherActivity.this, HomeScreenActivityDriver.class);
                        startActivity(i);
                        finish();
                    }

                } else if (type.equalsIgnoreCase("customer")) {

                    SharedPreferences booking_pref = getSharedPreferences("booking_pref",
                            Context.MODE_PRIVATE);
                    if (!TextUtils.isEmpty(booking_pref.getString("booking_data", ""))) {
                        String status = booking_pref.getString("booking_status", "");
                        if (status.equalsIgnoreCase("CHECKOUT")) {
                            Intent i = new Intent(LauncherActivity.this, Rate_Driver_Activity.class);
                            startActivity(i);
                            finish();
                        } else {
                            Intent i = new Intent(LauncherActivity.this, Activity_Book.class);
                            startActivity(i);
                            finish();
                        }

                    } else {
                        Intent i = new Intent(LauncherActivity.this, HomeScreenActivityCustomer.class);
                        startActivity(i);
                        finish();
                    }
                }
            }
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            startActivity(new Intent(LauncherActivity.this,SelectLangugageActivity.class));
            finish();
        }

    }
}
