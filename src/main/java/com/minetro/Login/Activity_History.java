/*
 * Lists the user's completed and cancelled bookings in a scrolling list, loading pages from the
 * server as the user nears the bottom. onCreate reads the user id and type from shared preferences
 * and requests page 1. A scroll listener then asks for the next page through
 * Ten_History_Webservice. resultCallback appends each returned page to History_list, which
 * BalanceAdapter binds row by row, and reopens the loading gate. The fields count, loading and
 * Progress_Dialog_Show form the paging state shared by the listener, the request and the callback.
 * Check_Error keeps an offline banner in step with connectivity.
 */
package com.minetro.Login;

import com.minetro.others.Urls;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.minetro.MyApplication;
import com.minetro.R;
import de.hdodenhof.circleimageview.CircleImageView;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.common.CustomTextView;
import com.minetro.listener.ResultCallback;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.util.DateTimeHandler;
import com.minetro.webservices.RequestWithJSON;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_History extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    RecyclerView recyclerviewhistory;
    BalanceAdapter balanceAdapter;
    LinearLayout check_connection_layout_history;
    /**
     * Scroll metrics, refreshed on each downward scroll and used only to test whether the last row
     * has come into view.
     */
    int visibleItemCount,totalItemCount,pastVisiblesItems;
    LinearLayoutManager mLayoutManager;
    SharedPreferences preferences;
    ProgressDialog pd;
    /**
     * Page number sent to the server. It starts at 1 for the first load and goes up by one before
     * each scroll-triggered request.
     */
    int count = 1;
    /**
     * Gate that blocks more than one request at a time: the scroll listener clears it before
     * requesting, and the callback or the offline path sets it again.
     */
    private boolean loading = true;
    String iduser,type;
    /**
     * Also acts as the "more pages may exist" flag. Once it is cleared by a short page, the
     * progress dialog is no longer shown and the scroll listener stops requesting.
     */
    private boolean Progress_Dialog_Show = true;
    /**
     * Rows for the adapter, one JSON object per booking in server order. Pages are appended and
     * nothing is ever removed.
     */
    ArrayList<JSONObject> History_list = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__history);
        recyclerviewhistory = (RecyclerView)findViewById(R.id.recyclerviewhistory);
        check_connection_layout_history = (LinearLayout) findViewById(R.id.check_connection_layout_history);
        balanceAdapter = new BalanceAdapter();
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerviewhistory.setLayoutManager(mLayoutManager);
        recyclerviewhistory.setAdapter(balanceAdapter);

        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.please_wait));
        pd.setCancelable(false);
        ImageView back_fav_image = (ImageView) findViewById(R.id.back_fav_image);
        back_fav_image.setImageDrawable(getResources().getDrawable(R.drawable.cross_back_image));
        back_fav_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        CustomTextView common_text_header = (CustomTextView)findViewById(R.id.common_text_header);
        common_text_header.setText(getResources().getString(R.string.history_caps));

        // The logged-in user's record is stored as JSON text under "useremaildata"; its "id" and
        // "type" go into every page request.
        preferences = getSharedPreferences("minetro_pref", Context.MODE_PRIVATE);
        String channel = preferences.getString("useremaildata", "");
        CommonUtill.print("channel===========" + channel);
        // If the stored text is not valid JSON or lacks either key, the error is logged and iduser
        // or type stays null; the first page is still requested.
        try {
            JSONObject jsonObject = new JSONObject(channel);
            iduser = jsonObject.getString("id");
            type = jsonObject.getString("type");
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }

        // The banner check runs before the first request, so an offline start shows the banner and
        // then the toast from Ten_History_Webservice.
        checkConnection();
        Ten_History_Webservice();


        recyclerviewhistory.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls (dy > 0) can load more; scrolling up or a layout pass with
                // dy 0 never triggers a request.
                if (dy > 0) {
                    CommonUtill.print("IN ON SCROLL");
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // The list is at its end when the first visible position plus the number
                        // of visible rows reaches the item count. For example, first visible 12
                        // plus 8 visible gives 20, which equals a total of 20, so page 2 is
                        // requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Clearing the gate before the call stops the scroll events that
                            // follow from sending the same page again while the request is in
                            // flight.
                            loading = false;
                            count++;

                            if (Progress_Dialog_Show) {
                                Ten_History_Webservice();
                            } else {
                                loading = true;
                            }
                        }
                    }
                }
            }
        });


    }
    /*
   * MINETRO  WEBSERVICE FOR HISTORY
   * */
    public void Ten_History_Webservice() {

        // Sends the user id, the user type and the current page number; the rows come back through
        // resultCallback.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id_user",iduser);
            jsonObject.put("user_type",type);
            jsonObject.put("page",count);
            Bundle bundle = new Bundle();
            bundle.putString("data",jsonObject.toString());
            bundle.putString("url", Urls.GET_BOOKING_HISTORY);
            bundle.putSerializable("action", ResultCallback.Action.GET_BOOKING_HISTORY_ACTION);
            if (Utils.checkNetworkConnection(Activity_History.this)) {
                // The dialog appears only while more pages are expected, which is always the case
                // for the first page.
                if (pd != null && Progress_Dialog_Show) {
                    pd.show();
                }
                new RequestWithJSON(Activity_History.this, bundle, resultCallback).execute();
            } else {
                // With no network, no response will ever reopen the gate, so it is reopened here
                // to let a later scroll try again.
                loading = true;
                Utils.showToastS(Activity_History.this, getResources().getString(R.string.No_network_connection));
            }
        }catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }
    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(String result, Action action) {

        }

        @Override
        public void onResult(Bundle result, Action action) {

        }

        @Override
        public void onResult(Object result, Action action) {
            // The dialog is closed and the gate reopened before the null check, so a failed call
            // leaves neither one stuck.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            loading = true;
            if(result == null){
               return;
            }else{
                CommonUtill.print("Activity History======"+result);
                try {
                    JSONObject resultJson = new JSONObject(result.toString());
                    if(resultJson.getString("status").equalsIgnoreCase("success")){
                        JSONArray jsonArray = resultJson.getJSONArray("data");
                        // Twenty rows is taken as a full page: a page of 20 keeps paging on, while
                        // a page of 13, or an empty one, marks this page as the last.
                        if(jsonArray.length() < 20){
                            Progress_Dialog_Show = false;
                        }
                        // Rows are appended after the ones already held, so pages build up in
                        // request order.
                        for (int i = 0;i < jsonArray.length();i++){
                            JSONObject object = jsonArray.getJSONObject(i);
                            History_list.add(object);
                            CommonUtill.print("history list result======" + History_list);

                        }
                        // The whole list is redrawn after each page rather than only the newly
                        // added range.
                        balanceAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }

            }
        }
    };


    /**
     * Binds History_list rows into row_history_layout cells, in one of two styles chosen by each
     * row's "ride_status".
     */
    public class BalanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CommonUtill.print("getContextgetContext");
            View v = null;
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_history_layout, parent, false);
            RecyclerView.ViewHolder viewHolder = new GenericViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final GenericViewHolder genericViewHolder = (GenericViewHolder) holder;
            try {
                // The status is trimmed and compared without regard to case. Only "completed" and
                // "cancelled" are handled; a row with any other status gets no binding at all.
                String ride_statusHistory = History_list.get(position).getString("ride_status");
                if (ride_statusHistory.trim().equalsIgnoreCase("completed")) {
                    genericViewHolder.khr_img.setVisibility(View.VISIBLE);
                    genericViewHolder.route_history.setVisibility(View.VISIBLE);

                    genericViewHolder.khr_amount_history.setVisibility(View.VISIBLE);
                    genericViewHolder.cancelled_history.setVisibility(View.GONE);

                    genericViewHolder.name_history.setText(History_list.get(position).getString("fullname"));
                    genericViewHolder.booking_id.setText(getResources().getString(R.string.booking_id)+" "+History_list.get(position).getString("id_booking"));
                    genericViewHolder.car_type_history.setText(CommonUtill.Cartype_Change(History_list.get(position).getString("car_type"),Activity_History.this));

                    genericViewHolder.pick_history.setText(History_list.get(position).getString("pickuplocation"));
                    genericViewHolder.drop_off_history.setText(History_list.get(position).getString("dropuplocation"));
                    String date_month = null;
                    try {
                        // The booking time is converted to local time by DateTimeHandler and is
                        // expected back in the pattern below. On a parse failure, date_month stays
                        // null and the second step logs its own error.
                        date_month = DateTimeHandler.convertDateUTCtoLocal(History_list.get(position).getString("booking_time"),"yyyy-MM-dd HH:mm:ss");
                    } catch (ParseException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }
                    CommonUtill.print("date_month" + date_month);
                    // The same formatter first parses the full timestamp, then switches pattern to
                    // print only the date. For example, a value in yyyy-MM-dd HH:mm:ss form is
                    // shown in dd-MM-yyyy form.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date date = df.parse(date_month);
                        df.applyPattern("dd-MM-yyyy");
                        genericViewHolder.date_history.setText(df.format(date));
                    } catch (ParseException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }

                    String image_name = History_list.get(position).getString("image_name");
                    String route_image = History_list.get(position).getString("route_image");

                    // Names of four characters or fewer are treated as having no picture.
                    if (image_name.length() > 4) {
                        String _url = Urls.IMAGE_URL + image_name;
                        Picasso.with(Activity_History.this).load(_url).placeholder(R.drawable.blankprofilepicture).into(genericViewHolder.profile_image_history);
                    } else {
                        // Cancelling any pending load on a reused view stops a late image for an
                        // earlier row from replacing the placeholder.
                        Picasso.with(Activity_History.this).cancelRequest(genericViewHolder.profile_image_history);
                        genericViewHolder.profile_image_history.setImageResource(R.drawable.blankprofilepicture);
                    }

                    // The amount text is parsed as a double and printed with US grouping and a
                    // currency sign. For example, "12500" shows as "12,500" and "12500.5" as
                    // "12,500.5".
                    Double amount = Double.valueOf(History_list.get(position).getString("amount"));
                    genericViewHolder.khr_amount_history.setText("៛ "+
                            NumberFormat.getNumberInstance(Locale.US).format(amount));

                    // The route image follows the same length rule; with no image the view is
                    // cleared, so a recycled cell does not keep another booking's map.
                    if (route_image.length() > 4) {
                        String seventhimage = Urls.IMAGE_URL + route_image;
                        Picasso.with(Activity_History.this).load(seventhimage).into(genericViewHolder.route_history);
                    } else {
                        Picasso.with(Activity_History.this).cancelRequest(genericViewHolder.route_history);
                        genericViewHolder.route_history.setImageDrawable(null);
                    }


                    genericViewHolder.parent_linearlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only rows with the cancelled label hidden, that is completed rows,
                            // open the detail screen.
                            if(genericViewHolder.cancelled_history.getVisibility() == View.GONE) {
                                Intent i = new Intent(Activity_History.this, Activity_History_Detail.class);
                                // The extra named "Booking_Id" carries the whole booking object as
                                // JSON text, not only its id.
                                i.putExtra("Booking_Id",String.valueOf(History_list.get(position)));
                                startActivity(i);
                            }
                        }
                    });

                    // The contact line is shown only when the logged-in user's type is "customer",
                    // and is hidden for every other type.
                    if(type.equalsIgnoreCase("customer")){
                        genericViewHolder.contact_number.setVisibility(View.VISIBLE);
                        genericViewHolder.contact_number.setText(getResources().getString(R.string.contact_new)+" : "+History_list.get(position).getString("contact_number"));
                    }else {
                        genericViewHolder.contact_number.setVisibility(View.GONE);
                    }
                }
                else if (ride_statusHistory.trim().equalsIgnoreCase("cancelled")) {
                    // Cancelled rows hide the amount, the amount icon and the route image and show
                    // the cancelled label, which also turns off the click-through check above.
                    genericViewHolder.khr_img.setVisibility(View.GONE);
                    genericViewHolder.route_history.setVisibility(View.GONE);
                    genericViewHolder.khr_amount_history.setVisibility(View.GONE);
                    genericViewHolder.cancelled_history.setVisibility(View.VISIBLE);

                    genericViewHolder.name_history.setText(History_list.get(position).getString("fullname"));
                    genericViewHolder.booking_id.setText(getResources().getString(R.string.booking_id)+" "+History_list.get(position).getString("id_booking"));
                    genericViewHolder.car_type_history.setText(CommonUtill.Cartype_Change(History_list.get(position).getString("car_type"),Activity_History.this));
                    genericViewHolder.pick_history.setText(History_list.get(position).getString("pickuplocation"));
                    genericViewHolder.drop_off_history.setText(History_list.get(position).getString("dropuplocation"));

                    String date_month = null;
                    try {
                        date_month = DateTimeHandler.convertDateUTCtoLocal(History_list.get(position).getString("booking_time"),"yyyy-MM-dd HH:mm:ss");
                    } catch (ParseException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }

                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date date = df.parse(date_month);
                        df.applyPattern("dd-MM-yyyy");
                        genericViewHolder.date_history.setText(df.format(date));
                    } catch (ParseException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }

                    // Cancelled rows read no "route_image" or "amount", so those keys are not
                    // required for them.
                    String image_name = History_list.get(position).getString("image_name");
                    if (image_name.length() > 4) {
                        String _url = Urls.IMAGE_URL + image_name;
                        Picasso.with(Activity_History.this).load(_url).placeholder(R.drawable.blankprofilepicture).into(genericViewHolder.profile_image_history);
                    } else {
                        Picasso.with(Activity_History.this).cancelRequest(genericViewHolder.profile_image_history);
                        genericViewHolder.profile_image_history.setImageResource(R.drawable.blankprofilepicture);
                    }

                    if(type.equalsIgnoreCase("customer")){
                        genericViewHolder.contact_number.setVisibility(View.VISIBLE);
                        genericViewHolder.contact_number.setText(getResources().getString(R.string.contact_new)+" : "+History_list.get(position).getString("contact_number"));
                    }else{
                        genericViewHolder.contact_number.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }

        @Override
        public int getItemCount() {
            // The row count follows History_list directly, so every notifyDataSetChanged shows all
            // the pages appended so far.
            return History_list.size();
        }

        /**
         * Holds the view lookups for one row, so binding does not search the layout again for each
         * item.
         */
        class GenericViewHolder extends RecyclerView.ViewHolder {
            CustomTextView name_history, booking_id, car_type_history, khr_amount_history, date_history, cancelled_history, pick_history, drop_off_history,contact_number;
            ImageView khr_img, route_history;
            LinearLayout parent_linearlayout;
            CircleImageView profile_image_history;

            public GenericViewHolder(View itemView) {
                super(itemView);
                name_history = (CustomTextView) itemView.findViewById(R.id.name_history);
                booking_id = (CustomTextView) itemView.findViewById(R.id.booking_id);
                cancelled_history = (CustomTextView) itemView.findViewById(R.id.cancelled_history);
                car_type_history = (CustomTextView) itemView.findViewById(R.id.car_type_history);
                khr_amount_history = (CustomTextView) itemView.findViewById(R.id.khr_amount_history);
                date_history = (CustomTextView) itemView.findViewById(R.id.date_history);
                car_type_history = (CustomTextView) itemView.findViewById(R.id.car_type_history);
                pick_history = (CustomTextView) itemView.findViewById(R.id.pick_history);
                drop_off_history = (CustomTextView) itemView.findViewById(R.id.drop_off_history);
                route_history = (ImageView) itemView.findViewById(R.id.route_history);
                khr_img = (ImageView) itemView.findViewById(R.id.khr_img);
                profile_image_history = (CircleImageView)itemView.findViewById(R.id.profile_image_history);
                parent_linearlayout = (LinearLayout)itemView.findViewById(R.id.parent_linearlayout);
                contact_number = (CustomTextView)itemView.findViewById(R.id.contact_number);
            }
        }
    }

    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        Check_Error(isConnected);
    }

    /**
     * When connected, the banner is hidden only if it was showing. When disconnected, the banner
     * is shown and any open dialog is closed; the paging gate is left as it is.
     */
    private void Check_Error(boolean isConnected) {
        if (isConnected) {
            if (check_connection_layout_history.getVisibility() == View.VISIBLE) {
                check_connection_layout_history.setVisibility(View.GONE);
            }
        } else {
            check_connection_layout_history.setVisibility(View.VISIBLE);
            if(pd != null && pd.isShowing()){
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
        // Registers this activity as the application's connectivity listener on every resume, so
        // onNetworkConnectionChanged reaches this screen again after another one has registered.
        MyApplication.getInstance().setConnectivityListener(this);
    }
}
