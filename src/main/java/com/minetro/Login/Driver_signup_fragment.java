/*
 * Runs the driver sign-up form: onCreateView binds the views and wires their clicks, onClick opens
 * list pickers, an image chooser or a date dialog, and onActivityResult writes each returned label
 * and id into paired text views and fields. Pressing sign up calls webServices, which gathers
 * those views and the two picked image files into a form request, checks them with valid(), and
 * posts them through RequestWithForm. resultCallback receives the reply, shows a notice dialog on
 * success and, once that dialog closes, opens OtpActivity and finishes the host activity. The date
 * picker is a static nested dialog that writes into the static tvDob and the static yy, mmm and
 * ddd.
 */
package com.minetro.Login;

import com.minetro.others.Urls;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minetro.R;
import com.minetro.common.ChooseImageActivity;
import com.minetro.common.CustomCheckBox;
import com.minetro.common.CustomTextView;
import com.minetro.listener.ResultCallback;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.webservices.RequestWithForm;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for every tappable view, so all taps route through the
 * single onClick switch keyed on view id.
 */
public class Driver_signup_fragment extends Fragment implements View.OnClickListener {

    /**
     * Filled from Settings.Secure in onCreateView and sent to the server as device_id.
     */
    String android_id;
    View view;
    ProgressDialog pd;
    /**
     * The plain views show labels; each tvId* view holds the server id the picker returned for the
     * matching label, and webServices sends those ids for state, company, car type, color and seat
     * count.
     */
    TextView tvSelectlanguge, tvSelectGender, tvCarBrand, tvCarModel, tvNoOfSeating, tvCarMode, tvState, tvTaxiCompany,
            tvCarType, tvIdState, tvIdTaxiCompany, tvIdCarType, tvIdCarBrand, tvIdCarMode, tvIdNumberOfSeat,
            tvNRIC, tvCountryCodedriver;
    /**
     * Static so the static SelectDateFragment can write the picked date into it; it points at the
     * view of the most recently created form.
     */
    static TextView tvDob;
    CustomCheckBox accept_checkbox;

    String iduser;

    TextView btnSignUp;
    RelativeLayout llProfilePic, llDrivingLic;

    ImageView imgViewPP, imgViewDL, imgViewLogoDL, imgViewLogoPP;
    TextView tvPP, tvDL;
    LinearLayout llDateOFBirth;


    EditText driver_firstName, driver_lastName, customer_email, customer_password, etCarPlate,
            customer_confirm_password, customer_contact_no;

    String languageSelected;

    Activity mActivity;

    private String msg;

    String mm, dd;
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells replies apart only by
     * these, so they must stay distinct from each other and from PROFILE_IMAGE_REQUEST (50) and
     * DOCUMENT_IMAGE_REQUEST (60).
     */
    Integer LANG = 0, GENDER = 1, CAR_BRAND = 2, CAR_MODE = 3, SEAT = 4, STATE = 5,
            COMPANY = 6, TYPE = 7, COUNTRYCODE = 8, CAR_MODEL = 9;
    /**
     * Shared with SelectDateFragment: set to today when the dialog opens, then the day and month
     * are overwritten by the user's pick.
     */
    public static int yy, mmm, ddd;

    /**
     * These four rows are hidden or shown together by the car type result; valid() reads
     * brand_linearlayout's visibility to decide whether brand and model are required.
     */
    LinearLayout model_linearlayout, brand_linearlayout;
    RelativeLayout model_relativelayout, brand_relativelayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stored before any view exists so onCreateView, the pickers and the result callback can
        // build dialogs and intents from it.
        mActivity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.driver_signup, container, false);


        // Created once per view and not cancelable by the user, so it stays up until
        // resultCallback dismisses it after the sign-up reply.
        pd = new ProgressDialog(mActivity);
        pd.setMessage(getResources().getString(R.string.please_wait));
        pd.setCancelable(false);

        // This id goes out as device_id alongside the device_token preference in webServices.
        android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        tvSelectGender = (TextView) view.findViewById(R.id.tvSelectGender);
        tvCarBrand = (TextView) view.findViewById(R.id.tvCarBrand);
        tvCarModel = (TextView) view.findViewById(R.id.tvCarModel);
        tvNoOfSeating = (TextView) view.findViewById(R.id.tvNoOfSeating);
        tvCarMode = (TextView) view.findViewById(R.id.tvCarMode);
        tvState = (TextView) view.findViewById(R.id.tvState);
        tvTaxiCompany = (TextView) view.findViewById(R.id.tvTaxiCompany);
        tvCarType = (TextView) view.findViewById(R.id.tvCarType);

        tvIdState = (TextView) view.findViewById(R.id.tvIdState);
        tvIdTaxiCompany = (TextView) view.findViewById(R.id.tvIdTaxiCompany);
        tvIdCarType = (TextView) view.findViewById(R.id.tvIdCarType);

        llDateOFBirth = (LinearLayout) view.findViewById(R.id.llDateOFBirth);

        tvCountryCodedriver = (TextView) view.findViewById(R.id.tvCountryCodeDriver);

        btnSignUp = (TextView) view.findViewById(R.id.btnSignUpDriver);
        llProfilePic = (RelativeLayout) view.findViewById(R.id.llProfilePic);
        llDrivingLic = (RelativeLayout) view.findViewById(R.id.llDrivingLic);

        imgViewPP = (ImageView) view.findViewById(R.id.imgViewPP);
        imgViewDL = (ImageView) view.findViewById(R.id.imgViewDL);

        imgViewLogoDL = (ImageView) view.findViewById(R.id.imgViewLogoDL);
        imgViewLogoPP = (ImageView) view.findViewById(R.id.imgViewLogoPP);
        tvPP = (TextView) view.findViewById(R.id.tvPP);
        tvDL = (TextView) view.findViewById(R.id.tvDL);

        driver_firstName = (EditText) view.findViewById(R.id.driver_firstName);
        driver_lastName = (EditText) view.findViewById(R.id.driver_lastName);
        customer_email = (EditText) view.findViewById(R.id.customer_email);
        customer_password = (EditText) view.findViewById(R.id.customer_password);
        customer_confirm_password = (EditText) view.findViewById(R.id.customer_confirm_password);
        customer_contact_no = (EditText) view.findViewById(R.id.customer_contact_no);
        tvDob = (TextView) view.findViewById(R.id.tvDob);
        etCarPlate = (EditText) view.findViewById(R.id.etCarPlate);
        accept_checkbox = (CustomCheckBox) view.findViewById(R.id.accept_checkbox_driver);
        tvIdCarBrand = (TextView) view.findViewById(R.id.tvIdCarBrand);
        tvIdCarMode = (TextView) view.findViewById(R.id.tvIdCarMode);
        tvIdNumberOfSeat = (TextView) view.findViewById(R.id.tvIdNumberOfSeat);
        tvNRIC = (TextView) view.findViewById(R.id.tvNRIC);

        model_relativelayout = view.findViewById(R.id.model_relativelayout);
        brand_relativelayout = view.findViewById(R.id.brand_relativelayout);
        model_linearlayout = (LinearLayout) view.findViewById(R.id.model_linearlayout);
        brand_linearlayout = (LinearLayout) view.findViewById(R.id.brand_linearlayout);

        // Each listener set here sends its taps to onClick below, which switches on the view id.
        tvSelectGender.setOnClickListener(this);
        tvCarBrand.setOnClickListener(this);
        tvCarModel.setOnClickListener(this);
        tvCarMode.setOnClickListener(this);
        tvNoOfSeating.setOnClickListener(this);
        view.findViewById(R.id.term_condition_link).setOnClickListener(this);

        tvState.setOnClickListener(this);
        tvTaxiCompany.setOnClickListener(this);
        tvCarType.setOnClickListener(this);
        tvCountryCodedriver.setOnClickListener(this);

        btnSignUp.setOnClickListener(this);
        llProfilePic.setOnClickListener(this);
        llDrivingLic.setOnClickListener(this);
        llDateOFBirth.setOnClickListener(this);

        // Read for logging only; the request's language value is taken elsewhere in webServices.
        languageSelected = Utils.getPreferenceValues(mActivity, "language");
        CommonUtill.print("languageSelectedDriver=====" + languageSelected);

        // Attaches the watchers that reset the red error color on the plate, email and contact
        // fields as the user types.
        onTextChange();


        return view;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.tvSelectGender:
                // Each list picker is opened only when a network connection is present; otherwise
                // a toast is shown and nothing starts.
                if (Utils.checkNetworkConnection(mActivity)) {

                    // The gender list comes from a fixed list screen; its reply returns under
                    // GENDER and sets tvSelectGender.
                    Intent i2 = new Intent(mActivity, RecyclerActivityHardCoded.class);
                    i2.putExtra("list_name", "gender");
                    startActivityForResult(i2, GENDER);
                } else {
                    Utils.showToastS(mActivity, getResources().getString(R.string.No_network_connection));
                }
                break;

            case R.id.llProfilePic:
                // Both image pickers pass the same "Profile" file name and cropping on; only the
                // request code separates the two results.
                openChooseImage("Profile", PROFILE_IMAGE_REQUEST, true);
                break;

            case R.id.llDrivingLic:
                openChooseImage("Profile", DOCUMENT_IMAGE_REQUEST, true);
                break;
            case R.id.tvCountryCodeDriver:
                // Opens the web list with typedrop "country"; the reply arrives under COUNTRYCODE,
                // where the label is reduced to its sign and digits.
                Intent ic = new Intent(mActivity, RecyclerListActivityWeb.class);
                ic.putExtra("url", Urls.DROPDOWNLIST);
                ic.putExtra("typedrop", "country");
                startActivityForResult(ic, COUNTRYCODE);
                break;

            case R.id.llDateOFBirth:

                // The dialog writes the chosen date straight into the static tvDob, so nothing
                // comes back through onActivityResult.
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getFragmentManager(), "DatePicker");

                break;

            case R.id.tvState:
                if (Utils.checkNetworkConnection(mActivity)) {
                    Intent i6 = new Intent(mActivity, RecyclerListActivityWeb.class);
                    i6.putExtra("url", Urls.STATE_LIST);
                    i6.putExtra("typedrop", "state");
                    startActivityForResult(i6, STATE);
                } else {
                    Utils.showToastS(mActivity, getResources().getString(R.string.No_network_connection));
                }
                break;

            case R.id.tvTaxiCompany:
                if (Utils.checkNetworkConnection(mActivity)) {
                    Intent i7 = new Intent(mActivity, RecyclerListActivityWeb.class);
                    i7.putExtra("url", Urls.TAXI_COMPANY);
                    i7.putExtra("typedrop", "car_company");
                    startActivityForResult(i7, COMPANY);
                } else {
                    Utils.showToastS(mActivity, getResources().getString(R.string.No_network_connection));
                }
                break;

            case R.id.tvCarType:
                if (Utils.checkNetworkConnection(mActivity)) {
                    Intent i8 = new Intent(mActivity, RecyclerListActivityWeb.class);
                    i8.putExtra("url", Urls.CAR_TYPE);
                    i8.putExtra("typedrop", "car_type");
                    startActivityForResult(i8, TYPE);
                } else {
                    Utils.showToastS(mActivity, getResources().getString(R.string.No_network_connection));
                }
                break;

            case R.id.tvCarBrand:
                if (Utils.checkNetworkConnection(mActivity)) {
                    // Unlike the state, company and type pickers, brand, color and seat lists
                    // receive only a typedrop extra and no url.
                    Intent i3 = new Intent(mActivity, RecyclerListActivityWeb.class);
                    i3.putExtra("typedrop", "car_brand");
                    startActivityForResult(i3, CAR_BRAND);
                } else {
                    Utils.showToastS(mActivity, getResources().getString(R.string.No_network_connection));
                }
                break;

            case R.id.tvCarModel:
                // The model list is filtered by the chosen brand id, so a brand must be picked
                // first; otherwise focus moves and a toast names the brand field with its asterisk
                // stripped.
                if (TextUtils.isEmpty(tvCarBrand.getText().toString())) {
                    tvCarModel.requestFocus();
                    CommonUtill.showTost(getActivity(),
                            getResources().getString(R.string.please_select) + " " +
                                    tvCarBrand.getHint().toString().replace("*", "") + " " +
                                    getResources().getString(R.string.first));
                } else {
                    if (Utils.checkNetworkConnection(mActivity)) {
                        Intent i11 = new Intent(mActivity, RecyclerListActivityWeb.class);
                        i11.putExtra("typedrop", "car_model");
                        // get_carbrand is the brand id set by the CAR_BRAND result, and is the
                        // empty string before any brand is chosen.
                        i11.putExtra("brand_id", get_carbrand);
                        startActivityForResult(i11, CAR_MODEL);
                    } else {
                        Utils.showToastS(mActivity, getResources().getString(R.string.No_network_connection));
                    }
                }
                break;

            case R.id.tvCarMode:
                if (Utils.checkNetworkConnection(mActivity)) {
                    Intent i4 = new Intent(mActivity, RecyclerListActivityWeb.class);
                    i4.putExtra("typedrop", "car_color");
                    startActivityForResult(i4, CAR_MODE);
                } else {
                    Utils.showToastS(mActivity, getResources().getString(R.string.No_network_connection));
                }
                break;

            case R.id.tvNoOfSeating:
                if (Utils.checkNetworkConnection(mActivity)) {
                    Intent i5 = new Intent(mActivity, RecyclerListActivityWeb.class);
                    i5.putExtra("typedrop", "no_of_seat");
                    startActivityForResult(i5, SEAT);
                } else {
                    Utils.showToastS(mActivity, getResources().getString(R.string.No_network_connection));
                }
                break;

            case R.id.term_condition_link:
                Intent intent = new Intent(getActivity(), About_Us_Activity.class);
                // Tells the terms screen it was opened from this form; no result is expected back.
                intent.putExtra("from", "driver_fragment");
                startActivity(intent);
                break;

            case R.id.btnSignUpDriver:
                // Validation happens inside webServices, after the form map has already been
                // built.
                webServices();
                break;
        }
    }

    /**
     * Builds the multipart form from the current views, then sends it only if valid() passes and
     * the network is available; the reply is handled by resultCallback.
     */
    public void webServices() {
        CommonUtill.print("web services running========");
        HashMap<String, String> data = new HashMap<>();
        HashMap<String, File> files = new HashMap<>();
        // Either file can still be null at this point; valid() stops the request before sending
        // when the profile or licence image is missing.
        files.put("image_name", imageFilePP);
        files.put("driving_license_img", imageFileDL);

        data.put("type", "driver");
        data.put("fb_id", "");
        data.put("first_name", driver_firstName.getText().toString().trim());
        data.put("last_name", driver_lastName.getText().toString().trim());
        data.put("email", customer_email.getText().toString().trim());
        data.put("password", customer_password.getText().toString().trim());
        data.put("cpassword", customer_confirm_password.getText().toString().trim());
        data.put("phone_number", customer_contact_no.getText().toString().trim());
        data.put("language", new LoginActivity().getLanguage());
        // Gender is matched against the localized male label; any other text, including an empty
        // one, is sent as "Female".
        if (tvSelectGender.getText().toString().trim().equalsIgnoreCase(getResources().getString(R.string.male))) {
            data.put("gender", "Male");
        } else {
            data.put("gender", "Female");
        }
        data.put("device_id", android_id);
        data.put("device_type", "android");
        data.put("device_token", Utils.getPreferenceValues(mActivity, "device_token"));

        // Converts the displayed dd/MM/yyyy date to yyyy-MM-dd, e.g. "5/3/1990" becomes
        // "1990-03-05"; when parsing fails the error is logged and dob is sent as null.
        String str = tvDob.getText().toString().trim();
        String date_of_birth = null;
        try {

            Date date = new SimpleDateFormat("dd/MM/yyyy").parse(str);
            date_of_birth = new SimpleDateFormat("yyyy-MM-dd").format(date);
        } catch (ParseException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }

        data.put("dob", date_of_birth);
        data.put("plate_num", etCarPlate.getText().toString().trim());
        // State, company and car type are sent as the ids kept in the hidden tvId* views, not as
        // the visible labels.
        data.put("state", tvIdState.getText().toString().trim());

        data.put("company", tvIdTaxiCompany.getText().toString().trim());
        // When the selected company id is "6", the displayed company label is also sent as
        // taxi_company_manual; the color block below does the same for id "13" with color_manual.
        if (tvIdTaxiCompany.getText().toString().trim().equalsIgnoreCase("6"))
            data.put("taxi_company_manual", tvTaxiCompany.getText().toString().trim());
        data.put("car_type", tvIdCarType.getText().toString().trim());
        data.put("brand", get_carbrand);
        data.put("id_model", tvCarModel.getText().toString());
        data.put("color", tvIdCarMode.getText().toString().trim());
        if (tvIdCarMode.getText().toString().trim().equalsIgnoreCase("13"))
            data.put("color_manual", tvCarMode.getText().toString().trim());
        data.put("seat_num", tvIdNumberOfSeat.getText().toString().trim());
        data.put("nric_num", tvNRIC.getText().toString().trim());

        // get_countrycode starts as "33" and is replaced by the id from the country picker.
        data.put("phone_code", get_countrycode);

        CommonUtill.print("data=====" + data.keySet());
        CommonUtill.print("files=====" + files);
        // Order matters: valid() shows at most one toast for the first failing field, the network
        // check follows, and the progress dialog is shown just before the request so
        // resultCallback can close it.
        if (valid()) {
            if (Utils.checkNetworkConnection(mActivity)) {
                if (pd != null) {
                    pd.show();
                }
                // Posts data and files to Urls.DRIVER_ADD; the reply comes back through
                // resultCallback tagged with the DRIVER_SIGNUP action.
                new RequestWithForm(mActivity, data, files, resultCallback, Urls.DRIVER_ADD, ResultCallback.Action.DRIVER_SIGNUP).execute();

            } else {
                Utils.showToastS(mActivity, getResources().getString(R.string.No_network_connection));
            }
        }
    }

    /**
     * Only the Object overload acts on the reply; the Bundle and String overloads do nothing.
     */
    ResultCallback resultCallback = new ResultCallback() {

        @Override
        public void onResult(Bundle result, Action action) {

        }

        @Override
        public void onResult(String result, Action action) {

        }

        @Override
        public void onResult(Object result, Action action) {
            // Dismissed first, so the progress dialog closes on every reply, including a null or
            // unparseable one.
            if (pd != null) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
            CommonUtill.print("resultDriverSignup====" + result);
            // A null reply stops here with no message shown to the user.
            if (result != null) {
                CommonUtill.print("resultDriverSignup====" + result);
                try {
                    JSONObject resultJson = new JSONObject(result.toString());
                    String st = resultJson.getString("status");
                    // On success the reply must hold data.user_detail with an id; a missing key
                    // throws JSONException and is only logged below.
                    if (st.equals("success")) {
                        JSONObject userdetail = resultJson.getJSONObject("data").getJSONObject("user_detail");
                        iduser = userdetail.getString("id");

                        // A title-less dialog built from the notification layout; its button just
                        // dismisses it.
                        final Dialog notification_dialog = new Dialog(mActivity);
                        notification_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        notification_dialog.setContentView(R.layout.notification);
                        notification_dialog.show();
                        btn_dismissnotify = (CustomTextView) notification_dialog.findViewById(R.id.btnDismissNotification);
                        btn_dismissnotify.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                notification_dialog.dismiss();

                            }
                        });
                        // Navigation is tied to dismissal rather than to the button, so any way of
                        // closing the dialog still moves on to the OTP screen.
                        notification_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // Passes the user id, the full user_detail JSON and the entered
                                // contact number with its phone code so the OTP screen can
                                // continue the sign-up.
                                Intent i1 = new Intent(mActivity, OtpActivity.class);
                                i1.putExtra("notify", "notification");
                                i1.putExtra("id_user", iduser);
                                i1.putExtra("type", "driver");
                                i1.putExtra("from", "signup");
                                i1.putExtra("data", userdetail.toString());
                                i1.putExtra("contact_No", customer_contact_no.getText().toString().trim());
                                i1.putExtra("phone_code", get_countrycode);
                                startActivity(i1);
                                // Finishing the host activity keeps the back button from returning
                                // to the sign-up form.
                                mActivity.finish();

                            }
                        });
                    } else {
                        // Codes 9, 10 and 11 each show their own toast; a failure with any other
                        // code, or with no code, shows nothing.
                        if (resultJson.has("code")) {
                            if (resultJson.getInt("code") == 9) {
                                Toast.makeText(mActivity, getResources().getString(R.string.phone_number_already), Toast.LENGTH_SHORT).show();
                            } else if (resultJson.getInt("code") == 10) {
                                Toast.makeText(mActivity, getResources().getString(R.string.email_already), Toast.LENGTH_SHORT).show();
                            }
                            else if (resultJson.getInt("code") == 11) {
                                Toast.makeText(mActivity, getResources().getString(R.string.fare_not_add), Toast.LENGTH_SHORT).show();
                            }

                        }


                    }
                } catch (JSONException e) {
                    // Parse errors are only logged; the progress dialog was already dismissed
                    // above.
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }
        }
    };
    CustomTextView btn_dismissnotify;
    /**
     * Starts empty so the brand field is sent as "" and the brand comparison in onActivityResult
     * has a value before any brand is chosen.
     */
    String get_carbrand = "";
    String get_carmodel;
    String get_countrycode = "33";
    /**
     * Kept apart from the 0 to 9 list codes so the image branches in onActivityResult never match
     * a list reply.
     */
    final int PROFILE_IMAGE_REQUEST = 50;
    final int DOCUMENT_IMAGE_REQUEST = 60;

    /**
     * Set only by a successful image result; valid() requires both before the request is sent.
     */
    File imageFilePP = null, imageFileDL = null;
    Uri uri;

    /**
     * Starts the shared image chooser with a file name and a crop flag; the chosen path returns as
     * the "image_path" extra under the given request code.
     */
    private void openChooseImage(String profile, int profileImageRequest, boolean isCroping) {
        Intent intentImg = new Intent(getActivity(), ChooseImageActivity.class);
        intentImg.putExtra("file_name", profile);
        intentImg.putExtra("crop_option", isCroping);
        startActivityForResult(intentImg, profileImageRequest);
    }

    String get_company;
    String getColor;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonUtill.print("data======" + data);
        // A null data intent skips every branch; list replies are applied without checking
        // resultCode, while the image branches also require RESULT_OK.
        if (data != null) {

            if (requestCode == LANG) {
                tvSelectlanguge.setText(data.getExtras().getString("item_selected"));
            } else if (requestCode == GENDER) {
                tvSelectGender.setText(data.getExtras().getString("item_selected"));
            } else if (requestCode == CAR_BRAND) {
                // A different brand invalidates the chosen model: e.g. switching the brand id from
                // "3" to "5" clears the model text and get_carmodel, while picking "3" again keeps
                // them.
                tvCarBrand.setText(data.getExtras().getString("item_selected"));
                String newBrand = data.getExtras().getString("id_selectedcountry");
                if (newBrand == null || !newBrand.equals(get_carbrand)) {
                    tvCarModel.setText("");
                    get_carmodel = null;
                }
                get_carbrand = newBrand;
            } else if (requestCode == CAR_MODEL) {
                tvCarModel.setText(data.getExtras().getString("item_selected"));
                get_carmodel = data.getExtras().getString("id_selected");
                CommonUtill.print("id_selectedcountry" + get_carmodel);
            } else if (requestCode == CAR_MODE) {
                tvCarMode.setText(data.getExtras().getString("item_selected"));
                tvIdCarMode.setText(data.getExtras().getString("id_selected"));
                getColor = data.getExtras().getString("item_selected");
                CommonUtill.print("IDSELECTEDCOLOR" + data.getExtras().getString("id_selected"));

            } else if (requestCode == SEAT) {
                tvNoOfSeating.setText(data.getExtras().getString("item_selected"));
                tvIdNumberOfSeat.setText(data.getExtras().getString("id_selected"));

            } else if (requestCode == STATE) {
                tvState.setText(data.getExtras().getString("item_selected"));
                tvIdState.setText(data.getExtras().getString("id_selected"));
            } else if (requestCode == COMPANY) {
                tvTaxiCompany.setText(data.getExtras().getString("item_selected"));
                tvIdTaxiCompany.setText(data.getExtras().getString("id_selected"));
                CommonUtill.print("tvIdTaxiCompany====" + data.getExtras().getString("id_selected"));
                get_company = data.getExtras().getString("item_selected");
            } else if (requestCode == TYPE) {
                tvCarType.setText(data.getExtras().getString("item_selected"));
                tvIdCarType.setText(data.getExtras().getString("id_selected"));


                // Both tuk tuk types hide the brand and model rows; any other type shows them
                // again, so valid() then requires brand and model.
                if (tvCarType.getText().toString().equalsIgnoreCase(getResources().getString(R.string.tuk_tuk_normal)) ||
                        tvCarType.getText().toString().equalsIgnoreCase(getResources().getString(R.string.tuk_tuk_handicap))){

                    model_linearlayout.setVisibility(View.GONE);
                    brand_linearlayout.setVisibility(View.GONE);
                    model_relativelayout.setVisibility(View.GONE);
                    brand_relativelayout.setVisibility(View.GONE);
                }else {

                    model_linearlayout.setVisibility(View.VISIBLE);
                    brand_linearlayout.setVisibility(View.VISIBLE);
                    model_relativelayout.setVisibility(View.VISIBLE);
                    brand_relativelayout.setVisibility(View.VISIBLE);

                }

            } else if (requestCode == COUNTRYCODE) {
                // The label is reduced to its sign and digits for display, and the phone code
                // itself comes from the id extra; any failure is only logged and leaves the
                // previous code in place.
                try {
                    String jx = data.getExtras().getString("item_selected");
                    tvCountryCodedriver.setText(Parse(jx).toString());
                    get_countrycode = data.getExtras().getString("id_selectedcountry");
                } catch (Exception e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }


            if (requestCode == PROFILE_IMAGE_REQUEST
                    && resultCode == getActivity().RESULT_OK) {
                // An empty or blank path is ignored, leaving the earlier file and preview
                // untouched.
                if (data.getStringExtra("image_path") != null
                        && data.getStringExtra("image_path").trim().length() > 0) {
                    String imagePath = data.getStringExtra("image_path");
                    CommonUtill.print("image result ==" + imagePath);
                    imageFilePP = new File(imagePath);
                    imgViewPP.setVisibility(View.VISIBLE);
                    tvPP.setVisibility(View.INVISIBLE);
                    imgViewLogoPP.setVisibility(View.INVISIBLE);
                    // If decoding returns null, the file is still kept and the placeholders still
                    // hide; only the preview bitmap is left unset.
                    Bitmap image = BitmapFactory.decodeFile(imagePath);
                    if (image != null) {
                        imgViewPP.setImageBitmap(image);
                    }
                }
            }
            if (requestCode == DOCUMENT_IMAGE_REQUEST
                    && resultCode == getActivity().RESULT_OK) {
                if (data.getStringExtra("image_path") != null
                        && data.getStringExtra("image_path").trim().length() > 0) {
                    String imagePath = data.getStringExtra("image_path");
                    CommonUtill.print("image result ==" + imagePath);

                    Bitmap image = BitmapFactory.decodeFile(imagePath);
                    imgViewDL.setVisibility(View.VISIBLE);
                    tvDL.setVisibility(View.INVISIBLE);
                    imgViewLogoDL.setVisibility(View.INVISIBLE);
                    // The licence file is set after decoding here, but as with the profile image
                    // it is stored whether or not the preview decodes.
                    imageFileDL = new File(imagePath);
                    if (image != null) {
                        imgViewDL.setImageBitmap(image);

                    }
                }
            }
        }
    }

    // Keeps only the '+' sign and the digits of the selected country entry.
    private String Parse(String jx) {
        List<String> output = new ArrayList<>();
        String numberPattern = "[+]|[0-9]";

        Pattern p = Pattern.compile(numberPattern);
        Matcher m = p.matcher(jx);
        String a = "";
        int i = 0;
        // Each match is one character, appended in order, e.g. "Name (+91)" yields "+91"; a label
        // with no digits or plus signs yields the empty string.
        while (m.find()) {

            output.add(m.group());
            a = a + output.get(i);
            i++;
        }
        CommonUtill.print("output====" + output);
        return a;
    }
    /**
     * Checks fields in a fixed order and stops at the first failure, showing one toast and usually
     * moving focus there; it returns true only when every check passes.
     */
    private boolean valid() {
        boolean ret = false;
        if (imageFilePP == null) {
            CommonUtill.showTost(getActivity(),
                    getResources().getString(R.string.please_upload) + " " + tvPP.getText().toString().replace("*", ""));
        } else if (imageFileDL == null) {
            CommonUtill.showTost(getActivity(),
                    getResources().getString(R.string.please_upload) + " " + tvDL.getText().toString().replace("*", ""));
        } else if (TextUtils.isEmpty(driver_firstName.getText().toString().trim())) {
            driver_firstName.requestFocus();
            CommonUtill.showTost(getActivity(),
                    getResources().getString(R.string.please_enter) + " " + driver_firstName.getHint().toString().replace("*", ""));
        } else if (TextUtils.isEmpty(driver_lastName.getText().toString().trim())) {
            driver_lastName.requestFocus();
            CommonUtill.showTost(getActivity(),
                    getResources().getString(R.string.please_enter) + " " + driver_lastName.getHint().toString().replace("*", ""));
        }

        else if (!Utils.isEmailValid(customer_email.getText().toString().trim()) && !TextUtils.isEmpty(customer_email.getText().toString().trim())) {
            CommonUtill.showTost(getActivity(),
                    getResources().getString(R.string.please_enter_valid) + " " + customer_email.getHint().toString().replace("*", ""));
            customer_email.requestFocus();
            customer_email.setTextColor(getResources().getColor(R.color.red));
        } else if (TextUtils.isEmpty(customer_password.getText().toString())) {
            customer_password.requestFocus();
            CommonUtill.showTost(getActivity(),
                    getResources().getString(R.string.please_enter) + " " + customer_password.getHint().toString().replace("*", ""));
        }
        else if (customer_password.getText().toString().trim().length() < 6) {
            customer_password.requestFocus();
            CommonUtill.showTost(getActivity(),getResources().getString(R.string.password_must));
        }
        else if (TextUtils.isEmpty(customer_confirm_password.getText().toString())) {
            customer_confirm_password.requestFocus();
            CommonUtill.showTost(getActivity(),
                    getResources().getString(R.string.please_enter) + " " + customer_confirm_password.getHint().toString().replace("*", ""));
        } else if (!customer_password.getText().toString().trim().equals(customer_confirm_password.getText().toString().trim())) {
            msg = getString(R.string.cnfrm_pswrd_not_match);
            Utils.showToastS(getActivity(), msg);
            customer_confirm_password.requestFocus();
            ret = false;
        } else if (TextUtils.isEmpty(customer_contact_no.getText().toString())) {
            customer_contact_no.requestFocus();
            CommonUtill.showTost(getActivity(), getResources().getString(R.string.please_contact));
            ret = false;
        } else if (customer_contact_no.getText().toString().length()<8) {
            customer_contact_no.requestFocus();
            customer_contact_no.setTextColor(getResources().getColor(R.color.red));
            CommonUtill.showTost(getActivity(), getResources().getString(R.string.Please_enter_valid_contact));
            ret = false;
        }

        else if (TextUtils.isEmpty(tvSelectGender.getText().toString())) {
            tvSelectGender.requestFocus();
            CommonUtill.showTost(getActivity(),
                    getResources().getString(R.string.please_select) + " " + tvSelectGender.getHint().toString().replace("*", ""));
            ret = false;
        } else if (TextUtils.isEmpty(tvDob.getText().toString())) {
            tvDob.requestFocus();
            CommonUtill.showTost(getActivity(),
                    getResources().getString(R.string.please_enter) + " " + tvDob.getHint().toString().replace("*", ""));
            ret = false;
        } else if (TextUtils.isEmpty(etCarPlate.getText().toString())) {
            msg = getString(R.string.valid_car_plate);
            CommonUtill.showTost(getActivity(), getResources().getString(R.string.valid_car_plate));
            etCarPlate.requestFocus();
            ret = false;
        } else if (TextUtils.isEmpty(tvState.getText().toString())) {
            tvState.requestFocus();
            CommonUtill.showTost(getActivity(),
                    getResources().getString(R.string.please_select) + " " + tvState.getHint().toString().replace("*", ""));
            ret = false;
        } else if (TextUtils.isEmpty(tvTaxiCompany.getText().toString())) {
            tvTaxiCompany.requestFocus();
            CommonUtill.showTost(getActivity(),
                    getResources().getString(R.string.please_select) + " " + tvTaxiCompany.getHint().toString().replace("*", ""));
            ret = false;
        } else if (TextUtils.isEmpty(tvCarType.getText().toString())) {
            tvCarType.requestFocus();
            CommonUtill.showTost(getActivity(),
                    getResources().getString(R.string.please_select) + " " + tvCarType.getHint().toString().replace("*", ""));
            ret = false;
        } else if (TextUtils.isEmpty(tvCarBrand.getText().toString()) && brand_linearlayout.getVisibility() ==View.VISIBLE ) {
            tvCarBrand.requestFocus();
            CommonUtill.showTost(getActivity(),
                    getResources().getString(R.string.please_select) + " " + tvCarBrand.getHint().toString().replace("*", ""));
            ret = false;
        } else if (TextUtils.isEmpty(tvCarModel.getText().toString()) && brand_linearlayout.getVisibility() ==View.VISIBLE) {
            tvCarModel.requestFocus();
            CommonUtill.showTost(getActivity(),
                    getResources().getString(R.string.please_select) + " " + tvCarModel.getHint().toString().replace("*", ""));
            ret = false;
        }else if (TextUtils.isEmpty(tvCarMode.getText().toString())) {
            tvCarMode.requestFocus();
            CommonUtill.showTost(getActivity(),
                    getResources().getString(R.string.please_select) + " " + tvCarMode.getHint().toString().replace("*", ""));
            ret = false;
        } else if (TextUtils.isEmpty(tvNoOfSeating.getText().toString())) {
            tvNoOfSeating.requestFocus();
            CommonUtill.showTost(getActivity(),
                    getResources().getString(R.string.please_select) + " " + tvNoOfSeating.getHint().toString().replace("*", ""));
            ret = false;

        } else if (TextUtils.isEmpty(tvNRIC.getText().toString())) {
            tvNRIC.requestFocus();
            CommonUtill.showTost(getActivity(),
                    getResources().getString(R.string.please_enter) + " " + tvNRIC.getHint().toString().replace("*", ""));
            ret = false;
        } else if (!accept_checkbox.isChecked()) {
            CommonUtill.showTost(getActivity(), getString(R.string.accept_terms_condition));
            accept_checkbox.requestFocus();
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Accepts strings of 6 to 15 characters that contain at least one digit and at least one
     * uppercase letter.
     */
    public boolean validateAlphaNumeric(String s) {
        boolean valid = false;
        if((s.length() < 6 || s.length() > 15))
            return  false;
        else
        {
            int count = 0;
            // Each loop breaks on its first match, so count ends at 0, 1 or 2: "abc123" gives 1
            // and fails, "Abc123" gives 2 and passes.
            for (char c : s.toCharArray()) {
                if (Character.isDigit(c)) {
                    ++count;
                    CommonUtill.print("===isDigit"+c+"=="+count);
                    break;
                }
            }
            for (char c : s.toCharArray()) {
                if (Character.isLetter(c)) {
                    if (Character.isUpperCase(c)) {
                        ++count;
                        CommonUtill.print("===isLetter"+c+"=="+count);
                        break;
                    }
                }
            }
            if (count >= 2) {
                valid = true;
            } else {
                valid = false;
            }
            return valid;
        }
    }

    /**
     * Resets any of the plate, email, password, confirm or contact fields currently shown in red
     * back to white after an edit.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
            CommonUtill.print("inside on text change========");

            if (etCarPlate.getCurrentTextColor() == getResources().getColor(R.color.red)) {
                etCarPlate.setTextColor(getResources().getColor(R.color.color_white));
            }
            if (customer_email.getCurrentTextColor() == getResources().getColor(R.color.red)) {
                customer_email.setTextColor(getResources().getColor(R.color.color_white));
            }

            if (customer_password.getCurrentTextColor() == getResources().getColor(R.color.red)) {
                customer_password.setTextColor(getResources().getColor(R.color.color_white));
            }
            if (customer_confirm_password.getCurrentTextColor() == getResources().getColor(R.color.red)) {
                customer_confirm_password.setTextColor(getResources().getColor(R.color.color_white));
            }
            if (customer_contact_no.getCurrentTextColor() == getResources().getColor(R.color.red)) {
                customer_contact_no.setTextColor(getResources().getColor(R.color.color_white));
            }
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

    };

    /**
     * Each watcher sets its field's text back to white after every edit, clearing the red that
     * valid() applies to invalid email and contact input.
     */
    public void onTextChange() {
        etCarPlate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                etCarPlate.setTextColor(getResources().getColor(R.color.color_white));
            }
        });

        customer_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                customer_email.setTextColor(getResources().getColor(R.color.color_white));
            }
        });


        customer_contact_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                customer_contact_no.setTextColor(getResources().getColor(R.color.color_white));
            }
        });
    }

    /**
     * Static nested dialog for picking a birth date; being static, it reaches the form only
     * through the static tvDob and the static yy, mmm and ddd fields.
     */
    @SuppressLint("ValidFragment")
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {


            // Use the current date as the default date in the picker

            LoginActivity loginActivity = new LoginActivity();
            // When the stored language is "ma", the process-wide default locale is switched to
            // zh_CN before the picker is built, which affects every later locale-dependent
            // formatting in the app.
            if (loginActivity.getLanguage().equalsIgnoreCase("ma")) {
                Locale locale = new Locale("zh", "CN");
                Locale.setDefault(locale);

            }

            // The picker opens on today, and setMaxDate below blocks any date after today.
            final Calendar calendar = Calendar.getInstance();
            yy = calendar.get(Calendar.YEAR);
            mmm = calendar.get(Calendar.MONTH);
            ddd = calendar.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT, this, yy, mmm, ddd);
            datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());

            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            // DatePicker months run from 0, so 1 is added to give the calendar month, e.g. March
            // arrives as 2 and becomes 3.
            populateSetDate(year, month + 1, day);
        }

        /**
         * Writes day/month/year into tvDob; parseInt turns "05" back into 5, so 5 March 1990 shows
         * as "5/3/1990", which the dd/MM/yyyy parser in webServices still accepts.
         */
        public void populateSetDate(int year, int month, int day) {
            if (day >= 10) {
                ddd = Integer.parseInt(day + "");
            } else {
                ddd = Integer.parseInt(0 + "" + day);
            }
            if (month >= 10) {
                mmm = Integer.parseInt(month + "");
            } else {
                mmm = Integer.parseInt(0 + "" + month);
            }
            CommonUtill.print("Check_date" + ddd + "/" + mmm + "/" + year);
            tvDob.setText(ddd + "/" + mmm + "/" + year);
        }

    }


}
