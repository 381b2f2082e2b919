/*
 * Shows saved favourite locations as a list and returns the tapped one to the calling activity.
 * The constructor takes four parallel lists of place names, latitudes, longitudes and ids, and
 * they must stay index-aligned because each row reads the same position from all of them.
 * onCreateViewHolder inflates a row, GenericViewHolder looks up its views, and onBindViewHolder
 * fills the texts. It also wires a click that packs that row's values into an Intent, sets it as
 * the activity result and finishes the activity.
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

public class RecyclerAdpaterForFavouriteLocationForCustomer extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<String> favouriteList = new ArrayList<>();
    ArrayList<String> favouriteListLat = new ArrayList<>();
    ArrayList<String> favouriteListLng = new ArrayList<>();
    ArrayList<String> favouriteListId = new ArrayList<>();
    /**
     * Result code passed to setResult when a row is chosen. A caller that checks only for
     * RESULT_OK (-1) would not match it.
     */
    int PICKUP = 111;
    Context context;
    int layout;
    Activity activity;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_favourite_location_customer, parent, false);

        return new GenericViewHolder(v);
    }

    public RecyclerAdpaterForFavouriteLocationForCustomer(Activity activity, ArrayList<String> favouriteList,
                                                          ArrayList<String> favouriteListLat, ArrayList<String> favouriteListLng, ArrayList<String> favouriteListId) {

        this.favouriteList = favouriteList;
        this.favouriteListLat = favouriteListLat;
        this.favouriteListLng = favouriteListLng;
        this.favouriteListId = favouriteListId;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final GenericViewHolder genericViewHolder = (GenericViewHolder) holder;

        CommonUtill.print("favouriteList===" + favouriteList);
        CommonUtill.print("favouriteListLat===" + favouriteListLat);
        CommonUtill.print("favouriteListLng===" + favouriteListLng);
        genericViewHolder.searched_Place.setText(favouriteList.get(position));
        genericViewHolder.searchedLat.setText(favouriteListLat.get(position));
        genericViewHolder.searchedLng.setText(favouriteListLng.get(position));
        // position is captured when the row is bound, so the click reads that index from each
        // list. The extras use the pickup keys and are tagged with from=favourite_list.
        genericViewHolder.llrowList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.putExtra("pickup", favouriteList.get(position));
                i.putExtra("lat_pickup", favouriteListLat.get(position));
                i.putExtra("lng_pickup", favouriteListLng.get(position));
                i.putExtra("id_pickup",favouriteListId.get(position));
                i.putExtra("from", "favourite_list");
                activity.setResult(PICKUP, i);
                // Finishing right after setResult ends this screen, and the Intent above becomes
                // the result delivered to the activity that started it for a result.
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count comes only from favouriteList. The latitude, longitude and id lists are read
        // at the same positions, so each must be at least as long.
        return favouriteList.size();

    }

    class GenericViewHolder extends RecyclerView.ViewHolder {
        TextView searched_Place, searchedLat, searchedLng,favouriteListId;
        LinearLayout llrowList;

        public GenericViewHolder(View itemView) {
            super(itemView);

            searched_Place = (TextView) itemView.findViewById(R.id.searched_Place);
            searchedLat = (TextView) itemView.findViewById(R.id.searchedLat);
            searchedLng = (TextView) itemView.findViewById(R.id.searchedLng);
            favouriteListId = (TextView) itemView.findViewById(R.id.favouriteListId);

            llrowList = (LinearLayout) itemView.findViewById(R.id.llrowList);
            // Each new holder writes its row's context into the adapter's shared context field.
            context = itemView.getContext();
        }
    }
}
