/*
 * Fills in SignupActivity's customer and driver tabs, walks through the app's picker activities
 * and the OTP screen, and checks what the new user ends up with. The static helpers are shared
 * steps. pick and takePhoto build the activity a tap asks for, play it and hand its result back to
 * the host. row finds a picker's row by label, and verify types the server's last code into
 * OtpActivity. Robolectric only records started activities, so each helper builds the activity
 * from the recorded intent and delivers its result with receiveResult.
 */
package com.minetro.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.minetro.R;
import com.minetro.TestServer;
import com.minetro.common.ChooseImageActivity;
import com.minetro.others.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** B7 and B8 with B10 (sign-up, then the OTP), and B9 (the list pickers). */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends Auth {

    /**
     * Also works on EditText fields, since EditText extends TextView.
     */
    static void type(View tab, int id, String text) {
        ((TextView) tab.findViewById(id)).setText(text);
    }

    static String text(View tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    /** Opens the picker behind the trigger, picks the row with that label (after a search, if any), returns the result. */
    static void pick(Activity host, View trigger, String search, String label) throws Exception {
        // The tap only records the intent. The picker is built from that same intent so that it
        // gets its extras, and setup() creates, starts and resumes it.
        trigger.performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(Activity.class), started).setup().get();
        // The one-element array lets the lambda below hand out the found row, since a lambda can
        // only capture effectively final locals.
        View[] row = new View[1];
        // With a search, the labelled row must appear first so that the filter works on a loaded
        // list; the row is then looked up again after filtering.
        if (search != null) {
            TestServer.waitFor(() -> row(picker, label) != null);
            ((EditText) picker.findViewById(R.id.searchCountry)).setText(search);
        }
        // The assignment inside the condition keeps the row from the poll that succeeded.
        TestServer.waitFor(() -> (row[0] = row(picker, label)) != null);
        row[0].performClick();
        // The started intent carries the request code, so the host receives the picker's code and
        // intent as its onActivityResult would.
        shadowOf(host).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps the photo frame and takes a 4 x 4 photo with the camera in the image chooser that it opens. */
    static void takePhoto(Activity host, View frame) {
        frame.performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        ChooseImageActivity chooser = Robolectric.buildActivity(ChooseImageActivity.class, started).setup().get();
        // Item 0 of the chooser's dialog goes to the camera. The camera's answer is delivered as
        // RESULT_OK with a 4 x 4 bitmap under the data extra, and the chooser's own result then
        // goes back to the host.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(chooser).receiveResult(shadowOf(chooser).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        shadowOf(host).receiveResult(started, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /** The row of a picker's list that shows that label, laid out as on a tall screen; null while there is none. */
    static View row(Activity picker, String label) {
        View web = picker.findViewById(R.id.recyclerviewList);
        // Pickers that have recyclerviewList use it; the others fall back to recyclerview.
        RecyclerView list = (RecyclerView) (web != null ? web : picker.findViewById(R.id.recyclerview));
        // An exact 480 x 2000 measure and layout creates views only for the rows that fit, so a
        // row below that height is not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row's label is its RecyclerListItem text, and the view returned for the click is
            // its linear_Layout.
            if (label.equals(text(list.getChildAt(i), R.id.RecyclerListItem))) {
                return list.getChildAt(i).findViewById(R.id.linear_Layout);
            }
        }
        return null;
    }

    /** Verifies the code that the server sent to the phone on the OTP screen that the host started. */
    static OtpActivity verify(Activity host, String phone) throws Exception {
        // The host starts the OTP screen only after the server answers the sign-up, so the wait
        // comes first.
        TestServer.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) otp.findViewById(R.id.etEnterCode)).setText(TestServer.get().lastOtp(phone));
        // The code typed above is the server's last one for that phone. After the tap, the next
        // started screen shows where a correct code leads.
        otp.findViewById(R.id.btnVerifyOtp).performClick();
        TestServer.waitFor(() -> shadowOf(otp).peekNextStartedActivity() != null);
        return otp;
    }

    @Test
    public void customerSignsUpVerifiesTheOtpAndReachesHome() throws Exception {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        View tab = tab(signup, 0);
        type(tab, R.id.customer_firstName, "Chan");
        type(tab, R.id.customer_lastName, "Vuthy");
        type(tab, R.id.customer_email, "chan501@example.com");
        type(tab, R.id.customer_password, "secret5");
        // The confirmation differs from the password, so the first tap is refused with
        // cnfrm_pswrd_not_match and the field is then corrected.
        type(tab, R.id.customer_confirm_password, "secret6");
        type(tab, R.id.customer_contact_no, "011200501");
        ((CheckBox) tab.findViewById(R.id.accept_checkbox_customer)).setChecked(true);
        // Searching "camb" narrows the country list to Cambodia, whose code +855 then shows on the
        // tab.
        pick(signup, tab.findViewById(R.id.tvCountryCodeCustomer), "camb", "Cambodia");
        assertEquals("+855", text(tab, R.id.tvCountryCodeCustomer));
        tab.findViewById(R.id.btnSignup).performClick();
        assertEquals(signup.getString(R.string.cnfrm_pswrd_not_match), ShadowToast.getTextOfLatestToast());
        type(tab, R.id.customer_confirm_password, "secret5");
        tab.findViewById(R.id.btnSignup).performClick();

        OtpActivity otp = verify(signup, "011200501");
        assertEquals(HomeScreenActivityCustomer.class.getName(),
                shadowOf(otp).getNextStartedActivity().getComponent().getClassName());
        // A verified customer is stored with type customer and with the user as JSON under
        // useremaildata.
        assertEquals("customer", Utils.getPreferenceValues(otp, "type"));
        assertEquals("Chan", new JSONObject(Utils.getPreferenceValues(otp, "useremaildata")).getString("first_name"));
    }

    @Test
    public void otpScreenRefusesAWrongCodeAndResendsANewOne() throws Exception {
        // The account is made directly on the server, and the OTP screen is opened on its own with
        // an intent that carries the type, origin, number and phone code.
        TestServer.post("signup", "type", "customer", "first_name", "Mony", "password", "secret8", "cpassword",
                "secret8", "phone_number", "011200503");
        Intent intent = new Intent().putExtra("type", "customer").putExtra("from", "signup")
                .putExtra("contact_No", "011200503").putExtra("phone_code", "33");
        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, intent).setup().get();
        ((EditText) otp.findViewById(R.id.etEnterCode)).setText("0000");  // the server's codes run from 1000
        otp.findViewById(R.id.btnVerifyOtp).performClick();
        TestServer.waitFor(() -> otp.getString(R.string.invalid_otp).equals(ShadowToast.getTextOfLatestToast()));
        // Resending shows otp_code_been; lastOtp then returns the new code, and that code
        // verifies.
        otp.findViewById(R.id.resendcode_textview).performClick();
        TestServer.waitFor(() -> otp.getString(R.string.otp_code_been).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) otp.findViewById(R.id.etEnterCode)).setText(TestServer.get().lastOtp("011200503"));
        otp.findViewById(R.id.btnVerifyOtp).performClick();
        TestServer.waitFor(() -> shadowOf(otp).peekNextStartedActivity() != null);
        assertEquals(HomeScreenActivityCustomer.class.getName(),
                shadowOf(otp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // the photos are read as on a device
    public void driverSignsUpWithPhotosBirthDateAndPickedCarThenVerifies() throws Exception {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        View tab = tab(signup, 1);
        for (int id : new int[] {R.id.llProfilePic, R.id.llDrivingLic}) {
            takePhoto(signup, tab.findViewById(id));
        }
        // The license image keeps the 4-pixel width of the bitmap that the camera returned.
        assertEquals(4, ((ImageView) tab.findViewById(R.id.imgViewDL)).getDrawable().getIntrinsicWidth());
        type(tab, R.id.driver_firstName, "Kosal");
        type(tab, R.id.driver_lastName, "Heng");
        type(tab, R.id.customer_password, "secret7");
        type(tab, R.id.customer_confirm_password, "secret7");
        type(tab, R.id.customer_contact_no, "011200502");
        pick(signup, tab.findViewById(R.id.tvSelectGender), null, "Male");
        tab.findViewById(R.id.llDateOFBirth).performClick();
        // The date dialog is shown through the main looper, so the looper is idled before the
        // latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dob = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 4 is May. The tab shows it as 12/5/1990, and the
        // stored dob is 1990-05-12.
        dob.updateDate(1990, 4, 12);
        dob.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again lets the date set by the button reach the tab.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12/5/1990", text(tab, R.id.tvDob));
        type(tab, R.id.tvNRIC, "N123456");
        type(tab, R.id.etCarPlate, "PP-2A-1234");
        pick(signup, tab.findViewById(R.id.tvState), null, "Kandal");
        pick(signup, tab.findViewById(R.id.tvTaxiCompany), null, "Choice Taxi");
        pick(signup, tab.findViewById(R.id.tvCarType), null, "Standard");
        pick(signup, tab.findViewById(R.id.tvCarBrand), null, "Honda");
        pick(signup, tab.findViewById(R.id.tvCarModel), null, "Civic");
        // Changing the brand from Honda to Toyota clears the Civic picked before, as the next
        // assertion checks.
        pick(signup, tab.findViewById(R.id.tvCarBrand), null, "Toyota");
        assertEquals("", text(tab, R.id.tvCarModel));  // the other brand's model goes with it
        pick(signup, tab.findViewById(R.id.tvCarModel), null, "Prius");
        pick(signup, tab.findViewById(R.id.tvCarMode), null, "White");
        pick(signup, tab.findViewById(R.id.tvNoOfSeating), null, "4");
        ((CheckBox) tab.findViewById(R.id.accept_checkbox_driver)).setChecked(true);
        tab.findViewById(R.id.btnSignUpDriver).performClick();
        // The driver's sign-up answers with a notification dialog, which is dismissed before the
        // OTP step.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnDismissNotification) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDismissNotification).performClick();

        OtpActivity otp = verify(signup, "011200502");
        assertEquals(HomeScreenActivityDriver.class.getName(),
                shadowOf(otp).getNextStartedActivity().getComponent().getClassName());
        JSONObject driver = new JSONObject(Utils.getPreferenceValues(otp, "useremaildata"));
        // All values are joined into one string so a mismatch shows every field at once; the brand
        // and model stored are those of the last picks.
        assertEquals("1990-05-12 Male Kandal Choice Taxi Toyota Prius White 4", driver.getString("dob") + " "
                + driver.getString("gender") + " " + driver.getString("state_name") + " " + driver.getString("company_name")
                + " " + driver.getString("car_brand_title") + " " + driver.getString("car_model") + " "
                + driver.getString("color_name") + " " + driver.getString("seat_number"));
        // A newly signed-up driver's stored state is offline.
        assertEquals("offline", Utils.getPreferenceValues(otp, "driveronoff"));
        // If the check fails, its message lists both stored image values.
        assertTrue(driver.getString("driving_license_img") + " " + driver.getString("profileImage"),
                !driver.getString("driving_license_img").isEmpty() && !driver.getString("profileImage").isEmpty());
    }

    @Test
    public void othersRowOfTheKhmerColourListAsksForTheColour() throws Exception {
        // The language is saved before the activity is built so that it is in place when the
        // activity is created.
        Utils.savePreferenceValues(RuntimeEnvironment.getApplication(), "language", "km");
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        View tab = tab(signup, 1);
        tab.findViewById(R.id.tvCarMode).performClick();
        Intent started = shadowOf(signup).getNextStartedActivity();
        RecyclerListActivityWeb picker = Robolectric.buildActivity(RecyclerListActivityWeb.class, started).setup().get();
        View[] row = new View[1];
        // The row is found by its Khmer label in the list that the picker loads.
        TestServer.waitFor(() -> (row[0] = row(picker, "ផ្សេងទៀត")) != null);
        row[0].performClick();
        Dialog others = ShadowDialog.getLatestDialog();
        // OK with an empty field is refused with please_enter_color; the name is typed into the
        // same dialog next.
        others.findViewById(R.id.btn_ok).performClick();
        assertEquals(picker.getString(R.string.please_enter_color), ShadowToast.getTextOfLatestToast());
        ((EditText) others.findViewById(R.id.edit_colorname)).setText("ផ្កាឈូក");
        others.findViewById(R.id.btn_ok).performClick();
        // The typed name comes back as the colour text, with 13 as its id in tvIdCarMode.
        shadowOf(signup).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("ផ្កាឈូក", text(tab, R.id.tvCarMode));
        assertEquals("13", text(tab, R.id.tvIdCarMode));
    }
}
