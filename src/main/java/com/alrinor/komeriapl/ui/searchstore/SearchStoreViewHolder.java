/*
 * Holds the views of one store row, looked up once in the constructor so onBindViewHolder can fill
 * them without searching the layout again. The adapter sets storeId and attaches the click handler
 * to layout on each bind.
 */
package com.alrinor.komeriapl.ui.searchstore;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrinor.komeriapl.R;

public class SearchStoreViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout layout;
    public TextView storeName;
    public TextView distance;
    public TextView zipcode;
    public TextView address;
    public TextView openTime;
    public TextView tel;
    /**
     * Set to the bound store's code on each bind.
     */
    public String storeId;


    public SearchStoreViewHolder(View v) {
        super(v);
        layout = v.findViewById(R.id.row);
        storeName = v.findViewById(R.id.storeName);
        distance = v.findViewById(R.id.distance);
        zipcode = v.findViewById(R.id.zipcode);
        address = v.findViewById(R.id.address);
        openTime = v.findViewById(R.id.openTime);
        tel = v.findViewById(R.id.tel);

    }
}
