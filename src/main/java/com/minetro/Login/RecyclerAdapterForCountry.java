/*
 * Shows country rows with a name on the left and a code on the right, taken from three parallel
 * lists indexed by position. A tap returns the code, not the name, as item_selected, sends the
 * row's id under both id_selected and id_selectedcountry, then sets the host activity's result and
 * finishes it.
 */
package com.minetro.Login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minetro.R;
import com.minetro.util.CommonUtill;

import java.util.ArrayList;

public class RecyclerAdapterForCountry extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<String> RecyclerList;
    ArrayList<String> IdList;
    /**
     * Codes shown on the right of each row; they are also the value returned on a tap.
     */
    ArrayList<String> listCountryCode;
    Activity activity;
    /**
     * Set by GenericViewHolder from the inflated row.
     */
    Context context;

    public RecyclerAdapterForCountry(Activity activity,ArrayList<String> recyclerList,ArrayList<String> listId,ArrayList<String> listCountryCode){
        this.RecyclerList = recyclerList;
        IdList = listId;
        this.listCountryCode = listCountryCode;
        this.activity = activity;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_layout_for_country, parent, false);


        return new GenericViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {





        final GenericViewHolder genericViewHolder = (GenericViewHolder) holder;
            CommonUtill.print("listcountryCodeOutside=======");
            genericViewHolder.RecyclerListItem.setText(RecyclerList.get(position));
        // The row count comes only from RecyclerList, so listCountryCode and IdList need an entry
        // for each of its positions.
        genericViewHolder.RecyclerListItemright.setText(listCountryCode.get(position));
        // Replaced on every bind so a recycled row reports its current position.
        genericViewHolder.linear_Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // The returned item is the code from the right column; the name shown on the left
                // is not sent back.
                i.putExtra("item_selected", listCountryCode.get(position));
                i.putExtra("id_selected", IdList.get(position));


                    // id_selectedcountry carries the same value as id_selected.
                    if (IdList.size() != 0) {
                        i.putExtra("id_selectedcountry", IdList.get(position));
                    }


                    CommonUtill.print("IDSELECTED" + IdList.get(position));


                // Hands the intent to whoever started the host activity and closes the list.
                activity.setResult(Activity.RESULT_OK, i);
                activity.finish();

                }
        });
    }

    @Override
    public int getItemCount() {
        // Counts names only.
        return RecyclerList.size();
    }







    class GenericViewHolder extends RecyclerView.ViewHolder {
        TextView RecyclerListItem;
        TextView RecyclerListItemright;
        LinearLayout linear_Layout;


        public GenericViewHolder(View itemView) {
            super(itemView);
            RecyclerListItem = (TextView) itemView.findViewById(R.id.RecyclerListItem);
            RecyclerListItemright = (TextView) itemView.findViewById(R.id.RecyclerListItemright);
            linear_Layout=(LinearLayout)itemView.findViewById(R.id.linear_Layout);
            // Stores the row's context in the adapter-wide field.
            context = itemView.getContext();

        }
    }
}
