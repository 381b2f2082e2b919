/*
 * Shows the user's promo codes as a list. onCreate reads the id and type from the JSON saved under
 * "useremaildata" and, when a network is available, posts them to Urls.GET_PROMO_DETAIL.
 * resultCallback refills promolist from the reply's "data" array and attaches PromoAdapter. The
 * adapter renders each entry's title, code and local expiry date. promolist is the state that the
 * callback and the adapter share.
 */
package com.minetro.Login;

import com.minetro.others.Urls;
import android.app.ProgressDialog;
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
import android.widget.Toast;

import com.minetro.R;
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

public class PromoActivity extends AppCompatActivity {


    ImageView back_fav_image;
    SharedPreferences preferences;
    String id_user;
    PromoAdapter promoAdapter;
    RecyclerView recyclerview;
    String user_type;
    ProgressDialog pd;
    /**
     * Holds one JSONObject per promo; the adapter reads entries by position, and every success
     * response clears and refills it.
     */
    ArrayList<JSONObject> promolist = new ArrayList<JSONObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo);

        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.please_wait));
        pd.setCancelable(false);


        back_fav_image = (ImageView) findViewById(R.id.back_fav_image);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        // Created now, but attached to the list only when a response brings at least one entry.
        promoAdapter = new PromoAdapter();

        recyclerview.setLayoutManager(new LinearLayoutManager(PromoActivity.this));
        back_fav_image.setImageDrawable(getResources().getDrawable(R.drawable.cross_back_img));
        back_fav_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        preferences = getSharedPreferences("minetro_pref", MODE_PRIVATE);
        String channel = preferences.getString("useremaildata", "");
        CommonUtill.print("channel==========="+channel);
        try {
            // If the stored string is not valid JSON, or lacks "id" or "type", the exception is
            // only logged and the fields stay null, yet the request below is still built.
            JSONObject jsonObject = new JSONObject(channel);

            id_user = jsonObject.getString("id");
            user_type = jsonObject.getString("type");
        }
        catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }

        JSONObject data = new JSONObject();

        try {
            data.put("id_user", id_user);
            data.put("user_type", user_type);


           final Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url", Urls.GET_PROMO_DETAIL);
            input.putSerializable("action", ResultCallback.Action.GET_PROMO_DETAIL);

            CommonUtill.print("PROMO=input=====" + input);
            // Offline, it shows a toast and sends no request, and the dialog is never shown.
            if(Utils.checkNetworkConnection(PromoActivity.this)){
                if (pd != null) {
                    pd.show();
                }


                new RequestWithJSON(PromoActivity.this, input, resultCallback).execute();

            }
            else
            {
                Utils.showToastS(PromoActivity.this,getResources().getString(R.string.No_network_connection));
            }


        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }

    }

    public class PromoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_promo, parent, false);
            return new GenericViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // The cast holds because onCreateViewHolder only returns GenericViewHolder.
            GenericViewHolder genericViewHolder = (GenericViewHolder) holder;
            try {

                String date_month = null;
                try{
                    // expiry_time is read as UTC in the given pattern and converted to local time;
                    // a parse failure leaves date_month null, so this row's expiry text is not
                    // set.
                    date_month = DateTimeHandler.convertDateUTCtoLocal(promolist.get(position).getString("expiry_time"),"yyyy-MM-dd HH:mm:ss");
                } catch (ParseException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }

                java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date;
                if (date_month != null) try {
                    date = df.parse(date_month);
                    // The same formatter first parses the local string in its original pattern,
                    // then switches pattern so the date is printed day-month-year after the
                    // expires_on label.
                    df.applyPattern("dd-MM-yyyy");

                    genericViewHolder.expiry_date.setText(getResources().getString(R.string.expires_on)+" "+df.format(date));

                } catch (ParseException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }


                // A missing key throws JSONException, which the outer catch logs, skipping the
                // remaining fields for this row.
                genericViewHolder.promo_code.setText(promolist.get(position).getString("code_alias"));
                genericViewHolder.row_promo_txt.setText(promolist.get(position).getString("promo_title"));


            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }
        @Override
        public int getItemCount() {
            return promolist.size();
        }
       class GenericViewHolder extends RecyclerView.ViewHolder {
           CustomTextView row_promo_txt,expiry_date,promo_code;
           public GenericViewHolder(View itemView) {
               super(itemView);

               row_promo_txt = (CustomTextView)itemView.findViewById(R.id.row_promo_txt);
               expiry_date = (CustomTextView)itemView.findViewById(R.id.expiry_date);
               promo_code = (CustomTextView)itemView.findViewById(R.id.promo_code);
           }
       }
   }




    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(String response, Action action) {

        }

        @Override
        public void onResult(Bundle response, Action action) {

        }

        // Dismisses the dialog, then handles a "success" status by rebuilding the list and any
        // other status carrying a "code" with an error toast; JSON errors are only logged.
        @Override
        public void onResult(Object response, Action action) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if (response != null) {
                CommonUtill.print("PROMO RESULT======" + response);

                try {

                    JSONObject resultObj = new JSONObject(response.toString());
                    String status = resultObj.getString("status");
                    resultObj.getString("message");


                    if (status.equalsIgnoreCase("success")) {

                        // On success, code 2 shows the listing message and any other code shows
                        // the no-promo message; in both cases the list is still rebuilt from
                        // "data".
                        if (resultObj.has("code")) {
                            int code = resultObj.getInt("code");

                            if (code == 2) {
                                Toast.makeText(getApplication(), getResources().getString(R.string.listing_promo), Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(getApplication(), getResources().getString(R.string.no_promo), Toast.LENGTH_SHORT).show();

                            }
                        }
                        // Clearing before the refill keeps repeated responses from duplicating
                        // rows.
                        promolist.clear();

                        // A success reply without "data" throws here, leaving the just-cleared
                        // list empty and the error logged.
                        JSONArray jsonArray = resultObj.getJSONArray("data");


                        for(int i =0;i<jsonArray.length();i++){

                            JSONObject js1 = jsonArray.getJSONObject(i);

                            promolist.add(js1);

                            CommonUtill.print( "Promo list result======" + promolist);

                                // Attaching inside the loop means an empty "data" array never
                                // attaches the adapter; with entries, each pass refreshes it and
                                // the last pass shows them all.
                                recyclerview.setAdapter(promoAdapter);
                                promoAdapter.notifyDataSetChanged();
                        }

                    }

                    else if (resultObj.has("code"))
                    {
                        // Code 1 shows the user_id_month message; any other code shows user_exist.
                        int code = resultObj.getInt("code");
                         if (code == 1)
                        {
                            Toast.makeText(getApplication(), getResources().getString(R.string.user_id_month), Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(getApplication(), getResources().getString(R.string.user_exist), Toast.LENGTH_SHORT).show();
                        }

                }} catch (JSONException e) {
                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                }


            }
        }
    };
}
