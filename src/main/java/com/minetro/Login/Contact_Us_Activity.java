/*
 * Android screen where a user sends a query to the administrator. On creation it loads the cached
 * user record from shared preferences and sends one request for the administrator's email, phone
 * and message. The save button validates the form and then posts the enquiry. Both requests go
 * through RequestWithJSON and report to the single resultCallback, which branches on the action: a
 * successful enquiry closes the screen, and successful details fill three text views. Once
 * onResume registers the activity with MyApplication, connectivity changes show or hide an offline
 * banner and close the progress dialog.
 */
package com.minetro.Login;

import com.minetro.others.Urls;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.minetro.Language_Change.Select_Language_Activity;
import com.minetro.MyApplication;
import com.minetro.R;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.common.CustomEditText;
import com.minetro.common.CustomTextView;
import com.minetro.listener.ResultCallback;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.webservices.RequestWithJSON;

import org.json.JSONException;
import org.json.JSONObject;

public class Contact_Us_Activity extends AppCompatActivity implements View.OnClickListener,ConnectivityReceiver.ConnectivityReceiverListener {
    CustomEditText contact_name, contact_email, contact_phone_no,contact_feedback;
    CustomTextView contact_email_admin, contact_phone_admin,contact_message;
    LinearLayout layout_contact_save, contact_us_parent,check_connection_layout_contact_us;
    ImageView back_contact_us;
    ProgressDialog pd;
    /**
     * Filled from the stored user record by getAndSetCustomername. They stay null when no record
     * is stored or parsing stops early, and webServices then sends them as they are.
     */
    String iduser,type,phone_code,phone_number,first_name,last_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact__us_);
        //views initialization
        contact_name = (CustomEditText) findViewById(R.id.contact_name);
        contact_email = (CustomEditText) findViewById(R.id.contact_email);
        contact_phone_no = (CustomEditText) findViewById(R.id.contact_phone_no);
        contact_email_admin = (CustomTextView) findViewById(R.id.contact_email_admin);
        contact_phone_admin = (CustomTextView) findViewById(R.id.contact_phone_admin);
        contact_feedback = (CustomEditText) findViewById(R.id.contact_feedback);
        contact_message = (CustomTextView) findViewById(R.id.contact_message);
        layout_contact_save = (LinearLayout) findViewById(R.id.layout_contact_save);
        contact_us_parent = (LinearLayout) findViewById(R.id.contact_us_parent);
        check_connection_layout_contact_us=(LinearLayout) findViewById(R.id.check_connection_layout_contact_us);
        back_contact_us=(ImageView)findViewById(R.id.back_contact_us);

        //set cross images and icons
        back_contact_us.setImageDrawable(getResources().getDrawable(R.drawable.cross_back_img));
        //create progress dialog
        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.please_wait));
        // Being non-cancelable, the dialog cannot be dismissed by the user. It closes only through
        // resultCallback, the offline banner logic or the error branches in webServices.
        pd.setCancelable(false);
        //check internet connection
        checkConnection();
        //set listener on click events
        back_contact_us.setOnClickListener(this);
        contact_us_parent.setOnClickListener(this);
        // The save button has its own listener rather than using the activity's onClick switch, so
        // it never reaches that switch's default branch.
        layout_contact_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(valid()){//function to check validation of all edittext
                    webServices();
                }
            }
        });
        //load stored customer data
        getAndSetCustomername();

        //call ws to get admin email and contact
        webServicesAdmin_detail();
    }

    //get customer data
    public void getAndSetCustomername() {
        SharedPreferences preferences = getSharedPreferences("minetro_pref", Context.MODE_PRIVATE);
        // The key holds the user record as a JSON string. The empty default means nothing is
        // stored, and every profile field then stays null.
        String channel = preferences.getString("useremaildata", "");
        CommonUtill.print("channel===========" + channel);
        if (!channel.equals("")) {
            try {
                JSONObject json = new JSONObject(channel);
                // getString throws on a missing key, so fields read before that key keep their
                // values and later ones stay null. The exception is only logged.
                iduser = json.getString("id");
                type = json.getString("type");
                phone_code=json.getString("phone_code");
                phone_number=json.getString("phone_number");
                first_name=json.getString("first_name");
                last_name=json.getString("last_name");

                CommonUtill.print("iduser123===" + iduser);
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }

        }
    }
    //check edittext validation
    private boolean valid() {
        boolean check = false;
             if(TextUtils.isEmpty(contact_name.getText().toString())) {
                contact_name.requestFocus();
                CommonUtill.showTost(Contact_Us_Activity.this, getResources().getString(R.string.Please_enter_name));
            }else if (TextUtils.isEmpty(contact_email.getText().toString())) {
                 contact_email.requestFocus();
                 CommonUtill.showTost(Contact_Us_Activity.this, getResources().getString(R.string.Please_enter_email));
            }else if (!Utils.isEmailValid(contact_email.getText().toString().trim())) {
                 CommonUtill.showTost(Contact_Us_Activity.this, getResources().getString(R.string.Please_enter_valid_email));
                 contact_email.requestFocus();
             } else if (TextUtils.isEmpty(contact_phone_no.getText().toString())) {
                 contact_phone_no.requestFocus();
                 CommonUtill.showTost(Contact_Us_Activity.this, getResources().getString(R.string.Please_enter_contact));
            } else if (contact_phone_no.getText().toString().length() < 8) {
                 contact_phone_no.requestFocus();
                 CommonUtill.showTost(Contact_Us_Activity.this, getResources().getString(R.string.Please_enter_valid_contact));
            } else if (TextUtils.isEmpty(contact_feedback.getText().toString().trim())) {
                 CommonUtill.showTost(Contact_Us_Activity.this, getResources().getString(R.string.Please_enter_feedback));
                 contact_feedback.requestFocus();
             } else {
                 check = true;
             }

        return check;
    }

     //call to get admin email and contact detail
     public void webServicesAdmin_detail() {
         try {
         CommonUtill.print("web services running========");
             JSONObject json = new JSONObject();
             // The request language comes from getLanguage on a newly created
             // Select_Language_Activity instance, not from this activity.
             Select_Language_Activity s = new Select_Language_Activity();
             String lang = s.getLanguage();
             json.put("language",lang);
         // The bundle carries the JSON payload, the endpoint and the action. The action comes back
         // to resultCallback so it can tell this reply apart from the enquiry reply.
         Bundle bundle = new Bundle();
         bundle.putString("data", json.toString());
             bundle.putString("url", Urls.GETEMAILANDCONTACT);
         bundle.putSerializable("action", ResultCallback.Action.GET_EMAIL_AND_CONTACT);
             CommonUtill.print("data=====" + json);
         // When offline, only a toast appears. The dialog is never shown and no request is made.
         if (Utils.checkNetworkConnection(Contact_Us_Activity.this)) {
             if (pd != null) {
                 pd.show();
             }
             new RequestWithJSON(Contact_Us_Activity.this, bundle, resultCallback).execute();
         } else {
             Utils.showToastS(Contact_Us_Activity.this, getResources().getString(R.string.No_network_connection));
         }
         } catch (JSONException e) {
             CommonUtill.printLog("Error:", Log.getStackTraceString(e));
         }
     }

     //call to send query to admin
    public void webServices() {

        // The dialog is shown before the payload is built. The offline branch and the JSON error
        // branch below both dismiss it, so it cannot stay stuck on those paths.
        if (pd != null) {
            pd.show();
        }
        CommonUtill.print("web services running========");
        JSONObject json = new JSONObject();
        try {
            json.put("type",type);
            json.put("email", contact_email.getText().toString().trim());
            // The later puts of name and phone_number replace whatever these branches store, so
            // the payload always carries the trimmed typed name and phone.
            if(TextUtils.isEmpty(contact_name.getText().toString())) {
                json.put("name",first_name+" "+last_name);
            }else
            json.put("name", contact_name.getText().toString().trim());
            if(TextUtils.isEmpty(contact_phone_no.getText().toString())){
                json.put("phone_number",phone_number);
            }else
            json.put("phone_number",contact_phone_no.getText().toString().trim());
            json.put("name", contact_name.getText().toString().trim());
            // The dialling code is not entered on the form. It comes from the stored user record
            // and may be null.
            json.put("phone_code",phone_code);
            json.put("phone_number",contact_phone_no.getText().toString().trim());
            json.put("enquiry", contact_feedback.getText().toString().trim());
            // The user id also comes from the stored record, so an enquiry sent without a stored
            // record carries a null id.
            json.put("id_user", iduser);

            Bundle bundle = new Bundle();
        bundle.putString("data", json.toString());
            bundle.putString("url", Urls.CONTACTUS);
        bundle.putSerializable("action", ResultCallback.Action.CONTACT_US);
            CommonUtill.print("data=====" + json);
        if (Utils.checkNetworkConnection(Contact_Us_Activity.this)) {
            if (pd != null) {
                pd.show();
            }
            new RequestWithJSON(Contact_Us_Activity.this, bundle, resultCallback).execute();
        } else {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            Utils.showToastS(Contact_Us_Activity.this, getResources().getString(R.string.No_network_connection));
        }
        } catch (JSONException e) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

     @Override
     public void onClick(View view) {
         // A tap on the parent layout hides the soft keyboard, and the back icon hands off to the
         // normal back behaviour.
         switch (view.getId()) {
             case R.id.contact_us_parent:
                 Utils.hideSoftKeyboard(Contact_Us_Activity.this);
                 break;
             case R.id.back_contact_us:
                 onBackPressed();
                 break;
             default:
         }
     }

     //function to check internet connection
     private void checkConnection() {
         // This is only a snapshot taken at creation. Later changes arrive through
         // onNetworkConnectionChanged once onResume has registered the listener.
         boolean isConnected = ConnectivityReceiver.isConnected();
         Check_Error(isConnected);
     }

     //show or hide the no-connection layout
     private void Check_Error(boolean isConnected) {
         // The banner is hidden only if it is currently visible.
         if (isConnected) {
             if (check_connection_layout_contact_us.getVisibility() == View.VISIBLE)
                 check_connection_layout_contact_us.setVisibility(View.GONE);
         } else {
             check_connection_layout_contact_us.setVisibility(View.VISIBLE);
             // Going offline also closes the non-cancelable dialog, so a pending request cannot
             // keep blocking the screen. A late reply still reaches resultCallback.
             if (pd != null && pd.isShowing()) {
                 pd.dismiss();

             }
         }
     }

     //refresh internet connection
     @Override
     public void onNetworkConnectionChanged(boolean isConnected) {
         Check_Error(isConnected);
     }

     //register connectivity listener on resume
     @Override
     protected void onResume() {
         super.onResume();
        // Registering on every resume keeps this activity as the application's connectivity
        // listener while it is in front.
        MyApplication.getInstance().setConnectivityListener(this);
     }

     //handle responses from server
     ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Object result, ResultCallback.Action actionType) {
             CommonUtill.print("resultContactUs===="+result);
            // The dialog closes first for every reply, including a null result or a failure
            // status.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String status1 = jsonObject.getString("status");
                    // Only a "success" status is handled. Any other status is ignored without a
                    // message, and a missing status key or a non-JSON result throws and is logged.
                    if (status1.equals("success")) {
                            if (actionType == ResultCallback.Action.CONTACT_US) {
                                if(pd!=null) {
                                    if (pd.isShowing()) {
                                        pd.dismiss();
                                    }
                                }
                                CommonUtill.print("resultContactUs12===="+result);
                                Utils.showToastL(Contact_Us_Activity.this, getResources().getString(R.string.query_submitted));
                                // The success toast is shown before finish, so it stays visible
                                // after the screen closes.
                                finish();
                            }
                            if (actionType == ResultCallback.Action.GET_EMAIL_AND_CONTACT) {
                                if(pd!=null) {
                                    if (pd.isShowing()) {
                                        pd.dismiss();
                                    }
                                }
                                CommonUtill.print("resultContactUs13===="+result);
                                // All three strings are read before any text view is updated. If
                                // one key is missing, the exception leaves all three views
                                // unchanged.
                                JSONObject jsonData=jsonObject.getJSONObject("data");
                                //set admin detail in text views
                                String contact_us=jsonData.getString("contact_us");
                                String email=jsonData.getString("email");
                                String contact_no=jsonData.getString("contact_no");
                                contact_email_admin.setText(email);
                                contact_phone_admin.setText(contact_no);
                                contact_message.setText(contact_us);
                            }
                    }
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:",Log.getStackTraceString(e));
                }
            }
        }

         // The String and Bundle overloads do nothing, so only results delivered through the
         // Object overload are acted on.
         @Override
         public void onResult(String result, ResultCallback.Action actionAddHomme) {
         }

         @Override
         public void onResult(Bundle result, Action actionAddHomme) {
         }
    };
}
