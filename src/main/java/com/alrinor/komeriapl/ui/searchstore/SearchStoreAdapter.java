/*
 * Binds each STOCKINFO to a row showing its name, distance from a fixed point, postal code,
 * address, opening time and phone number. Row clicks are passed to the single listener given
 * through setOnItemClickListener. Each row's view id is set to its position so that listener can
 * look up the item in the same list.
 */
package com.alrinor.komeriapl.ui.searchstore;

import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.data.remote.entity.STOCKINFO;

import java.util.List;

public class SearchStoreAdapter extends RecyclerView.Adapter<SearchStoreViewHolder> {
    /**
     * These fields are overwritten on every bind and hold only the values of the row being bound.
     */
    double curLat, curLon, storeLat, storeLon;
    String dist, address;
    private List<STOCKINFO> list;
    private View.OnClickListener listener;


    public SearchStoreAdapter(List<STOCKINFO> list, double lat, double lon) {
        this.list = list;
        curLat = lat;
        curLon = lon;
    }


    @NonNull
    @Override
    public SearchStoreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_store, parent, false);
        SearchStoreViewHolder vh = new SearchStoreViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull SearchStoreViewHolder holder, int position) {
        // Latitude and longitude arrive as strings, and Double.parseDouble throws
        // NumberFormatException for text that is not a number.
        storeLat = Double.parseDouble(list.get(position).getLATITUDE());
        storeLon = Double.parseDouble(list.get(position).getLONGITUDE());
        STOCKINFO storeInfo = list.get(position);

        dist = getDistance(curLat, curLon, storeLat, storeLon);
        // The prefecture, city and address are joined with no separator.
        address = storeInfo.getPREFECTURE() + storeInfo.getCITY() + storeInfo.getADDRESS();

        holder.storeId = storeInfo.getSTORE_CD();
        holder.storeName.setText(storeInfo.getSTORE_NAME());
        holder.distance.setText(dist);
        holder.zipcode.setText("〒" + storeInfo.getZIP_CODE());
        holder.address.setText(address);
        holder.openTime.setText(storeInfo.getOPEN_TIME());
        holder.tel.setText(storeInfo.getTELEPHONE());
        // the position is stored as the view id so the click listener can find the item
        holder.layout.setId(position);


        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The row view itself is passed on, so the listener reads the position from
                // v.getId().
                listener.onClick(v);
            }
        });


    }



    public void setOnItemClickListener(View.OnClickListener onClickListener) {
        this.listener = onClickListener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public String getDistance(double lat_fr, double lon_fr, double lat_to, double lon_to) {
        float distance[] = new float[3];
        // distanceBetween writes the distance in metres to distance[0], and the other slots get
        // bearings.
        Location.distanceBetween(lat_fr, lon_fr, lat_to, lon_to, distance);

        // Metres become kilometres with one decimal in the default locale, for example 1234.5 m
        // gives "1.2km".
        return  String.format("%.1f", distance[0] / 1000) + "km";

    }

}
