/*
 * Binds a list of strings to tappable rows and, on a tap, returns the chosen text and its paired
 * id to the hosting activity through setResult, then finishes it. When the host is
 * RecyclerListActivityWeb, its typeList is copied in as view holders are created; a tapped
 * "Others" row, matched in any of three spellings, then opens a free-text dialog for the car
 * company, color or model types instead of returning at once. The context field is filled in by
 * each view holder and used to build those dialogs, so it is set before any row can be tapped.
 * Dialog views live in shared fields that are overwritten each time a dialog opens.
 */
package com.minetro.Login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minetro.R;
import com.minetro.common.CustomEditText;
import com.minetro.common.CustomTextView;
import com.minetro.util.CommonUtill;

import java.util.ArrayList;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row labels; position i is paired with IdList entry i.
     */
    ArrayList<String> RecyclerList;
    /**
     * Paired ids; each tap calls IdList.get(position), so this list needs an entry for every row
     * that can be tapped.
     */
    ArrayList<String> IdList;
    Activity activity;
    /**
     * Set by GenericViewHolder from the inflated row rather than from the constructor.
     */
    Context context;
    TextView color_btn_ok;
    TextView color_btn_cancel;
    TextView btn_ok;
    TextView btn_cancel;
    EditText edit_colorname;
    EditText edit_companyname;

    /**
     * Empty means "Others" gets no dialog and is returned like any other row; it stays empty
     * unless the host is RecyclerListActivityWeb.
     */
    String typeList = "";

    public RecyclerAdapter(Activity activity,ArrayList<String> recyclerList,ArrayList<String> listId){
        this.RecyclerList = recyclerList;
        IdList = listId;
        this.activity = activity;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_layout, parent, false);

        // Read again for each new holder, so a typeList set on the host after the list appears is
        // picked up by holders created later.
        if(activity!=null && activity instanceof RecyclerListActivityWeb)
        {
            typeList = ((RecyclerListActivityWeb)activity).typeList;

        }
        CommonUtill.print("typeDropDownRecyclerAdater====="+typeList);


        return new GenericViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {





        final GenericViewHolder genericViewHolder = (GenericViewHolder) holder;
            CommonUtill.print("listcountryCodeOutside=======");
            genericViewHolder.RecyclerListItem.setText(RecyclerList.get(position));

        // The listener is replaced on every bind, so a recycled holder reports the position it is
        // currently showing.
        genericViewHolder.linear_Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result for the direct-return paths; each dialog path builds its own intent
                // instead.
                Intent i = new Intent();
                i.putExtra("item_selected", RecyclerList.get(position));
                i.putExtra("id_selected", IdList.get(position));
                // Case-insensitive match against three spellings of "Others"; any other label goes
                // straight to the plain return below.
                if(RecyclerList.get(position).equalsIgnoreCase("Others") || RecyclerList.get(position).equalsIgnoreCase("其他")
                        || RecyclerList.get(position).equalsIgnoreCase("ផ្សេងទៀត")) {
                    // With a non-empty typeList that is none of the three known types, tapping
                    // "Others" does nothing: no dialog and no result.
                    if(typeList.length()>0) {

                        if (typeList.equalsIgnoreCase("car_company")) {
                            CommonUtill.print("others selected====");
                            // Built from the row's context, which the view holder stored.
                            final Dialog company_dialog = new Dialog(context);
                            company_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            company_dialog.setContentView(R.layout.dialog_selectcompany);
                            company_dialog.show();
                            edit_companyname = (CustomEditText) company_dialog.findViewById(R.id.edit_companyname);
                            btn_ok = (CustomTextView) company_dialog.findViewById(R.id.btn_ok);
                            btn_cancel = (CustomTextView) company_dialog.findViewById(R.id.btn_cancel);

                            btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Blank or whitespace-only input keeps the dialog open, shows
                                    // a toast and moves focus back to the field.
                                    if (TextUtils.isEmpty(edit_companyname.getText().toString().trim())) {
                                        Toast.makeText(context, activity.getResources().getString(R.string.please_enter_taxi), Toast.LENGTH_LONG).show();
                                        edit_companyname.requestFocus();
                                    } else {

                                        Intent i = new Intent();
                                        // The trimmed typed name replaces the "Others" label,
                                        // while the id stays that of the "Others" row.
                                        i.putExtra("item_selected", edit_companyname.getText().toString().trim());
                                        i.putExtra("id_selected", IdList.get(position));
                                        company_dialog.dismiss();

                                        // Sends the result to whoever started the host activity;
                                        // finishing closes the list.
                                        activity.setResult(Activity.RESULT_OK, i);
                                        activity.finish();


                                    }

                                }
                            });

                            btn_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancel only closes the dialog, so the list stays open for
                                    // another choice.
                                    company_dialog.dismiss();
                                }
                            });


                        }
                        else if(typeList.equalsIgnoreCase("car_color"))
                        {
                            CommonUtill.print("others selected====");
                            final Dialog color_dialog = new Dialog(context);
                            color_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            color_dialog.setContentView(R.layout.dialog_selectcolor);
                            color_dialog.show();
                            // These fields are shared with the car_model branch, which reuses the
                            // same layout.
                            edit_colorname = (CustomEditText) color_dialog.findViewById(R.id.edit_colorname);
                            color_btn_ok = (CustomTextView) color_dialog.findViewById(R.id.btn_ok);
                            color_btn_cancel = (CustomTextView) color_dialog.findViewById(R.id.btn_cancel);

                            color_btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (TextUtils.isEmpty(edit_colorname.getText().toString().trim())) {
                                        Toast.makeText(context, activity.getResources().getString(R.string.please_enter_color), Toast.LENGTH_LONG).show();
                                        edit_colorname.requestFocus();
                                    }
                                    else
                                    {

                                        Intent i = new Intent();
                                        i.putExtra("item_selected", edit_colorname.getText().toString().trim());
                                        i.putExtra("id_selected", IdList.get(position));
                                        color_dialog.dismiss();

                                        activity.setResult(Activity.RESULT_OK, i);
                                        activity.finish();


                                    }

                                }
                            });

                            color_btn_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    color_dialog.dismiss();
                                }
                            });

                        }
                        else if(typeList.equalsIgnoreCase("car_model"))
                        {
                            CommonUtill.print("others selected====");
                            // Reuses the color dialog layout and changes the hint, heading and
                            // prompt text to ask for a model.
                            final Dialog color_dialog = new Dialog(context);
                            color_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            color_dialog.setContentView(R.layout.dialog_selectcolor);
                            color_dialog.show();
                            edit_colorname = (CustomEditText) color_dialog.findViewById(R.id.edit_colorname);
                            edit_colorname.setHint(activity.getResources().getString(R.string.hint_car));
                            CustomTextView heading=(CustomTextView)color_dialog.findViewById(R.id.heading);
                            CustomTextView provide=(CustomTextView) color_dialog.findViewById(R.id.provide);
                            heading.setText(activity.getResources().getString(R.string.select_model));
                            provide.setText(activity.getResources().getString(R.string.please_selectmodel));

                            color_btn_ok = (CustomTextView) color_dialog.findViewById(R.id.btn_ok);
                            color_btn_cancel = (CustomTextView) color_dialog.findViewById(R.id.btn_cancel);

                            color_btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (TextUtils.isEmpty(edit_colorname.getText().toString().trim())) {
                                        Toast.makeText(context, activity.getResources().getString(R.string.select_car_model_plz), Toast.LENGTH_LONG).show();
                                        edit_colorname.requestFocus();
                                    }
                                    else
                                    {

                                        Intent i = new Intent();
                                        i.putExtra("item_selected", edit_colorname.getText().toString().trim());
                                        // Unlike the company and color branches, the id is the
                                        // fixed string "10000" rather than the "Others" row's id.
                                        i.putExtra("id_selected", "10000");
                                        color_dialog.dismiss();

                                        activity.setResult(Activity.RESULT_OK, i);
                                        activity.finish();


                                    }

                                }
                            });


                            // Cancel only closes the dialog and leaves the list open.
                            color_btn_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    color_dialog.dismiss();
                                }
                            });

                        }



                    }
                    else {
                        // Same direct return as for any other row: besides id_selected, the row id
                        // is also sent under id_selectedcountry.
                        if (IdList.size() != 0) {
                            i.putExtra("id_selectedcountry", IdList.get(position));
                        }
                        CommonUtill.print("IDSELECTED" + IdList.get(position));
                        activity.setResult(Activity.RESULT_OK, i);
                        activity.finish();
                    }
                }
                        else {
                    // Ordinary rows: returns the label as item_selected and the paired id under
                    // both id keys.
                    if (IdList.size() != 0) {
                        i.putExtra("id_selectedcountry", IdList.get(position));
                    }
                    CommonUtill.print("IDSELECTED" + IdList.get(position));
                    activity.setResult(Activity.RESULT_OK, i);
                    activity.finish();

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from the labels alone, which is why IdList must be at least as long.
        return RecyclerList.size();
    }







    /**
     * Holds one row's label and the layout that receives the tap.
     */
    class GenericViewHolder extends RecyclerView.ViewHolder {
        TextView RecyclerListItem;
        LinearLayout linear_Layout;


        public GenericViewHolder(View itemView) {
            super(itemView);
            RecyclerListItem = (TextView) itemView.findViewById(R.id.RecyclerListItem);
            linear_Layout=(LinearLayout)itemView.findViewById(R.id.linear_Layout);
            // Writes the adapter-wide context used later to build dialogs.
            context = itemView.getContext();

        }
    }
}
