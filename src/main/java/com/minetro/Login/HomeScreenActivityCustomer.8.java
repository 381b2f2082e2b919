package com.minetro.Login;

import com.minetro.others.Urls;import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.minetro.Language_Change.Select_Language_Activity;
import com.minetro.MyApplication;
import com.minetro.R;
import com.minetro.booking.SocketHelper;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.common.CustomTextView;
import com.minetro.listener.ResultCallback;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.util.DateTimeHandler;
import com.minetro.util.NetworkUtill;
import com.minetro.webservices.RequestWithJSON;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeScreenActivityCustomer extends FragmentActivity implements View.OnClickListener,
                                                                            NavigationView.OnNavigationItemSelectedListener,
                                                                            GoogleApiClient.ConnectionCallbacks,
                                                                            GoogleApiClient.OnConnectionFailedListener,
                                                                            LocationListener,
                                                                            OnMapReadyCallback ,
                                                                            ConnectivityReceiver.ConnectivityReceiverListener
{
    Dialog Calendar_TimePicker;
    TextView select_vehicle;
    RelativeLayout circle_relativelayout;
    RelativeLayout wheel_relativelayout;
    Location mLastLocation;
    ViewPager pager1;
    private ViewPagerAdapter mAdapter;
    String month_numeric;
    private NumberPickerView mPickerViewH;// Hour
    private NumberPickerView mPickerViewM;//Minute
    private NumberPickerView mPickerViewD;//am or pm

    ImageView wheel_center;
    ImageView item3,item2,item1,item4,item5;
    ImageView item6;
    int Hour_full_day;
    SharedPreferences preferences;
    JSONObject userJson;
    String booking_time;
    String bookingType;
    ImageView dialog_dismiss;
    RadioButton radio_am,radio_pm;
    SocketHelper.SocketEventListener socketEventListener;
    ResultCallback resultCallback;

    public class ViewPagerAdapter extends PagerAdapter
    {
        private ArrayList<String> mResources;
        private Context mContext;
        private ArrayList<String> Links_arr;
        private ArrayList<String> Content_arr;

        public ViewPagerAdapter(Context context, ArrayList<String> ar)
        {
            mContext=context;
            mResources=ar;
        }

        @Override
        public int getCount() {
            return mResources.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==((LinearLayout)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View itemView=LayoutInflater.from(mContext).inflate(R.layout.pager_item, container, false);
            container.addView(itemView);


            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout)object);
        }
    }

    public void Dialog_calendar_time(){

        Calendar_TimePicker=new Dialog(HomeScreenActivityCustomer.this);
        Calendar_TimePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Calendar_TimePicker.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Calendar_TimePicker.setContentView(R.layout.dialog_for_calendar_timepicker);
        Calendar_TimePicker.setCanceledOnTouchOutside(false);
        Calendar_TimePicker.setCancelable(false);
        ArrayList <String> weekday=new ArrayList<>();
        ArrayList <String> date=new ArrayList<>();
        ArrayList <String> month_list=new ArrayList<>();

        pager1=(ViewPager)Calendar_TimePicker.findViewById(R.id.pager1);
        final TextView first=(TextView)Calendar_TimePicker.findViewById(R.id.first);
        final TextView second=(TextView)Calendar_TimePicker.findViewById(R.id.second);
        final TextView third=(TextView)Calendar_TimePicker.findViewById(R.id.third);
        final TextView first_text=(TextView)Calendar_TimePicker.findViewById(R.id.first_text);
        final TextView second_text=(TextView)Calendar_TimePicker.findViewById(R.id.second_text);
        final TextView third_text=(TextView)Calendar_TimePicker.findViewById(R.id.third_text);
        final TextView month_name=(TextView)Calendar_TimePicker.findViewById(R.id.month_name);
        final TextView year=(TextView)Calendar_TimePicker.findViewById(R.id.year);
        dialog_dismiss=(ImageView)Calendar_TimePicker.findViewById(R.id.dialog_dismiss);
        CustomTextView pick_up_now_time=(CustomTextView)Calendar_TimePicker.findViewById(R.id.pick_up_now_time);
        CustomTextView confirm_time=(CustomTextView)Calendar_TimePicker.findViewById(R.id.confirm_time);
        radio_am=(RadioButton)Calendar_TimePicker.findViewById(R.id.radio_am);
        radio_pm=(RadioButton)Calendar_TimePicker.findViewById(R.id.radio_pm);

        Select_Language_Activity select_language_activity=new Select_Language_Activity();
        if(select_language_activity.getLanguage().equalsIgnoreCase("ma")){
            Locale locale = new Locale("zh", "CN");
            Locale.setDefault(locale);


        }

        dialog_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Calendar_TimePicker.dismiss();
            }
        });


        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("EEE");
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd");
        SimpleDateFormat sdf3 = new SimpleDateFormat("MM");
        SimpleDateFormat sdf4 = new SimpleDateFormat("MMMM");
        SimpleDateFormat sdf5 = new SimpleDateFormat("yyyy");
        SimpleDateFormat sdf7 = new SimpleDateFormat("EEEE dd.MM.yyyy");

        String month=cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        month_name.setText(month);
        year.setText(sdf5.format(cal.getTime()));

        if(weekday.size()>0)
        {weekday.clear();}
        if(date.size()>0)
        {date.clear();}
        if(month_list.size()>0){month_list.clear();}
        for(int i=1;i<8;i++)
        {
            weekday.add(sdf.format(cal.getTime()));
            date.add(sdf1.format(cal.getTime()));
            month_list.add(sdf4.format(cal.getTime()));
            cal.add(Calendar.DAY_OF_WEEK, 1);
        }

        mAdapter=new HomeScreenActivityCustomer.ViewPagerAdapter(HomeScreenActivityCustomer.this,
                                                                                       weekday);
        pager1.setAdapter(mAdapter);
        first.setVisibility(View.INVISIBLE);
        first_text.setVisibility(View.INVISIBLE);

        second.setText(weekday.get(0));
        third.setText(weekday.get(1));
        second_text.setText(date.get(0));
        third_text.setText(date.get(1));
        CommonUtill.print("Detail123="+weekday);


        pager1.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                CommonUtill.print("hello1hello1");
            }

            @Override
            public void onPageSelected(int position) {
                month_name.setText(month_list.get(position));
                first.setVisibility(View.VISIBLE);
                if((position-1)<0){
                    first.setVisibility(View.INVISIBLE);
                    first_text.setVisibility(View.INVISIBLE);
                }else{
                    first.setVisibility(View.VISIBLE);
                    first_text.setVisibility(View.VISIBLE);
                    first.setText(weekday.get(position-1));
                    first_text.setText(date.get(position-1));
                }
                second.setText(weekday.get(position));
                second_text.setText(date.get(position));
                if((position+1)>6){
                    third.setVisibility(View.INVISIBLE);
                    third_text.setVisibility(View.INVISIBLE);
                }else{
                    third.setVisibility(View.VISIBLE);
                    third_text.setVisibility(View.VISIBLE);
                    third.setText(weekday.get(position+1));
                    third_text.setText(date.get(position+1));
                }

                CommonUtill.print("hello2hello2");

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                CommonUtill.print("hello3hello3");
            }

        });

        mPickerViewH = (NumberPickerView) Calendar_TimePicker.findViewById(R.id.picker_hour);
        mPickerViewM = (NumberPickerView) Calendar_TimePicker.findViewById(R.id.picker_minute);
        mPickerViewD = (NumberPickerView) Calendar_TimePicker.findViewById(R.id.picker_half_day);
        initTime();

        confirm_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                CommonUtill.print("month)name"+month_name.getText().toString()
                        +" "+getResources().getString(R.string.June));

                if(month_name.getText().toString().equalsIgnoreCase(getResources().
                                                                            getString(R.string.January)))
                {
                    month_numeric="01";
                }
                else if(month_name.getText().toString().equalsIgnoreCase
                                                            (getResources().getString(R.string.February)))
                {
                    month_numeric="02";
                }
                else if(month_name.getText().toString().equalsIgnoreCase
                                                              (getResources().getString(R.string.March)))
                {
                    month_numeric="03";
                }
                else if(month_name.getText().toString().equalsIgnoreCase
                                                              (getResources().getString(R.string.April)))
                {
                    month_numeric="04";
                }
                else if(month_name.getText().toString().equalsIgnoreCase(getResources().getString(R.string.May)))
                { month_numeric="05";}
                else if(month_name.getText().toString().equalsIgnoreCase(getResources().getString(R.string.June)))
                {
                    month_numeric="06";
                }
                else if(month_name.getText().toString().equalsIgnoreCase
                                                            (getResources().getString(R.string.July)))
                {
                    month_numeric="07";
                }
                else if(month_name.getText().toString().equalsIgnoreCase
                                                             (getResources().getString(R.string.August)))
                {
                    month_numeric="08";
                }
                else if(month_name.getText().toString().equalsIgnoreCase
                                                           (getResources().getString(R.string.September)))
                {
                    month_numeric="09";
                }
                else if(month_name.getText().toString().equalsIgnoreCase
                                                            (getResources().getString(R.string.October)))
                {
                    month_numeric="10";
                }
                else if(month_name.getText().toString().equalsIgnoreCase
                                                            (getResources().getString(R.string.November)))
                {
                    month_numeric="11";
                }
                else if(month_name.getText().toString().equalsIgnoreCase
                                                            (getResources().getString(R.string.December)))
                {
                    month_numeric="12";
                }

                String date=second_text.getText().toString();
                String year_numeric=sdf5.format(cal.getTime());


                int hour=Integer.parseInt(mPickerViewH.getContentByCurrValue());
                if(radio_pm.isChecked()){
                    hour=hour+12;
                }
                String minute=mPickerViewM.getContentByCurrValue();
                String second="00";


                final String booking_time_string=year_numeric+"-"+month_numeric+"-"+date+" "+
                                                                     hour+":"+minute+":"+second;


                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date startDate=null;
                Date TodayDate=null;
                try
                {
                    startDate =df.parse(booking_time_string);
                    TodayDate = df.parse(DateTimeHandler.getTodayDateTimeInString("yyyy-MM-dd HH:mm:ss"));
                    booking_time   =df.format(startDate);
                    CommonUtill.print("booking_time_string7777"+booking_time);

                }
                catch (ParseException e)
                {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
                if(startDate !=null && TodayDate!=null){
                    Long startDate_check=startDate.getTime();
                    Long TodayDate_check=TodayDate.getTime();
                    CommonUtill.print("startDate_check"+startDate_check+" "+TodayDate_check);
                    Long difference=Long.valueOf(startDate_check-TodayDate_check);
                    CommonUtill.print("difference="+difference);
                    if(difference>3600000) {
                        bookingType="advance";
                        Taxi();
                        wheel_relativelayout.setClickable(false);
                        Calendar_TimePicker.dismiss();

                        CustomTextView now_text=(CustomTextView)findViewById(R.id.now_text);
                        now_text.setText(getResources().getString(R.string.later_tab));

                    }
                    else{

                        bookingType="current";
                        wheel_relativelayout.setClickable(true);

                        booking_time = DateTimeHandler.getTodayDateTimeInString("yyyy-MM-dd HH:mm:ss");
                        Toast.makeText(HomeScreenActivityCustomer.this , getResources().
                                                getString(R.string.advance_booking_request), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        pick_up_now_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                bookingType="current";
                wheel_relativelayout.setClickable(true);
                booking_time = DateTimeHandler.getTodayDateTimeInString("yyyy-MM-dd HH:mm:ss");
                CommonUtill.print("booking_time_string7777"+ booking_time);
                Calendar_TimePicker.dismiss();

                CustomTextView now_text=(CustomTextView)findViewById(R.id.now_text);
                now_text.setText(getResources().getString(R.string.now_tab));


            }
        });

        Calendar_TimePicker.show();

    }

    public  void Taxi(){

        Select_Language_Activity select_language_activity=new Select_Language_Activity();
        if(select_language_activity.getLanguage().equalsIgnoreCase("en")){
            wheel_center.setImageResource(R.drawable.private_x);
            item5.setImageResource(R.drawable.private_hover);
            item3.setImageResource(R.drawable.tuktuk_light);
            item4.setImageResource(R.drawable.standard_light);
            item1.setImageResource(R.drawable.all_light);
            item2.setImageResource(R.drawable.van_light);
            item6.setImageResource(R.drawable.premium_light);

        }else if(select_language_activity.getLanguage().equalsIgnoreCase("km")){


            wheel_center.setImageResource(R.drawable.private_x_k);
            item5.setImageResource(R.drawable.private_hover_k);
            item3.setImageResource(R.drawable.tuktuk_light_k);
            item4.setImageResource(R.drawable.standard_light_k);
            item1.setImageResource(R.drawable.all_light_k);
            item2.setImageResource(R.drawable.van_light_k);
            item6.setImageResource(R.drawable.premium_light_k);

        }else{

            wheel_center.setImageResource(R.drawable.private_x_c);
            item5.setImageResource(R.drawable.private_hover_c);
            item3.setImageResource(R.drawable.tuktuk_light_c);
            item4.setImageResource(R.drawable.standard_light_c);
            item1.setImageResource(R.drawable.all_light_c);
            item2.setImageResource(R.drawable.van_light_c);
            item6.setImageResource(R.drawable.premium_light_c);

        }

        select_vehicle.setVisibility(View.INVISIBLE);
        circle_relativelayout.setVisibility(View.GONE);



        try {
            selectTaxiCompany1("3");
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    //*************taxi all*******************************

    public  void Taxi_ALL(){

        Select_Language_Activity select_language_activity=new Select_Language_Activity();
        if(select_language_activity.getLanguage().equalsIgnoreCase("en")) {

            wheel_center.setImageResource(R.drawable.all);
            item1.setImageResource(R.drawable.all_hover);
            item6.setImageResource(R.drawable.premium_light);
            item3.setImageResource(R.drawable.tuktuk_light);
            item4.setImageResource(R.drawable.standard_light);
            item2.setImageResource(R.drawable.van_light);
            item5.setImageResource(R.drawable.private_light);
        }else if(select_language_activity.getLanguage().equalsIgnoreCase("km")){

            wheel_center.setImageResource(R.drawable.all_k);
            item1.setImageResource(R.drawable.all_hover_k);
            item6.setImageResource(R.drawable.premium_light_k);
            item3.setImageResource(R.drawable.tuktuk_light_k);
            item4.setImageResource(R.drawable.standard_light_k);
            item2.setImageResource(R.drawable.van_light_k);
            item5.setImageResource(R.drawable.private_light_k);

        }else{
            wheel_center.setImageResource(R.drawable.all_c);
            item1.setImageResource(R.drawable.all_hover_c);
            item6.setImageResource(R.drawable.premium_light_c);
            item3.setImageResource(R.drawable.tuktuk_light_c);
            item4.setImageResource(R.drawable.standard_light_c);
            item2.setImageResource(R.drawable.van_light_c);
            item5.setImageResource(R.drawable.private_light_c);

        }

        wheel_relativelayout.setClickable(true);

        select_vehicle.setVisibility(View.INVISIBLE);

        circle_relativelayout.setVisibility(View.GONE);

    }

    private void initTime()
    {

        GregorianCalendar calendar = (GregorianCalendar) Calendar.getInstance();
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        Hour_full_day = calendar.get(Calendar.HOUR_OF_DAY);

        int m = calendar.get(Calendar.MINUTE);
        int d = 0;
        if (h < 12) {
            d = 0;
        } else {
            d = 1;
        }
        h %= 12;
        setData(mPickerViewH, 0, 11, h);
        setData(mPickerViewM, 0, 59, m);
        setData(mPickerViewD, 0, 1, d);
        if(Hour_full_day>=12){
            radio_pm.setChecked(true);
        }else{
            radio_am.setChecked(true);
        }

    }


    private void setData(NumberPickerView pickerView, int minValue, int maxValue, int value) {
        pickerView.setMinValue(minValue);
        pickerView.setMaxValue(maxValue);
        pickerView.setValue(value);
    }

    public void connectWithSocket() {


        if (mLastLocation != null) {

            try {
                JSONObject userJson = new JSONObject(preferences.getString("useremaildata", ""));
                SocketHelper.getInstance(HomeScreenActivityCustomer.this).
                        startConnection();
                SocketHelper.getInstance(HomeScreenActivityCustomer.this).loginUser
                                                   (userJson.getString("id"), "" + mLastLocation.getLatitude(),
                                                    "" + mLastLocation.getLongitude(), userJson.getString("type"),
                                                    "android", Utils.getPreferenceValues(HomeScreenActivityCustomer
                                                    .this, "device_token"));


            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        CommonUtill.print("onMapReadyonMapReady2");

        if (!NetworkUtill.isGPSEnabled(getApplicationContext()))
        {
            buildAlertMessageNoGps();
        }

        MarshmellowPermissionForGps();

        connectWithSocket();
        GET_ALL_USER_DATA();
        Utils.hideSoftKeyboard(HomeScreenActivityCustomer.this);
        MyApplication.getInstance().setConnectivityListener(this);

        SocketHelper.getInstance(HomeScreenActivityCustomer.this).
                                                 setListener(this, socketEventListener);

        Context ctx = getApplicationContext();
        NotificationManager notificationManager =
                                  (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(13);
        notificationManager.cancel(12);
        notificationManager.cancel(15);
        notificationManager.cancel(14);
        notificationManager.cancel(11);


    }

    //************get All User Data **************************

    public void GET_ALL_USER_DATA(){

        JSONObject data = new JSONObject();
        try {
            data.put("id_user", userJson.getString("id"));
            data.put("user_type", userJson.getString("type"));

            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url", Urls.GET_ALL_USER_DATA);
            input.putSerializable("action", ResultCallback.Action.GET_ALL_USER_DATA_ACTION);

            CommonUtill.print("input=====" + input);

            if (Utils.checkNetworkConnection(HomeScreenActivityCustomer.this)) {
                new RequestWithJSON(HomeScreenActivityCustomer.this, input, resultCallback).execute();
            } else {
                Utils.showToastS(HomeScreenActivityCustomer.this, getResources().getString
                        (R.string.No_network_connection));

            }

        } catch (Exception e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }

    }

    private void checkConnection() {

        boolean isConnected = ConnectivityReceiver.isConnected();
        Check_Error(isConnected);

    }


}
