/*
 * Shows the signed-in user's advance bookings in a paged list, loading each page from the schedule
 * endpoint and marking rows cancelled when a cancellation arrives over the socket. onCreate reads
 * the user id and type from the saved login JSON, asks for page 1, and adds a scroll listener that
 * asks for the next page once the last row is on screen. The result callback appends each page to
 * schedule_list, which the adapter reads directly, and a page of fewer than 20 rows ends paging.
 * The loading flag lets only one page request run at a time, and pos links a row's cancel tap to
 * the later socket event.
 */
package com.minetro.Login;

import com.minetro.others.Urls;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.minetro.webservices.RequestWithJSON;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the connectivity listener so onNetworkConnectionChanged can show or hide the offline
 * banner; it is registered with the application in onResume.
 */
public class Customer_Schedule_Activity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    RecyclerView recyclerview;
    ProgressDialog pd;
    String id_user,user_type;
    Schedule_Adapter schedule_adapter;
    /**
     * Request code that onActivityResult checks before reading a row index from the returned
     * intent.
     */
    private int INDEX = 11111;
    SharedPreferences preferences;
    /**
     * True while no page request is pending. The scroll listener fetches only when this is true,
     * SCHEDULE_WebService clears it, and the result callback or the offline branch sets it back.
     */
    private boolean loading = true;
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    LinearLayoutManager mLayoutManager;
    /**
     * Page number sent as "page". It starts at 1 for the first request in onCreate and goes up by
     * one before each scroll-triggered request.
     */
    int count = 1;
    LinearLayout check_connection_layout_schedule;
    Select_Language_Activity select_language_activity = new Select_Language_Activity();
    /**
     * Also serves as the "more pages exist" flag. It is cleared once a page returns fewer than 20
     * rows, and after that scrolling sends no more requests and no progress dialog is shown.
     */
    private boolean Progress_Dialog_Show = true;
    /**
     * Holds every row loaded so far, in server order, page after page. The adapter and the cancel
     * paths index into it by position.
     */
    ArrayList<JSONObject> schedule_list = new ArrayList<>();
    /**
     * Index of the row whose cancel was last confirmed. Only one is held, so a second confirm
     * before the first socket event arrives overwrites it.
     */
    int pos = 0;

    /**
     * Reacts only to MY_BOOKING_CANCELED. The row is picked by pos, not by any id in the event
     * object, so it relies on pos having been set by the cancel dialog.
     */
    SocketHelper.SocketEventListener socketEventListener = new SocketHelper.SocketEventListener() {
        @Override
        public void socketResult(Object object, Action action) {
            if(action== Action.MY_BOOKING_CANCELED){
                CommonUtill.print("Advance_Booking_Actvity == cancellec_advance ==" + object.toString());
                try {
                    // Setting "accepted" to "2" makes onBindViewHolder draw the row with the red
                    // cancelled label and no click handling.
                    schedule_list.get(pos).put("accepted","2");
                    schedule_adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:",Log.getStackTraceString(e));

                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer__schedule_);

        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.please_wait));
        pd.setCancelable(false);

        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        check_connection_layout_schedule = (LinearLayout) findViewById(R.id.check_connection_layout_schedule);

        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerview.setLayoutManager(mLayoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setHasFixedSize(true);
        schedule_adapter = new Schedule_Adapter();
        recyclerview.setAdapter(schedule_adapter);
        // The login data is a JSON string with "id" and "type". If nothing is saved, the empty
        // default fails to parse, the error is logged and id_user and user_type stay null.
        // JSONObject.put then drops those keys from the request.
        preferences = Customer_Schedule_Activity.this.getSharedPreferences("minetro_pref", Context.MODE_PRIVATE);
        String channel = preferences.getString("useremaildata", "");
        CommonUtill.print("channel===========" + channel);
        if (channel != null) {
            try {
                JSONObject object = new JSONObject(channel);
                id_user = object.getString("id");
                user_type = object.getString("type");
            } catch (JSONException e) {
                CommonUtill.printLog("Error:",Log.getStackTraceString(e));
            }
        }
        // The header uses the advance booking title, and its back image closes this screen.
        setheader(getResources().getString(R.string.advance_booking));
        try {
            // Sends the first page request with count still 1. A JSONException only comes from
            // building the request body and is logged.
            SCHEDULE_WebService();
        } catch (JSONException e) {
            CommonUtill.printLog("Error:",Log.getStackTraceString(e));

        }
        // Sets the offline banner from the current connectivity state once. Later changes arrive
        // through onNetworkConnectionChanged.
        checkConnection();

        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                //check for scroll down
                if (dy > 0)
                {
                    // The three counts are taken only on a downward scroll. Upward scrolls or
                    // layout passes (dy <= 0) never trigger a fetch.
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading)
                    {
                        // Fires when the last row is visible. For example, 5 rows on screen
                        // starting at position 15 of 20 gives 5 + 15 >= 20, so the next page is
                        // requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount)
                        {
                            // Cleared before the request so further scroll events in the same
                            // gesture do not start a second fetch for the same page.
                            loading = false;
                            count++;
                            if (Progress_Dialog_Show) {
                                try {
                                    SCHEDULE_WebService();
                                } catch (JSONException e) {
                                    CommonUtill.printLog("Error:",Log.getStackTraceString(e));

                                }
                            } else {
                                // No request is made once paging has ended, so the flag is
                                // restored here. Otherwise it would stay false for no pending
                                // call.
                                loading = true;
                            }
                        }
                    }
                }
            }
        });
    }

    /*To Set Header*/
    public void setheader(String ref) {
        // Looks up the shared header views in this activity's layout, so it must run after
        // setContentView.
        CustomTextView common_text_header = (CustomTextView) findViewById(R.id.common_text_header);
        ImageView back_fav_image = (ImageView) findViewById(R.id.back_fav_image);
        back_fav_image.setImageDrawable(getResources().getDrawable(R.drawable.cross_back_image));
        common_text_header.setText(ref);
        back_fav_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Customer_Schedule_Activity.this.finish();
            }
        });
    }
    /*To Check Internet Connection.*/
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        Check_Error(isConnected);
    }

    /**
     * When offline, it shows the banner and closes any open progress dialog, since a pending reply
     * may not come. When online, it hides the banner only if it is showing.
     */
    private void Check_Error(boolean isConnected) {
        if (isConnected) {
            if (check_connection_layout_schedule.getVisibility() == View.VISIBLE) {
                check_connection_layout_schedule.setVisibility(View.GONE);
            }
        } else {
            check_connection_layout_schedule.setVisibility(View.VISIBLE);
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
     * Receives the RequestWithJSON reply for each page. Only the Object overload acts, and the
     * String and Bundle overloads are empty.
     */
    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(String result, ResultCallback.Action action) {

        }

        @Override
        public void onResult(Object result, ResultCallback.Action action) {
            // The dialog is closed and loading reset before the result is checked. A null result,
            // a non-success status or a parse error still lets a later scroll try again.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            loading = true;
            CommonUtill.print("SCHEDULE===RESULT===" + result);
            if (result != null) {
                try {
                    JSONObject resultJson = new JSONObject(result.toString());
                    // Rows are added only when "status" is "success", ignoring case. Any other
                    // status leaves the list unchanged.
                    if (resultJson.getString("status").equalsIgnoreCase("success")) {
                        JSONArray jsonArray = resultJson.getJSONArray("data");
                        // Twenty is taken as the full page size. For example, if page 3 returns 7
                        // rows, paging stops after they are added, and if a page returns exactly
                        // 20 another request follows.
                        if (jsonArray.length() < 20) {
                            Progress_Dialog_Show = false;
                        }
                        // Appends in server order, so row positions stay stable across pages,
                        // which pos and the cancel flow depend on.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            schedule_list.add(object);
                            CommonUtill.print("RESULT====" + schedule_list);
                        }
                        schedule_adapter.notifyDataSetChanged();
                    }
                }  catch (JSONException e) {
                    CommonUtill.printLog("Error:",Log.getStackTraceString(e));

                }
            }
        }

        @Override
        public void onResult(Bundle bundle, ResultCallback.Action action) {

        }
    };

    /*Fetch  Paginated Data from server*/
    public void SCHEDULE_WebService() throws JSONException {
        // Builds the request body from the stored user fields, an empty booking_id and the current
        // count. It wraps the body in a Bundle with the schedule URL and action for
        // RequestWithJSON, whose reply goes to resultCallback.
        JSONObject data = new JSONObject();
        data.put("user_type", user_type);
        data.put("id_user", id_user);
        data.put("booking_id", "");
        data.put("page", count);
        Bundle input = new Bundle();
        input.putString("data", data.toString());
        input.putString("url", Urls.SCHEDULE);
        input.putSerializable("action", ResultCallback.Action.SCHEDULE);
        CommonUtill.print("SCHEDULE=input=====" + input);

        // With no network, no request is sent. Loading is set back to true and a toast shown, so a
        // later scroll can try again.
        if (Utils.checkNetworkConnection(this)) {
            // The dialog appears only while more pages are expected, so the last-page state never
            // shows a spinner.
            if (pd != null && Progress_Dialog_Show) {
                pd.show();
            }
            loading = false;
            new RequestWithJSON(this, input, resultCallback).execute();
        } else {
            loading = true;
            Utils.showToastS(this, getResources().getString(R.string.No_network_connection));
        }
    }

    /**
     * Single-view-type adapter drawing schedule_list directly. Each row needs "accepted",
     * "booking_time", "pickuplocation" and "dropuplocation", plus "id_booking" for a cancel.
     */
    class Schedule_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public class SCHEDULEHolder extends RecyclerView.ViewHolder {
            CustomTextView source_text, destination_text, khr_value, date, cancel_book;

            SCHEDULEHolder(View itemView) {
                super(itemView);
                source_text = (CustomTextView) itemView.findViewById(R.id.source_text);
                destination_text = (CustomTextView) itemView.findViewById(R.id.destination_text);
                khr_value = (CustomTextView) itemView.findViewById(R.id.khr_value);
                date = (CustomTextView) itemView.findViewById(R.id.date);
                cancel_book = (CustomTextView) itemView.findViewById(R.id.cancel_book);
            }
        }

        @Override
        public int getItemCount() {
            return schedule_list.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_customer_schedule, parent, false);
            return new SCHEDULEHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The cast holds because onCreateViewHolder only ever creates SCHEDULEHolder.
            SCHEDULEHolder scheduleHolder = (SCHEDULEHolder) holder;
            try {

                // "0" marks a booking that can still be cancelled (green label with a listener),
                // and "2" a cancelled one (red label). Any other value hides the label.
                if(schedule_list.get(position).getString("accepted").equals("0")){
                    scheduleHolder.cancel_book.setVisibility(View.VISIBLE);
                    scheduleHolder.cancel_book.setText(getResources().getString(R.string.cancel_booking_one));
                    // Re-enabled here because a recycled holder may come from a cancelled row,
                    // whose bind turned clicks off.
                    scheduleHolder.cancel_book.setClickable(true);
                    scheduleHolder.cancel_book.setBackgroundColor(getResources().getColor(R.color.green));

                    scheduleHolder.cancel_book.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(Customer_Schedule_Activity.this);
                            alertdialogbuilder.setMessage(getResources().getString(R.string.are_you_sure_cancel)).setCancelable(false).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {

                                    try {
                                        // Uses the position captured at bind time. The booking id
                                        // and user_type go to the socket helper, and the row is
                                        // only updated later by the socket listener.
                                        SocketHelper.getInstance(Customer_Schedule_Activity.this).cancelBookedRequest(schedule_list.get(position).getString("id_booking"), user_type);
                                        // Recorded so socketEventListener can find the row when
                                        // the cancel event comes back.
                                        pos = position;
                                    } catch (JSONException e) {
                                        CommonUtill.printLog("Error:",Log.getStackTraceString(e));

                                    }
                                }
                            }).setNegativeButton(getResources().getString(R.string.no), null).show();
                        }
                    });

                        // booking_time is read as UTC in "yyyy-MM-dd HH:mm:ss" and converted to
                        // local time in the same pattern. If conversion fails, date_month stays
                        // null, the parse below throws, and the outer catch skips the rest of the
                        // bind.
                        String date_month = null;
                        try {
                            date_month = DateTimeHandler.convertDateUTCtoLocal(schedule_list.get(position).getString("booking_time"), "yyyy-MM-dd HH:mm:ss");
                        } catch (ParseException e) {
                            CommonUtill.printLog("Error:",Log.getStackTraceString(e));

                        }

                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = dateFormat.parse(date_month);
                        // The AM/PM marker follows the device locale, which is why the
                        // replacements below try several spellings.
                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
                        String time = sdf.format(date);
                        // Only for the "km" and "ma" languages is the marker swapped for the app's
                        // own am/pm strings, and only the first matching spelling is replaced. For
                        // example, 14:05 formats as "02:05 PM" and becomes "02:05 " plus the pm
                        // string.
                        if (select_language_activity.getLanguage().equalsIgnoreCase("km")) {
                            if (time.contains("PM")) {
                                time = time.replace("PM", getResources().getString(R.string.pm));
                            } else if (time.contains("AM")) {
                                time = time.replace("AM", getResources().getString(R.string.am));
                            } else if (time.contains("p.m.")) {
                                time = time.replace("p.m.", getResources().getString(R.string.pm));
                            } else if (time.contains("a.m.")) {
                                time = time.replace("a.m.", getResources().getString(R.string.am));
                            }else if (time.contains("pm")) {
                                time = time.replace("pm", getResources().getString(R.string.pm));
                            }else if (time.contains("am")) {
                                time = time.replace("am", getResources().getString(R.string.am));
                            }
                        } else if (select_language_activity.getLanguage().equalsIgnoreCase("ma")) {
                            if (time.contains("PM")) {
                                time = time.replace("PM", getResources().getString(R.string.pm));
                            } else if (time.contains("AM")) {
                                time = time.replace("AM", getResources().getString(R.string.am));
                            } else if (time.contains("p.m.")) {
                                time = time.replace("p.m.", getResources().getString(R.string.pm));
                            } else if (time.contains("a.m.")) {
                                time = time.replace("a.m.", getResources().getString(R.string.am));
                            }else if (time.contains("pm")) {
                                time = time.replace("pm", getResources().getString(R.string.pm));
                            }else if (time.contains("am")) {
                                time = time.replace("am", getResources().getString(R.string.am));
                            }
                        }

                        scheduleHolder.khr_value.setText(time);

                        // Shows day then month, two digits each, from the same local date as the
                        // time.
                        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM");
                        String date1 = sdf1.format(date);
                        scheduleHolder.date.setText(date1);


                        scheduleHolder.source_text.setText(schedule_list.get(position).getString("pickuplocation"));
                        scheduleHolder.destination_text.setText(schedule_list.get(position).getString("dropuplocation"));




                }else {
                    // A cancelled row keeps a visible red label, while other non-open states are
                    // hidden.
                    if(schedule_list.get(position).getString("accepted").equals("2")){
                        scheduleHolder.cancel_book.setVisibility(View.VISIBLE);
                        scheduleHolder.cancel_book.setText(getResources().getString(R.string.cancel));
                        scheduleHolder.cancel_book.setBackgroundColor(getResources().getColor(R.color.red_));
                    } else {
                        // INVISIBLE rather than GONE keeps the row's layout the same size whatever
                        // the booking state.
                        scheduleHolder.cancel_book.setVisibility(View.INVISIBLE);
                    }
                    // A recycled holder may still carry an open row's cancel listener. Turning
                    // clicks off stops it from acting on a non-cancellable booking.
                    scheduleHolder.cancel_book.setClickable(false);

                    // Same UTC-to-local conversion and time formatting as the open branch, with
                    // the same behaviour when conversion fails.
                    String date_month = null;

                    try {
                        date_month = DateTimeHandler.convertDateUTCtoLocal(schedule_list.get(position).getString("booking_time"), "yyyy-MM-dd HH:mm:ss");
                    } catch (ParseException e) {
                        CommonUtill.printLog("Error:",Log.getStackTraceString(e));

                    }

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = dateFormat.parse(date_month);
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
                    String time = sdf.format(date);
                    if (select_language_activity.getLanguage().equalsIgnoreCase("km")) {
                        if (time.contains("PM")) {
                            time = time.replace("PM", getResources().getString(R.string.pm));
                        } else if (time.contains("AM")) {
                            time = time.replace("AM", getResources().getString(R.string.am));
                        } else if (time.contains("p.m.")) {
                            time = time.replace("p.m.", getResources().getString(R.string.pm));
                        } else if (time.contains("a.m.")) {
                            time = time.replace("a.m.", getResources().getString(R.string.am));
                        }else if (time.contains("pm")) {
                            time = time.replace("pm", getResources().getString(R.string.pm));
                        }else if (time.contains("am")) {
                            time = time.replace("am", getResources().getString(R.string.am));
                        }
                    } else if (select_language_activity.getLanguage().equalsIgnoreCase("ma")) {
                        if (time.contains("PM")) {
                            time = time.replace("PM", getResources().getString(R.string.pm));
                        } else if (time.contains("AM")) {
                            time = time.replace("AM", getResources().getString(R.string.am));
                        } else if (time.contains("p.m.")) {
                            time = time.replace("p.m.", getResources().getString(R.string.pm));
                        } else if (time.contains("a.m.")) {
                            time = time.replace("a.m.", getResources().getString(R.string.am));
                        }else if (time.contains("pm")) {
                            time = time.replace("pm", getResources().getString(R.string.pm));
                        }else if (time.contains("am")) {
                            time = time.replace("am", getResources().getString(R.string.am));
                        }
                    }

                    scheduleHolder.khr_value.setText(time);

                    SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM");
                    String date1 = sdf1.format(date);
                    scheduleHolder.date.setText(date1);


                    scheduleHolder.source_text.setText(schedule_list.get(position).getString("pickuplocation"));
                    scheduleHolder.destination_text.setText(schedule_list.get(position).getString("dropuplocation"));

                }
            } catch (Exception e) {
                CommonUtill.printLog("Error:",Log.getStackTraceString(e));

            }


        }
    }


    /**
     * For request code INDEX, the returned intent's data string must be a decimal row index. That
     * row is marked cancelled the same way the socket event does.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A result with no intent, such as a back press, changes nothing.
        if(data == null)
        return;

        if(requestCode==INDEX) {

            int delete_index = Integer.parseInt(data.getDataString());
            CommonUtill.print("delete_index55" + String.valueOf(delete_index));
            try {
                // An index outside the loaded rows throws before this put. The error is not a
                // JSONException, so this catch does not handle it.
                schedule_list.get(delete_index).put("accepted","2");
            } catch (JSONException e) {
                CommonUtill.printLog("Error:",Log.getStackTraceString(e));

            }
            schedule_adapter.notifyDataSetChanged();
        }

    }

    /**
     * Both listeners are registered again on every resume, so socket events and connectivity
     * changes reach this screen whenever it is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SocketHelper.getInstance(this).setListener(this,socketEventListener);
        MyApplication.getInstance().setConnectivityListener(this);
    }

}
