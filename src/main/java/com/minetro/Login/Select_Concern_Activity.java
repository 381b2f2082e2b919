/*
 * Shows a selectable list fetched from the server and returns the tapped row to the caller. An
 * intent extra "from" equal to "add_card" switches the screen into card-type mode: it sets the
 * header, sends the dropdown-list request instead of the concern-list request, and makes rows show
 * the "name" key instead of "concern". Requests run through RequestWithJSON and answer into
 * resultCallback, which fills Concern_list and refreshes the adapter. The offline banner and the
 * progress dialog also follow the app-wide connectivity listener registered in onResume. The
 * concern request needs usertype and iduser, which getAndSetCustomername loads from shared
 * preferences first.
 */
package com.minetro.Login;

import com.minetro.others.Urls;
import android.app.ProgressDialog;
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

import com.minetro.MyApplication;
import com.minetro.R;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.common.CustomRadioButton;
import com.minetro.common.CustomTextView;
import com.minetro.listener.ResultCallback;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.webservices.RequestWithJSON;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Select_Concern_Activity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    int i = -1;
    RecyclerView recyclerview_concern;
    LinearLayout check_connection_layout_concern, save_concern_layout;
    ProgressDialog pd;
    /**
     * Rows shown by the adapter, one server JSON object each. resultCallback appends to it and
     * nothing in this class removes entries, so each successful response adds its rows after any
     * earlier ones.
     */
    ArrayList<JSONObject> Concern_list = new ArrayList<>();
    Adapter adapter;
    /**
     * Both stay empty strings unless getAndSetCustomername finds stored user JSON. They are sent
     * as "type" and "user_id" in the concern request.
     */
    String usertype = "";
    String iduser = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select__concern);
        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.please_wait));
        // Not cancelable, so it stays up until resultCallback or Check_Error dismisses it.
        pd.setCancelable(false);
        recyclerview_concern = (RecyclerView) findViewById(R.id.recyclerview_concern);
        check_connection_layout_concern = (LinearLayout) findViewById(R.id.check_connection_layout_concern);
        save_concern_layout = (LinearLayout) findViewById(R.id.save_concern_layout);
        adapter = new Adapter();
        recyclerview_concern.setLayoutManager(new LinearLayoutManager(this));
        recyclerview_concern.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Shows the offline banner at once if there is no connection, before any request starts.
        checkConnection();
        // Must run before Select_Concern_webServices, which reads usertype and iduser when it
        // builds its request body.
        getAndSetCustomername();
        if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equalsIgnoreCase("add_card")) {
            setheader(getResources().getString(R.string.select_card_type_text));
            webServices();
        } else {
            setheader(getResources().getString(R.string.select_concern));
            Select_Concern_webServices();
        }
        save_concern_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Sets the header text and makes the back image close the activity without calling setResult,
     * so the caller gets the default canceled result.
     */
    public void setheader(String string) {
        CustomTextView common_text_header = (CustomTextView) findViewById(R.id.common_text_header);
        ImageView back_fav_image = (ImageView) findViewById(R.id.back_fav_image);
        common_text_header.setText(string);
        back_fav_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Binds each Concern_list entry to one row_concern_layout row. The row count follows
     * Concern_list.size(), so notifyDataSetChanged must be called after the list changes.
     */
    public class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        class GenericViewHolder extends RecyclerView.ViewHolder {
            LinearLayout parent_linearlayout;
            CustomRadioButton radio_button_concern;
            CustomTextView concern_text;

            public GenericViewHolder(View itemView) {
                super(itemView);
                parent_linearlayout = (LinearLayout) itemView.findViewById(R.id.parent_linearlayout);
                radio_button_concern = (CustomRadioButton) itemView.findViewById(R.id.radio_button_concern);
                concern_text = (CustomTextView) itemView.findViewById(R.id.concern_text);

            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_concern_layout, parent, false);
            return new GenericViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            GenericViewHolder genericViewHolder = (GenericViewHolder) holder;
            try {
                // Re-checks the same "from" extra as onCreate so the text key matches the request
                // that filled the list: card-type items are read by "name" and concern items by
                // "concern". A missing key throws JSONException, which is logged, and this bind
                // then sets neither the text nor the click listener.
                if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equalsIgnoreCase("add_card")) {
                    genericViewHolder.concern_text.setText(Concern_list.get(position).getString("name"));
                } else {
                    genericViewHolder.concern_text.setText(Concern_list.get(position).getString("concern"));
                }
                genericViewHolder.parent_linearlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Returns the tapped row with RESULT_OK. The JSON object's text is
                            // passed to Intent.getIntent, and the intent it builds becomes the
                            // result data. If that parse throws URISyntaxException, the error is
                            // logged and the activity stays open.
                            setResult(RESULT_OK, Intent.getIntent(String.valueOf(Concern_list.get(position))));
                            finish();
                        } catch (URISyntaxException e) {
                            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                        }
                    }
                });
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }

        }


        @Override
        public int getItemCount() {
            return Concern_list.size();
        }
    }

    /**
     * Reads the current state once. Later changes arrive through onNetworkConnectionChanged.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        Check_Error(isConnected);
    }

    /**
     * When connected, hides the banner. When offline, shows it and dismisses a showing progress
     * dialog, because the dialog cannot be cancelled by the user.
     */
    private void Check_Error(boolean isConnected) {
        if (isConnected) {
            if (check_connection_layout_concern.getVisibility() == View.VISIBLE) {
                check_connection_layout_concern.setVisibility(View.GONE);
            }
        } else {
            check_connection_layout_concern.setVisibility(View.VISIBLE);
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
        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
    }

    /**
     * Requests the card-type dropdown with the body {"type":"card_type"}. The bundle carries the
     * body, the URL and the DROPDOWNLIST action for RequestWithJSON. With no network only a toast
     * is shown and the list stays as it is.
     */
    public void webServices() {
        CommonUtill.print("web services running=======");
        JSONObject data = new JSONObject();
        try {
            data.put("type", "card_type");
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
        Bundle input = new Bundle();
        input.putString("data", data.toString());
        input.putString("url", Urls.DROPDOWNLIST);
        input.putSerializable("action", ResultCallback.Action.DROPDOWNLIST_ACTION);
        CommonUtill.print("data=====" + data);
        if (Utils.checkNetworkConnection(this)) {
            if (pd != null) {
                pd.show();
            }
            new RequestWithJSON(this, input, resultCallback).execute();
        } else {
            Utils.showToastS(this, getResources().getString(R.string.No_network_connection));
        }
    }

    /**
     * Same flow as webServices but for the concern list, sending the stored user type and id. For
     * example, stored type "customer" and id "12" give {"type":"customer","user_id":"12"}. Empty
     * fields are sent as empty strings.
     */
    public void Select_Concern_webServices() {
        CommonUtill.print("web services running=======");
        JSONObject data = new JSONObject();
        try {
            data.put("type", usertype);
            data.put("user_id", iduser);
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
        Bundle input = new Bundle();
        input.putString("data", data.toString());
        input.putString("url", Urls.CONCERN_LIST);
        input.putSerializable("action", ResultCallback.Action.CONCERN_LIST_ACTION);
        CommonUtill.print("data=====" + data);
        if (Utils.checkNetworkConnection(this)) {
            if (pd != null) {
                pd.show();
            }
            new RequestWithJSON(this, input, resultCallback).execute();
        } else {
            Utils.showToastS(this, getResources().getString(R.string.No_network_connection));
        }
    }

    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Bundle result, Action action) {

        }

        @Override
        public void onResult(String result, Action action) {

        }

        // Only this overload handles responses in this class. It dismisses a showing dialog first,
        // then parses result.toString() as JSON. A null result does nothing beyond closing the
        // dialog.
        @Override
        public void onResult(Object result, Action action) {
            if (pd != null) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
            CommonUtill.print("resultSelect_Concern_Activity====" + result);
            if (result != null) {
                try {
                    JSONObject resultJson = new JSONObject(result.toString());
                    // On "success", each element of the "data" array is appended. For example,
                    // {"status":"success","data":[{"concern":"Billing"}]} adds one row reading
                    // Billing in concern mode. Any other status shows the server's "message" as a
                    // toast. A malformed body or missing key ends in the invalid-request toast,
                    // possibly after some rows were already appended.
                    if (resultJson.getString("status").equals("success")) {
                        CommonUtill.print("resultContactUs12====" + result);
                        JSONArray jsonArray = resultJson.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            Concern_list.add(object);
                            CommonUtill.print("RESULT====" + Concern_list);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        String message = resultJson.getString("message");
                        Utils.showToastL(Select_Concern_Activity.this, message);
                        CommonUtill.print("MessageSelect_Concern_Activity=====" + message);
                    }
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    Utils.showToastL(Select_Concern_Activity.this, getResources().getString(R.string.invalid_request_str));
                }
            }
        }
    };

    /**
     * Loads the signed-in user's type and id from the "useremaildata" JSON string in the
     * "minetro_pref" preferences. An empty value leaves both fields empty. A parse error or
     * missing key is logged, and any field already read keeps its value.
     */
    public void getAndSetCustomername() {
        SharedPreferences sharedPreferences = getSharedPreferences("minetro_pref", MODE_PRIVATE);
        String channel = sharedPreferences.getString("useremaildata", "");
        CommonUtill.print("channel===========" + channel);
        if (!channel.equals("")) {
            try {
                JSONObject object1 = new JSONObject(channel);
                usertype = object1.getString("type");
                iduser = object1.getString("id");
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }
    }
}
