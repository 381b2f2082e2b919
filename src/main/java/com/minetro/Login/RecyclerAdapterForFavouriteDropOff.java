/*
 * Reuses the parent adapter's rows and lists and only replaces each row's click action. A tap
 * sends back the place's name, coordinates and id with "from" set to "favourite_list" and then
 * closes the screen, so the activity that opened it gets them in its result.
 */
package com.minetro.Login;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

/**
 * The favourite places list of the drop-off screen: a tapped row is returned under the "*_dropoff" keys with
 * result code 222 (DropOff.DROPOFF).
 */
public class RecyclerAdapterForFavouriteDropOff extends RecyclerAdpaterForFavouriteLocationForCustomer {

    int DROPOFF = 222;

    public RecyclerAdapterForFavouriteDropOff(Activity activity, ArrayList<String> favouriteList, ArrayList<String> favouriteListLat,
                                              ArrayList<String> favouriteListLng, ArrayList<String> favouriteListId) {
        super(activity, favouriteList, favouriteListLat, favouriteListLng, favouriteListId);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The parent binds the row first; setOnClickListener then replaces any listener the parent
        // put on llrowList.
        super.onBindViewHolder(holder, position);
        ((GenericViewHolder) holder).llrowList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.putExtra("drop_off", favouriteList.get(position));
                i.putExtra("lat_dropoff", favouriteListLat.get(position));
                i.putExtra("lng_dropoff", favouriteListLng.get(position));
                i.putExtra("id_dropoff", favouriteListId.get(position));
                i.putExtra("from", "favourite_list");
                // The four lists are read at the same position, so they must stay equal in length
                // and order.
                activity.setResult(DROPOFF, i);
                activity.finish();
            }
        });
    }
}
