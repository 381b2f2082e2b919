/*
 * Lists taxi companies held as JSON objects as radio rows, plus one trailing extra row for
 * "Others", and reports a checked row to HomeScreenActivityCustomer. The trailing row is visible
 * only after setResult has stored a non-null list and is hidden otherwise. With type "all",
 * checking a company passes its company_id to selecteTaxiCompany4; with any other type it passes
 * the row's car_type_id to selecteTaxiCompany3; the trailing row passes "others" to
 * selecteTaxiCompany4.
 */
package com.minetro.Login;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.minetro.R;
import com.minetro.util.CommonUtill;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerAdapterForSelectTaxiCompany extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each object is read for company_name when bound and for company_id or car_type_id when
     * checked.
     */
    ArrayList<JSONObject> TaxicompanyList;
    Context context;
    Activity activity;
    String company_id;
    String car_type_id;
    /**
     * Chooses which id is reported on a check: "all" reports company_id, any other value reports
     * car_type_id.
     */
    String type;
    HomeScreenActivityCustomer act;
    int layout;
    /**
     * Only whether this is null matters here: it decides whether the trailing "Others" row is
     * shown.
     */
    ArrayList<String> resultList;

    /**
     * Rows already bound keep their visibility until they are bound again.
     */
    protected void setResult(ArrayList<String> result)
    {
       this.resultList=result;
    }


    public RecyclerAdapterForSelectTaxiCompany(HomeScreenActivityCustomer act,ArrayList<JSONObject> TaxicompanyList,String type){
        this.TaxicompanyList = TaxicompanyList;
        this.activity = activity;
        this.act=act;
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_select_taxi_company, parent, false);


        return new GenericViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {





        final GenericViewHolder genericViewHolder = (GenericViewHolder) holder;

        try {

            // A position equal to the list size is the extra row: with 3 companies, positions 0 to
            // 2 are companies and 3 is "Others".
            if(position>=TaxicompanyList.size())
            {
                if(resultList!=null) {
                    genericViewHolder.radioButtonCustomized1.setText("Others");
                    genericViewHolder.radioButtonCustomized1.setVisibility(View.VISIBLE);
                }
                else {
                    genericViewHolder.radioButtonCustomized1.setVisibility(View.GONE);
                }
            }
            else {
                genericViewHolder.radioButtonCustomized1.setVisibility(View.VISIBLE);
                // A missing company_name throws JSONException, which is logged, and the row keeps
                // whatever text it had from a previous bind.
                genericViewHolder.radioButtonCustomized1.setText(TaxicompanyList.get(position).getString("company_name").toString());
            }
        } catch (JSONException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
        // Replaced on every bind, so the callback uses this row's current position; it acts only
        // when the first radio button is the checked one.
        genericViewHolder.radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (genericViewHolder.radioButtonCustomized1.isChecked()) {
                    try {
                        // Positions inside the list are real companies; the trailing position
                        // reports the literal "others".
                        if(position<TaxicompanyList.size()) {
                            if ("all".equals(type)) {
                                company_id = TaxicompanyList.get(position).getString("company_id");
                                act.selecteTaxiCompany4(company_id);
                            }
                            else {
                                // company_id is stored in the field here too, but only car_type_id
                                // is passed on.
                                company_id = TaxicompanyList.get(position).getString("company_id");
                                car_type_id = TaxicompanyList.get(position).getString("car_type_id");
                                act.selecteTaxiCompany3(car_type_id);
                            }
                        }
                        else
                        {
                            act.selecteTaxiCompany4("others");
                        }
                    } catch (JSONException e) {
                        CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                    }
                }
            }
        });



    }

    @Override
    public int getItemCount() {
        // The +1 counts the trailing "Others" row even when it is hidden, so there is always at
        // least one row.
        return TaxicompanyList.size()+1;
    }






    class GenericViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButtonCustomized1;
        RadioButton radioButtonCustomized2;
        RadioGroup radiogroup;


        public GenericViewHolder(View itemView) {
            super(itemView);
            radioButtonCustomized1 = (RadioButton) itemView.findViewById(R.id.radioButtonCustomized1);
            radioButtonCustomized2 = (RadioButton) itemView.findViewById(R.id.radioButtonCustomized2);
            radiogroup=(RadioGroup) itemView.findViewById(R.id.radiogroup);
            // Stores the row's context in the adapter-wide field.
            context = itemView.getContext();

        }
    }
}
