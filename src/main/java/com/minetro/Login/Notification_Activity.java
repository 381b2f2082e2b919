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
import android.widget.Toast;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notification_Activity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    RecyclerView recyclerview_notification;
    ProgressDialog pd;
    LinearLayout check_connection_notification;
    int Delete_Position = 0, Read_Unread_Position = 0;
    LinearLayoutManager mLayoutManager;
    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;
    int count = 1;
    SwipeRecyclerViewAdapter notification_adapter;
    String iduser;
    private boolean Progress_Dialog_Show = true;
    private boolean loading = true;
    final int NOTIFICATIONCODE = 100;
    Select_Language_Activity select_language_activity =new Select_Language_Activity();
    String Update_Read_Unread = "read";
    ArrayList<JSONObject> Notification_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.please_wait));
        pd.setCancelable(false);
        recyclerview_notification = (RecyclerView) findViewById(R.id.recyclerview_notification);
        notification_adapter = new SwipeRecyclerViewAdapter();
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerview_notification.setLayoutManager(mLayoutManager);
        recyclerview_notification.setAdapter(notification_adapter);
        check_connection_notification = (LinearLayout) findViewById(R.id.check_connection_notification);

        setheader(getResources().getString(R.string.notification));
        getAndSetCustomername();

        checkConnection();
        notification_webServices();

        recyclerview_notification.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            count++;
                            if (Progress_Dialog_Show) {
                                notification_webServices();
                            } else {
                                loading = true;
                            }
                        }
                    }
                }
            }
        });
    }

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

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().setConnectivityListener(this);
    }


    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        Check_Error(isConnected);
    }

    private void Check_Error(boolean isConnected) {
        if (isConnected) {
            if (check_connection_notification.getVisibility() == View.VISIBLE) {
                check_connection_notification.setVisibility(View.GONE);
            }
        } else {
            check_connection_notification.setVisibility(View.VISIBLE);

            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Check_Error(isConnected);
    }

    public void notification_webServices() {
        CommonUtill.print("web services running=======");
        JSONObject data = new JSONObject();
        try {
            data.put("user_id", iduser);
            data.put("page", count);
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
        Bundle input = new Bundle();
        input.putString("data", data.toString());
        input.putString("url", Urls.NOTIFICATION_LIST);
        input.putSerializable("action", ResultCallback.Action.NOTIFICATION_LIST_ACTION);
        CommonUtill.print("data=====" + data);
        if (Utils.checkNetworkConnection(Notification_Activity.this)) {
            if (pd != null && Progress_Dialog_Show) {
                pd.show();
            }
            new RequestWithJSON(this, input, resultCallback).execute();
        } else {
            loading = true;
            Utils.showToastS(Notification_Activity.this, getResources().getString(R.string.No_network_connection));
        }
    }

    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Object result, Action action) {
            if (action == Action.NOTIFICATION_LIST_ACTION) {
                loading = true;
            }
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            CommonUtill.print("resultNotification====" + result);
            if (result != null) {
                try {
                    JSONObject resultJson = new JSONObject(result.toString());
                    String status = resultJson.getString("status");
                    if (status.equals("success")) {
                        CommonUtill.print("resultNotification12====" + result);
                        if (action == Action.NOTIFICATION_LIST_ACTION) {
                            JSONArray jsonArray = resultJson.getJSONArray("data");
                            if (jsonArray.length() < 20) {
                                Progress_Dialog_Show = false;
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                Notification_list.add(object);
                                CommonUtill.print("RESULT====" + Notification_list);
                            }

                            notification_adapter.notifyDataSetChanged();
                        }

                        if (action == Action.DELETE_NOTIFICATION_ACTION) {
                            if (resultJson.has("code")) {
                                Toast.makeText(Notification_Activity.this, getResources().getString(R.string.notification_remove), Toast.LENGTH_SHORT).show();
                            }
                            Notification_list.remove(Delete_Position);
                            notification_adapter.notifyDataSetChanged();

                        }

                        if (action == Action.CHANGE_NOTIFICATION_READ_UNREAD_ACTION) {
                            Notification_list.get(Read_Unread_Position).put("nt_status", Update_Read_Unread);
                            notification_adapter.notifyDataSetChanged();
                        }

                    } else {
                        String message = resultJson.getString("message");
                        CommonUtill.print("MessageresultNotification=====" + message);
                    }
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }
        }

        @Override
        public void onResult(Bundle result, Action action) {

        }

        @Override
        public void onResult(String result, Action action) {

        }

    };

    public void getAndSetCustomername() {
        final String PREF_NAME = "minetro_pref";
        final String DefaultUnameValue = "";
        String UnameValue = "";
        SharedPreferences settings;
        settings = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        final String PREFS_USERNAME_KEY = "useremaildata";
        UnameValue = settings.getString(PREFS_USERNAME_KEY, DefaultUnameValue);
        CommonUtill.print("channel1234===========" + UnameValue);

        if (!UnameValue.equals("")) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(UnameValue);
                iduser = obj.getString("id");
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));

            }
        }
    }


    public void Notification_Delete(String id) {
        JSONObject data = new JSONObject();
        try {
            data.put("user_id", iduser);
            data.put("notification_id", id);

            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url", Urls.DELETE_NOTIFICATION);
            input.putSerializable("action", ResultCallback.Action.DELETE_NOTIFICATION_ACTION);

            CommonUtill.print("input=====" + input);

            if (Utils.checkNetworkConnection(Notification_Activity.this)) {
                if (pd != null) {
                    pd.show();
                }
                new RequestWithJSON(this, input, resultCallback).execute();
            } else {
                Utils.showToastS(Notification_Activity.this, getResources().getString(R.string.No_network_connection));
            }
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }


    public void Notification_Status_Change(String id, String Nt_Status) {
        JSONObject data = new JSONObject();
        try {
            data.put("user_id", iduser);
            data.put("notify_id", id);
            data.put("notification_status", Nt_Status);  // read  ,   unread

            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url", Urls.CHANGE_NOTIFICATION_READ_UNREAD);
            input.putSerializable("action", ResultCallback.Action.CHANGE_NOTIFICATION_READ_UNREAD_ACTION);

            CommonUtill.print("input=====" + input);

            if (Utils.checkNetworkConnection(Notification_Activity.this)) {
                if (pd != null) {
                    pd.show();
                }
                new RequestWithJSON(this, input, resultCallback).execute();
            } else {
                Utils.showToastS(Notification_Activity.this, getResources().getString(R.string.No_network_connection));
            }
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    public class SwipeRecyclerViewAdapter extends RecyclerSwipeAdapter<SwipeRecyclerViewAdapter.SimpleViewHolder> {

        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification, parent, false);
            return new SimpleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final SimpleViewHolder viewHolder, final int position) {

            // Drag From Right
            viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.swipeLayout.findViewById(R.id.bottom_wrapper));

            if (viewHolder.swipeListener != null) {
                viewHolder.swipeLayout.removeSwipeListener(viewHolder.swipeListener);
            }
            viewHolder.swipeListener = new SwipeLayout.SwipeListener() {
                @Override
                public void onClose(SwipeLayout layout) {

                }

                @Override
                public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

                }

                @Override
                public void onStartOpen(SwipeLayout layout) {
                    try {
                        if (Notification_list.get(position).getString("nt_status").trim().equalsIgnoreCase("unread")) {
                            viewHolder.Read_Unread.setImageDrawable(getResources().getDrawable(R.drawable.read_swip));
                        } else if (Notification_list.get(position).getString("nt_status").trim().equalsIgnoreCase("read")) {
                            viewHolder.Read_Unread.setImageDrawable(getResources().getDrawable(R.drawable.unread_swip));
                        }
                    } catch (JSONException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }
                }

                @Override
                public void onOpen(SwipeLayout layout) {
                }

                @Override
                public void onStartClose(SwipeLayout layout) {

                }

                @Override
                public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                }
            };
            viewHolder.swipeLayout.addSwipeListener(viewHolder.swipeListener);


            try {
                String ntStatus = Notification_list.get(position).getString("nt_status");
                if (ntStatus.trim().equalsIgnoreCase("unread")) {
                    viewHolder.notification_text.setTextColor(getResources().getColor(R.color.black));
                    viewHolder.date_time.setTextColor(getResources().getColor(R.color.light_grey));
                    viewHolder.image_read.setImageDrawable(getResources().getDrawable(R.drawable.unread));
                }
                if (ntStatus.equalsIgnoreCase("read")) {
                    viewHolder.notification_text.setTextColor(getResources().getColor(R.color.light_grey));
                    viewHolder.date_time.setTextColor(getResources().getColor(R.color.light_grey));
                    viewHolder.image_read.setImageDrawable(getResources().getDrawable(R.drawable.read));
                }

                String notification_text = Notification_list.get(position).getString("notification");
                viewHolder.notification_text.setText(notification_text);
                String datestamp =null;
                try {
                    datestamp = DateTimeHandler.convertDateUTCtoLocal(Notification_list.get(position).getString("created_on"),"yyyy-MM-dd HH:mm:ss");
                } catch (ParseException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }

                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = df.parse(datestamp);
                    df.applyPattern("dd-MM-yyyy, hh:mm aa");
                    String dateString = df.format(date);
                    if (select_language_activity.getLanguage().equalsIgnoreCase("km")) {

                        if (dateString.contains("PM")) {
                            dateString = dateString.replace("PM", getResources().getString(R.string.pm));
                        } else if (dateString.contains("AM")) {
                            dateString = dateString.replace("AM", getResources().getString(R.string.am));
                        } else if (dateString.contains("p.m.")) {
                            dateString = dateString.replace("p.m.", getResources().getString(R.string.pm));
                        } else if (dateString.contains("a.m.")) {
                            dateString = dateString.replace("a.m.", getResources().getString(R.string.am));
                        }else if (dateString.contains("pm")) {
                            dateString = dateString.replace("pm", getResources().getString(R.string.pm));
                        }else if (dateString.contains("am")) {
                            dateString = dateString.replace("am", getResources().getString(R.string.am));
                        }

                    } else if (select_language_activity.getLanguage().equalsIgnoreCase("ma")) {
                        if (dateString.contains("PM")) {
                            dateString = dateString.replace("PM", getResources().getString(R.string.pm));
                        } else if (dateString.contains("AM")) {
                            dateString = dateString.replace("AM", getResources().getString(R.string.am));
                        } else if (dateString.contains("p.m.")) {
                            dateString = dateString.replace("p.m.", getResources().getString(R.string.pm));
                        } else if (dateString.contains("a.m.")) {
                            dateString = dateString.replace("a.m.", getResources().getString(R.string.am));
                        } else if (dateString.contains("pm")) {
                            dateString = dateString.replace("pm", getResources().getString(R.string.pm));
                        } else if (dateString.contains("am")) {
                            dateString = dateString.replace("am", getResources().getString(R.string.am));
                        }
                    }

                    viewHolder.date_time.setText(dateString);
                } catch (ParseException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }

                // for click listener
                viewHolder.parent_linearlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // when click startActivity
                            count = 1;
                            Progress_Dialog_Show = true;
                            Intent intent = new Intent(Notification_Activity.this, Notification_Detail_Activity.class);
                            intent.putExtra("Notification_Id", Notification_list.get(position).getString("notification_id"));
                            startActivityForResult(intent, NOTIFICATIONCODE);
                            mItemManger.closeAllItems();
                        } catch (JSONException e) {
                            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                        }
                    }
                });

                viewHolder.delete_notification.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            mItemManger.closeAllItems();
                            Delete_Position = position;
                            Notification_Delete(Notification_list.get(position).getString("notification_id"));

                        } catch (JSONException e) {
                            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                        }
                    }
                });

                viewHolder.Read_Unread.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (Notification_list.get(position).getString("nt_status").trim().equalsIgnoreCase("unread")) {
                                mItemManger.closeAllItems();
                                Read_Unread_Position = position;
                                Update_Read_Unread = "read";
                                Notification_Status_Change(Notification_list.get(position).getString("notification_id"), "read");

                            } else if (Notification_list.get(position).getString("nt_status").trim().equalsIgnoreCase("read")) {
                                mItemManger.closeAllItems();
                                Read_Unread_Position = position;
                                Update_Read_Unread = "unread";
                                Notification_Status_Change(Notification_list.get(position).getString("notification_id"), "unread");

                            }
                        } catch (JSONException e) {
                            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                        }
                    }
                });

            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }

            mItemManger.bindView(viewHolder.itemView, position);

        }

        @Override
        public int getItemCount() {
            return Notification_list.size();
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }

        public class SimpleViewHolder extends RecyclerView.ViewHolder {
            CustomTextView notification_text, date_time;
            ImageView delete_notification, image_read, Read_Unread;
            LinearLayout parent_linearlayout;
            SwipeLayout swipeLayout;
            SwipeLayout.SwipeListener swipeListener;

            public SimpleViewHolder(View itemView) {
                super(itemView);
                notification_text = (CustomTextView) itemView.findViewById(R.id.notification_text);
                date_time = (CustomTextView) itemView.findViewById(R.id.date_time);
                Read_Unread = (ImageView) itemView.findViewById(R.id.Read_Unread);
                image_read = (ImageView) itemView.findViewById(R.id.image_read);
                delete_notification = (ImageView) itemView.findViewById(R.id.delete_notification);
                swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
                parent_linearlayout = (LinearLayout) itemView.findViewById(R.id.parent_linearlayout);

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Notification_list != null) {
            Notification_list.clear();
        }
        notification_adapter.notifyDataSetChanged();
        notification_webServices();
    }

}
