/*
 * Binds a list of use-log rows to a RecyclerView with one inflated item per row, and opens a
 * detail screen when an item is tapped. The adapter keeps the list it was given without copying
 * it, so changes to that list need the matching notify calls. Binding fills the texts, picks a
 * title from the transaction code, shows or hides the balance line, and colours the price. Each
 * holder's click listener looks up its row by current adapter position and passes it as a
 * serializable argument.
 */
package com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.alrinor.komeriapl.R;

import java.util.List;

public class UseLogListAdapter extends RecyclerView.Adapter<UseLogListAdapter.ViewHolder>{

    private List<KBUseLogListFragment.RowData> rowDataList;

    UseLogListAdapter(List<KBUseLogListFragment.RowData> rowDataList){
        this.rowDataList = rowDataList;
    }

    //RecyclerViewを構成しているカード１枚をViewHolderを介して保持が必要になった時に画面のレイアウトを作成する
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.k_b_use_log_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at creation, because
                // holders are reused for different rows.
                int position = viewHolder.getAdapterPosition();
                KBUseLogListFragment.RowData rowData = rowDataList.get(position);

                Bundle bundle = new Bundle();
                bundle.putSerializable("SELECTED_ROW_DATA", rowData);
                Navigation.findNavController(v).navigate(R.id.kb_use_list_to_use_detail, bundle);
            }
        });
        return viewHolder;
    }

    //ViewHolderにデータをセットする
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        KBUseLogListFragment.RowData rowData = rowDataList.get(i);
        viewHolder.useDate.setText(rowData.useDate);
        viewHolder.storeName.setText(rowData.storeName);
        viewHolder.price.setText(rowData.price);
        viewHolder.balance.setText(rowData.balance);

        // Codes "31" and "32" share one title, and any code not listed, including an empty one,
        // gets the same title as "11".
        switch (rowData.torihikiKbn){
            case "11":
                viewHolder.listUseTitle.setText("ご利用");
                break;
            case "12":
                viewHolder.listUseTitle.setText("返品");
                break;
            case "21":
                viewHolder.listUseTitle.setText("入金");
                break;
            case "22":
                viewHolder.listUseTitle.setText("入金取消");
                break;
            case "31":
            case "32":
                viewHolder.listUseTitle.setText("残高移行");
                break;
            case "41":
                viewHolder.listUseTitle.setText("退蔵益戻し");
                break;
            case "42":
                viewHolder.listUseTitle.setText("退蔵益化");
                break;
            default:
                viewHolder.listUseTitle.setText("ご利用");
        }

        // The balance line is hidden for isAlrinor rows.
        if(rowData.isAlrinor){
            viewHolder.balanceLinear.setVisibility(View.GONE);
        } else {
            viewHolder.balanceLinear.setVisibility(View.VISIBLE);
        }

        // The colour comes from the row itself. Both branches set a colour on every bind because
        // holders are reused and would otherwise keep the previous row's colour; the visibility
        // above is set in both branches for the same reason.
        if(rowData.isGreen){
            viewHolder.price.setTextColor(rowData.greenColor);
        } else {
            viewHolder.price.setTextColor(rowData.redColor);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the shared list on each call, so the count follows the list's current size.
        return rowDataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView useDate;
        private final TextView storeName;
        private final TextView price;
        private final TextView listUseTitle;
        private final TextView balance;
        private final LinearLayout balanceLinear;

        /**
         * Looks up each child view once when the holder is created, so binding needs no further
         * findViewById calls.
         */
        public ViewHolder(View view) {
            super(view);
            useDate = view.findViewById(R.id.day);
            storeName = view.findViewById(R.id.store_name);
            price  = view.findViewById(R.id.use_price);
            listUseTitle  = view.findViewById(R.id.list_use_title);
            balance = view.findViewById(R.id.balance);
            balanceLinear = view.findViewById(R.id.balance_linear);
        }
    }
}
