/*
 * Shows a paged list of job offers for the logged-in user. Each page comes from the schedule
 * endpoint and is appended to job_list, which the inner adapter reads directly. onCreate reads the
 * user id and type from the stored user JSON, requests page 1, and installs a scroll listener that
 * requests the next page once the last row comes into view. The loading flag blocks a second
 * request until the callback or a network failure resets it. Progress_Dialog_Show turns false once
 * a page returns fewer than 20 rows, which ends paging. Tapping an open offer starts
 * Advance_Booking_Actvity for a result, and the returned position is marked accepted "2" in place.
 */
package com.minetro.Login;

import com.minetro.others.Urls;
import android.app.ProgressDialog;
import android.content.Context;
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

import com.squareup.picasso.Picasso;
import com.minetro.Language_Change.Select_Language_Activity;
import com.minetro.MyApplication;
import com.minetro.R;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.common.CustomTextView;
import com.minetro.listener.ResultCallback;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.util.DateTimeHandler;
import com.minetro.webservices.RequestWithJSON;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Job_Offer_Activity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    RecyclerView recyclerview;
    LinearLayout check_connection_layout_job;
    JOB_OFFER_Adapter job_offer_adapter;
    ProgressDialog pd;
    SharedPreferences preferences;
    /**
     * Scratch values refilled from the layout manager on each downward scroll; they are only read
     * inside that same onScrolled call.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    LinearLayoutManager mLayoutManager;
    String id_user, user_type;
    /**
     * Request code for the offer detail screen; onActivityResult acts only on results that carry
     * this code.
     */
    private int INDEX = 11111;
    /**
     * Page number sent as "page". It starts at 1 for the first request and is incremented before
     * each scroll-triggered request.
     */
    int count = 1;
    /**
     * Doubles as the has-more-pages flag. It gates both showing the dialog and sending further
     * page requests, and it stays false once a short page has arrived.
     */
    private boolean Progress_Dialog_Show = true;
    /**
     * True when a new page may be requested. It is cleared when a scroll triggers a request, and
     * set back when the response arrives, when no network is available, or when no pages remain.
     */
    private boolean loading = true;
    /**
     * Used only to read the current language code when formatting row times.
     */
    Select_Language_Activity select_language_activity = new Select_Language_Activity();
    /**
     * Offers from every loaded page, in the order received; adapter positions index straight into
     * this list.
     */
    ArrayList<JSONObject> job_list = new ArrayList<>();
    /**
     * Receives the schedule response; only the Object overload does any work, and the Bundle and
     * String overloads are empty.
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
            // Dismisses the dialog and re-arms loading before parsing, so a failed or unsuccessful
            // response still lets the next scroll try again.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            loading = true;
            CommonUtill.print("JOBOFFER===OUTPUT====" + result);
            if (result != null) {
                try {
                    JSONObject resultJson = new JSONObject(result.toString());
                    // A status other than success leaves the list unchanged; a missing field or
                    // malformed JSON falls through to the catch below.
                    if (resultJson.getString("status").equalsIgnoreCase("success")) {
                        JSONArray jsonArray = resultJson.getJSONArray("data");
                        // A page with fewer than 20 rows is treated as the last one: 20 rows keeps
                        // paging on, while 7 (or an empty page) stops it.
                        if (jsonArray.length() < 20) {

                            Progress_Dialog_Show = false;
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Rows are appended, never replaced, so earlier pages stay and
                            // positions of existing rows don't shift.
                            job_list.add(object);
                        }

                        // A full refresh rather than a range insert, so every visible row is
                        // rebound.
                        job_offer_adapter.notifyDataSetChanged();

                    }
                } catch (Exception e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job__offer_);
        // Built once here and reused for every page request. Because it is not cancelable, it
        // stays up until the callback or the offline handler dismisses it.
        pd = new ProgressDialog(Job_Offer_Activity.this);
        pd.setMessage(getResources().getString(R.string.please_wait));
        pd.setCancelable(false);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        check_connection_layout_job = (LinearLayout) findViewById(R.id.check_connection_layout_job);
        job_offer_adapter = new JOB_OFFER_Adapter();
        setheader(getResources().getString(R.string.job_offer1));
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerview.setLayoutManager(mLayoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setHasFixedSize(true);
        recyclerview.setAdapter(job_offer_adapter);
        preferences = getSharedPreferences("minetro_pref", Context.MODE_PRIVATE);
        // The stored user JSON must hold "id" and "type". With the empty default or a missing key,
        // the JSONException below is caught and id_user and user_type stay null for every request.
        String channel = preferences.getString("useremaildata", "");
        CommonUtill.print("channel===========" + channel);
        if (channel != null) {
            try {
                JSONObject object = new JSONObject(channel);
                id_user = object.getString("id");
                user_type = object.getString("type");
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }

        // Always true at this point, since nothing has changed it yet, so the first page is always
        // requested on creation.
        if (Progress_Dialog_Show) {
            try {
                joboffer_WebService();
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }
        // Shows the offline banner at once if there is no connection at start; it doesn't stop the
        // request above, which does its own network check.
        checkConnection();
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can trigger paging; upward and horizontal movement is
                // ignored.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // Fires when the last row is on screen. For example, with 20 rows loaded
                        // and 6 visible starting at position 14, 14 + 6 = 20 >= 20.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before requesting so that further scroll events during the
                            // request don't start duplicates.
                            loading = false;
                            count++;
                            if (Progress_Dialog_Show) {

                                try {
                                    joboffer_WebService();
                                } catch (JSONException e) {
                                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                                }
                            } else {
                                // When no pages remain the flag is restored at once, so scrolling
                                // at the end keeps reaching this point without sending a request.
                                loading = true;
                            }
                        }
                    }
                }
            }
        });


    }


    /**
     * Sets the shared header's title and turns its back image into a close button that finishes
     * this screen.
     */
    public void setheader(String title) {
        CustomTextView common_text_header = (CustomTextView) findViewById(R.id.common_text_header);
        ImageView back_fav_image = (ImageView) findViewById(R.id.back_fav_image);
        back_fav_image.setImageDrawable(getResources().getDrawable(R.drawable.cross_back_image));
        common_text_header.setText(title);
        back_fav_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }


    /**
     * Binds job_list entries to row_job_offer rows; it holds no data of its own and shows whatever
     * the activity's list contains.
     */
    class JOB_OFFER_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public JOB_OFFER_Adapter() {

        }

        /**
         * Caches the row's avatar and four text views so binding doesn't repeat findViewById.
         */
        public class JOB_OFFER extends RecyclerView.ViewHolder {
            CircleImageView row_cir_img;
            CustomTextView row_name, address_txt, row_txt_time, cancel_book;

            JOB_OFFER(View itemView) {

                super(itemView);
                row_cir_img = (CircleImageView) itemView.findViewById(R.id.row_cir_img);
                row_name = (CustomTextView) itemView.findViewById(R.id.row_name);
                address_txt = (CustomTextView) itemView.findViewById(R.id.address_txt);
                row_txt_time = (CustomTextView) itemView.findViewById(R.id.row_txt_time);
                cancel_book = (CustomTextView) itemView.findViewById(R.id.cancel_book);

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_job_offer, parent, false);
            return new JOB_OFFER(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final JOB_OFFER scheduleHolder = (JOB_OFFER) holder;
            // Cleared first because holders are recycled; only the first branch puts a listener
            // back, so rows in the other cases aren't clickable.
            scheduleHolder.itemView.setOnClickListener(null);
            try {
                // There are three display cases, decided by the string fields "accepted" and
                // "accepted_count". "0" with count "1" is a clickable open offer, "2" shows the
                // cancel_book label, and anything else is blanked.
                if (job_list.get(position).getString("accepted").equals("0") && job_list.get(position).getString("accepted_count").equals("1")) {
                    scheduleHolder.cancel_book.setVisibility(View.GONE);
                    scheduleHolder.row_name.setText(job_list.get(position).getString("full_name"));
                    scheduleHolder.address_txt.setText(job_list.get(position).getString("pickuplocation"));
                    String date_month = null;
                    try {
                        // Converts the UTC booking_time to local time in the same pattern that is
                        // parsed below. If the conversion throws, date_month stays null, the parse
                        // then throws, and the outer catch logs it, so this recycled row keeps its
                        // previous time and image.
                        date_month = DateTimeHandler.convertDateUTCtoLocal(job_list.get(position).getString("booking_time"), "yyyy-MM-dd HH:mm:ss");
                    } catch (ParseException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }
                    CommonUtill.print("Date" + date_month);
                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Date date = dateFormat.parse(date_month);
                    // Reformats to a 12-hour clock; for example, a local 14:05:00 becomes 02:05
                    // followed by the locale's PM marker.
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
                    String time1 = sdf.format(date);
                    CommonUtill.print("time1" + time1);
                    // For the "km" and "ma" languages the AM/PM marker is swapped for the app's
                    // am/pm strings. Several spellings are checked because the marker's text
                    // depends on the locale, and only the first match is replaced. Other languages
                    // keep the formatter's own marker.
                    if (select_language_activity.getLanguage().equalsIgnoreCase("km")) {
                        if (time1.contains("PM")) {
                            time1 = time1.replace("PM", Job_Offer_Activity.this.getResources().getString(R.string.pm));
                        } else if (time1.contains("AM")) {
                            time1 = time1.replace("AM", Job_Offer_Activity.this.getResources().getString(R.string.am));
                        } else if (time1.contains("p.m.")) {
                            time1 = time1.replace("p.m.", Job_Offer_Activity.this.getResources().getString(R.string.pm));
                        } else if (time1.contains("a.m.")) {
                            time1 = time1.replace("a.m.", Job_Offer_Activity.this.getResources().getString(R.string.am));
                        } else if (time1.contains("pm")) {
                            time1 = time1.replace("pm", Job_Offer_Activity.this.getResources().getString(R.string.pm));
                        } else if (time1.contains("am")) {
                            time1 = time1.replace("am", Job_Offer_Activity.this.getResources().getString(R.string.am));
                        }
                    } else if (select_language_activity.getLanguage().equalsIgnoreCase("ma")) {
                        if (time1.contains("PM")) {
                            time1 = time1.replace("PM", Job_Offer_Activity.this.getResources().getString(R.string.pm));
                        } else if (time1.contains("AM")) {
                            time1 = time1.replace("AM", Job_Offer_Activity.this.getResources().getString(R.string.am));
                        } else if (time1.contains("p.m.")) {
                            time1 = time1.replace("p.m.", Job_Offer_Activity.this.getResources().getString(R.string.pm));
                        } else if (time1.contains("a.m.")) {
                            time1 = time1.replace("a.m.", Job_Offer_Activity.this.getResources().getString(R.string.am));
                        } else if (time1.contains("pm")) {
                            time1 = time1.replace("pm", Job_Offer_Activity.this.getResources().getString(R.string.pm));
                        } else if (time1.contains("am")) {
                            time1 = time1.replace("am", Job_Offer_Activity.this.getResources().getString(R.string.am));
                        }
                    }
                    scheduleHolder.row_txt_time.setText(time1);
                    String url = job_list.get(position).getString("image");
                    // The server sends an image path that is appended to Urls.IMAGE_URL; the
                    // placeholder shows until the load finishes.
                    Picasso.with(getApplication())
                            .load(Urls.IMAGE_URL + url)
                            .placeholder(R.drawable.blankprofilepicture)
                            .into(scheduleHolder.row_cir_img);
                    scheduleHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position captured at bind time is sent as a string;
                            // onActivityResult expects it back so it can mark this row.
                            final String index = String.valueOf(position);
                            CommonUtill.print("index5525" + index);
                            Intent intent = new Intent(Job_Offer_Activity.this, Advance_Booking_Actvity.class);
                            intent.putExtra("data", job_list.get(position).toString());
                            intent.putExtra("index", index);
                            // Started for a result under INDEX so the returned position is handled
                            // in onActivityResult.
                            startActivityForResult(intent, INDEX);
                        }
                    });
                } else if (job_list.get(position).getString("accepted").equals("2")) {
                    scheduleHolder.cancel_book.setVisibility(View.VISIBLE);
                    scheduleHolder.row_name.setText(job_list.get(position).getString("full_name"));
                    scheduleHolder.address_txt.setText(job_list.get(position).getString("pickuplocation"));
                    String date_month = null;
                    try {
                        date_month = DateTimeHandler.convertDateUTCtoLocal(job_list.get(position).getString("booking_time"), "yyyy-MM-dd HH:mm:ss");
                    } catch (ParseException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }
                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Date date = dateFormat.parse(date_month);
                    // No explicit locale is given here, so the default locale applies, as in the
                    // first case.
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
                    String time1 = sdf.format(date);
                    if (select_language_activity.getLanguage().equalsIgnoreCase("km")) {
                        if (time1.contains("PM")) {
                            time1 = time1.replace("PM", Job_Offer_Activity.this.getResources().getString(R.string.pm));
                        } else if (time1.contains("AM")) {
                            time1 = time1.replace("AM", Job_Offer_Activity.this.getResources().getString(R.string.am));
                        } else if (time1.contains("p.m.")) {
                            time1 = time1.replace("p.m.", Job_Offer_Activity.this.getResources().getString(R.string.pm));
                        } else if (time1.contains("a.m.")) {
                            time1 = time1.replace("a.m.", Job_Offer_Activity.this.getResources().getString(R.string.am));
                        } else if (time1.contains("pm")) {
                            time1 = time1.replace("pm", Job_Offer_Activity.this.getResources().getString(R.string.pm));
                        } else if (time1.contains("am")) {
                            time1 = time1.replace("am", Job_Offer_Activity.this.getResources().getString(R.string.am));
                        }
                    } else if (select_language_activity.getLanguage().equalsIgnoreCase("ma")) {
                        if (time1.contains("PM")) {
                            time1 = time1.replace("PM", Job_Offer_Activity.this.getResources().getString(R.string.pm));
                        } else if (time1.contains("AM")) {
                            time1 = time1.replace("AM", Job_Offer_Activity.this.getResources().getString(R.string.am));
                        } else if (time1.contains("p.m.")) {
                            time1 = time1.replace("p.m.", Job_Offer_Activity.this.getResources().getString(R.string.pm));
                        } else if (time1.contains("a.m.")) {
                            time1 = time1.replace("a.m.", Job_Offer_Activity.this.getResources().getString(R.string.am));
                        } else if (time1.contains("pm")) {
                            time1 = time1.replace("pm", Job_Offer_Activity.this.getResources().getString(R.string.pm));
                        } else if (time1.contains("am")) {
                            time1 = time1.replace("am", Job_Offer_Activity.this.getResources().getString(R.string.am));
                        }
                    }
                    scheduleHolder.row_txt_time.setText(time1);
                    String url = job_list.get(position).getString("image");
                    Picasso.with(getApplication())
                            .load(Urls.IMAGE_URL + url)
                            .placeholder(R.drawable.blankprofilepicture)
                            .into(scheduleHolder.row_cir_img);

                } else {
                    // Rows matching neither case are blanked, and any pending image load for this
                    // recycled view is cancelled so a late load can't fill it with another row's
                    // picture.
                    scheduleHolder.cancel_book.setVisibility(View.GONE);
                    scheduleHolder.row_name.setText("");
                    scheduleHolder.address_txt.setText("");
                    scheduleHolder.row_txt_time.setText("");
                    Picasso.with(getApplication()).cancelRequest(scheduleHolder.row_cir_img);
                    scheduleHolder.row_cir_img.setImageResource(R.drawable.blankprofilepicture);
                }
            } catch (Exception e) {
                // A JSON or parse error stops binding for this row only; other rows still bind
                // normally.
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }

        }

        @Override
        public int getItemCount() {
            // The count follows job_list, so new rows appear only after notifyDataSetChanged in
            // the callback or in onActivityResult.
            return job_list.size();
        }
    }

    /**
     * Reads the connection state once; later changes arrive through onNetworkConnectionChanged.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        Check_Error(isConnected);
    }

    /**
     * When disconnected, shows the offline banner and dismisses a showing dialog so the
     * non-cancelable dialog doesn't keep blocking the screen; when connected, the banner is
     * hidden.
     */
    private void Check_Error(boolean isConnected) {

        if (isConnected) {
            if (check_connection_layout_job.getVisibility() == View.VISIBLE) {
                check_connection_layout_job.setVisibility(View.GONE);
            }
        } else {
            check_connection_layout_job.setVisibility(View.VISIBLE);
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
     * Requests page count for the current user, with booking_id sent empty. The call runs through
     * RequestWithJSON, and the reply arrives in resultCallback, which appends the rows.
     */
    public void joboffer_WebService() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("user_type", user_type);
        data.put("id_user", id_user);
        data.put("booking_id", "");
        data.put("page", count);
        Bundle input = new Bundle();
        input.putString("data", data.toString());
        input.putString("url", Urls.SCHEDULE);
        input.putSerializable("action", ResultCallback.Action.SCHEDULE);
        CommonUtill.print("JOBOFFER=input=====" + input);
        // Without a network the dialog isn't shown and loading is reset, so a later scroll can try
        // again.
        if (Utils.checkNetworkConnection(this)) {
            // The dialog is shown only while more pages are still expected.
            if (pd != null && Progress_Dialog_Show) {
                pd.show();
            }
            new RequestWithJSON(this, input, resultCallback).execute();
        } else {
            loading = true;
            Utils.showToastS(this, getResources().getString(R.string.No_network_connection));
        }
    }

    /**
     * The returned intent's data string must be a decimal row position, which is marked accepted
     * "2" so the row redraws with cancel_book shown. resultCode is not checked, and a non-numeric
     * data string throws NumberFormatException here.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && requestCode == INDEX) {
            int delete_index = Integer.parseInt(data.getDataString());
            CommonUtill.print("delete_index55" + String.valueOf(delete_index));
            try {
                // Changes the stored JSONObject in place, so the index must still point at the
                // same row in job_list.
                job_list.get(delete_index).put("accepted", "2");
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
            job_offer_adapter.notifyDataSetChanged();
        }

    }

    /**
     * Hands this activity to the application as the connectivity listener each time it comes to
     * the front, so network changes reach onNetworkConnectionChanged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().setConnectivityListener(this);
    }
}
