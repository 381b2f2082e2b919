/*
 * Post-trip screen where the signed-in user, a customer or a driver as read from minetro_pref,
 * rates the other party and settles the fare receipt. Booking details come from the booking_data
 * JSON in booking_pref, and openReceiptDialog shows them in a receipt dialog that cannot be
 * cancelled. For a driver, the receipt button sends the payment through SocketHelper. The
 * PAYMENT_EMIT reply then either marks booking_status PAYMENTDONE and closes the receipt, or opens
 * a payment-failed dialog. Customer-side failures arrive as a PAYMENT_FAILURE socket event or a
 * local Payment-Reject broadcast and open Arrived1, which can redraw the receipt through NEW_DATA.
 * The star bar and the category ticks become the request built by RatingWebServices, and a success
 * reply, skip or back clears the stored route table and booking_pref and returns to
 * LauncherActivity.
 */
package com.minetro.Login;

import com.minetro.others.Urls;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.minetro.MyApplication;
import com.minetro.R;
import com.minetro.booking.DataBaseHelper;
import com.minetro.booking.SocketHelper;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.common.CustomEditText;
import com.minetro.common.CustomTextView;
import com.minetro.listener.ResultCallback;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.webservices.RequestWithJSON;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the connectivity listener so onNetworkConnectionChanged can toggle the offline
 * banner, and View.OnClickListener so one onClick handles the category rows and the submit button.
 */
public class Rate_Driver_Activity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener, View.OnClickListener {
    RatingBar ratingBar_driver;
    CustomEditText edit_comment;
    /**
     * The receipt views among these, from payment_type1 and fare_txt through
     * transactioncharge_txt, stay null until openReceiptDialog binds them from the dialog layout,
     * so NEW_DATA depends on that call having happened.
     */
    CustomTextView rating_text,
        review, name_txt, navigation_and_attitude_text, time_and_friend_text, hygiene_and_diff_profile_text,
        smoking_and_diff_car_text, driving_skill_text, cleaniness_text, payment_type,payment_type1, fare_txt, total_txt, promotion_txt, extracharge_txt,
        surgecharge_txt,promotion_code_txt,waitingcharge_txt,transactioncharge_txt;
    CustomTextView Submit_Rating;
    LinearLayout navigation_and_attitude, time_and_friend, hygiene_and_diff_profile, smoking_and_diff_car, driving_skill, cleaniness,linear_layout_driver_skill;
    /**
     * A tick's visibility is the selected state of its category; Submit_Rating reads these
     * visibilities to decide which categories receive the star value.
     */
    ImageView navigation_and_attitude_tick, time_and_friend_tick, hygiene_and_diff_profile_tick, smoking_and_diff_car_tick, driving_skill_tick,
            cleaniness_tick, profile_img;
    /**
     * Offline banner, shown or hidden by Check_Error.
     */
    LinearLayout check_connection_layout_rate;
    /**
     * Non-cancelable busy indicator for the rating request and the socket payment; dismissed by
     * the result callbacks, by Check_Error when offline, or by the three-minute timeout in submit.
     */
    ProgressDialog pd;
    /**
     * Both are set by getAndSetCustomername from the stored user JSON; type is compared against
     * customer and driver all over this class, so it must be filled before any of those checks
     * run.
     */
    String type,iduser;
    /**
     * Tolerance used to match the float star value against the half-step constants in the rating
     * listener instead of exact equality.
     */
    Double epsilon = 0.00000001;
    /**
     * Per-category scores sent by RatingWebServices; they are assigned only in the Submit_Rating
     * branch of onClick, each being either the full star value or 0.0, and are null before that.
     */
    Float clean,skill,hygiene_diff,smoke_car,nav_att,time_fri;
    /**
     * A null reference means that dialog is not showing: each onDismiss listener resets its field,
     * and callers test for null before building another one.
     */
    Dialog extraChargeDialog = null, driverActionDialog = null;
    /**
     * payment_failed is a yes/no string flag passed to submitPayment, switched to yes by a failed
     * PAYMENT_EMIT for a driver; cash_json holds the alternative fare JSON read from the booking
     * by openReceiptDialog.
     */
    String transaction_charge = "",totalTravelingCharge = "",cash_json = "",payment_failed = "no";
    /**
     * Booking loaded from booking_pref in onCreate, or null when that parse fails; Arrived may
     * overwrite its fare fields before submit sends them.
     */
    JSONObject bookingJson = null;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate__driver);

        // Built before anything can show it; Check_Error, submit and the callbacks all test it for
        // null before use.
        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.please_wait));
        pd.setCancelable(false);


        // Has to run before the type checks further down, because it is what sets type and iduser.
        getAndSetCustomername();

        NotificationManager mNotificationManager;
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, so a booking alert does not stay in the
        // shade once the trip is being rated.
        mNotificationManager.cancelAll();

        linear_layout_driver_skill = (LinearLayout) findViewById(R.id.linear_layout_driver_skill);
        rating_text = (CustomTextView) findViewById(R.id.rating_text);
        review = (CustomTextView) findViewById(R.id.review);
        edit_comment = (CustomEditText) findViewById(R.id.edit_comment);
        name_txt = (CustomTextView) findViewById(R.id.name_txt);

        navigation_and_attitude_tick = (ImageView) findViewById(R.id.navigation_and_attitude_tick);
        time_and_friend_tick = (ImageView) findViewById(R.id.time_and_friend_tick);
        hygiene_and_diff_profile_tick = (ImageView) findViewById(R.id.hygiene_and_diff_profile_tick);
        smoking_and_diff_car_tick = (ImageView) findViewById(R.id.smoking_and_diff_car_tick);
        driving_skill_tick = (ImageView) findViewById(R.id.driving_skill_tick);
        cleaniness_tick = (ImageView) findViewById(R.id.cleaniness_tick);
        profile_img = (ImageView) findViewById(R.id.profile_img);


        // The tick images and, further down, the label texts also send clicks to onClick, but
        // their ids have no case there, so only the row layouts and Submit_Rating actually act.
        navigation_and_attitude_tick.setOnClickListener(this);
        time_and_friend_tick.setOnClickListener(this);
        hygiene_and_diff_profile_tick.setOnClickListener(this);
        smoking_and_diff_car_tick.setOnClickListener(this);
        driving_skill_tick.setOnClickListener(this);
        cleaniness_tick.setOnClickListener(this);

        navigation_and_attitude = (LinearLayout) findViewById(R.id.navigation_and_attitude);
        time_and_friend = (LinearLayout) findViewById(R.id.time_and_friend);
        hygiene_and_diff_profile = (LinearLayout) findViewById(R.id.hygiene_and_diff_profile);
        smoking_and_diff_car = (LinearLayout) findViewById(R.id.smoking_and_diff_car);
        driving_skill = (LinearLayout) findViewById(R.id.driving_skill);
        cleaniness = (LinearLayout) findViewById(R.id.cleaniness);

        navigation_and_attitude.setOnClickListener(this);
        time_and_friend.setOnClickListener(this);
        hygiene_and_diff_profile.setOnClickListener(this);
        smoking_and_diff_car.setOnClickListener(this);
        driving_skill.setOnClickListener(this);
        cleaniness.setOnClickListener(this);

        navigation_and_attitude_text = (CustomTextView) findViewById(R.id.navigation_and_attitude_text);
        time_and_friend_text = (CustomTextView) findViewById(R.id.time_and_friend_text);
        hygiene_and_diff_profile_text = (CustomTextView) findViewById(R.id.hygiene_and_diff_profile_text);
        smoking_and_diff_car_text = (CustomTextView) findViewById(R.id.smoking_and_diff_car_text);
        driving_skill_text = (CustomTextView) findViewById(R.id.driving_skill_text);
        cleaniness_text = (CustomTextView) findViewById(R.id.cleaniness_text);

        // Submit_Rating starts the rating request through onClick.
        Submit_Rating = (CustomTextView) findViewById(R.id.Submit_Rating);


        // Any type other than customer rates a customer instead of a driver: the driving-skill
        // section is hidden and four rows get new labels and icons, while the tick logic in
        // onClick stays the same.
        if(!type.equalsIgnoreCase("customer")){
            linear_layout_driver_skill.setVisibility(View.GONE);

            navigation_and_attitude_text.setText(getResources().getString(R.string.attitude));
            hygiene_and_diff_profile_text.setText(getResources().getString(R.string.hygiene));
            smoking_and_diff_car_text.setText(getResources().getString(R.string.smoking));
            time_and_friend_text.setText(getResources().getString(R.string.timeliness));

            ((ImageView)findViewById(R.id.img1)).setImageResource(R.drawable.attitude);
            ((ImageView)findViewById(R.id.img2)).setImageResource(R.drawable.time);
            ((ImageView)findViewById(R.id.img3)).setImageResource(R.drawable.smell);
            ((ImageView)findViewById(R.id.img4)).setImageResource(R.drawable.smoking);
        }

        try{
            // An empty stored value makes the JSONObject constructor throw JSONException, caught
            // below, which leaves bookingJson null and the name and picture unset.
            bookingJson = new JSONObject(getSharedPreferences("booking_pref", MODE_PRIVATE).getString("booking_data", ""));

            // A driver sees the customer's picture and name from profilepic and customer_name;
            // anyone else sees the driver's from image and name. The URL is Urls.IMAGE_URL
            // followed by the stored file name, with the blank profile picture as placeholder.
            if(type.equalsIgnoreCase("driver")){
                String _url = Urls.IMAGE_URL +bookingJson.getString("profilepic");
                Picasso.with(Rate_Driver_Activity.this).load(_url).placeholder(R.drawable.blankprofilepicture).into(profile_img);
                name_txt.setText(bookingJson.getString("customer_name"));
            }else {
                String _url = Urls.IMAGE_URL +bookingJson.getString("image");
                Picasso.with(Rate_Driver_Activity.this).load(_url).placeholder(R.drawable.blankprofilepicture).into(profile_img);
                name_txt.setText(bookingJson.getString("name"));
            }


        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }

        navigation_and_attitude_text.setOnClickListener(this);
        time_and_friend_text.setOnClickListener(this);
        hygiene_and_diff_profile_text.setOnClickListener(this);
        smoking_and_diff_car_text.setOnClickListener(this);
        driving_skill_text.setOnClickListener(this);
        cleaniness_text.setOnClickListener(this);
        Submit_Rating.setOnClickListener(this);

        ratingBar_driver = (RatingBar) findViewById(R.id.ratingBar_driver);

        // The listener only updates the verdict and prompt texts; the star value itself is read
        // again from the bar in onClick and RatingWebServices.
        ratingBar_driver.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // Maps the star value to a verdict and a prompt in half-star steps, for example
                // 2.5 gives average with any_feedbacks and 3.5 gives good with what_went_well. A
                // value that matches no half step changes neither text.
                if (Math.abs(v - 0.000) < epsilon) {
                    rating_text.setText(getResources().getString(R.string.terrible));
                    review.setText(getResources().getString(R.string.what_went_wrong));


                    // Only a zero rating clears the category ticks, which matches onClick ignoring
                    // row taps while the rating is 0.
                    navigation_and_attitude_tick.setVisibility(View.GONE);
                    time_and_friend_tick.setVisibility(View.GONE);
                    hygiene_and_diff_profile_tick.setVisibility(View.GONE);
                    smoking_and_diff_car_tick.setVisibility(View.GONE);
                    driving_skill_tick.setVisibility(View.GONE);
                    cleaniness_tick.setVisibility(View.GONE);

                } else if (Math.abs(v - 0.5) < epsilon) {
                    rating_text.setText(getResources().getString(R.string.very_bad));
                    review.setText(getResources().getString(R.string.what_went_wrong));

                } else if (Math.abs(v - 1.000) < epsilon) {
                    rating_text.setText(getResources().getString(R.string.very_bad));
                    review.setText(getResources().getString(R.string.what_went_wrong));

                } else if (Math.abs(v - 1.5) < epsilon) {
                    rating_text.setText(getResources().getString(R.string.bad));
                    review.setText(getResources().getString(R.string.what_went_wrong));

                } else if (Math.abs(v - 2.000) < epsilon) {
                    rating_text.setText(getResources().getString(R.string.bad));
                    review.setText(getResources().getString(R.string.what_went_wrong));

                } else if (Math.abs(v - 2.500) < epsilon) {
                    rating_text.setText(getResources().getString(R.string.average));
                    review.setText(getResources().getString(R.string.any_feedbacks));

                } else if (Math.abs(v - 3.000) < epsilon) {
                    rating_text.setText(getResources().getString(R.string.average));
                    review.setText(getResources().getString(R.string.any_feedbacks));

                } else if (Math.abs(v - 3.5) < epsilon) {
                    rating_text.setText(getResources().getString(R.string.good));
                    review.setText(getResources().getString(R.string.what_went_well));

                } else if (Math.abs(v - 4.000) < epsilon) {
                    rating_text.setText(getResources().getString(R.string.good));
                    review.setText(getResources().getString(R.string.what_went_well));

                } else if (Math.abs(v - 4.500) < epsilon) {
                    rating_text.setText(getResources().getString(R.string.good));
                    review.setText(getResources().getString(R.string.what_went_well));

                } else if (Math.abs(v - 5.00) < epsilon) {
                    rating_text.setText(getResources().getString(R.string.excellent));
                    review.setText(getResources().getString(R.string.what_went_well));
                }

            }
        });
        // The banner view must be bound before checkConnection, which sets it to the current state
        // at once; later changes come through onNetworkConnectionChanged.
        check_connection_layout_rate = (LinearLayout) findViewById(R.id.check_connection_layout_rate);
        checkConnection();

        setheader(getResources().getString(R.string.rating_this_ride));



        // A customer's receipt opens here, while a driver's opens in onResume, which also reopens
        // it whenever the screen returns with booking data still stored.
        if(type.equalsIgnoreCase("customer")) {
            if (extraChargeDialog == null) {
                openReceiptDialog();
            }
        }


    }



    @Override
    protected void onStart() {
        super.onStart();
        // Payment-Reject broadcasts are heard only between onStart and onStop, so one sent while
        // the screen is hidden is not received here.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("Payment-Reject"));
    }


    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mMessageReceiver);
    }

    /**
     * Drops the stored route points of the finished trip; every place that clears booking_pref
     * calls this too.
     */
    private void clearDbPath() {
        DataBaseHelper.getInstance(Rate_Driver_Activity.this).deleteTable("points_table");
    }

    /**
     * Non-driver users react to a Payment-Reject broadcast: after a one-second delay its
     * jsonObject extra is parsed and passed to Arrived1 with the refresh flag set, unless an
     * action dialog is already open.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!type.equalsIgnoreCase("driver")) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(intent.getStringExtra("jsonObject"));
                            if (driverActionDialog == null)
                                Arrived1(true, jsonObject);
                        } catch (JSONException e) {
                            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                        }
                    }
                }, 1000);
            }
        }
    };

    /**
     * Refills the receipt views from a fare JSON in the same way openReceiptDialog does, except
     * that the payment label comes from payment_mode and cash_json is not read. A missing key
     * throws JSONException, which is logged, and every field after it keeps its old text.
     */
    public void NEW_DATA(JSONObject bookingJson) {

        try {

            if (bookingJson != null) {

                Double totalwithoutpromo = Double.valueOf(bookingJson.getString("totalwithoutpromo"));
                // Amounts use US grouping after the currency sign, so 12500 shows as 12,500 and
                // 12500.5 as 12,500.5.
                fare_txt.setText(getResources().getString(R.string.fare) + " ៛" + NumberFormat.getNumberInstance(Locale.US).format(totalwithoutpromo));

                // A positive promoamount is formatted and, when promo_kms is also positive,
                // followed by that distance, so 2000 and 5 read 2,000 within 5 Km; a zero or empty
                // value is shown as the raw string.
                if (bookingJson.has("promoamount") && !TextUtils.isEmpty(bookingJson.getString("promoamount")) && Double.parseDouble(bookingJson.getString("promoamount")) > 0) {
                    Double promoamount = Double.valueOf(bookingJson.getString("promoamount"));
                    promotion_txt.setText(getResources().getString(R.string.promotion_amount) + " " + NumberFormat.getNumberInstance(Locale.US).format(promoamount));

                    if (bookingJson.has("promo_kms") && !TextUtils.isEmpty(bookingJson.getString("promo_kms")) && Double.parseDouble(bookingJson.getString("promo_kms")) > 0) {
                        promotion_txt.setText(promotion_txt.getText() + " within " + bookingJson.getString("promo_kms") + " Km");
                    }
                } else {
                    promotion_txt.setText(getResources().getString(R.string.promotion_amount) + " " + bookingJson.getString("promoamount"));
                }

                // extra_surge_charge holds JSON text of its own; only its amount field is shown,
                // unformatted, and the surcharge line keeps its old text when the key is absent.
                if (bookingJson.has("extra_surge_charge")) {
                    JSONObject jsonObject1 = new JSONObject(String.valueOf(bookingJson.getString("extra_surge_charge")));
                    surgecharge_txt.setText(getResources().getString(R.string.surcharge_cap) + " " + jsonObject1.getString("amount"));
                }

                // A blank or space-only promo_code is shown as N/A.
                if (!TextUtils.isEmpty(bookingJson.getString("promo_code").trim())) {
                    promotion_code_txt.setText(getResources().getString(R.string.promotion) + " " + bookingJson.getString("promo_code"));
                } else {
                    promotion_code_txt.setText(getResources().getString(R.string.promotion) + " N/A");
                }

                // Same rule as the promotion amount: only a positive value is grouped, otherwise
                // the raw string is shown.
                if (bookingJson.has("extra_charges") && !TextUtils.isEmpty(bookingJson.getString("extra_charges")) && Double.parseDouble(bookingJson.getString("extra_charges")) > 0) {
                    Double extra_charges = Double.valueOf(bookingJson.getString("extra_charges"));
                    extracharge_txt.setText(getResources().getString(R.string.extra_charge_rate) + " " + NumberFormat.getNumberInstance(Locale.US).format(extra_charges));
                } else {
                    extracharge_txt.setText(getResources().getString(R.string.extra_charge_rate) + " " + bookingJson.getString("extra_charges"));
                }

                Double totalTravelingCharge = Double.valueOf(bookingJson.getString("totalTravelingCharge"));
                total_txt.setText(getResources().getString(R.string.total) + " ៛" + NumberFormat.getNumberInstance(Locale.US).format(totalTravelingCharge));

                Double waitingcharge = Double.valueOf(bookingJson.getString("totalWaitingCharge"));
                waitingcharge_txt.setText(getResources().getString(R.string.waiting_charge) + " " + NumberFormat.getNumberInstance(Locale.US).format(waitingcharge));

                // Anything other than credit or cash gets the credit_debit label.
                if (bookingJson.getString("payment_mode").equalsIgnoreCase("credit")) {
                    payment_type1.setText(" " + getResources().getString(R.string.ten_credit_option).toUpperCase());
                } else if (bookingJson.getString("payment_mode").equalsIgnoreCase("cash")) {
                    payment_type1.setText(" " + getResources().getString(R.string.cash_option).toUpperCase());
                } else {
                    payment_type1.setText(" " + getResources().getString(R.string.credit_debit).toUpperCase());
                }


                Double transaction_charge = Double.valueOf(bookingJson.getString("transaction_charge"));

                transactioncharge_txt.setText(getResources().getString(R.string.transaction_charges) + " " + NumberFormat.getNumberInstance(Locale.US).format(transaction_charge));

            }
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }

    }

    /**
     * Builds the receipt dialog, binds the receipt fields later reused by NEW_DATA, fills them
     * from bookingJson and saves cash_json for submit and Arrived. Back and outside taps cannot
     * cancel it, so it closes through its button or a PAYMENT_EMIT result.
     */
    private void openReceiptDialog() {



        extraChargeDialog = new Dialog(this);
        extraChargeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        extraChargeDialog.setContentView(R.layout.receipt_dialog);
        extraChargeDialog.setCanceledOnTouchOutside(false);
        extraChargeDialog.setCancelable(false);
        CustomTextView dismiss_txt = (CustomTextView) extraChargeDialog.findViewById(R.id.dismiss_txt);
        total_txt = (CustomTextView) extraChargeDialog.findViewById(R.id.total_txt);
        promotion_txt = (CustomTextView) extraChargeDialog.findViewById(R.id.promotion_txt);
        fare_txt = (CustomTextView) extraChargeDialog.findViewById(R.id.fare_txt);
        CustomTextView payment_type_view = (CustomTextView) extraChargeDialog.findViewById(R.id.payment_type);
        payment_type1 = (CustomTextView) extraChargeDialog.findViewById(R.id.payment_type1);
        promotion_code_txt = (CustomTextView) extraChargeDialog.findViewById(R.id.promotion_code_txt);
        extracharge_txt = (CustomTextView) extraChargeDialog.findViewById(R.id.extracharge_txt);
        surgecharge_txt = (CustomTextView) extraChargeDialog.findViewById(R.id.surgecharge_txt);
        waitingcharge_txt = (CustomTextView) extraChargeDialog.findViewById(R.id.waitingcharge_txt);
        transactioncharge_txt = (CustomTextView) extraChargeDialog.findViewById(R.id.transactioncharge_txt);

        CommonUtill.playSound(getApplicationContext(),12);

        try {
            CommonUtill.print("bookingJson==Rate_Dr"+bookingJson);
            if (bookingJson != null) {

                Double totalwithoutpromo = Double.valueOf(bookingJson.getString("totalwithoutpromo"));
                fare_txt.setText(getResources().getString(R.string.fare) + " ៛" + NumberFormat.getNumberInstance(Locale.US).format(totalwithoutpromo));

                if (bookingJson.has("promoamount") && !TextUtils.isEmpty(bookingJson.getString("promoamount")) && Double.parseDouble(bookingJson.getString("promoamount")) > 0) {
                    Double promoamount = Double.valueOf(bookingJson.getString("promoamount"));
                    promotion_txt.setText(getResources().getString(R.string.promotion_amount) + " " + NumberFormat.getNumberInstance(Locale.US).format(promoamount));

                    if (bookingJson.has("promo_kms") && !TextUtils.isEmpty(bookingJson.getString("promo_kms")) && Double.parseDouble(bookingJson.getString("promo_kms")) > 0) {
                        promotion_txt.setText(promotion_txt.getText() + " within " + bookingJson.getString("promo_kms") + " Km");
                    }
                } else {
                    promotion_txt.setText(getResources().getString(R.string.promotion_amount) + " " + bookingJson.getString("promoamount"));
                }

                if (bookingJson.has("extra_surge_charge")) {
                    JSONObject jsonObject1 = new JSONObject(String.valueOf(bookingJson.getString("extra_surge_charge")));
                    surgecharge_txt.setText(getResources().getString(R.string.surcharge_cap) + " " + jsonObject1.getString("amount"));
                }

                if (!TextUtils.isEmpty(bookingJson.getString("promo_code").trim())) {
                    promotion_code_txt.setText(getResources().getString(R.string.promotion) + " " + bookingJson.getString("promo_code"));
                } else {
                    promotion_code_txt.setText(getResources().getString(R.string.promotion) + " N/A");
                }

                if (bookingJson.has("extra_charges") && !TextUtils.isEmpty(bookingJson.getString("extra_charges")) && Double.parseDouble(bookingJson.getString("extra_charges")) > 0) {
                    Double extra_charges = Double.valueOf(bookingJson.getString("extra_charges"));
                    extracharge_txt.setText(getResources().getString(R.string.extra_charge_rate) + " " + NumberFormat.getNumberInstance(Locale.US).format(extra_charges));
                } else {
                    extracharge_txt.setText(getResources().getString(R.string.extra_charge_rate) + " " + bookingJson.getString("extra_charges"));
                }

                Double totalTravelingCharge = Double.valueOf(bookingJson.getString("totalTravelingCharge"));
                total_txt.setText(getResources().getString(R.string.total) + " ៛" + NumberFormat.getNumberInstance(Locale.US).format(totalTravelingCharge));

                Double waitingcharge = Double.valueOf(bookingJson.getString("totalWaitingCharge"));
                waitingcharge_txt.setText(getResources().getString(R.string.waiting_charge) + " " + NumberFormat.getNumberInstance(Locale.US).format(waitingcharge));

                // Unlike NEW_DATA, the label here comes from paymentmode, which Arrived derives
                // when it merges cash_json into the booking.
                if (bookingJson.getString("paymentmode").equalsIgnoreCase("credit")) {
                    payment_type1.setText(" " + getResources().getString(R.string.ten_credit_option).toUpperCase());
                } else if (bookingJson.getString("paymentmode").equalsIgnoreCase("cash")) {
                    payment_type1.setText(" " + getResources().getString(R.string.cash_option).toUpperCase());
                } else {
                    payment_type1.setText(" " + getResources().getString(R.string.credit_debit).toUpperCase());
                }

                Double transaction_charge = Double.valueOf(bookingJson.getString("transaction_charge"));
                transactioncharge_txt.setText(getResources().getString(R.string.transaction_charges) + " " + NumberFormat.getNumberInstance(Locale.US).format(transaction_charge));

                // Kept for submit, which sends it with the payment, and for Arrived's merge; if
                // the key is missing the exception skips this line and cash_json keeps its
                // previous value.
                cash_json = bookingJson.getString("cash_json");
            }
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }

        // The highlight is swapped by role: a driver gets the filled button labelled recieved,
        // while a customer sees the total highlighted instead.
        if(type.equalsIgnoreCase("driver")){
            total_txt.setBackgroundColor(getResources().getColor(R.color.bgcolor));
            total_txt.setTextColor(getResources().getColor(R.color.done_text_color));
            dismiss_txt.setBackgroundResource(R.drawable.btn);
            dismiss_txt.setTextColor(getResources().getColor(R.color.white));
            dismiss_txt.setText(getResources().getText(R.string.recieved));
        }else {
            total_txt.setBackgroundResource(R.drawable.btn);
            total_txt.setTextColor(getResources().getColor(R.color.white));
            dismiss_txt.setBackgroundColor(getResources().getColor(R.color.bgcolor));
            dismiss_txt.setTextColor(getResources().getColor(R.color.done_text_color));
        }


        dismiss_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // A driver's tap sends the payment and leaves the dialog open until
                    // PAYMENT_EMIT reports success; others clear the trip state and close it
                    // directly.
                    if(type.equalsIgnoreCase("driver")){
                        submit();
                    }else {

                        clearDbPath();
                        getSharedPreferences("booking_pref", MODE_PRIVATE).edit().clear().commit();
                        extraChargeDialog.dismiss();
                    }
            }
        });

        extraChargeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Resetting the field lets onResume or onCreate build a fresh receipt later.
                extraChargeDialog = null;
            }
        });

        extraChargeDialog.show();

        // Runs after the receipt is shown, so the credit dialog appears over it. A credit booking
        // with havecredit 0 is relabelled cash and Arrived(false) explains the shortfall; any
        // failure reading those keys is logged and skipped.
        if (bookingJson != null){
            try {
                if (bookingJson.getString("havecredit").equals("0") && bookingJson.getString("payment_mode").equalsIgnoreCase("credit")) {

                    payment_type1.setText(" " + getResources().getString(R.string.cash_option).toUpperCase());

                    if (driverActionDialog == null)
                        Arrived(false);
                }
            } catch (Exception e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }




    }

    /**
     * Shows the payment problem dialog, with b true for a failed payment and false for
     * insufficient credit, and the message chosen by type. It replaces driverActionDialog
     * outright, so callers check it for null first.
     */
    public void Arrived(boolean b) {
        driverActionDialog = new Dialog(Rate_Driver_Activity.this);
        driverActionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        driverActionDialog.setContentView(R.layout.arrived_dialog);
        driverActionDialog.setCanceledOnTouchOutside(false);
        CustomTextView dismiss_rate = (CustomTextView) driverActionDialog.findViewById(R.id.dismiss_arrived);
        CustomTextView header_text = (CustomTextView) driverActionDialog.findViewById(R.id.header_text);
        CustomTextView dummy_msg = (CustomTextView) driverActionDialog.findViewById(R.id.dummy_msg);

        if (b){
            header_text.setText(getResources().getString(R.string.payment_failed_text));
            if (type.equalsIgnoreCase("driver")) {
                dummy_msg.setText(getResources().getString(R.string.payment_failed));
            }else {
                dummy_msg.setText(getResources().getString(R.string.payment_failed_customer));
            }
        }else {
            header_text.setText(getResources().getString(R.string.low_ten_credit));
            if (type.equalsIgnoreCase("driver")) {
                dummy_msg.setText(getResources().getString(R.string.payment_failed_credit));
            }else {
                dummy_msg.setText(getResources().getString(R.string.payment_failed_customer_credit));
            }
        }

        dismiss_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (driverActionDialog != null)
                    driverActionDialog.dismiss();
            }
        });


        // Only the failed-payment case changes the booking: the fare fields of cash_json are
        // copied into bookingJson so the receipt and the next submit use those figures. An empty
        // or broken cash_json throws, and then nothing is merged or redrawn.
        driverActionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                driverActionDialog = null;
                if (b){
                    try {
                        JSONObject dataJson = new JSONObject(cash_json);

                        bookingJson.put("totalTravelingCharge", dataJson.getString("totalTravelingCharge"));
                        bookingJson.put("extra_charges", dataJson.getString("extra_charges"));

                        bookingJson.put("totalwithoutpromo", dataJson.getString("totalwithoutpromo"));
                        bookingJson.put("promoamount", dataJson.getString("promoamount"));
                        bookingJson.put("promo_code", dataJson.getString("promo_code"));

                        bookingJson.put("totalWaitingCharge", dataJson.getString("totalWaitingCharge"));

                        bookingJson.put("havecredit", dataJson.getString("havecredit"));
                        bookingJson.put("totalWaitingMinutes", dataJson.getString("totalWaitingMinutes"));
                        bookingJson.put("extra_surge_charge", dataJson.getString("extra_surge_charge"));
                        bookingJson.put("transaction_charge", dataJson.getString("transaction_charge"));
                        bookingJson.put("promo_kms", dataJson.getString("promo_kms"));
                        bookingJson.put("tencredits", dataJson.getString("tencredits"));
                        bookingJson.put("payment_mode", dataJson.getString("payment_mode"));

                        // paymentmode is derived here: credit with havecredit 1 stays credit,
                        // credit with any other havecredit becomes cash, and any other
                        // payment_mode is copied unchanged.
                        if (dataJson.getString("payment_mode").equalsIgnoreCase("credit")) {
                            if (dataJson.getString("havecredit").equalsIgnoreCase("1"))
                                bookingJson.put("paymentmode", "credit");
                            else
                                bookingJson.put("paymentmode", "cash");
                        } else {
                            bookingJson.put("paymentmode", dataJson.getString("payment_mode"));
                        }

                        CommonUtill.print("bookingJsonprint"+bookingJson);

                        // The receipt is redrawn from the raw cash_json, so its payment label
                        // follows payment_mode even when paymentmode was set to cash above.
                        NEW_DATA(new JSONObject(cash_json));

                    } catch (JSONException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }
                }


            }
        });



        // Shows the dialog only if the activity is not finishing and it is not already up.
        if (!isFinishing() && driverActionDialog != null && !driverActionDialog.isShowing())
            driverActionDialog.show();

    }

    /**
     * Variant for customer-side failures that arrive with their own fare JSON. Both values of b
     * use the payment-failed header, and dismissing with b true redraws the receipt from
     * jsonObject without touching bookingJson.
     */
    public void Arrived1(boolean b, JSONObject jsonObject) {
        driverActionDialog = new Dialog(Rate_Driver_Activity.this);
        driverActionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        driverActionDialog.setContentView(R.layout.arrived_dialog);
        driverActionDialog.setCanceledOnTouchOutside(false);
        CustomTextView dismiss_rate = (CustomTextView) driverActionDialog.findViewById(R.id.dismiss_arrived);
        CustomTextView header_text = (CustomTextView) driverActionDialog.findViewById(R.id.header_text);
        CustomTextView dummy_msg = (CustomTextView) driverActionDialog.findViewById(R.id.dummy_msg);

        if (b){
            header_text.setText(getResources().getString(R.string.payment_failed_text));
            if (type.equalsIgnoreCase("driver")) {
                dummy_msg.setText(getResources().getString(R.string.payment_failed));
            }else {
                dummy_msg.setText(getResources().getString(R.string.payment_failed_customer));
            }
        }else {
            header_text.setText(getResources().getString(R.string.payment_failed_text));
            if (type.equalsIgnoreCase("driver")) {
                dummy_msg.setText(getResources().getString(R.string.payment_failed_credit));
            }else {
                dummy_msg.setText(getResources().getString(R.string.payment_failed_customer_credit));
            }
        }

        dismiss_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (driverActionDialog != null)
                    driverActionDialog.dismiss();
            }
        });


        driverActionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                driverActionDialog = null;
                if (b){
                    // NEW_DATA writes into the receipt views, so this relies on openReceiptDialog
                    // having bound them earlier in this activity.
                    NEW_DATA(jsonObject);
                }

            }
        });



        if (!isFinishing() && driverActionDialog != null && !driverActionDialog.isShowing())
            driverActionDialog.show();

    }


    /**
     * Sets the toolbar title, hides its back image and turns skip_text into an exit that discards
     * the trip without sending a rating.
     */
    public void setheader(String title) {

        CustomTextView common_text_header = (CustomTextView) findViewById(R.id.common_text_header);
        ((ImageView)findViewById(R.id.back_fav_image)).setVisibility(View.GONE);
        common_text_header.setText(title);

        CustomTextView skip_text = (CustomTextView) findViewById(R.id.skip_text);
        skip_text.setVisibility(View.VISIBLE);
        skip_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                clearDbPath();
                getSharedPreferences("booking_pref", MODE_PRIVATE).edit().clear().commit();

                Intent intent = new Intent(Rate_Driver_Activity.this, LauncherActivity.class);
                ComponentName cn = intent.getComponent();
                // makeRestartActivityTask starts LauncherActivity as the root of a cleared task,
                // so this screen and anything beneath it leave the back stack.
                Intent mainIntent = Intent.makeRestartActivityTask(cn);
                startActivity(mainIntent);
                finish();

            }
        });

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first, and the clearing and restart below
        // still run within this same call.
        super.onBackPressed();
        clearDbPath();
        getSharedPreferences("booking_pref", MODE_PRIVATE).edit().clear().commit();

        Intent intent = new Intent(Rate_Driver_Activity.this, LauncherActivity.class);
        ComponentName cn = intent.getComponent();
        Intent mainIntent = Intent.makeRestartActivityTask(cn);
        startActivity(mainIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        CommonUtill.print("onDestroy5552" + "onDestroy");

        // A customer's booking data is always discarded here. A driver's is kept until
        // booking_status reads PAYMENTDONE, which only a successful PAYMENT_EMIT writes, so an
        // unpaid receipt can be reopened by onResume later.
        if (type.equalsIgnoreCase("customer")){
            clearDbPath();
            getSharedPreferences("booking_pref", MODE_PRIVATE).edit().clear().commit();
        }else {
            if (getSharedPreferences("booking_pref", MODE_PRIVATE).getString("booking_status", "").equalsIgnoreCase("PAYMENTDONE")){
                clearDbPath();
                getSharedPreferences("booking_pref", MODE_PRIVATE).edit().clear().commit();
            }
        }
        super.onDestroy();
    }

    /**
     * Reads the logged-in user JSON from minetro_pref into type and iduser. An empty value or a
     * parse failure leaves both as they were, which is null on the first call.
     */
    public void getAndSetCustomername() {
        String channel = getSharedPreferences("minetro_pref", MODE_PRIVATE).getString("useremaildata", "");

        CommonUtill.print("channel1234===========" + channel);
        if (!channel.equals("")) {
            JSONObject userJson_id = null;
            try {
                userJson_id = new JSONObject(channel);
                type = userJson_id.getString("type");

                iduser = userJson_id.getString("id");
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Socket replies for this screen. PAYMENT_EMIT answers the driver's submit, PAYMENT_FAILURE
     * shows Arrived1 to non-drivers after a one-second delay, and PAYMENT_ON is only logged.
     */
    SocketHelper.SocketEventListener socketEventListener = new SocketHelper.SocketEventListener() {
        @Override
        public void socketResult(Object result, Action action) {
            if (action == Action.PAYMENT_EMIT) {
                CommonUtill.print("Activity_Book == PAYMENT_EMIT ==" + result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // For a driver, a failed status sets payment_failed and, one second later,
                    // shows Arrived(true) unless an action dialog is open. Any other reply,
                    // including every reply seen by a customer, counts as payment done.
                    if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("failed") && type.equalsIgnoreCase("driver")) {
                        // Makes the next submit send yes and reuse the charge values of its
                        // previous call, since submit reloads those only while the flag is no.
                        payment_failed = "yes";
                        if (pd != null)
                            pd.dismiss();

                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (driverActionDialog == null)
                                    Arrived(true);
                            }
                        }, 1000);

                    } else {

                        if (pd != null)
                            pd.dismiss();

                        // This status is what lets onDestroy clear a driver's booking data.
                        getSharedPreferences("booking_pref", MODE_PRIVATE).edit().putString("booking_status", "PAYMENTDONE").commit();

                        // Closing the receipt triggers its onDismiss, which resets
                        // extraChargeDialog to null.
                        if (extraChargeDialog != null)
                            extraChargeDialog.dismiss();

                    }
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }

            }

            if (action == Action.PAYMENT_FAILURE) {
              if (!type.equalsIgnoreCase("driver")) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                if (driverActionDialog == null)
                                    Arrived1(true, new JSONObject(result.toString()));
                            } catch (JSONException e) {
                                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                            }
                        }
                    }, 1000);
                }
            }


            if (action == Action.PAYMENT_ON) {
                CommonUtill.print("Activity_Book == PAYMENT_ON ==" + result.toString());
            }


        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so connectivity and socket callbacks reach this instance; the
        // socket listener is set after the connection is started.
        MyApplication.getInstance().setConnectivityListener(this);

        SocketHelper.getInstance(this).startConnection();
        SocketHelper.getInstance(this).setListener(this, socketEventListener);

        // The driver's receipt opens only while booking_data is stored and no receipt is showing,
        // so once booking_pref is cleared it is not rebuilt.
        if (extraChargeDialog == null && type.equalsIgnoreCase("driver") && !TextUtils.isEmpty(getSharedPreferences("booking_pref", MODE_PRIVATE).getString("booking_data", "")))
            openReceiptDialog();
    }


    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        Check_Error(isConnected);
    }

    /**
     * Offline shows the banner and dismisses the progress dialog; online hides the banner only if
     * it is visible.
     */
    private void Check_Error(boolean isConnected) {
        if (isConnected) {
            if (check_connection_layout_rate.getVisibility() == View.VISIBLE)
                check_connection_layout_rate.setVisibility(View.GONE);

        } else {
            check_connection_layout_rate.setVisibility(View.VISIBLE);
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
     * Builds the rating request from the star value, the comment and the category scores set by
     * onClick, then posts it to Urls.RATE_THE_RIDE through RequestWithJSON, whose reply reaches
     * resultCallback. A missing key throws JSONException and nothing is sent.
     */
    public void RatingWebServices() {
        JSONObject data = new JSONObject();
        try {


            data.put("rated_by_type", type);
            data.put("rated_by", iduser);
            data.put("ratings", ratingBar_driver.getRating());
            data.put("id_booking", bookingJson.getString("booking_id"));

            data.put("message", edit_comment.getText().toString());
            // A customer rates driver_id with six categories; anyone else rates customerid with
            // four, so driver skill and cleanliness are not sent.
            if (type.equalsIgnoreCase("customer")) {
                data.put("rate_to",bookingJson.getString("driver_id"));
                data.put("navigation", nav_att);
                data.put("driver_friendliness", time_fri);
                data.put("driver_diff_profile", hygiene_diff);
                data.put("car_diff_profile", smoke_car);
                data.put("cleanliness", clean);
                data.put("driver_skill", skill);
            } else {
                data.put("rate_to", bookingJson.getString("customerid"));
                data.put("attitude", nav_att);
                data.put("timeliness", time_fri);
                data.put("hygiene", hygiene_diff);
                data.put("smoking", smoke_car);
            }

            Bundle input = new Bundle();

            input.putString("data", data.toString());
            input.putString("url", Urls.RATE_THE_RIDE);
            input.putSerializable("action", ResultCallback.Action.RATE_THE_RIDE_ACTION);

            CommonUtill.print("input=====" + input);
            // Without a network only a toast appears, and the progress dialog is not shown.
            if (Utils.checkNetworkConnection(Rate_Driver_Activity.this)) {
                if (pd != null) {
                    pd.show();
                }
                new RequestWithJSON(Rate_Driver_Activity.this, input, resultCallback).execute();
            } else {
                Utils.showToastS(Rate_Driver_Activity.this, getResources().getString(R.string.No_network_connection));
            }

        }  catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    /**
     * Row taps toggle a category tick, but only once a star rating is above zero. Submit gives
     * each category with a visible tick the full star value, so 4 stars with only the cleanliness
     * tick gives clean 4.0 and the others 0.0, then sends the request; with no stars it shows the
     * rate_us toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_and_attitude:

                if (ratingBar_driver.getRating() > 0) {

                    if (navigation_and_attitude_tick.getVisibility() == View.VISIBLE) {
                        navigation_and_attitude_tick.setVisibility(View.GONE);
                    } else {
                        navigation_and_attitude_tick.setVisibility(View.VISIBLE);

                    }
                }
                break;
            case R.id.time_and_friend:

                if (ratingBar_driver.getRating() > 0) {

                    if (time_and_friend_tick.getVisibility() == View.VISIBLE) {
                        time_and_friend_tick.setVisibility(View.GONE);
                    } else {
                        time_and_friend_tick.setVisibility(View.VISIBLE);

                    }
                }

                break;

            case R.id.hygiene_and_diff_profile:

                if (ratingBar_driver.getRating() > 0) {

                    if (hygiene_and_diff_profile_tick.getVisibility() == View.VISIBLE) {
                        hygiene_and_diff_profile_tick.setVisibility(View.GONE);
                    } else {
                        hygiene_and_diff_profile_tick.setVisibility(View.VISIBLE);

                    }
                }

                break;
            case R.id.smoking_and_diff_car:
                if (ratingBar_driver.getRating() > 0) {

                    if (smoking_and_diff_car_tick.getVisibility() == View.VISIBLE) {
                        smoking_and_diff_car_tick.setVisibility(View.GONE);
                    } else {
                        smoking_and_diff_car_tick.setVisibility(View.VISIBLE);

                    }
                }

                break;
            case R.id.cleaniness:
                if (ratingBar_driver.getRating() > 0) {

                    if (cleaniness_tick.getVisibility() == View.VISIBLE) {
                        cleaniness_tick.setVisibility(View.GONE);
                    } else {
                        cleaniness_tick.setVisibility(View.VISIBLE);

                    }
                }

                break;
            case R.id.driving_skill:
                if (ratingBar_driver.getRating() > 0) {

                    if (driving_skill_tick.getVisibility() == View.VISIBLE) {
                        driving_skill_tick.setVisibility(View.GONE);
                    } else {
                        driving_skill_tick.setVisibility(View.VISIBLE);

                    }
                }

                break;
            case R.id.Submit_Rating:

                if (ratingBar_driver.getRating() > 0) {

                    if (navigation_and_attitude_tick.getVisibility() == View.VISIBLE)
                        nav_att=ratingBar_driver.getRating();
                    else
                        nav_att=0.0f;
                    if (time_and_friend_tick.getVisibility() == View.VISIBLE)
                        time_fri=ratingBar_driver.getRating();
                    else
                        time_fri=0.0f;
                    if (hygiene_and_diff_profile_tick.getVisibility() == View.VISIBLE)
                        hygiene_diff=ratingBar_driver.getRating();
                    else
                        hygiene_diff=0.0f;
                    if (smoking_and_diff_car_tick.getVisibility() == View.VISIBLE)
                        smoke_car=ratingBar_driver.getRating();
                    else
                        smoke_car=0.0f;
                    if (driving_skill_tick.getVisibility() == View.VISIBLE)
                        skill=ratingBar_driver.getRating();
                    else
                        skill=0.0f;
                    if (cleaniness_tick.getVisibility() == View.VISIBLE)
                        clean=ratingBar_driver.getRating();
                    else
                        clean=0.0f;
                    RatingWebServices();
                } else {
                    Toast.makeText(Rate_Driver_Activity.this, getResources().getString(R.string.rate_us), Toast.LENGTH_SHORT).show();
                }

                break;
        }

    }

    /**
     * Handles the rating reply. The progress dialog is dismissed first if showing; only a success
     * status for RATE_THE_RIDE_ACTION clears the trip state, confirms with a toast and returns to
     * LauncherActivity. A null or non-success reply leaves the user on this screen to submit
     * again.
     */
    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Object result, Action action) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            CommonUtill.print("resultContactUs===="+result);
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    if(jsonObject.getString("status").equals("success")){
                        if (action == Action.RATE_THE_RIDE_ACTION) {

                            clearDbPath();
                            getSharedPreferences("booking_pref", MODE_PRIVATE).edit().clear().commit();

                            Toast.makeText(Rate_Driver_Activity.this, getResources().getString(R.string.rating_submitted), Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent(Rate_Driver_Activity.this,LauncherActivity.class);
                            // A plain start, not the task restart used by skip and back; this
                            // activity still finishes itself.
                            startActivity(intent);
                            finish();

                        }
                    }
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }
        }

        // The String and Bundle overloads do nothing for this screen.
        @Override
        public void onResult(String result,Action action) {
        }

        @Override
        public void onResult(Bundle result, Action action) {
        }
    };


    /**
     * Sends the driver's payment over the socket and keeps the progress dialog up until
     * PAYMENT_EMIT answers or the 180000 ms (three-minute) timeout ends. Booking id, customer,
     * route, distance and charges come from bookingJson, and the driver id and plate come from the
     * stored user JSON.
     */
    public void submit() {
        try {
            if (pd != null)
                pd.show();

            // Safety timeout so the progress dialog never stays up indefinitely
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                }
            }, 180000);

            // An empty useremaildata throws JSONException here; it is caught below, so nothing is
            // sent and the progress dialog stays up until the timeout.
            JSONObject userJson = new JSONObject(getSharedPreferences("minetro_pref", MODE_PRIVATE).getString("useremaildata", ""));

            // Charges are reloaded from bookingJson only while no failure has been reported. After
            // a failure, the values from the previous call are sent again, even if Arrived has
            // since merged cash figures into bookingJson.
            if (payment_failed.equalsIgnoreCase("no")){
                totalTravelingCharge = bookingJson.getString("totalTravelingCharge");
                transaction_charge =  bookingJson.getString("transaction_charge");
            }

            // The last argument is the parsed cash_json, or an empty object when none was stored;
            // extra_surge_charge must hold JSON text in both branches, or the call is skipped by
            // the exception.
            if(TextUtils.isEmpty(cash_json))
                SocketHelper.getInstance(this).submitPayment(bookingJson.getString("booking_id"), bookingJson.getString("customerid"), userJson.getString("id"), userJson.getString("plate_num"), bookingJson.getString("paymentmode"), bookingJson.getString("route_id"), bookingJson.getString("totalDistance"), bookingJson.getString("extraCharge"), bookingJson.getString("totalWaitingMinutes"), totalTravelingCharge, new JSONObject(bookingJson.getString("extra_surge_charge")), bookingJson.getString("promoamount"), bookingJson.getString("totalWaitingCharge"), bookingJson.getString("tencredits"), payment_failed, transaction_charge, new JSONObject());
            else
                SocketHelper.getInstance(this).submitPayment(bookingJson.getString("booking_id"), bookingJson.getString("customerid"), userJson.getString("id"), userJson.getString("plate_num"), bookingJson.getString("paymentmode"), bookingJson.getString("route_id"), bookingJson.getString("totalDistance"), bookingJson.getString("extraCharge"), bookingJson.getString("totalWaitingMinutes"), totalTravelingCharge, new JSONObject(bookingJson.getString("extra_surge_charge")), bookingJson.getString("promoamount"), bookingJson.getString("totalWaitingCharge"), bookingJson.getString("tencredits"), payment_failed, transaction_charge, new JSONObject(cash_json));



        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

}
