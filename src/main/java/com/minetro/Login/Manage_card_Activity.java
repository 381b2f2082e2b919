/*
 * Lists the signed-in user's saved payment cards from a server and lets the user make a card the
 * default, delete a card, or add one through Add_card_Activity. onCreate reads the user id from
 * shared preferences and calls Webservice. Each request method posts a JSON body and an action tag
 * through RequestWithJSON, and every reply comes back to the single resultCallback, which branches
 * on that tag. A list or delete reply replaces Manage_List, which the adapter reads directly. A
 * select reply, or a successful return from the add screen, fetches the list again. One
 * non-cancelable progress dialog covers each request and is dismissed when a reply arrives or the
 * network drops.
 */
package com.minetro.Login;

import com.minetro.others.Urls;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import com.minetro.MyApplication;
import com.minetro.R;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.common.CustomTextView;
import com.minetro.listener.ResultCallback;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.webservices.RequestWithJSON;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Manage_card_Activity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Card JSON objects from the server's "data" array, read by the adapter through the keys
     * default, cardholder_name, number, type and id_card.
     */
    ArrayList<JSONObject> Manage_List = new ArrayList<>();
    BalanceAdapter balanceAdapter;
    RecyclerView recyclerview_manage;
    SharedPreferences preferences;
    /**
     * Stays empty if the stored profile JSON cannot be parsed or has no "id". Requests then send
     * an empty user_id.
     */
    String iduser = "";
    LinearLayout check_connection_manage;
    ProgressDialog pd;
    /**
     * Request code that lets onActivityResult tell a return from Add_card_Activity apart from
     * other results.
     */
    final int ADD_CARD = 2520;
    /**
     * Set to the position of the row whose select or delete request was sent last.
     */
    int pos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_card_);

        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.please_wait));
        pd.setCancelable(false);
        balanceAdapter = new BalanceAdapter();
        recyclerview_manage = (RecyclerView) findViewById(R.id.recyclerview_manage);
        recyclerview_manage.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is attached while the list is still empty. Rows appear only after
        // resultCallback fills Manage_List and notifies it.
        recyclerview_manage.setAdapter(balanceAdapter);
        balanceAdapter.notifyDataSetChanged();

        preferences = getSharedPreferences("minetro_pref", MODE_PRIVATE);
        String channel = preferences.getString("useremaildata", "");
        CommonUtill.print("channel===========" + channel);
        try {
            iduser = new JSONObject(channel).getString("id");
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }

        check_connection_manage = (LinearLayout) findViewById(R.id.check_connection_manage);
        // The header's right-hand icon becomes an add button that starts Add_card_Activity for a
        // result. The left icon closes the screen.
        setheader(getResources().getString(R.string.manage_card).toUpperCase());

        Webservice();
    }

    public void setheader(String title) {

        CustomTextView common_text_header = (CustomTextView) findViewById(R.id.common_text_header);
        ImageView back_fav_image = (ImageView) findViewById(R.id.back_fav_image);
        ImageView delete_image = (ImageView) findViewById(R.id.delete_image);

        back_fav_image.setImageDrawable(getResources().getDrawable(R.drawable.cross_back_img));
        delete_image.setVisibility(View.VISIBLE);
        delete_image.setImageDrawable(getResources().getDrawable(R.drawable.add_fav));
        delete_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Manage_card_Activity.this, Add_card_Activity.class);
                startActivityForResult(intent, ADD_CARD);
            }
        });
        common_text_header.setText(title);

        back_fav_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Losing the connection shows the banner and also dismisses an open progress dialog, so the
     * screen is not left blocked by a non-cancelable dialog.
     */
    private void Check_Error(boolean isConnected) {

        if (isConnected) {
            if (check_connection_manage.getVisibility() == View.VISIBLE) {
                check_connection_manage.setVisibility(View.GONE);
            }
        } else {
            check_connection_manage.setVisibility(View.VISIBLE);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Fetches the list again only for an ADD_CARD result with RESULT_OK and non-null data. A
        // cancelled add screen changes nothing.
        if (data != null && requestCode == ADD_CARD && resultCode == RESULT_OK) {
            CommonUtill.print("ADD_CARD" + data.getStringExtra("resultJson"));
            Webservice();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Check_Error(isConnected);
    }

    /**
     * Binds one card row per Manage_List entry. A row's look comes from its "default" and "type"
     * fields, and taps on a row start select or delete requests.
     */
    public class BalanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_manage_card, parent, false);
            return new GenericViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final GenericViewHolder genericViewHolder = (GenericViewHolder) holder;

            try {

                // The default card ("yes", ignoring case) gets the highlighted border; every other
                // card gets the grey one.
                if (Manage_List.get(position).getString("default").equalsIgnoreCase("yes")) {
                    genericViewHolder.parent_layout.setBackground(getResources().getDrawable(R.drawable.border_button_manage_card));
                } else {
                    genericViewHolder.parent_layout.setBackground(getResources().getDrawable(R.drawable.border_button_grey));
                }

                genericViewHolder.name.setText(Manage_List.get(position).getString("cardholder_name"));
                genericViewHolder.card_number.setText(Manage_List.get(position).getString("number"));
                // Chooses the brand image from "type" ignoring case. Any value that is not visa,
                // mastercard, jcb or discover, including an empty one, gets the american_express
                // image.
                if (Manage_List.get(position).getString("type").equalsIgnoreCase("visa")){
                genericViewHolder.card_img.setImageDrawable(getResources().getDrawable(R.drawable.visa_card));
                }
                else if (Manage_List.get(position).getString("type").equalsIgnoreCase("mastercard"))
                {
                    genericViewHolder.card_img.setImageDrawable(getResources().getDrawable(R.drawable.master_card));
                }
                else if (Manage_List.get(position).getString("type").equalsIgnoreCase("jcb"))
                {
                    genericViewHolder.card_img.setImageDrawable(getResources().getDrawable(R.drawable.jcb));
                }
                else if (Manage_List.get(position).getString("type").equalsIgnoreCase("discover"))
                {
                    genericViewHolder.card_img.setImageDrawable(getResources().getDrawable(R.drawable.discover));
                }
                else
                {
                    genericViewHolder.card_img.setImageDrawable(getResources().getDrawable(R.drawable.american_express));
                }

                // Deleting asks for confirmation first. "No" passes a null listener, so the dialog
                // just closes; "Yes" sends the row's id_card to Webservice_Delete.
                genericViewHolder.delete_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        AlertDialog.Builder builder1 = new AlertDialog.Builder(Manage_card_Activity.this);
                        builder1.setMessage(getResources().getString(R.string.delete_card));
                        builder1.setCancelable(false);
                        builder1.setPositiveButton(
                                getResources().getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            pos = position;
                                            Webservice_Delete(Manage_List.get(position).getString("id_card"));
                                        } catch (JSONException e) {
                                            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                                        }
                                    }
                                });
                        builder1.setNegativeButton(getResources().getString(R.string.no), null);

                        builder1.show();
                    }
                });


                // Tapping a card sends a select request only when the card is not already the
                // default. Tapping the default card does nothing.
                genericViewHolder.parent_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            if (!Manage_List.get(position).getString("default").equalsIgnoreCase("yes")) {
                                pos = position;
                                Webservice_Select(Manage_List.get(position).getString("id_card"));
                            }
                        } catch (JSONException e) {
                            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                        }

                    }
                });
            } catch (JSONException e) {
                // A missing key in the row's JSON ends binding for that row here, so later steps,
                // such as the click listeners, are skipped.
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }

        @Override
        public int getItemCount() {
            return Manage_List.size();
        }

        class GenericViewHolder extends RecyclerView.ViewHolder {
            CustomTextView name, card_number;
            ImageView card_img;
            LinearLayout parent_layout, delete_layout;


            public GenericViewHolder(View itemView) {
                super(itemView);

                name = (CustomTextView) itemView.findViewById(R.id.name);
                card_img = (ImageView) itemView.findViewById(R.id.card_img);
                card_number = (CustomTextView) itemView.findViewById(R.id.card_number);
                parent_layout = (LinearLayout) itemView.findViewById(R.id.parent_layout);
                delete_layout = (LinearLayout) itemView.findViewById(R.id.delete_layout);
            }
        }
    }

    /**
     * Returns the last four characters of words longer than four characters, for example
     * "4111111111111111" becomes "1111". Words of four characters or fewer give null.
     */
    String card(String word) {
        if (word.length() > 4) {
            return word.substring(word.length() - 4);
        }
        return null;
    }

    /**
     * Fetches the card list. Each of the three request methods packs a JSON body, the endpoint and
     * an action tag into a Bundle; the tag tells resultCallback which kind of reply it is
     * handling.
     */
    public void Webservice() {

        JSONObject data = new JSONObject();
        try {
            data.put("user_id", iduser);

            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url", Urls.PAYMENT_MANAGE_CARD);
            input.putSerializable("action", ResultCallback.Action.PAYMENT_MANAGE_CARD_ACTION);
            CommonUtill.print("Manage_card_Activity=" + "input=====" + input);
            // When offline, the method shows a toast and sends nothing, so the progress dialog is
            // never opened.
            if (Utils.checkNetworkConnection(Manage_card_Activity.this)) {
                if (null != pd) {
                    pd.show();
                }
                new RequestWithJSON(Manage_card_Activity.this, input, resultCallback).execute();
            } else {
                Utils.showToastS(Manage_card_Activity.this, getResources().getString(R.string.No_network_connection));
            }
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    /**
     * Makes the given card the default. On success the callback fetches the full list again rather
     * than editing it in place.
     */
    public void Webservice_Select(String card_id) {

        JSONObject data = new JSONObject();
        try {
            data.put("user_id", iduser);
            data.put("card_id", card_id);

            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url", Urls.PAYMENT_SELECT_CARD);
            input.putSerializable("action", ResultCallback.Action.PAYMENT_SELECT_CARD_ACTION);
            CommonUtill.print("Manage_card_Activity=" + "input=====" + input);
            if (Utils.checkNetworkConnection(Manage_card_Activity.this)) {
                if (null != pd) {
                    pd.show();
                }
                new RequestWithJSON(Manage_card_Activity.this, input, resultCallback).execute();
            } else {
                Utils.showToastS(Manage_card_Activity.this, getResources().getString(R.string.No_network_connection));
            }
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    /**
     * Deletes the given card. On success the callback takes the list from this reply's "data"
     * array, with no separate fetch.
     */
    public void Webservice_Delete(String card_id) {

        JSONObject data = new JSONObject();
        try {
            data.put("user_id", iduser);
            data.put("card_id", card_id);

            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url", Urls.PAYMENT_DELETE_CARD);
            input.putSerializable("action", ResultCallback.Action.PAYMENT_DELETE_CARD_ACTION);
            CommonUtill.print("Manage_card_Activity=" + "input=====" + input);
            if (Utils.checkNetworkConnection(Manage_card_Activity.this)) {
                if (null != pd) {
                    pd.show();
                }
                new RequestWithJSON(Manage_card_Activity.this, input, resultCallback).execute();
            } else {
                Utils.showToastS(Manage_card_Activity.this, getResources().getString(R.string.No_network_connection));
            }
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }


    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Object result, Action action) {

            // The dialog is dismissed before any check, so a null or unparsable reply does not
            // leave it on screen.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if (result != null) {
                CommonUtill.print("Manage_card_Activity RESULT======" + result);

                try {
                    JSONObject resultJson = new JSONObject(result.toString());
                    String status = resultJson.getString("status");
                    // Only a "success" status (ignoring case) changes data. For example,
                    // {"status":"success","data":[{…},{…}]} for a list or delete reply clears
                    // Manage_List and refills it with two rows.
                    if ("success".equalsIgnoreCase(status)) {

                        if (action == ResultCallback.Action.PAYMENT_MANAGE_CARD_ACTION) {
                            Manage_List.clear();
                            for (int i = 0; i < resultJson.getJSONArray("data").length(); i++) {
                                Manage_List.add(resultJson.getJSONArray("data").getJSONObject(i));
                            }
                            CommonUtill.print("Manage_List" + Manage_List);

                            balanceAdapter.notifyDataSetChanged();
                        } else if (action == ResultCallback.Action.PAYMENT_DELETE_CARD_ACTION) {
                            Manage_List.clear();
                            for (int i = 0; i < resultJson.getJSONArray("data").length(); i++) {
                                Manage_List.add(resultJson.getJSONArray("data").getJSONObject(i));
                            }
                            balanceAdapter.notifyDataSetChanged();
                        } else if (action == ResultCallback.Action.PAYMENT_SELECT_CARD_ACTION) {
                            Webservice();
                        }

                    } else {
                        // On failure, a list reply shows a fixed "No card added" toast. Delete and
                        // select replies show the server's "message" only if the field exists.
                        if (action == ResultCallback.Action.PAYMENT_MANAGE_CARD_ACTION) {
                            Toast.makeText(Manage_card_Activity.this, "No card added on this account.", Toast.LENGTH_SHORT).show();
                        }
                        else if (action == ResultCallback.Action.PAYMENT_DELETE_CARD_ACTION) {
                            if (resultJson.has("message")) {
                                Toast.makeText(Manage_card_Activity.this, resultJson.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else if (action == ResultCallback.Action.PAYMENT_SELECT_CARD_ACTION) {
                            if (resultJson.has("message")) {
                                Toast.makeText(Manage_card_Activity.this, resultJson.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }
            }
        }

        // The Bundle and String overloads take no action; this screen handles replies only through
        // the Object overload.
        @Override
        public void onResult(Bundle result, Action action) {

        }

        @Override
        public void onResult(String result, Action action) {

        }
    };


}
