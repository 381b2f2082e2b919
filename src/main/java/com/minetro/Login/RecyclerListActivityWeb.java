/*
 * Presents a searchable picker for one kind of lookup value fetched from the dropdown web service:
 * car brand, model, colour, seats, state, taxi company, car type or country. onCreate reads the
 * kind from the "typedrop" extra, starts the request, and builds two adapters over the shared
 * listItem, listId and listForCountry lists. When the response arrives, resultCallback picks the
 * matching parser. That parser sets the title and search hint, appends rows to those lists and
 * attaches an adapter. Typing in the search box builds a fresh adapter over filtered copies, while
 * the shared lists keep every row.
 */
package com.minetro.Login;

import com.minetro.others.Urls;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.minetro.Language_Change.LocalizationActivity;
import com.minetro.R;
import com.minetro.listener.ResultCallback;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;
import com.minetro.webservices.RequestWithJSON;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerListActivityWeb extends LocalizationActivity {
    /**
     * Set by each parser: "car_company", "car_color" or "car_model" for those kinds, and empty for
     * the rest.
     */
    public String typeList = "";
    String Brand_Id;
    ImageView btnBackSignUp;
    TextView txt_customer;
    EditText searchCountry;
    /**
     * Parallel lists filled by the parsers. Entry i of listItem, listId and, for countries,
     * listForCountry describes the same row, and both filters rely on that alignment.
     */
    ArrayList<JSONObject> recyclerListJson = new ArrayList<>();
    ArrayList<String> listItem = new ArrayList<>();
    ArrayList<String> listId = new ArrayList<>();
    ArrayList<String> listForCountry = new ArrayList<>();
    ProgressDialog pd;
    String typedropdown;
    String urlForList;
    RecyclerView.Adapter adapter;
    RecyclerAdapterForCountry adapterForCountry;
    RecyclerView.LayoutManager layoutManager1;
    RecyclerView recyclerView1;
    /**
     * Only the Object overload acts. The dialog is dismissed first, so it closes even when the
     * result is null or no branch matches typedropdown; in both cases no rows are added.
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
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            if (result != null) {
                CommonUtill.print("result====" + result);
                // Each branch reads a different set of field names from the items in "data",
                // chosen by the same value that was sent as "type" in the request.
                if (typedropdown.equals("car_brand")) {
                    carBrandResult(result);
                } else if (typedropdown.equals("car_model")) {
                    carModelResult(result);
                } else if (typedropdown.equals("car_color")) {
                    carColorResult(result);
                } else if (typedropdown.equals("no_of_seat")) {
                    seatResult(result);
                } else if (typedropdown.equals("state")) {
                    stateResult(result);
                } else if (typedropdown.equals("car_company")) {
                    companyResult(result);
                } else if (typedropdown.equals("car_type")) {
                    carTypeResult(result);
                } else if (typedropdown.equals("country")) {
                    countryResult(result);
                }
            }
        }
    };

    /**
     * Country rows also fill listForCountry with each phone_country_code. This parser attaches
     * adapterForCountry, which was built over all three lists, instead of the plain adapter.
     */
    private void countryResult(Object result) {
        txt_customer.setText(getResources().getString(R.string.select_country_code));
        searchCountry.setHint(getResources().getString(R.string.search_country_code));
        typeList = "";
        JSONObject resultJson;
        try {
            resultJson = new JSONObject(result.toString());
            JSONArray data = resultJson.getJSONArray("data");

            // Rows are appended to the same list objects the adapters were built over in onCreate,
            // and nothing clears the lists first.
            for (int i = 0; i < data.length(); i++) {
                recyclerListJson.add(data.getJSONObject(i));
                listItem.add(data.getJSONObject(i).getString("country_name"));
                listId.add(data.getJSONObject(i).getString("id_country"));
                listForCountry.add(data.getJSONObject(i).getString("phone_country_code"));
            }
            recyclerView1.setAdapter(adapterForCountry);
            recyclerView1.setHasFixedSize(true);
            String message = resultJson.getString("message");

            CommonUtill.print("messageForList=====" + message);
            CommonUtill.print("listcountrycodeRecyclerCountryweb=====" + listForCountry);
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    private void carTypeResult(Object result) {
        txt_customer.setText(getResources().getString(R.string.select_car_type));
        searchCountry.setHint(getResources().getString(R.string.search_car_type));
        typeList = "";
        JSONObject resultJson;
        try {
            resultJson = new JSONObject(result.toString());
            JSONArray data = resultJson.getJSONArray("data");
            // The dialog was already dismissed in onResult, and isShowing guards this repeat call.
            if (pd.isShowing()) {
                pd.dismiss();
            }

            for (int i = 0; i < data.length(); i++) {
                recyclerListJson.add(data.getJSONObject(i));
                // The raw "type" string goes through CommonUtill.Cartype_Change with this activity
                // before display, while the id is kept exactly as received.
                listItem.add(CommonUtill.Cartype_Change(data.getJSONObject(i).getString("type"), this));
                listId.add(data.getJSONObject(i).getString("id"));
            }
            recyclerView1.setAdapter(adapter);
            recyclerView1.setHasFixedSize(true);
            String message = resultJson.getString("message");

            CommonUtill.print("messageForList=====" + message);
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    private void companyResult(Object result) {
        txt_customer.setText(getResources().getString(R.string.select_taxi));
        searchCountry.setHint(getResources().getString(R.string.search_taxi));
        typeList = "car_company";
        JSONObject resultJson;
        try {
            resultJson = new JSONObject(result.toString());
            JSONArray data = resultJson.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                recyclerListJson.add(data.getJSONObject(i));
                listItem.add(data.getJSONObject(i).getString("company"));
                listId.add(data.getJSONObject(i).getString("id"));
            }
            recyclerView1.setAdapter(adapter);
            recyclerView1.setHasFixedSize(true);
            String message = resultJson.getString("message");

            CommonUtill.print("messageForList=====" + message);
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    private void stateResult(Object result) {
        txt_customer.setText(getResources().getString(R.string.select_state));
        searchCountry.setHint(getResources().getString(R.string.search_state));
        typeList = "";
        try {
            JSONObject resultJson;
            resultJson = new JSONObject(result.toString());
            JSONArray data = resultJson.getJSONArray("data");
            if (pd.isShowing()) {
                pd.dismiss();
            }

            for (int i = 0; i < data.length(); i++) {
                recyclerListJson.add(data.getJSONObject(i));
                listItem.add(data.getJSONObject(i).getString("states"));
                listId.add(data.getJSONObject(i).getString("id"));
            }
            // Unlike the other parsers, this one reads no "message", so a response without that
            // key still parses fully.
            recyclerView1.setAdapter(adapter);
            recyclerView1.setHasFixedSize(true);


        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    private void seatResult(Object result) {
        txt_customer.setText(getResources().getString(R.string.select_seat));
        searchCountry.setHint(getResources().getString(R.string.search_seat));
        typeList = "";
        JSONObject resultJson;
        try {
            resultJson = new JSONObject(result.toString());
            JSONArray data = resultJson.getJSONArray("data");
            if (pd.isShowing()) {
                pd.dismiss();
            }

            for (int i = 0; i < data.length(); i++) {
                recyclerListJson.add(data.getJSONObject(i));
                listItem.add(data.getJSONObject(i).getString("seats"));
                listId.add(data.getJSONObject(i).getString("id"));
            }
            recyclerView1.setAdapter(adapter);
            recyclerView1.setHasFixedSize(true);
            String message = resultJson.getString("message");

            CommonUtill.print("messageForList=====" + message);
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    private void carColorResult(Object result) {
        txt_customer.setText(getResources().getString(R.string.select_car_color));
        searchCountry.setHint(getResources().getString(R.string.search_car_color));
        typeList = "car_color";
        JSONObject resultJson;
        try {
            resultJson = new JSONObject(result.toString());
            JSONArray data = resultJson.getJSONArray("data");

            if (pd.isShowing()) {
                pd.dismiss();
            }

            for (int i = 0; i < data.length(); i++) {
                recyclerListJson.add(data.getJSONObject(i));
                listItem.add(data.getJSONObject(i).getString("color"));
                listId.add(data.getJSONObject(i).getString("id"));
            }
            recyclerView1.setAdapter(adapter);
            recyclerView1.setHasFixedSize(true);
            String message = resultJson.getString("message");

            CommonUtill.print("messageForList=====" + message);
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    private void carBrandResult(Object result) {

        txt_customer.setText(getResources().getString(R.string.select_car_brand));
        searchCountry.setHint(getResources().getString(R.string.search_car_brand));
        typeList = "";
        JSONObject resultJson;
        try {
            resultJson = new JSONObject(result.toString());
            JSONArray data = resultJson.getJSONArray("data");
            if (pd.isShowing()) {
                pd.dismiss();
            }

            for (int i = 0; i < data.length(); i++) {
                recyclerListJson.add(data.getJSONObject(i));
                listItem.add(data.getJSONObject(i).getString("title"));
                listId.add(data.getJSONObject(i).getString("id"));
            }

            recyclerView1.setAdapter(adapter);
            recyclerView1.setHasFixedSize(true);
            String message = resultJson.getString("message");

            CommonUtill.print("messageForList=====" + message);
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    private void carModelResult(Object result) {

        txt_customer.setText(getResources().getString(R.string.select_car_model));
        searchCountry.setHint(getResources().getString(R.string.search_car_model));
        typeList = "car_model";
        JSONObject resultJson;
        try {
            resultJson = new JSONObject(result.toString());
            JSONArray data = resultJson.getJSONArray("data");

            if (pd.isShowing()) {
                pd.dismiss();
            }

            for (int i = 0; i < data.length(); i++) {
                recyclerListJson.add(data.getJSONObject(i));
                listItem.add(data.getJSONObject(i).getString("model_name"));
                listId.add(data.getJSONObject(i).getString("id_model"));
            }

            // A fixed "Others" row with id "10000" is appended after the server's models. It is
            // always the last row and is present even when "data" is an empty array.
            listItem.add("Others");
            listId.add("10000");

            recyclerView1.setAdapter(adapter);
            recyclerView1.setHasFixedSize(true);
            String message = resultJson.getString("message");

            CommonUtill.print("messageForList=====" + message);
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_list_activity_web);
        btnBackSignUp = (ImageView) findViewById(R.id.btnBackSignUpList_Web);
        btnBackSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pd = new ProgressDialog(this);
        pd.setMessage("Please Wait...");
        pd.setCancelable(false);

        // The "typedrop" extra is required, because the equals calls here and in
        // webServicesForList run on it without a null check.
        typedropdown = getIntent().getStringExtra("typedrop");
        if (typedropdown.equals("car_model")) {
            Brand_Id = getIntent().getStringExtra("brand_id");
        }
        CommonUtill.print("TypeDropDown===" + typedropdown);
        urlForList = getIntent().getStringExtra("url");
        CommonUtill.print("UrlForList===" + urlForList);

        CommonUtill.print("web services running....");
        // The request starts before the views below are looked up. The parsers use txt_customer,
        // searchCountry and recyclerView1, so they depend on the result arriving after onCreate
        // has assigned them.
        webServicesForList();
        txt_customer = (TextView) findViewById(R.id.customer_textview);
        searchCountry = (EditText) findViewById(R.id.searchCountry);

        recyclerView1 = (RecyclerView) findViewById(R.id.recyclerviewList);
        // Both adapters wrap the list objects that the parsers fill later. The plain adapter is
        // attached now, and countryResult swaps in adapterForCountry.
        adapter = new RecyclerAdapter(this, listItem, listId);
        adapterForCountry = new RecyclerAdapterForCountry(this, listItem, listId, listForCountry);
        layoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView1.setLayoutManager(layoutManager1);
        recyclerView1.setAdapter(adapter);
        recyclerView1.setHasFixedSize(true);
        searchcountryCode();
    }

    /**
     * Builds the request body, and every kind sends "type". car_model adds the brand id taken from
     * the intent. state and car_color add "language" when getLanguage() is en, km or ma, and leave
     * it out for any other language.
     */
    public void webServicesForList() {
        JSONObject data = new JSONObject();

        try {

            data.put("type", typedropdown);
            if (typedropdown.equals("car_model")) {
                data.put("brand_id", Brand_Id);

            } else if (typedropdown.equals("state") || typedropdown.equals("car_color")) {
                if (getLanguage().equalsIgnoreCase("en")) {
                    data.put("language", "en");
                } else if (getLanguage().equalsIgnoreCase("km")) {
                    data.put("language", "km");
                } else if (getLanguage().equalsIgnoreCase("ma")) {
                    data.put("language", "ma");
                }
            }

            Bundle input = new Bundle();
            input.putString("data", data.toString());
            input.putString("url", Urls.DROPDOWNLIST);
            // Every kind goes to Urls.DROPDOWNLIST with the same action tag. resultCallback
            // ignores the action and dispatches on typedropdown instead.
            input.putSerializable("action", ResultCallback.Action.SIGN_UP_RESULT);
            CommonUtill.print("input=====" + input);

            // Without a connection no request is sent and the dialog is never shown. Nothing in
            // this activity retries, so the list stays empty.
            if (Utils.checkNetworkConnection(this)) {
                if (pd != null) {
                    pd.show();
                }
                new RequestWithJSON(this, input, resultCallback).execute();
            } else {
                Utils.showToastS(this, getResources().getString(R.string.No_network_connection));
            }

        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    /**
     * Called once from onCreate, so only one watcher is attached. The country watcher matches both
     * names and phone codes, and the other watcher matches names only.
     */
    public void searchcountryCode() {
        if ("country".equalsIgnoreCase(typedropdown)) {
            searchCountry.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Filtering runs on every keystroke against the full lists, so deleting
                    // characters widens the result again. An empty query matches every row.
                    String query = charSequence.toString().toLowerCase();
                    listCountry(query);


                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        } else {
            searchCountry.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    String query = charSequence.toString().toLowerCase();
                    listCountryOther(query);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

    }

    /**
     * Case-insensitive substring match on the display text: the query is lowercased by the watcher
     * and the text is lowercased here. For example, "to" keeps "Toyota" and drops "Honda". The
     * filtered copies go into a new RecyclerAdapter that replaces the adapter field, so later
     * reads of adapter see only the filtered rows.
     */
    private void listCountryOther(CharSequence query) {
        ArrayList<String> FilterlistItem = new ArrayList<>();
        ArrayList<String> FilterlistId = new ArrayList<>();

        for (int j = 0; j < listItem.size(); j++) {
            String text = listItem.get(j).toLowerCase();

            if (text.contains(query)) {
                FilterlistItem.add(listItem.get(j));
                FilterlistId.add(listId.get(j));
            }
        }

        CommonUtill.print("FilterlistItem=====" + FilterlistItem + "\nFilterlistID===" + FilterlistId);

        adapter = new RecyclerAdapter(this, FilterlistItem, FilterlistId);
        layoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView1.setLayoutManager(layoutManager1);
        recyclerView1.setAdapter(adapter);
        recyclerView1.setHasFixedSize(true);
    }

    /**
     * Each row's search text is the lowercased name, a space, then its phone code, so a query can
     * hit either part. For a row "India" with code "91" the text is "india 91", which "ind" and
     * "91" both match. listForCountry must be as long as listItem, and only the country parser
     * fills it.
     */
    private void listCountry(CharSequence query) {
        ArrayList<String> FilterlistItem = new ArrayList<>();
        ArrayList<String> FilterlistId = new ArrayList<>();
        ArrayList<String> FilterListCountryCode = new ArrayList<>();

        for (int j = 0; j < listItem.size(); j++) {
            String text = listItem.get(j).toLowerCase() + " " + listForCountry.get(j);

            if (text.contains(query)) {
                FilterlistItem.add(listItem.get(j));
                FilterlistId.add(listId.get(j));
                FilterListCountryCode.add(listForCountry.get(j));
            }
        }

        CommonUtill.print("FilterlistItem=====" + FilterlistItem + "\nFilterlistID===" + FilterlistId +
                "FilterlistCountryCode===" + FilterListCountryCode);

        adapterForCountry = new RecyclerAdapterForCountry(this, FilterlistItem, FilterlistId, FilterListCountryCode);
        // A new layout manager is created on every filter pass, together with the new adapter.
        layoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView1.setLayoutManager(layoutManager1);
        recyclerView1.setAdapter(adapterForCountry);
        recyclerView1.setHasFixedSize(true);
    }
}
