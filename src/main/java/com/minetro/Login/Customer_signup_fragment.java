/*
 * Runs the customer registration screen as a support-library Fragment. onCreateView inflates the
 * form, builds a non-cancelable progress dialog and routes clicks to onClick. The sign-up button
 * collects the trimmed fields into a form map, checks them with validation() and the network, then
 * posts them through RequestWithForm. The social path launches LoginToSocial, stores the returned
 * profile in fields in onActivityResult and posts it via logintofbmethod. Both requests report to
 * the shared resultCallback, which dismisses the dialog and opens the OTP or home screen, while
 * the country picker result sets get_countrycode for later form requests.
 */
package com.minetro.Login;

import com.minetro.others.Urls;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.minetro.R;
import com.minetro.common.CustomCheckBox;
import com.minetro.common.LoginToSocial;
import com.minetro.listener.ResultCallback;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.webservices.RequestWithForm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so a single onClick switch on the view id serves every clickable view
 * registered in onCreateView.
 */
public class Customer_signup_fragment extends Fragment implements AdapterView.OnItemSelectedListener,View.OnClickListener {

    EditText customer_firstName, customer_lastName, customer_email, customer_password, customer_confirm_password, customer_contact_no;
    String msg;
    String android_id;
    /**
     * firstName, lastName, userEmail and Userfb_id are set only in onActivityResult from the
     * social login reply, and logintofbmethod reads them right after.
     */
    String firstName;
    String lastName;
    TextView btnSignup,txt_loginfb;
    TextView tvCountryCodeCustomer;
    CustomCheckBox accept_checkbox;
    View view;
    String userEmail;
    String Userfb_id,UserNmae;
    /**
     * Assigned in onCreate, so it is ready from onCreateView onward and serves as the context for
     * the dialog, toasts, intents and preference reads and writes.
     */
    Activity mActivity;
    /**
     * Shown before each request and dismissed at the top of resultCallback's Object handler;
     * because it is not cancelable, the form stays blocked until that handler runs.
     */
    ProgressDialog pd;
    /**
     * Request codes for startActivityForResult; onActivityResult tells the language reply (0), the
     * country reply (1) and the social login reply (101) apart by them.
     */
    Integer LANG = 0;
    Integer COUNTRYCODE = 1;
    TextView tvLanguage_customer;
    String languageSelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate; a fragment is already attached by onCreate, so
        // getActivity() returns the host here.
        mActivity = getActivity();
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.customer_signup,
                container, false);
        // Built once per view with the please-wait text; setCancelable(false) keeps back presses
        // from closing it mid-request.
        pd = new ProgressDialog(mActivity);
        pd.setMessage(getResources().getString(R.string.please_wait));
        pd.setCancelable(false);
        // ANDROID_ID is sent as device_id in both the form and the social sign-up maps.
        android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        customer_firstName = (EditText) view.findViewById(R.id.customer_firstName);
        customer_lastName = (EditText) view.findViewById(R.id.customer_lastName);
        customer_email = (EditText) view.findViewById(R.id.customer_email);
        customer_password = (EditText) view.findViewById(R.id.customer_password);
        customer_confirm_password = (EditText) view.findViewById(R.id.customer_confirm_password);
        customer_contact_no = (EditText) view.findViewById(R.id.customer_contact_no);
        btnSignup = (TextView) view.findViewById(R.id.btnSignup);
        txt_loginfb = (TextView) view.findViewById(R.id.txt_loginfb);
        tvCountryCodeCustomer = (TextView) view.findViewById(R.id.tvCountryCodeCustomer);
        accept_checkbox = (CustomCheckBox) view.findViewById(R.id.accept_checkbox_customer);
        customer_firstName.requestFocus();

        txt_loginfb.setOnClickListener(this);
        btnSignup.setOnClickListener(this);
        tvCountryCodeCustomer.setOnClickListener(this);
        view.findViewById(R.id.terms_and_condition).setOnClickListener(this);
        // Read here but only logged; the form request takes its language from LoginActivity
        // instead.
        languageSelected = Utils.getPreferenceValues(mActivity, "language");
        CommonUtill.print("languageSelectedCustomer====="+languageSelected);
        // Attaches watchers that undo the red text color validation() gives the email and phone
        // fields.
        onTextChange();
        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        String item = adapterView.getItemAtPosition(i).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    /**
     * Phone code sent with the form sign-up and forwarded to OtpActivity; it keeps this default
     * until the country picker returns an id_selectedcountry value.
     */
    String get_countrycode="33";
    /**
     * One callback serves both requests; the Action passed back tells which request finished, and
     * only the Object overload does any work.
     */
    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Object result, ResultCallback.Action type) {
            // Dismisses first so the dialog closes on every outcome, including a null result or a
            // parse failure below.
            if (pd != null && pd.isShowing())
                pd.dismiss();
            CommonUtill.print("result====" + result);
            String msg;
            if (result != null) {
                try {
                    // Expects a JSON body with message and status; if either key is missing
                    // getString throws, the catch below only logs it, and the user sees no toast.
                    JSONObject resultJson = new JSONObject(result.toString());
                    msg = resultJson.getString("message");
                    if (resultJson.getString("status").equals("success")) {
                        // Success on the form path leads to phone verification: the user_detail
                        // object goes to OtpActivity as a string, with its id, the trimmed contact
                        // number and the current phone code.
                        if (type==ResultCallback.Action.SIGN_UP_RESULT) {
                            JSONObject userdetail = resultJson.getJSONObject("data").getJSONObject("user_detail");
                            String iduser = userdetail.getString("id");

                            Intent intent = new Intent(mActivity, OtpActivity.class);
                            intent.putExtra("type", "customer");
                            intent.putExtra("from", "signup");
                            intent.putExtra("data", userdetail.toString());
                            intent.putExtra("id_user", iduser);
                            intent.putExtra("contact_No", customer_contact_no.getText().toString().trim());
                            intent.putExtra("phone_code", get_countrycode);
                            CommonUtill.print("resultJson====" + resultJson);
                            startActivity(intent);
                            // Finishing the host activity takes the sign-up screen off the back
                            // stack, so back from the next screen does not land here.
                            mActivity.finish();

                        }else if (type==ResultCallback.Action.ACTION_FBSIGNUP) {

                            // Social sign-up skips OTP: it saves the session to preferences and
                            // goes straight to the customer home screen.
                            JSONObject data = resultJson.getJSONObject("data");
                            JSONObject userdetail = data.getJSONObject("user_detail");
                            String iduser = userdetail.getString("id");
                            Utils.savePreferenceValues(mActivity, "useremaildata", data.toString());
                            // Both writes use the key useremaildata, so the second replaces the
                            // first and the stored value is the user_detail object, not the whole
                            // data object.
                            Utils.savePreferenceValues(mActivity, "useremaildata", userdetail.toString());
                            Utils.savePreferenceValues(mActivity, "type", "customer");
                            CommonUtill.print("resultJson====" + resultJson);

                            Intent i = new Intent(mActivity, HomeScreenActivityCustomer.class);
                            i.putExtra("id_user", iduser);
                            startActivity(i);
                            mActivity.finish();
                        }
                    } else {
                        // Failure codes are read only on the form path: 9, 10 and 11 show the
                        // phone_number_already, email_already and fare_not_add strings. Any other
                        // code, a missing code, or a failed social request shows the server
                        // message, so {"status":"error","code":10,"message":"x"} shows
                        // email_already, not "x".
                        if (type==ResultCallback.Action.SIGN_UP_RESULT) {
                            if (resultJson.has("code")) {
                                if (resultJson.getInt("code") == 9) {
                                    Toast.makeText(mActivity, getResources().getString(R.string.phone_number_already), Toast.LENGTH_SHORT).show();
                                } else if (resultJson.getInt("code") == 10) {
                                    Toast.makeText(mActivity, getResources().getString(R.string.email_already), Toast.LENGTH_SHORT).show();
                                } else if (resultJson.getInt("code") == 11) {
                                    Toast.makeText(mActivity, getResources().getString(R.string.fare_not_add), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }

        }

        @Override
        public void onResult(Bundle data, ResultCallback.Action type) {
        }

        @Override
        public void onResult(String data, ResultCallback.Action type) {

        }
    };


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBackSignUp:
                Intent i = new Intent(mActivity, LoginActivity.class);
                startActivity(i);
                mActivity.finish();
                break;
            // Opens the list screen with the dropdown URL in country mode; the reply comes back to
            // onActivityResult under COUNTRYCODE.
            case R.id.tvCountryCodeCustomer:
                Intent ic = new Intent(mActivity, RecyclerListActivityWeb.class);
                ic.putExtra("url", Urls.DROPDOWNLIST);
                ic.putExtra("typedrop","country");
                startActivityForResult(ic, COUNTRYCODE);
                break;
            // Request code 101 marks the social login reply, which onActivityResult turns into a
            // call to logintofbmethod.
            case R.id.txt_loginfb:
                Intent intentLogin = new Intent(getActivity(), LoginToSocial.class);
                startActivityForResult(intentLogin, 101);
                 break;
            case R.id.terms_and_condition:
                // Starts the terms screen with from set to customer_fragment; no reply is
                // expected.
                Intent intent = new Intent(getActivity(), About_Us_Activity.class);
                intent.putExtra("from", "customer_fragment");
                startActivity(intent);
                break;
            case R.id.btnSignup:
                CommonUtill.print("signing up...");
                CommonUtill.print("web services running========");
                // The map is rebuilt on every tap, before validation, and is dropped if validation
                // fails. Keys with no field on this form, such as gender, plate_num and car_type,
                // go as empty strings, and the files map stays empty, so no file parts are sent.
                HashMap<String, String> data = new HashMap<String, String>();
                HashMap<String, File> files = new HashMap<String, File>();
                data.put("type", "customer");
                data.put("fb_id", "");
                data.put("first_name", customer_firstName.getText().toString().trim());
                data.put("last_name", customer_lastName.getText().toString().trim());
                data.put("email", customer_email.getText().toString().trim());
                data.put("password", customer_password.getText().toString().trim());
                data.put("cpassword", customer_confirm_password.getText().toString().trim());
                data.put("phone_number", customer_contact_no.getText().toString().trim());
                data.put("language", new LoginActivity().getLanguage());
                data.put("gender", "");
                data.put("dob", "");
                data.put("nric_num", "");
                data.put("plate_num", "");
                data.put("state", "");
                data.put("brand", "");
                data.put("color", "");
                data.put("company", "");
                data.put("car_type", "");
                data.put("seat_num", "");
                data.put("device_id",android_id);
                data.put("device_type", "android");
                data.put("device_token", Utils.getPreferenceValues(mActivity, "device_token"));
                // Either the "33" default or the id last returned by the country picker.
                data.put("phone_code",get_countrycode);
                CommonUtill.print("data=====" + data.keySet());

                // The request goes out only when every check passes and a connection exists; the
                // dialog is shown just before it so resultCallback can close it.
                if ((validation())) {
                    if (Utils.checkNetworkConnection(mActivity)) {
                        if (pd != null) {
                            pd.show();
                        }
                        // The reply reaches resultCallback tagged SIGN_UP_RESULT, which selects
                        // the OTP branch.
                        new RequestWithForm(mActivity, data, files, resultCallback, Urls.CUSTOMER_ADD, ResultCallback.Action.SIGN_UP_RESULT).execute();
                    } else {
                        Utils.showToastS(mActivity, getResources().getString(R.string.No_network_connection));
                    }
                }
                break;

        }
    }

    /**
     * Posts the social profile captured in onActivityResult to the social sign-up URL, so it must
     * run after those fields are set, and it runs no validation. Password, phone, language and
     * phone_code go empty, and the reply reaches resultCallback tagged ACTION_FBSIGNUP.
     */
    public void logintofbmethod() {
        CommonUtill.print("Loggoing to fb in...");
        HashMap<String, String> data = new HashMap<String, String>();
        HashMap<String, File> files = new HashMap<String, File>();
        String pass="";
        data.put("type", "customer");
        data.put("fb_id", Userfb_id);
        data.put("first_name", firstName);
        data.put("last_name", lastName);
        data.put("email", userEmail);
        data.put("password", pass);
        data.put("cpassword", pass);
        data.put("phone_number", "");
        data.put("language", "");
        data.put("gender", "");
        data.put("dob", "");
        data.put("nric_num", "");
        data.put("plate_num", "");
        data.put("state", "");
        data.put("brand", "");
        data.put("color", "");
        data.put("company", "");
        data.put("car_type", "");
        data.put("seat_num", "");
        data.put("phone_code","");
        data.put("device_id",android_id);
        data.put("device_type", "android");
        data.put("device_token", Utils.getPreferenceValues(mActivity, "device_token"));
        CommonUtill.print("data=====" + data.keySet());
        if (Utils.checkNetworkConnection(mActivity)) {
            if (pd != null) {
                pd.show();
            }
            new RequestWithForm(mActivity, data, files, resultCallback, Urls.CUSTOMERSIGNUPFB, ResultCallback.Action.ACTION_FBSIGNUP).execute();
        } else {
            Utils.showToastS(mActivity, getResources().getString(R.string.No_network_connection));
        }
    }
    /**
     * Checks the fields in order and stops at the first failure, showing a toast and focusing that
     * field; it returns true only when all pass. Hints are reused in messages with asterisks
     * removed, so a hint "First Name*" yields please_enter followed by "First Name".
     */
    private boolean validation() {
        boolean valid = false;

        if (TextUtils.isEmpty(customer_firstName.getText().toString().trim())) {
            CommonUtill.showTost(getActivity(), getResources().getString(R.string.please_enter) + " " + customer_firstName.getHint().toString().replace("*", ""));
            customer_firstName.requestFocus();
        } else if (TextUtils.isEmpty(customer_lastName.getText().toString().trim())) {
            CommonUtill.showTost(getActivity(), getResources().getString(R.string.please_enter) + " " + customer_lastName.getHint().toString().replace("*", ""));
            customer_lastName.requestFocus();
        } else if (!Utils.isEmailValid(customer_email.getText().toString().trim()) && !TextUtils.isEmpty(customer_email.getText().toString().trim())) {
            CommonUtill.showTost(getActivity(), getResources().getString(R.string.please_vaild_email));
            customer_email.setTextColor(getResources().getColor(R.color.red));
            customer_email.requestFocus();
        } else if (TextUtils.isEmpty(customer_password.getText().toString().trim())) {
            CommonUtill.showTost(getActivity(), getResources().getString(R.string.please_enter) + " " + customer_password.getHint().toString().replace("*", ""));
            customer_password.requestFocus();
        } else if (customer_password.getText().toString().trim().length() < 6) {
            customer_password.requestFocus();
            CommonUtill.showTost(getActivity(), getResources().getString(R.string.password_must));
        } else if ((TextUtils.isEmpty(customer_confirm_password.getText().toString().trim()))) {
            CommonUtill.showTost(getActivity(), getResources().getString(R.string.please_enter) + " " + customer_confirm_password.getHint().toString().replace("*", ""));
            customer_confirm_password.requestFocus();
        } else if (!customer_password.getText().toString().trim().equals(customer_confirm_password.getText().toString().trim())) {
            msg = getString(R.string.cnfrm_pswrd_not_match);
            CommonUtill.showTost(getActivity(), msg);
            customer_confirm_password.requestFocus();
        } else if ((TextUtils.isEmpty(customer_contact_no.getText().toString().trim()))) {
            CommonUtill.showTost(getActivity(), getResources().getString(R.string.please_enter) + " " + customer_contact_no.getHint().toString().replace("*", ""));
            customer_contact_no.requestFocus();
        } else if (customer_contact_no.getText().toString().length() < 8) {
            customer_contact_no.setTextColor(getResources().getColor(R.color.red));
            customer_contact_no.requestFocus();
            CommonUtill.showTost(getActivity(), getResources().getString(R.string.please_digit));
        } else if (!accept_checkbox.isChecked()) {
            CommonUtill.showTost(getActivity(), getString(R.string.accept_terms_condition));
            accept_checkbox.requestFocus();
        } else {
            valid = true;
        }
        return valid;
    }

    // Keeps only '+' and digits of the selected country entry
    private String Parse(String matchthis) {
        // The pattern matches one character at a time, a plus sign or a digit, so each find()
        // appends one character and i indexes the element just added; "Country (+12)" yields
        // "+12".
        List<String> output = new ArrayList<String>();
        String patternStr = "[+]|[0-9]";
        Matcher matcher = Pattern.compile(patternStr).matcher(matchthis);
        int i = 0;
        String set = "";
        while (matcher.find()) {
            output.add(matcher.group());
            set += output.get(i);
            i++;
        }
        CommonUtill.print("output====" + output);
        return set;
    }




    /**
     * Returns true only for a length of 6 to 15 that holds at least one digit and at least one
     * uppercase letter. Each loop breaks on its first hit and adds at most 1, so count reaches 2
     * only when both kinds appear: "abc1Def" gives true, "abc123" gives false.
     */
    public boolean validateAlphaNumeric(String alphaNumaric) {
        boolean s = false;
        if (alphaNumaric.length() >= 6 && alphaNumaric.length() <= 15) {
            int count = 0;
            for (char c : alphaNumaric.toCharArray()) {
                if (Character.isDigit(c)) {
                    count++;
                    CommonUtill.print("===isDigit" + c + "==" + count);
                    break;
                }
            }
            for (char c : alphaNumaric.toCharArray()) {
                if (Character.isLetter(c) && Character.isUpperCase(c)) {
                    count++;
                    CommonUtill.print("===isLetter" + c + "==" + count);
                    break;
                }
            }
            if (count >= 2) {
                s = true;
            }
        }
        return s;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonUtill.print("=========data" + (data != null));
        // Replies that carry no Intent are ignored.
        if (data != null) {
            // This is a separate if, so a reply under code 0 also reaches the else-if chain below,
            // where it matches no branch.
            if (requestCode == LANG) {
                tvLanguage_customer.setText(data.getExtras().getString("item_selected"));
            }
            // Shows only the '+' and digits of the chosen entry but stores the separate
            // id_selectedcountry extra as the phone code; a missing extras bundle throws before
            // that assignment and is logged, so the previous code stays.
            if (requestCode == COUNTRYCODE) {
                try {
                    String countryCode = data.getExtras().getString("item_selected");
                    tvCountryCodeCustomer.setText(Parse(countryCode).toString());
                    get_countrycode = data.getExtras().getString("id_selectedcountry");
                    CommonUtill.print("IDSELECTEDCOUNTRY" + get_countrycode);
                } catch (Exception e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            } else if (requestCode == 101) {
                CommonUtill.print("=========fb_friends" + data.getStringExtra("user_friends"));
                CommonUtill.print("============social_id" + data.getStringExtra("fb_id"));
                CommonUtill.print("============name" + data.getStringExtra("name"));
                CommonUtill.print("============email" + data.getStringExtra("email"));
                try {
                    Userfb_id = data.getStringExtra("fb_id");
                    UserNmae = data.getStringExtra("name");
                    // A missing email extra makes toString() throw here, so the catch logs it and
                    // logintofbmethod is never called, although fb_id and name have already been
                    // overwritten.
                    userEmail = data.getStringExtra("email").toString().trim();
                    firstName = data.getStringExtra("first_name");
                    lastName = data.getStringExtra("last_name");

                    CommonUtill.print("facebookId====>" + Userfb_id);
                    CommonUtill.print("email====>" + userEmail);
                    logintofbmethod();
                } catch (Exception e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }

            }

        }
    }
    /**
     * Each watcher turns its field's text white on any edit, clearing the red set by validation()
     * once the user starts correcting it.
     */
    public void onTextChange(){
        customer_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                customer_email.setTextColor(getResources().getColor(R.color.color_white));
            }
        });
        customer_contact_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                customer_contact_no.setTextColor(getResources().getColor(R.color.color_white));
            }
        });
    }

}
