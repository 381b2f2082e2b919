/*
 * Shows a driver's stored profile and lets them edit it and save it to the server. onCreate binds
 * the views, fills them from the user JSON kept in the "minetro_pref" shared preferences, and
 * shows a modal password dialog that stays open until a server check succeeds. Each picker row
 * starts a list activity with its own request code, and onActivityResult writes the returned
 * display text and id back into the view and matching field. Save validates the form and posts it
 * as a multipart request. One shared resultCallback handles both the password check and the save
 * by switching on the Action. On a successful save it writes the server's data back to preferences
 * and returns the new image and plate to the caller.
 */
package com.minetro.Login;

import com.minetro.others.Urls;
import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.minetro.MyApplication;
import com.minetro.R;
import com.minetro.common.ChooseImageActivity;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.common.CustomEditText;
import com.minetro.common.CustomTextView;
import com.minetro.listener.ResultCallback;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.webservices.RequestWithForm;
import com.minetro.webservices.RequestWithJSON;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Edit_Driver_Activity extends AppCompatActivity implements View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {
    ImageView edit_img_profile, edit_driver_back;
    CustomEditText edit_driver_email, edit_driver_password, edit_driver_plate, edit_driver_cpassword, edit_password;
    CustomTextView edit_driver_name, edit_driver_expiray_on, edit_driver_nric, edit_state, edit_taxi_company, edit_car_brand, edit_color, edit_seat, edit_car_type, edit_car_model, amount_due, tvSelectGender;
    LinearLayout edit_driver_layout_save, check_connection_layout_edit_driver;
    FrameLayout edit_driver_image;
    SharedPreferences preferences, preferencesimage;
    /**
     * Ids such as car_brand, car_model, car_mode, seat_num, state, company and car_type start from
     * the stored profile and are replaced by picker results; webServices sends the current values.
     * app_version starts as "" so it is never null, even when no profile is stored.
     */
    String profileImage_url, iduser, email, gender, car_type, car_brand, seat_num, company, state, plate_num, nric_num, first_name, last_name, type, password, phone_number, car_mode, app_version = "", phone_code, expiry_date, company_name, color_name, state_name, seat_number, device_id, car_brand_title, car_type_name, car_model, model_name;
    JSONObject userJson, userJsonimage;
    Dialog PasswordVerifiction_dialog;
    private String msg;
    ProgressDialog pd;
    /**
     * Request code for the image chooser. It is kept apart from the picker codes 1 to 8 so
     * onActivityResult can tell the results apart.
     */
    final int PROFILE_IMAGE_REQUEST = 50;
    /**
     * Storage read and write permissions. They are checked before the image chooser opens and
     * requested together under request code 100.
     */
    String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Picker request codes. onClick passes each one to startActivityForResult, and
     * onActivityResult uses it to pick the view and field to update; CAR_MODE is the colour list.
     */
    final int GENDER = 1, CAR_BRAND = 2, CAR_MODE = 3, SEAT = 4, STATE = 5, COMPANY = 6, TYPE = 7, CAR_MODEL = 8;
    RelativeLayout relativelayout_gender, relativelayout_state, relativelayout_company, relativelayout_car_type, relativelayout_car_brand, relativelayout_car_color, relativelayout_car_seat, relativelayout_car_model;
    File imageFilePP;
    /**
     * imagePath starts as "" and is set only by a successful chooser result. webServices uses its
     * length to decide whether to attach imageFilePP.
     */
    String imagePath = "", image, plate_number;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit__driver);
        // The progress dialog is built first because loginmehod and webServices show it, and the
        // callback and Check_Error dismiss it. It is not cancelable, so it stays up until one of
        // those dismisses it.
        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.please_wait));
        pd.setCancelable(false);
        edit_driver_name = findViewById(R.id.edit_driver_name);
        edit_driver_expiray_on = findViewById(R.id.edit_driver_expiray_on);
        amount_due = findViewById(R.id.amount_due);
        edit_driver_nric = findViewById(R.id.edit_driver_nric);
        tvSelectGender = findViewById(R.id.tvSelectGender);
        edit_state = findViewById(R.id.edit_state);
        edit_taxi_company = findViewById(R.id.edit_taxi_company);
        edit_car_type = findViewById(R.id.edit_car_type);
        edit_car_brand = findViewById(R.id.edit_car_brand);
        edit_color = findViewById(R.id.edit_color);
        edit_seat = findViewById(R.id.edit_seat);
        edit_car_model = findViewById(R.id.edit_car_model);
        edit_driver_plate = findViewById(R.id.edit_driver_plate);
        edit_driver_password = findViewById(R.id.edit_driver_password);
        edit_driver_cpassword = findViewById(R.id.edit_driver_cpassword);
        edit_driver_email = findViewById(R.id.edit_driver_email);
        check_connection_layout_edit_driver = findViewById(R.id.check_connection_layout_edit_driver);
        edit_img_profile = findViewById(R.id.edit_img_profile);
        edit_driver_image = findViewById(R.id.edit_driver_image);
        edit_driver_layout_save = findViewById(R.id.edit_driver_layout_save);
        relativelayout_gender = findViewById(R.id.relativelayout_gender);
        relativelayout_state = findViewById(R.id.relativelayout_state);
        relativelayout_company = findViewById(R.id.relativelayout_company);
        relativelayout_car_type = findViewById(R.id.relativelayout_car_type);
        relativelayout_car_brand = findViewById(R.id.relativelayout_car_brand);
        relativelayout_car_color = findViewById(R.id.relativelayout_car_color);
        relativelayout_car_seat = findViewById(R.id.relativelayout_car_seat);
        relativelayout_car_model = findViewById(R.id.relativelayout_car_model);
        edit_driver_back = findViewById(R.id.edit_driver_back);
        edit_driver_back.setImageDrawable(getResources().getDrawable(R.drawable.cross_back_img));
        relativelayout_gender.setOnClickListener(this);
        relativelayout_state.setOnClickListener(this);
        relativelayout_company.setOnClickListener(this);
        relativelayout_car_type.setOnClickListener(this);
        relativelayout_car_brand.setOnClickListener(this);
        relativelayout_car_color.setOnClickListener(this);
        relativelayout_car_seat.setOnClickListener(this);
        relativelayout_car_model.setOnClickListener(this);
        edit_driver_image.setOnClickListener(this);
        edit_driver_layout_save.setOnClickListener(this);
        edit_driver_back.setOnClickListener(this);

        // Views must be bound before these calls, because getAndSetCustomername writes their text
        // and hides the brand and model rows for some car types.
        getAndSetCustomername();
        getImage();
        // The dialog is not cancelable and ignores outside touches. Its OK button stays the only
        // way forward, apart from cancel, which finishes the activity.
        PasswordVerifiction();
        checkConnection();
    }

    // Asks for the current password before the profile can be edited; cancelling closes the screen.
    public void PasswordVerifiction() {
        PasswordVerifiction_dialog = new Dialog(Edit_Driver_Activity.this);
        PasswordVerifiction_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        PasswordVerifiction_dialog.setContentView(R.layout.layout_for_password_verifiction);
        PasswordVerifiction_dialog.setCanceledOnTouchOutside(false);
        PasswordVerifiction_dialog.setCancelable(false);
        CustomTextView btn_cancel = (CustomTextView) PasswordVerifiction_dialog.findViewById(R.id.btn_cancel);
        CustomTextView btn_ok = (CustomTextView) PasswordVerifiction_dialog.findViewById(R.id.btn_ok);
        edit_password = PasswordVerifiction_dialog.findViewById(R.id.edit_password);
        btn_ok.setBackgroundColor(
                Color.parseColor("#55BF38"));
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty password is rejected locally with a toast. Otherwise loginmehod posts
                // it to the server, and only a success status in resultCallback dismisses the
                // dialog.
                if (TextUtils.isEmpty(edit_password.getText().toString())) {
                    CommonUtill.showTost(Edit_Driver_Activity.this, getResources().getString(R.string.please_enter_pass));
                } else {
                    loginmehod();
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();

            }
        });
        PasswordVerifiction_dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonUtill.print("data======" + data);

        // A picker result is applied whenever data is present, without checking resultCode. Only
        // the image branch also requires RESULT_OK.
        if (data != null) {
            if (requestCode == GENDER) {
                // Gender keeps only the display text. webServices later sends tvSelectGender's
                // text rather than an id.
                tvSelectGender.setText(data.getExtras().getString("item_selected"));
            } else if (requestCode == CAR_BRAND) {
                edit_car_brand.setText(data.getExtras().getString("item_selected"));
                // The brand and model lists return their id under "id_selectedcountry", while the
                // other lists use "id_selected".
                car_brand = data.getExtras().getString("id_selectedcountry");
                // Changing the brand clears the shown model, because the model list is filtered by
                // car_brand, which openDropDown passes as "brand_id".
                edit_car_model.setText("");
            } else if (requestCode == CAR_MODEL) {
                edit_car_model.setText(data.getExtras().getString("item_selected"));
                car_model = data.getExtras().getString("id_selectedcountry");
            } else if (requestCode == CAR_MODE) {
                edit_color.setText(data.getExtras().getString("item_selected"));
                car_mode = data.getExtras().getString("id_selected");
                CommonUtill.print("IDSELECTEDCOLOR" + data.getExtras().getString("id_selected"));
            } else if (requestCode == SEAT) {
                edit_seat.setText(data.getExtras().getString("item_selected"));
                seat_num = data.getExtras().getString("id_selected");
            } else if (requestCode == STATE) {
                edit_state.setText(data.getExtras().getString("item_selected"));
                state = data.getExtras().getString("id_selected");
            } else if (requestCode == COMPANY) {
                edit_taxi_company.setText(data.getExtras().getString("item_selected"));
                company = data.getExtras().getString("id_selected");
                CommonUtill.print("tvIdTaxiCompany====" + data.getExtras().getString("id_selected"));
            } else if (requestCode == TYPE) {
                edit_car_type.setText(data.getExtras().getString("item_selected"));
                car_type = data.getExtras().getString("id_selected");
            }
            if (requestCode == PROFILE_IMAGE_REQUEST && resultCode == RESULT_OK) {
                // A null or blank path leaves imagePath and imageFilePP as they were, so no file
                // is attached. If the file cannot be decoded, the path is still kept but the
                // preview is not changed.
                if (data.getStringExtra("image_path") != null && data.getStringExtra("image_path").trim().length() > 0) {
                    imagePath = data.getStringExtra("image_path");
                    CommonUtill.print("image result ==" + imagePath);
                    this.imageFilePP = new File(imagePath);
                    Bitmap image = BitmapFactory.decodeFile(imagePath);
                    if (image != null) {
                        edit_img_profile.setImageBitmap(image);
                    }
                }
            }
        }
    }

    /**
     * Loads the profile picture from the "userimagedata" preference, which holds JSON with a
     * "profileImage" path relative to Urls.IMAGE_URL. An empty preference does nothing, and bad
     * JSON is only logged.
     */
    public void getImage() {
        preferencesimage = getSharedPreferences("minetro_pref", MODE_PRIVATE);
        String channelImage = preferencesimage.getString("userimagedata", "");
        CommonUtill.print("channelImage===========" + channelImage.length());
        if (!channelImage.equals("")) {
            try {
                userJsonimage = new JSONObject(channelImage);
                profileImage_url = userJsonimage.getString("profileImage");
                try {
                    // Paths of four characters or fewer are not loaded, leaving whatever image the
                    // layout shows. Picasso shows the blank placeholder while the image loads.
                    if (profileImage_url.length() > 4) {
                        String _url = Urls.IMAGE_URL + profileImage_url;
                        Picasso.with(this)
                                .load(_url)
                                .placeholder(R.drawable.blankprofilepicture)
                                .into(edit_img_profile);
                    }
                } catch (Exception e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Reads the "useremaildata" JSON and copies it into fields and views. getString throws
     * JSONException on any missing key, which stops the fill at that key and leaves later views
     * unset. When the preference is empty, nothing is read and the fields stay null.
     */
    public void getAndSetCustomername() {
        preferences = getSharedPreferences("minetro_pref", MODE_PRIVATE);
        String channel = preferences.getString("useremaildata", "");
        CommonUtill.print("channel===========" + channel.length());
        if (!channel.equals("")) {
            try {
                userJson = new JSONObject(channel);
                iduser = userJson.getString("id");
                first_name = userJson.getString("first_name");
                last_name = userJson.getString("last_name");
                gender = userJson.getString("gender");
                // Any stored gender other than "Male", ignoring case, is shown as the female
                // string.
                if (gender.equalsIgnoreCase("Male")) {
                    gender = getResources().getString(R.string.male);
                } else {
                    gender = getResources().getString(R.string.female);
                }
                car_type = userJson.getString("car_type");
                // Car types 4 and 5 have no brand or model
                if (car_type.equals("4") || car_type.equals("5")) {
                    // These values are blanked rather than read, so the profile JSON is not
                    // required to hold brand or model keys for these types. Hiding the model row
                    // also exempts it from the check in valid().
                    car_model = "";
                    car_brand = "";
                    car_brand_title = "";
                    relativelayout_car_brand.setVisibility(View.GONE);
                    relativelayout_car_model.setVisibility(View.GONE);
                } else {
                    car_model = userJson.getString("car_model");
                    car_brand = userJson.getString("car_brand");
                    car_brand_title = userJson.getString("car_brand_title");
                }
                type = userJson.getString("type");
                nric_num = userJson.getString("nric_num");
                plate_num = userJson.getString("plate_num");
                profileImage_url = userJson.getString("profileImage");
                seat_num = userJson.getString("seat_num");
                company = userJson.getString("company");
                car_mode = userJson.getString("car_mode");
                state = userJson.getString("state");
                password = userJson.getString("password");
                phone_number = userJson.getString("phone_number");
                phone_code = userJson.getString("phone_code");
                email = userJson.getString("email");
                // convert_date stores its result in the expiry_date field, which the expiry text
                // below reads.
                convert_date(userJson.getString("expiry_date"));
                company_name = userJson.getString("company_name");
                color_name = userJson.getString("color_name");
                car_type_name = userJson.getString("car_type_name");
                state_name = userJson.getString("state_name");
                seat_number = userJson.getString("seat_number");
                device_id = userJson.getString("device_id");
                app_version = userJson.getString("app_version");
                // The stored password fills both password boxes, so saving without retyping sends
                // it back unchanged.
                edit_driver_password.setText(password);
                edit_driver_cpassword.setText(password);
                edit_driver_email.setText(email);
                edit_state.setText(state_name);
                edit_seat.setText(seat_number);
                edit_car_brand.setText(car_brand_title);
                edit_car_type.setText(CommonUtill.Cartype_Change(car_type_name, this));
                edit_taxi_company.setText(company_name);
                edit_color.setText(color_name);
                edit_car_model.setText(car_model);
                edit_driver_name.setText(first_name + " " + last_name);
                edit_driver_name.setSelected(true);
                // Only an "extended_period" of "off" shows the normal expiry text and hides the
                // amount due. A missing key, or any other value, shows the extended expiry text
                // plus "owed_amount" followed by the khr label.
                if (userJson.has("extended_period") && userJson.getString("extended_period").equalsIgnoreCase("off")) {
                    amount_due.setVisibility(View.GONE);
                    edit_driver_expiray_on.setText(getResources().getString(R.string.expiry_on) + " " + expiry_date);
                } else {
                    edit_driver_expiray_on.setText(getResources().getString(R.string.extended_expiry_on) + " " + expiry_date);
                    amount_due.setVisibility(View.VISIBLE);
                    amount_due.setText(getResources().getString(R.string.amount_due) + " " + userJson.getString("owed_amount") + " " + getResources().getString(R.string.khr));
                }
                edit_driver_nric.setText(getResources().getString(R.string.nric_number_new) + " " + nric_num);

                edit_driver_plate.setText(plate_num);
                tvSelectGender.setText(gender);
                CommonUtill.print("iduser123===" + iduser);
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }

    }

    // Formats the expiry date as e.g. "5th,March,2020" into expiry_date
    public void convert_date(String expiry_date1) {
        // Only the day of the month is taken from this parse. The month and year text comes from
        // GEtDate, which parses the same string with "yyyy-MM-dd". If parsing fails, the raw input
        // string becomes expiry_date unchanged.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-mm-dd");
        Date date = null;
        try {
            date = simpleDateFormat.parse(expiry_date1);
        } catch (ParseException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            expiry_date = expiry_date1;
            return;
        }
        int date1 = date.getDate();
        getDayOfMonthSuffix(date1);
        CommonUtill.print("getDayOfMonthSuffix" + getDayOfMonthSuffix(date1) + ",,,,,,,,,,,,,,,," + GEtDate(expiry_date1, "yyyy-MM-dd", "MMM,yyyy"));
        // For a day of the month of 22, this builds "22nd," followed by GEtDate's full month name,
        // a comma and the year. The month name follows the default locale.
        expiry_date = String.valueOf(date1) + getDayOfMonthSuffix(date1) + "," + GEtDate(expiry_date1, "yyyy-MM-dd", "MMMM,yyyy");
    }

    /**
     * Returns the English ordinal suffix for a day number. 11, 12 and 13 always get "th", before
     * the last digit is checked. Otherwise the last digit decides: 1 gives "st", 2 gives "nd", 3
     * gives "rd" and the rest give "th". For example, 21 gives "21st", 12 gives "12th" and 23
     * gives "23rd".
     */
    String getDayOfMonthSuffix(final int n) {
        String s = "";
        if (n >= 11 && n <= 13) {
            s = "th";
        } else {
            switch (n % 10) {
                case 1:
                    s = "st";
                    break;
                case 2:
                    s = "nd";
                    break;
                case 3:
                    s = "rd";
                    break;
                default:
                    s = "th";
                    break;
            }
        }

        return s;
    }

    /**
     * Parses date with the old pattern, then switches the same SimpleDateFormat to the new pattern
     * to format it. A parse failure is only logged before formatting is reached.
     */
    public String GEtDate(String date, String old, String new_format) {
        String OLD_FORMAT = old;
        String NEW_FORMAT = new_format;
        String oldDateString = date;
        String newDateString;
        SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT);
        Date d = null;
        try {
            d = sdf.parse(oldDateString);
        } catch (ParseException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
        sdf.applyPattern(NEW_FORMAT);
        newDateString = sdf.format(d);
        CommonUtill.print("newDateString" + newDateString);
        return newDateString;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_driver_back:
                finish();
                break;
            case R.id.edit_driver_layout_save:
                // webServices builds the request and runs valid() itself, so this click does
                // nothing more.
                webServices();
                break;
            case R.id.relativelayout_gender:
                // Gender uses a fixed-list activity, while the other rows go through openDropDown
                // to the web-backed list.
                Intent gender_list = new Intent(this, RecyclerActivityHardCoded.class);
                gender_list.putExtra("list_name", "gender");
                startActivityForResult(gender_list, GENDER);
                break;
            case R.id.relativelayout_state:
                openDropDown("state", STATE);
                break;
            case R.id.relativelayout_company:
                openDropDown("car_company", COMPANY);
                break;
            case R.id.relativelayout_car_type:
                openDropDown("car_type", TYPE);
                break;
            case R.id.relativelayout_car_brand:
                openDropDown("car_brand", CAR_BRAND);
                break;
            case R.id.relativelayout_car_color:
                openDropDown("car_color", CAR_MODE);
                break;
            case R.id.relativelayout_car_seat:
                openDropDown("no_of_seat", SEAT);
                break;
            case R.id.relativelayout_car_model:
                openDropDown("car_model", CAR_MODEL);
                break;
            case R.id.edit_driver_image:
                // Below Marshmallow, hasPermissions always returns true, so the chooser opens at
                // once. Otherwise a missing permission triggers a request, and the chooser is not
                // opened on this click.
                if (!hasPermissions(this, PERMISSIONS)) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS, 100);
                } else
                    openChooseImage("Profile", PROFILE_IMAGE_REQUEST, true);
                break;
            default:
                break;
        }

    }

    // Opens the list of that type; the car model's list is the chosen brand's
    private void openDropDown(String typedrop, int request) {
        Intent list = new Intent(this, RecyclerListActivityWeb.class);
        list.putExtra("typedrop", typedrop);
        // car_brand is sent for every list type, not only the model list. It may be null or ""
        // when no brand is set.
        list.putExtra("brand_id", car_brand);
        startActivityForResult(list, request);
    }

    /**
     * The file name and crop flag are passed to ChooseImageActivity. The chosen path comes back as
     * "image_path" under the given request code.
     */
    private void openChooseImage(String profile, int ImageRequest, boolean isCroping) {
        Intent intentImg = new Intent(this, ChooseImageActivity.class);
        intentImg.putExtra("file_name", profile);
        intentImg.putExtra("crop_option", isCroping);
        startActivityForResult(intentImg, ImageRequest);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        boolean status = true;
        // Returns true without checking when the SDK is below M, or when context or permissions is
        // null. Otherwise it stops at the first permission not granted and returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    status = false;
                    break;
                }
            }
        }
        return status;
    }

    /**
     * Runs the checks in order and stops at the first failure, which shows a toast, focuses that
     * field and returns false. A blank email passes, and only a non-empty email must match the
     * format. The password must be at least 6 characters after trimming. The confirmation must
     * equal the password, and both are trimmed before comparing. A plate is always required, and a
     * model only when its row is visible.
     */
    private boolean valid() {
        boolean _isValidate = false;
        if (!Utils.isEmailValid(edit_driver_email.getText().toString().trim()) && !TextUtils.isEmpty(edit_driver_email.getText().toString().trim())) {
            CommonUtill.showTost(this, getResources().getString(R.string.please_vaild_email));
            edit_driver_email.requestFocus();
        } else if (TextUtils.isEmpty(edit_driver_password.getText().toString().trim())) {
            CommonUtill.showTost(this, getResources().getString(R.string.please_enter_pass));
            edit_driver_password.requestFocus();
        } else if (!TextUtils.isEmpty(edit_driver_password.getText().toString().trim()) && edit_driver_password.getText().toString().trim().length() < 6) {
            CommonUtill.showTost(this, getResources().getString(R.string.password_must));
            edit_driver_password.requestFocus();
        } else if (!TextUtils.isEmpty(edit_driver_password.getText().toString().trim()) && TextUtils.isEmpty(edit_driver_cpassword.getText().toString())) {
            edit_driver_cpassword.requestFocus();
            CommonUtill.showTost(this, getResources().getString(R.string.please_enter_con_pass));
        } else if (!edit_driver_password.getText().toString().trim().equals(edit_driver_cpassword.getText().toString().trim())) {
            msg = getString(R.string.cnfrm_pswrd_not_match);
            Utils.showToastS(Edit_Driver_Activity.this, msg);
            edit_driver_cpassword.requestFocus();
        } else if (TextUtils.isEmpty(edit_driver_plate.getText().toString())) {
            CommonUtill.showTost(this, getResources().getString(R.string.valid_car_plate));
            edit_driver_plate.requestFocus();
        } else if (relativelayout_car_model.getVisibility() == View.VISIBLE && TextUtils.isEmpty(edit_car_model.getText().toString())) {
            edit_car_model.requestFocus();
            CommonUtill.showTost(this, getResources().getString(R.string.select_car_model_plz));
        } else {
            _isValidate = true;
        }
        return _isValidate;
    }

    // True when the text holds at least one digit and one upper-case letter
    public boolean validateAlphaNumeric(String password) {
        // Text outside 6 to 15 characters fails at once. Each loop adds at most one to count,
        // because it breaks on the first match. For example, "abc1Def" has a digit and an
        // upper-case D, so count is 2 and it passes. "abcdef1" reaches only 1 and fails.
        if (password.length() >= 6 && password.length() <= 15) {
            int count = 0;
            for (char c : password.toCharArray()) {
                if (Character.isDigit(c)) {
                    count++;
                    CommonUtill.print("===isDigit" + c + "==" + count);
                    break;
                }
            }
            for (char c : password.toCharArray()) {
                if (Character.isLetter(c) && Character.isUpperCase(c)) {
                    count++;
                    CommonUtill.print("===isLetter" + c + "==" + count);
                    break;
                }
            }
            return count >= 2;
        }
        return false;
    }

    /**
     * Shared by loginmehod and webServices; only the Object overload does any work. The progress
     * dialog is dismissed before the response is parsed, so it closes even when the JSON is
     * invalid.
     */
    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(String result, Action action) {

        }

        @Override
        public void onResult(Bundle result, Action action) {

        }

        @Override
        public void onResult(Object result, Action action) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            CommonUtill.print("resultEditDriver====" + action);
            try {
                if (result != null) {
                    JSONObject resultJson = new JSONObject(result.toString());
                    String status = resultJson.getString("status");
                    // A failed check leaves the dialog open for another attempt, and this callback
                    // shows no message for it.
                    if (status.equals("success") && action == Action.CHECK_USER_PASSWORD_ACTION) {
                        PasswordVerifiction_dialog.dismiss();
                    }
                        if (action == Action.EDIT_PROFILE) {
                            if (status.equals("success")) {
                                CommonUtill.print("resultEditDriver12====" + status);
                                Utils.showToastL(Edit_Driver_Activity.this, getResources().getString(R.string.user_updated));
                                JSONObject data = resultJson.getJSONObject("data");
                                image = data.getString("profileImage");
                                plate_number = data.getString("plate_num");
                                CommonUtill.print("resultEditdata====" + image.toString());
                                // Each key is cleared and then rewritten with the server's "data"
                                // object. After a save, both the image preference and the profile
                                // preference hold the same JSON, which getImage and
                                // getAndSetCustomername later read.
                                Utils.savePreferenceValues(Edit_Driver_Activity.this, "useremaildata", "");
                                Utils.savePreferenceValues(Edit_Driver_Activity.this, "userimagedata", "");
                                Utils.savePreferenceValues(Edit_Driver_Activity.this, "userimagedata", data.toString());
                                Utils.savePreferenceValues(Edit_Driver_Activity.this, "useremaildata", data.toString());
                                // The caller receives the new "profileImage" path and plate under
                                // "image_path" and "plate_num" with RESULT_OK.
                                Intent intent = new Intent();
                                intent.putExtra("image_path", image);
                                intent.putExtra("plate_num", plate_number);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else if (resultJson.has("code")) {
                                // Codes 1, 2, 4, 5 and 6 each show a message. Any other code, or a
                                // failure with no "code" key, shows nothing.
                                int code = resultJson.getInt("code");
                                if (code == 6) {
                                    Utils.showToastL(Edit_Driver_Activity.this, getResources().getString(R.string.email_already));
                                }
                                if (code == 1) {
                                    Utils.showToastL(Edit_Driver_Activity.this, getResources().getString(R.string.unidentified));
                                }
                                if (code == 2) {
                                    Utils.showToastL(Edit_Driver_Activity.this, getResources().getString(R.string.user_does));
                                }
                                if (code == 4) {
                                    Utils.showToastL(Edit_Driver_Activity.this, getResources().getString(R.string.all_field));
                                }
                                if (code == 5) {
                                    Utils.showToastL(Edit_Driver_Activity.this, getResources().getString(R.string.pls_valid));
                                }
                            }
                        }
                }
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }
    };

    public void webServices() {
        CommonUtill.print("web services running========");
        HashMap<String, String> data = new HashMap<>();
        HashMap<String, File> files = new HashMap<>();
        // The image is attached only after the chooser has returned a non-blank path in this
        // session.
        if (imagePath.length() > 0) {
            files.put("image_name", imageFilePP);
        }
        data.put("type", "driver");
        data.put("email", edit_driver_email.getText().toString().trim());
        // A blank password field falls back to the stored password for both "password" and
        // "cpassword".
        if (!TextUtils.isEmpty(edit_driver_password.getText().toString().trim())) {
            data.put("password", edit_driver_password.getText().toString().trim());
            data.put("cpassword", edit_driver_cpassword.getText().toString().trim());
        } else {
            data.put("password", password);
            data.put("cpassword", password);
        }
        data.put("phone_number", phone_number);
        data.put("gender", tvSelectGender.getText().toString().trim());
        data.put("plate_num", edit_driver_plate.getText().toString().trim());
        data.put("state", state);
        data.put("company", company);
        // Company 6 is entered by hand
        if (company.equalsIgnoreCase("6")) {
            data.put("taxi_company_manual", edit_taxi_company.getText().toString().trim());
        }
        data.put("car_type", car_type);
        data.put("brand", car_brand);
        data.put("id_model", edit_car_model.getText().toString());
        data.put("color", car_mode);
        // Color 13 is entered by hand
        if (car_mode.equalsIgnoreCase("13")) {
            data.put("color_manual", edit_color.getText().toString().trim());
        }
        data.put("seat_num", seat_num);
        data.put("phone_code", phone_code);
        data.put("id_user", iduser);
        CommonUtill.print("data=====" + data.keySet());
        CommonUtill.print("files=====" + files);
        // The map is built before validation, so a failed check just discards it. The progress
        // dialog is shown only once the request is about to run.
        if (valid()) {
            if (Utils.checkNetworkConnection(Edit_Driver_Activity.this)) {
                if (pd != null) {
                    pd.show();
                }
                new RequestWithForm(this, data, files, resultCallback, Urls.EDITPROFILE, ResultCallback.Action.EDIT_PROFILE).execute();
            } else {
                Utils.showToastS(Edit_Driver_Activity.this, getResources().getString(R.string.No_network_connection));
            }
        }
    }

    /**
     * Sends the user id, the "driver" type and the typed password as a JSON string in a Bundle,
     * with the URL and the Action that resultCallback uses to route the reply.
     */
    public void loginmehod() {
        JSONObject data = new JSONObject();
        try {
            data.put("id_user", iduser);
            data.put("user_type", "driver");
            data.put("password", edit_password.getText().toString().trim());
            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url", Urls.CHECK_USER_PASSWORD);
            input.putSerializable("action", ResultCallback.Action.CHECK_USER_PASSWORD_ACTION);
            CommonUtill.print("input=====" + input.keySet());
            if (Utils.checkNetworkConnection(Edit_Driver_Activity.this)) {
                if (pd != null) {
                    pd.show();
                }
                new RequestWithJSON(Edit_Driver_Activity.this, input, resultCallback).execute();
            } else {
                Utils.showToastS(Edit_Driver_Activity.this, getResources().getString(R.string.No_network_connection));
            }
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        Check_Error(isConnected);
    }

    /**
     * Going offline shows the banner and also dismisses any running progress dialog. Coming back
     * online hides the banner only if it is showing.
     */
    private void Check_Error(boolean isConnected) {
        if (isConnected) {
            if (check_connection_layout_edit_driver.getVisibility() == View.VISIBLE)
                check_connection_layout_edit_driver.setVisibility(View.GONE);
        } else {
            check_connection_layout_edit_driver.setVisibility(View.VISIBLE);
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
        // Registers this activity on each resume, so onNetworkConnectionChanged updates the
        // banner. checkConnection in onCreate sets the starting state.
        MyApplication.getInstance().setConnectivityListener(this);
    }
}
