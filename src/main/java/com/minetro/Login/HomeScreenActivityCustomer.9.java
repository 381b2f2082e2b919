package com.minetro.Login;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.minetro.R;
import com.minetro.booking.SocketHelper;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.common.CustomRadioButton;
import com.minetro.common.CustomTextView;
import com.minetro.util.CommonUtill;
import com.minetro.util.DateTimeHandler;
import java.text.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Customer home screen. It tracks the chosen payment mode in Cash_Option, checks promo codes
 * against that mode, and asks the socket service to validate the ride before booking.
 */
public class HomeScreenActivityCustomer extends FragmentActivity implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback, ConnectivityReceiver.ConnectivityReceiverListener {

    int mode;
    DrawerLayout drawer;
    SharedPreferences preferences;
    String Cash_Option;
    int total_cards;
    ProgressDialog pd;
    JSONObject userJson;
    boolean promo = true;
    String msg;

    Boolean checkpromocode = false;
    String ACTIVE;
    Dialog driverActionDialog, Advance_booking_Dialog,driverActionDialog1;

    LinearLayout check_connection_layout_home_customer;

    CustomTextView Cancel;
    CustomTextView Confirm;
    String check , bookingType, promocode, payment_mode_promo,booking_time,vehicle;
    LinearLayout cash_tab;

TextView pickUpLat,pickUpLong,dropOffLat,dropOffLong,DropOffLocation;
    Intent service_intent_customer;
    /**
     * true means connected. The banner is hidden and the drawer unlocked only if the banner is
     * currently visible. Offline, the drawer is locked closed and any progress dialog is
     * dismissed.
     */
    private void Check_Error(boolean onNetworkConnectionChanged) {
        if (onNetworkConnectionChanged) {
            if (check_connection_layout_home_customer.getVisibility() == View.VISIBLE) {
                check_connection_layout_home_customer.setVisibility(View.GONE);
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            }
        } else {
            check_connection_layout_home_customer.setVisibility(View.VISIBLE);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }
    }
    @Override
    public void onNetworkConnectionChanged(boolean onNetworkConnectionChanged) {
        Check_Error(onNetworkConnectionChanged);
    }
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences preferences = getSharedPreferences("minetro_pref", MODE_PRIVATE);
        try {
            // Removes this user from the socket while the screen is not in front. If the stored
            // user data is missing or not valid JSON, the JSONException is only logged.
            SocketHelper.getInstance(HomeScreenActivityCustomer.this).removeUser(new JSONObject(preferences.getString("useremaildata", "")).getString("id"));
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }
    public void Cash_Option() {
        final Dialog Cash_Option_dialog = new Dialog(this);
        Cash_Option_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Cash_Option_dialog.setContentView(R.layout.emergency_layout);
        Cash_Option_dialog.setCanceledOnTouchOutside(false);

        CustomTextView emergency_number_text = (CustomTextView) Cash_Option_dialog.findViewById(R.id.emergency_number_text);
        CustomTextView emergency_number_text1 = (CustomTextView) Cash_Option_dialog.findViewById(R.id.emergency_number_text1);
        CustomTextView emergency_number_text2 = (CustomTextView) Cash_Option_dialog.findViewById(R.id.emergency_number_text2);
        CustomTextView dummy_text3 = (CustomTextView) Cash_Option_dialog.findViewById(R.id.dummy_text3);
        dummy_text3.setVisibility(View.GONE);
        CustomTextView dismiss_emergency = (CustomTextView) Cash_Option_dialog.findViewById(R.id.dismiss_emergency);

        CustomTextView header_text_emergency = (CustomTextView) Cash_Option_dialog.findViewById(R.id.header_text_emergency);

        LinearLayout parent_emergency_layout1 = (LinearLayout) Cash_Option_dialog.findViewById(R.id.parent_emergency_layout1);
        LinearLayout parent_emergency_layout = (LinearLayout) Cash_Option_dialog.findViewById(R.id.parent_emergency_layout);
        LinearLayout parent_emergency_layout2 = (LinearLayout) Cash_Option_dialog.findViewById(R.id.parent_emergency_layout2);
        LinearLayout dummy_layout = (LinearLayout) Cash_Option_dialog.findViewById(R.id.dummy_layout);
        dummy_layout.setVisibility(View.GONE);
        // The card row is hidden, so its click listener below cannot fire while the dialog is
        // shown this way.
        parent_emergency_layout2.setVisibility(View.GONE);
        emergency_number_text2.setText(getResources().getString(R.string.credit_debit));

        final CustomRadioButton radio_button_emergency = (CustomRadioButton) Cash_Option_dialog.findViewById(R.id.radio_button_emergency);
        final CustomRadioButton radio_button_emergency1 = (CustomRadioButton) Cash_Option_dialog.findViewById(R.id.radio_button_emergency1);
        final CustomRadioButton radio_button_emergency2 = (CustomRadioButton) Cash_Option_dialog.findViewById(R.id.radio_button_emergency2);

        // Each button unchecks the other two, so at most one payment mode appears selected.
        radio_button_emergency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radio_button_emergency1.setChecked(false);
                radio_button_emergency2.setChecked(false);
            }
        });
        radio_button_emergency1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radio_button_emergency.setChecked(false);
                radio_button_emergency2.setChecked(false);
            }
        });
        radio_button_emergency2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radio_button_emergency1.setChecked(false);
                radio_button_emergency.setChecked(false);
            }
        });

        parent_emergency_layout1.setVisibility(View.VISIBLE);
        header_text_emergency.setText(getResources().getString(R.string.select_payment));
        emergency_number_text.setText(getResources().getString(R.string.cash_option));
        emergency_number_text1.setText(getResources().getString(R.string.ten_credit_option));
        CommonUtill.print("payment mode == " + Cash_Option);
        // Any value other than "cash" or "credit" checks the third button. Cash_Option must not be
        // null here.
        if (Cash_Option.equalsIgnoreCase("cash")) {
            radio_button_emergency.setChecked(true);

        } else if (Cash_Option.equalsIgnoreCase("credit")) {
            radio_button_emergency1.setChecked(true);
        } else {
            radio_button_emergency2.setChecked(true);
        }

        parent_emergency_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Cash_Option = "cash";
                ((CustomTextView) findViewById(R.id.cash_text)).setText(getResources().getString(R.string.cash_tab));
                ((ImageView) findViewById(R.id.cash_img)).setImageDrawable(getResources().getDrawable(R.drawable.cash_icon));

                Cash_Option_dialog.dismiss();
            }
        });
        parent_emergency_layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CustomTextView) findViewById(R.id.cash_text)).setText(getResources().getString(R.string.credit_tab1));
                ((ImageView) findViewById(R.id.cash_img)).setImageDrawable(getResources().getDrawable(R.drawable.credit_icon));
                Cash_Option = "credit";

                Cash_Option_dialog.dismiss();

                // isSurcharge is false here, so closing this notice only informs the user and
                // never requests a ride.
                String msg = getResources().getString(R.string.ten_credit_msg);
                tenCreditPopUp(msg, getResources().getString(R.string.ten_credit_option), false);
            }
        });
        parent_emergency_layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no saved cards the dialog closes but Cash_Option keeps its previous value.
                if (total_cards > 0) {
                    Cash_Option = "card";
                    ((CustomTextView) findViewById(R.id.cash_text)).setText(getResources().getString(R.string.card));
                    ((ImageView) findViewById(R.id.cash_img)).setImageDrawable(getResources().getDrawable(R.drawable.manage_card));

                    Cash_Option_dialog.dismiss();
                } else {
                    Cash_Option_dialog.dismiss();
                    Toast.makeText(HomeScreenActivityCustomer.this, getResources().getString(R.string.no_card), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dismiss_emergency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Cash_Option_dialog.dismiss();
            }
        });

        Cash_Option_dialog.show();
    }

    public void tenCreditPopUp(String msg, String title, final boolean isSurcharge) {

        driverActionDialog = new Dialog(HomeScreenActivityCustomer.this);
        driverActionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        driverActionDialog.setContentView(R.layout.arrived_dialog);
        driverActionDialog.setCanceledOnTouchOutside(false);
        CustomTextView dismiss_rate = (CustomTextView) driverActionDialog.findViewById(R.id.dismiss_arrived);
        CustomTextView header_text = (CustomTextView) driverActionDialog.findViewById(R.id.header_text);
        CustomTextView dummy_msg = (CustomTextView) driverActionDialog.findViewById(R.id.dummy_msg);
        header_text.setText(title);

        dummy_msg.setText(msg);

        dismiss_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                driverActionDialog.dismiss();
            }
        });
        driverActionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // driverActionDialog is shared by both tenCreditPopUp methods, tenCreditPopUp1 and
                // Cancel. Opening one replaces the reference held for another.
                driverActionDialog = null;
                // This runs on every dismissal, including the close button. With isSurcharge true,
                // closing the popup still requests the ride.
                if (isSurcharge)
                    requestForRide();
            }
        });
        driverActionDialog.show();
    }
    public void tenCreditPopUp1(String msg, String title, final boolean isSurcharge) {

        driverActionDialog = new Dialog(HomeScreenActivityCustomer.this);
        driverActionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        driverActionDialog.setContentView(R.layout.surge_charge);
        driverActionDialog.setCanceledOnTouchOutside(false);
        CustomTextView decline = (CustomTextView) driverActionDialog.findViewById(R.id.decline);
        CustomTextView accept = (CustomTextView) driverActionDialog.findViewById(R.id.accept);
        CustomTextView header_text = (CustomTextView) driverActionDialog.findViewById(R.id.header_text);
        CustomTextView dummy_msg = (CustomTextView) driverActionDialog.findViewById(R.id.dummy_msg);
        header_text.setText(title);

        dummy_msg.setText(msg);

        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
			// Declining restores promo to true, so the next check() asks about the promo code
			// again.
			promo = true;
                driverActionDialog.dismiss();
            }
        });
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                driverActionDialog.dismiss();
                // Here the ride is requested only on accept. tenCreditPopUp(msg, title, true)
                // instead requests it on any dismissal.
                if (isSurcharge)
                    requestForRide();
            }
        });
        driverActionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                driverActionDialog = null;
            }
        });
        driverActionDialog.show();
    }
	

    public void PromoConfirm() {

        driverActionDialog1 = new Dialog(HomeScreenActivityCustomer.this);
        driverActionDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        driverActionDialog1.setContentView(R.layout.surge_charge);
        driverActionDialog1.setCanceledOnTouchOutside(false);
        CustomTextView decline = (CustomTextView) driverActionDialog1.findViewById(R.id.decline);
        CustomTextView accept = (CustomTextView) driverActionDialog1.findViewById(R.id.accept);
        CustomTextView header_text = (CustomTextView) driverActionDialog1.findViewById(R.id.header_text);
        CustomTextView dummy_msg = (CustomTextView) driverActionDialog1.findViewById(R.id.dummy_msg);
        header_text.setText(getResources().getString(R.string.promocode));
		promo =true;
        // The message names the payment mode the promo is being applied under. The last branch
        // covers "card" and any other value.
        if(Cash_Option.equalsIgnoreCase("cash"))
            dummy_msg.setText(getResources().getString(R.string.this_promo)+" "+getResources().getString(R.string.cash_tab)+" "+getResources().getString(R.string.mode)+"\n");
        else if(Cash_Option.equalsIgnoreCase("credit"))
            dummy_msg.setText(getResources().getString(R.string.this_promo)+" "+getResources().getString(R.string.ten_credit)+" "+getResources().getString(R.string.mode)+"\n");
        else
            dummy_msg.setText(getResources().getString(R.string.this_promo)+" "+getResources().getString(R.string.credit_debit)+" "+getResources().getString(R.string.mode)+"\n");

        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                driverActionDialog1.dismiss();
            }
        });
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Clearing promo before calling check() makes check() take the validation branch
            // through its promo==false test. Otherwise the same mismatch would open this dialog
            // again.
            promo =false;
             // checkpromocode records that the user accepted using the promo code with the current
             // payment mode.
             checkpromocode =true;
                driverActionDialog1.dismiss();
				check();

            }
        });
        driverActionDialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                driverActionDialog1 = null;
            }
        });
        driverActionDialog1.show();
    }
	

    public void Dialog_calendar_time_Advance() {
        Advance_booking_Dialog = new Dialog(this);
        Advance_booking_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Advance_booking_Dialog.setContentView(R.layout.dialog_advance_booking);
        Advance_booking_Dialog.setCanceledOnTouchOutside(false);
        // Neither the back key nor an outside tap closes this dialog.
        Advance_booking_Dialog.setCancelable(false);
        Advance_booking_Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // time and date stay null if booking_time does not parse as "yyyy-MM-dd HH:mm:ss". The
        // text views then receive null.
        String time = null, date = null;
        try {
            // For example, 14:05:00 becomes 02:05 followed by the locale's PM marker, and the date
            // part is reduced to day and month.
            time = DateTimeHandler.changeFormate(booking_time, "yyyy-MM-dd HH:mm:ss", "hh:mm aaa");
            date = DateTimeHandler.changeFormate(booking_time, "yyyy-MM-dd HH:mm:ss", "dd-MM");
        } catch (ParseException e1) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e1));
        }
        RelativeLayout circle_image_layout = (RelativeLayout) Advance_booking_Dialog.findViewById(R.id.circle_image_layout);
        circle_image_layout.setVisibility(View.GONE);
        // Cancel and Confirm are kept as fields so their actions can be attached outside this
        // method.
        Cancel = (CustomTextView) Advance_booking_Dialog.findViewById(R.id.decline_advance);
        Confirm = (CustomTextView) Advance_booking_Dialog.findViewById(R.id.accept_advance);

        CustomTextView booking_customer_name = (CustomTextView) Advance_booking_Dialog.findViewById(R.id.booking_customer_name);
        CustomTextView booking_drop = (CustomTextView) Advance_booking_Dialog.findViewById(R.id.booking_drop);
        CustomTextView booking_advance_time = (CustomTextView) Advance_booking_Dialog.findViewById(R.id.booking_advance_time);
        CustomTextView booking_advance_date = (CustomTextView) Advance_booking_Dialog.findViewById(R.id.booking_advance_date);

        CustomTextView booking_dummy_text2 = (CustomTextView) Advance_booking_Dialog.findViewById(R.id.booking_dummy_text2);
        CustomTextView booking_dummy_text = (CustomTextView) Advance_booking_Dialog.findViewById(R.id.booking_dummy_text);


        CustomTextView header_advance = (CustomTextView) Advance_booking_Dialog.findViewById(R.id.header_advance);

        booking_dummy_text.setVisibility(View.GONE);
        booking_dummy_text2.setVisibility(View.GONE);
        booking_customer_name.setVisibility(View.GONE);

        header_advance.setText(getResources().getString(R.string.continue_advance));
        booking_advance_time.setText(time);
        booking_advance_date.setText(date);
        booking_drop.setText(DropOffLocation.getText().toString());

        Confirm.setBackgroundColor(Color.parseColor("#55BF38"));

        Confirm.setText(getResources().getString(R.string.confirm_button));
        Cancel.setText(getResources().getString(R.string.negative_button_text));

        Advance_booking_Dialog.show();
    }

    public void tenCreditPopUp(String msg, String title) {

        driverActionDialog = new Dialog(HomeScreenActivityCustomer.this);
        driverActionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        driverActionDialog.setContentView(R.layout.arrived_dialog);
        driverActionDialog.setCanceledOnTouchOutside(false);
        CustomTextView dismiss_rate = (CustomTextView) driverActionDialog.findViewById(R.id.dismiss_arrived);
        CustomTextView header_text = (CustomTextView) driverActionDialog.findViewById(R.id.header_text);
        CustomTextView dummy_msg = (CustomTextView) driverActionDialog.findViewById(R.id.dummy_msg);
        header_text.setText(title);



        dummy_msg.setText(msg);


        dismiss_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                driverActionDialog.dismiss();
            }
        });
        driverActionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                driverActionDialog = null;
                // Any dismissal of this popup, not only the close button, moves on to
                // Activity_Book.
                Intent intent = new Intent(HomeScreenActivityCustomer.this, Activity_Book.class);
                startActivity(intent);
            }
        });
        driverActionDialog.show();
    }

    public void No_NetworkConnection() {
        final Dialog Try_again_Dialog = new Dialog(this);
        Try_again_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Try_again_Dialog.setContentView(R.layout.connection_error_dialog);
        Try_again_Dialog.setCanceledOnTouchOutside(false);
        Try_again_Dialog.setCancelable(true);
        Try_again_Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        CustomTextView try_again = (CustomTextView) Try_again_Dialog.findViewById(R.id.try_again);
        CustomTextView view1 = (CustomTextView) Try_again_Dialog.findViewById(R.id.dialog_msg);
        ImageView view2 = (ImageView) Try_again_Dialog.findViewById(R.id.dialog_img);

        try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Try_again_Dialog.dismiss();
            }
        });
        Try_again_Dialog.show();
    }
    public void check()
    {
        // ACTIVE, payment_mode_promo, promocode and Cash_Option must all be set before check()
        // runs. They are dereferenced without null checks.
        if (ACTIVE.equalsIgnoreCase("Active")) {
		
		CommonUtill.print("payment_mode_promo"+payment_mode_promo+"    ========="+Cash_Option+"========   "+promocode+"========="+ promo);
			// The promo code fits the chosen payment mode or was already confirmed: validate the ride directly
			if(payment_mode_promo.equalsIgnoreCase(Cash_Option)||payment_mode_promo.equalsIgnoreCase("any")|| promocode.isEmpty()||promo==false )
			   {

	            try{
                    boolean onNetworkConnected = ConnectivityReceiver.isConnected();
                            // When offline, the retry dialog only closes itself; the user must
                            // start check() again.
                            if (onNetworkConnected){
                            if (isValid()) {
                                JSONObject userJson = new JSONObject(preferences.getString("useremaildata", ""));
                                // The progress dialog is shown only if it was already created.
                                // Check_Error dismisses it when the network drops.
                                if (pd != null) {
                                    pd.show();
                                }
                                // The ride is validated with the current time, not with the
                                // booking_time field shown in the advance-booking dialog.
                                String booking_time1 = DateTimeHandler.getTodayDateTimeInString("yyyy-MM-dd HH:mm:ss");
                                CommonUtill.print("booking_time1 ===" + booking_time1);
                                SocketHelper.getInstance(this).customerValidateRide(userJson.getString("id"), pickUpLat.getText().toString(), pickUpLong.getText().toString(), dropOffLat.getText().toString(), dropOffLong.getText().toString(), booking_time1, bookingType, vehicle);
                            }
                        }else {
                            No_NetworkConnection();
                        }
                    }catch(JSONException je) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(je));
            }
			
			 }
			else
			{
			PromoConfirm();
			CommonUtill.print("PromoConfirmPromoConfirm");
			}	
			
        }else {
            Toast.makeText(HomeScreenActivityCustomer.this, getResources().getString(R.string.acc_inactive), Toast.LENGTH_SHORT).show();
        }
	}
    public void Cancel() {
        driverActionDialog = new Dialog(HomeScreenActivityCustomer.this);
        driverActionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        driverActionDialog.setContentView(R.layout.arrived_dialog);
        driverActionDialog.setCanceledOnTouchOutside(false);
        CustomTextView dismiss_rate = (CustomTextView) driverActionDialog.findViewById(R.id.dismiss_arrived);
        CustomTextView header_text = (CustomTextView) driverActionDialog.findViewById(R.id.header_text);

        CustomTextView dummy_msg = (CustomTextView) driverActionDialog.findViewById(R.id.dummy_msg);
        header_text.setText(getResources().getString(R.string.booking_cancel));

        dummy_msg.setText(getResources().getString(R.string.your_booking_cancel));

        dismiss_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guarded because the dismiss listener of another popup may already have cleared
                // the shared field.
                if (driverActionDialog != null)
                    driverActionDialog.dismiss();
            }
        });

        // A dialog is not shown on an activity that is finishing, and a dialog already on screen
        // is not shown twice.
        if (!HomeScreenActivityCustomer.this.isFinishing()) {
            if (driverActionDialog != null && !driverActionDialog.isShowing())
                driverActionDialog.show();

        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service is stopped only if this screen stored the intent used to start it.
        if (service_intent_customer != null) {
            stopService(service_intent_customer);
        }
    }
}
