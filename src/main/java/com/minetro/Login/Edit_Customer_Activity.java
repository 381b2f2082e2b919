/*
 * Shows the signed-in customer's profile and lets them change the email and profile picture or ask
 * for a password change. onCreate fills the views from the JSON strings stored under
 * "useremaildata" and "userimagedata" in the "minetro_pref" preferences. It then blocks the screen
 * with a dialog: a password check when fb_id is empty, otherwise a dialog whose only button closes
 * the activity. The password check, the profile save and the password-change request all report to
 * the one resultCallback, which branches on the Action each request carries. A successful save
 * rewrites both preference keys with the server's user object and returns the new image path to
 * the caller.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for five views wired in onCreate and as the connectivity listener,
 * which it registers on itself in onResume.
 */
public class Edit_Customer_Activity extends AppCompatActivity implements View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {
    ImageView customer_image, back_image_customer;
    /**
     * fb_id starts empty, so if the stored user JSON is missing or fails to parse before "fb_id"
     * is read, the password dialog is shown. An empty imagePath means no new picture was picked,
     * and webServices then sends no file.
     */
    String fb_id = "", imagePath = "";
    CustomTextView name, customer_phone_number, Change_password;
    CustomEditText edit_password, edit_customer_email;
    ProgressDialog pd;
    private String msg;
    LinearLayout edit_customer_layout_save, check_connection_layout_edit_customer;
    Dialog PasswordVerifiction_dialog, fb_dialog;
    SharedPreferences preferences, preferencesimage;
    JSONObject userJson, userJsonimage;
    /**
     * Only country_code_phone has a starting value; the rest stay null until getAndSetCustomername
     * reads them, and they keep that value if its parsing stops early.
     */
    String state, iduser, phone_code, phone_number, email, device_id, app_version, type, image, country_code_phone = "";
    RatingBar ratingBar_customer;
    RelativeLayout edit_customer_parent;
    /**
     * Request code passed to the image chooser and matched again in onActivityResult.
     */
    final int PROFILE_IMAGE_REQUEST = 50;
    /**
     * Both storage permissions must be granted before the image chooser is opened from a tap on
     * the profile picture.
     */
    String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit__customer);
        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.please_wait));
        pd.setCancelable(false);
        customer_image = (ImageView) findViewById(R.id.customer_image);
        name = (CustomTextView) findViewById(R.id.name);
        customer_phone_number = (CustomTextView) findViewById(R.id.customer_phone_number);
        edit_customer_email = (CustomEditText) findViewById(R.id.edit_customer_email);
        Change_password = (CustomTextView) findViewById(R.id.Change_password);
        ratingBar_customer = (RatingBar) findViewById(R.id.ratingBar_customer);
        edit_customer_layout_save = (LinearLayout) findViewById(R.id.edit_customer_layout_save);
        check_connection_layout_edit_customer = (LinearLayout) findViewById(R.id.check_connection_layout_edit_customer);
        back_image_customer = (ImageView) findViewById(R.id.back_image_customer);
        back_image_customer.setImageDrawable(getResources().getDrawable(R.drawable.cross_back_img));
        edit_customer_parent = (RelativeLayout) findViewById(R.id.edit_customer_parent);
        customer_image.setOnClickListener(this);
        edit_customer_layout_save.setOnClickListener(this);
        back_image_customer.setOnClickListener(this);
        edit_customer_parent.setOnClickListener(this);
        Change_password.setOnClickListener(this);
        // Must run before the fb_id test below, because it is the only place fb_id gets set from
        // the stored user.
        getAndSetCustomername();
        getImage();
        if (TextUtils.isEmpty(fb_id)) {
            PasswordVerifiction();
        } else {
            FB_Dialog();
        }
        // Sets the offline warning once at start; later changes arrive through
        // onNetworkConnectionChanged after onResume registers this activity.
        checkConnection();
    }

    /**
     * Method to check password verification at the time of activity open
     **/

    public void PasswordVerifiction() {
        // The dialog cannot be cancelled by touch or back, so the user leaves it only through
        // Cancel, which finishes the activity, or through a successful check, after which
        // resultCallback dismisses it. A failed check leaves it open for another try.
        PasswordVerifiction_dialog = new Dialog(Edit_Customer_Activity.this);
        PasswordVerifiction_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        PasswordVerifiction_dialog.setContentView(R.layout.layout_for_password_verifiction);
        PasswordVerifiction_dialog.setCanceledOnTouchOutside(false);
        PasswordVerifiction_dialog.setCancelable(false);
        CustomTextView btn_cancel = (CustomTextView) PasswordVerifiction_dialog.findViewById(R.id.btn_cancel);
        CustomTextView btn_ok = (CustomTextView) PasswordVerifiction_dialog.findViewById(R.id.btn_ok);
        // Kept as a field because loginmehod reads the typed password from it.
        edit_password = (CustomEditText) PasswordVerifiction_dialog.findViewById(R.id.edit_password);
        btn_ok.setBackgroundColor(Color.parseColor("#55BF38"));
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input only shows a toast and sends nothing; any other input goes to
                // loginmehod, which trims it before sending.
                if (TextUtils.isEmpty(edit_password.getText().toString())) {
                    CommonUtill.showTost(Edit_Customer_Activity.this, getResources().getString(R.string.please_enter_pass));
                } else {
                    loginmehod();
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        PasswordVerifiction_dialog.show();
    }

    /**
     * Method to check dialog for fb id
     **/

    public void FB_Dialog() {
        // Shown instead of the password check when the stored user has an fb_id; its one button
        // closes the whole activity, so those users cannot reach the edit form.
        fb_dialog = new Dialog(Edit_Customer_Activity.this);
        fb_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fb_dialog.setContentView(R.layout.layout_for_fb);
        fb_dialog.setCanceledOnTouchOutside(false);
        fb_dialog.setCancelable(false);
        CustomTextView btn_ok = (CustomTextView) fb_dialog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                fb_dialog.dismiss();
            }
        });
        fb_dialog.show();
    }

    /**
     * Returns true below API 23, or when context or permissions is null, without checking
     * anything. Otherwise it returns false at the first permission not granted; for example, READ
     * granted and WRITE denied gives false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Get the customer save image from shared preference
     **/
    public void getImage() {
        // Same preference file that getAndSetCustomername reads, under a different key.
        preferencesimage = getSharedPreferences("minetro_pref", Context.MODE_PRIVATE);
        String channelImage = preferencesimage.getString("userimagedata", "");
        CommonUtill.print("channelImage===========" + channelImage);
        // An empty string means nothing is stored, and the view keeps the image set by its layout.
        if (!channelImage.equals("")) {
            try {
                userJsonimage = new JSONObject(channelImage);
                String profileImage_url = userJsonimage.getString("profileImage");
                try {
                    // Paths of four characters or fewer are skipped, so a stored "null" (exactly
                    // four characters) leaves the layout image in place.
                    if (profileImage_url.length() > 4) {
                        // The stored value is a path relative to Urls.IMAGE_URL; Picasso shows the
                        // placeholder while it loads.
                        String _url = Urls.IMAGE_URL + profileImage_url;
                        Picasso.with(this).load(_url).placeholder(R.drawable.blankprofilepicture).into(customer_image);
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
     * Get the customer detals from shared preference
     **/
    public void getAndSetCustomername() {
        // Each getString throws JSONException when its key is absent, which skips every later line
        // in the block. For example, a missing "rating" leaves type and country_code_phone unset
        // and the name and phone views empty.
        preferences = getSharedPreferences("minetro_pref", Context.MODE_PRIVATE);
        String channel = preferences.getString("useremaildata", "");
        CommonUtill.print("channel===========" + channel);
        if (!channel.equals("")) {
            try {
                userJson = new JSONObject(channel);
                iduser = userJson.getString("id");
                fb_id = userJson.getString("fb_id");
                String first_name = userJson.getString("first_name");
                String last_name = userJson.getString("last_name");
                phone_code = userJson.getString("phone_code");
                phone_number = userJson.getString("phone_number");
                email = userJson.getString("email");
                device_id = userJson.getString("device_id");
                app_version = userJson.getString("app_version");
                String rating = userJson.getString("rating");
                // The rating comes as text: the literal "null" gives zero stars, while "3.5" is
                // parsed and gives 3.5 stars.
                if (!rating.equalsIgnoreCase("null")) {
                    ratingBar_customer.setRating(Float.parseFloat(rating));
                } else {
                    ratingBar_customer.setRating((float) 0.0);
                }
                type = userJson.getString("type");
                country_code_phone = userJson.getString("country_code_phone");
                name.setText(first_name + " " + last_name);
                name.setSelected(true);
                // Joins the stored calling code and number with a hyphen, e.g. "+1" and "5550100"
                // become "+1-5550100".
                customer_phone_number.setText(country_code_phone + "-" + phone_number);
                // An empty stored email leaves the field as laid out, so the user can type one.
                if (email.length() > 0) {
                    edit_customer_email.setText(email);
                }
                CommonUtill.print("iduser123===" + iduser);
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Set in onActivityResult together with imagePath, and uploaded by webServices only when
     * imagePath is non-empty.
     */
    File imageFilePP;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the image request finishing with RESULT_OK; the picked path comes back in
        // the "image_path" extra.
        if (requestCode == PROFILE_IMAGE_REQUEST && resultCode == RESULT_OK) {
            if ((data.getStringExtra("image_path") != null) && (data.getStringExtra("image_path").trim().length() > 0)) {
                imagePath = data.getStringExtra("image_path");
                CommonUtill.print("image result ==" + imagePath);
                imageFilePP = new File(imagePath);
                // decodeFile returns null when the file cannot be decoded. The preview then stays
                // unchanged, but imagePath and imageFilePP are still kept for upload.
                Bitmap image = BitmapFactory.decodeFile(imagePath);
                if (image != null) {
                    customer_image.setImageBitmap(image);
                }
            }
        }
    }

    /**
     * One callback serves all three requests this activity makes. The Action passed back says
     * which request answered.
     */
    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(String result, ResultCallback.Action action) {

        }

        @Override
        public void onResult(Bundle result, ResultCallback.Action action) {

        }

        @Override
        public void onResult(Object result, ResultCallback.Action action) {
            // Hides the progress dialog before any branch runs, whatever the result.
            if (pd != null) {
                if (pd.isShowing())
                    pd.dismiss();
            }
            CommonUtill.print("resultEditCustomer====" + result);
            try {
                if (result != null) {
                    // The reply must contain "status"; without it getString throws, and the
                    // JSONException is only logged.
                    JSONObject resultJson = new JSONObject(result.toString());
                    String status = resultJson.getString("status");
                    // The verification dialog closes only on a successful password check; a failed
                    // check keeps it open.
                    if (status.equals("success") && action == ResultCallback.Action.CHECK_USER_PASSWORD_ACTION) {
                        PasswordVerifiction_dialog.dismiss();
                    }
                    if (action == ResultCallback.Action.EDIT_PROFILE) {
                        if (status.equals("success")) {
                            CommonUtill.print("resultEditCustomer12====" + result);
                            Utils.showToastL(Edit_Customer_Activity.this, getResources().getString(R.string.user_updated));

                            // Both keys are cleared and then set to the same returned user object.
                            // The next reads by getImage and getAndSetCustomername then show the
                            // saved email and picture.
                            JSONObject data = resultJson.getJSONObject("data");
                            image = data.getString("profileImage");
                            CommonUtill.print("resultEditdata====" + image.toString());
                            Utils.savePreferenceValues(Edit_Customer_Activity.this, "useremaildata", "");
                            Utils.savePreferenceValues(Edit_Customer_Activity.this, "userimagedata", "");
                            Utils.savePreferenceValues(Edit_Customer_Activity.this, "userimagedata", data.toString());
                            Utils.savePreferenceValues(Edit_Customer_Activity.this, "useremaildata", data.toString());
                            // Hands the server's profileImage value back to the caller under
                            // "image_path". This is the server's relative path, not the local file
                            // that was picked.
                            Intent intent = new Intent();
                            intent.putExtra("image_path", image);
                            setResult(RESULT_OK, intent);
                            finish();

                        } else {
                            // Codes 6, 1, 2, 4 and 5 each show their own toast. A reply with no
                            // code, or any other code, shows nothing.
                            if (resultJson.has("code")) {
                                int code = resultJson.getInt("code");
                                if (code == 6) {
                                    Utils.showToastL(Edit_Customer_Activity.this, getResources().getString(R.string.email_already));

                                } else if (code == 1) {
                                    Utils.showToastL(Edit_Customer_Activity.this, getResources().getString(R.string.unidentified));

                                } else if (code == 2) {
                                    Utils.showToastL(Edit_Customer_Activity.this, getResources().getString(R.string.user_does));

                                } else if (code == 4) {
                                    Utils.showToastL(Edit_Customer_Activity.this, getResources().getString(R.string.all_field));

                                } else if (code == 5) {
                                    Utils.showToastL(Edit_Customer_Activity.this, getResources().getString(R.string.pls_valid));

                                }
                            }
                        }
                    }
                    // Both branches show the server's message, so a reply without "message" shows
                    // an empty toast.
                    if (action == ResultCallback.Action.CHANGE_PASSWORD_ACTION) {
                        String message = "";
                        if (resultJson.has("message")) {
                            message = resultJson.getString("message");
                        }
                        if (status.equalsIgnoreCase("success")) {
                            Toast.makeText(Edit_Customer_Activity.this, message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(Edit_Customer_Activity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }

        }
    };

    /**
     * To hit the edit profile web services to save value
     **/

    public void webServices() {
        CommonUtill.print("web services running========");
        // Form fields sent with the multipart request; the picture goes under "image_name" only
        // when one was picked in this session.
        HashMap<String, String> data = new HashMap<String, String>();
        HashMap<String, File> files = new HashMap<String, File>();
        if (imagePath.length() > 0)
            files.put("image_name", imageFilePP);
        data.put("type", type);
        data.put("email", edit_customer_email.getText().toString().trim());
        data.put("id_user", iduser);
        CommonUtill.print("data=====" + data);
        CommonUtill.print("files=====" + files);
        // The maps are built first, but an invalid email stops here and nothing is sent.
        if (valid()) {
            if (Utils.checkNetworkConnection(Edit_Customer_Activity.this)) {
                if (pd != null)
                    pd.show();

                // EDIT_PROFILE tells resultCallback to run the save branch when the reply arrives.
                new RequestWithForm(Edit_Customer_Activity.this, data, files, resultCallback, Urls.EDITPROFILE, ResultCallback.Action.EDIT_PROFILE).execute();
            } else {
                Utils.showToastS(this, getResources().getString(R.string.No_network_connection));
            }
        }
    }

    /**
     * The chooser receives the file name and the cropping flag, and returns its result to
     * onActivityResult under ImageRequest.
     */
    private void openChooseImage(String profile, int ImageRequest, boolean isCroping) {
        Intent intentImg = new Intent(Edit_Customer_Activity.this, ChooseImageActivity.class);
        intentImg.putExtra("file_name", profile);
        intentImg.putExtra("crop_option", isCroping);
        startActivityForResult(intentImg, ImageRequest);
    }

    /**
     * Method to check validation
     **/

    private boolean valid() {
        boolean isValid = true;
        // An empty email passes; only non-empty text that fails Utils.isEmailValid is rejected.
        // For example, "" passes, while "abc" shows a toast and moves focus to the field.
        if (!Utils.isEmailValid(edit_customer_email.getText().toString().trim()) && !TextUtils.isEmpty(edit_customer_email.getText().toString().trim())) {
            CommonUtill.showTost(Edit_Customer_Activity.this, getResources().getString(R.string.please_vaild_email));
            edit_customer_email.requestFocus();
            isValid = false;
        }
        return isValid;
    }

    /**
     * Password method validation
     **/

    public boolean validateAlphaNumeric(String str) {
        // Needs a length of 6 to 15, at least one digit and at least one uppercase letter. Each
        // loop stops at its first match, so count reaches at most 2. "Abc123" gives count 2 and
        // true, "abc123" gives count 1 and false, and "Ab1" fails the length check.
        boolean isValid = false;
        if (str.length() >= 6 && str.length() <= 15) {
            int count = 0;
            for (char i : str.toCharArray()) {
                if (Character.isDigit(i)) {
                    count++;
                    CommonUtill.print("===isDigit" + i + "==" + count);
                    break;
                }
            }
            for (char i : str.toCharArray()) {

                if (Character.isLetter(i) && Character.isUpperCase(i)) {
                    count++;
                    CommonUtill.print("===isLetter" + i + "==" + count);
                    break;
                }
            }
            if (count >= 2) isValid = true;
        }
        return isValid;
    }

    /**
     * Method to implement onclick
     **/
    @Override
    public void onClick(View view) {
        // Dispatches on the id of the view clicked; all five ids handled here got this listener in
        // onCreate.
        switch (view.getId()) {
            case R.id.edit_customer_parent:
                Utils.hideSoftKeyboard(this);
                break;
            case R.id.back_image_customer:
                finish();
                break;
            case R.id.customer_image:
                // When either storage permission is missing, this tap only requests them with code
                // 100 and does not open the chooser.
                if (!hasPermissions(Edit_Customer_Activity.this, PERMISSIONS)) {
                    ActivityCompat.requestPermissions(Edit_Customer_Activity.this, PERMISSIONS, 100);
                } else
                    openChooseImage("Profile", PROFILE_IMAGE_REQUEST, true);
                break;
            case R.id.Change_password:
                // Starts the password-change request straight away; no new password is collected
                // on this screen.
                Webservice_Change();
                break;
            case R.id.edit_customer_layout_save:
                webServices();
                break;
            default:
                break;
        }
    }

    /**
     * Method to hit webservice to change password
     **/

    public void Webservice_Change() {
        // The request body carries only the user id under "user_id".
        JSONObject data = new JSONObject();
        try {
            data.put("user_id", iduser);
            // RequestWithJSON reads the body, target URL and Action from this Bundle, and the
            // Action is passed back to resultCallback.
            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url", Urls.CHANGE_PASSWORD);
            input.putSerializable("action", ResultCallback.Action.CHANGE_PASSWORD_ACTION);
            CommonUtill.print("Ten_Credit=input=====" + input);
            // When offline, only a toast is shown and no progress dialog appears.
            if (Utils.checkNetworkConnection(Edit_Customer_Activity.this)) {
                if (pd != null)
                    pd.show();
                new RequestWithJSON(Edit_Customer_Activity.this, input, resultCallback).execute();
            } else {
                Utils.showToastS(this, getResources().getString(R.string.No_network_connection));
            }
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    /**
     * Method to hit web services to verify the user's password
     **/

    public void loginmehod() {
        // Sends the stored user id, the fixed role "customer" and the trimmed password for the
        // check that unlocks the screen.
        JSONObject data = new JSONObject();
        try {
            data.put("id_user", iduser);
            data.put("user_type", "customer");
            data.put("password", edit_password.getText().toString().trim());
            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url", Urls.CHECK_USER_PASSWORD);
            input.putSerializable("action", ResultCallback.Action.CHECK_USER_PASSWORD_ACTION);
            CommonUtill.print("input=====" + input.getString("url"));
            // When offline, the verification dialog stays open, so the user can retry after
            // reconnecting.
            if (Utils.checkNetworkConnection(Edit_Customer_Activity.this)) {
                if (pd != null)
                    pd.show();
                new RequestWithJSON(Edit_Customer_Activity.this, input, resultCallback).execute();
            } else {
                Utils.showToastS(this, getResources().getString(R.string.No_network_connection));
            }

        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    private void checkConnection() {
        // Reads the connection state once; later changes come through the registered listener.
        boolean isConnected = ConnectivityReceiver.isConnected();
        Check_Error(isConnected);
    }

    /**
     * When connected, the warning layout is hidden. When disconnected, it is shown and any open
     * progress dialog is dismissed, so the screen is not left waiting.
     */
    private void Check_Error(boolean isConnected) {
        if (isConnected) {
            if (check_connection_layout_edit_customer.getVisibility() == View.VISIBLE) {
                check_connection_layout_edit_customer.setVisibility(View.GONE);
            }
        } else {
            check_connection_layout_edit_customer.setVisibility(View.VISIBLE);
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
        // Registering here makes the application-level receiver report connection changes to this
        // activity while it is in the foreground.
        MyApplication.getInstance().setConnectivityListener(this);
    }
}
