/*
 * ListView adapter over a list of BarCodeInfo that shows each entry's add time and title in one
 * row. Rows are recycled: a ViewHolder holding the two TextViews is stored in each row view's tag.
 * A null list counts as zero rows. setHistory swaps in a new list and tells the ListView to
 * redraw.
 */
package com.alrinor.komeriapl.ui.barcode;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.data.local.entity.BarCodeInfo;
import com.alrinor.komeriapl.util.AppUtility;

import java.util.List;

class HistoryAdapter extends BaseAdapter {

    private List<? extends BarCodeInfo> mHistoryList = null;

    private final LayoutInflater mFactory;

    HistoryAdapter(List<? extends BarCodeInfo> historyList) {
        mHistoryList = historyList;
        mFactory = LayoutInflater.from(AppUtility.getContext());
    }

    @Override
    public int getCount() {
        // A null list (the state HistoryFragment starts with) shows zero rows.
        return (mHistoryList == null) ? 0 : mHistoryList.size();
    }

    @Override
    public BarCodeInfo getItem(int position) {
        // There is no bounds check here; callers pass positions below getCount.
        return mHistoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only views inflated here are recycled back, so the tag of a reused view always holds a
        // ViewHolder.
        if (convertView == null) {
            convertView = mFactory.inflate(R.layout.item_history, null);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final BarCodeInfo barcodeInfo = getItem(position);
        holder.setBarCodeInfo(barcodeInfo);

        return convertView;
    }

    /**
     * Replaces the list wholesale and then notifies, so the ListView re-queries getCount and
     * getView.
     */
    public void setHistory(List<? extends BarCodeInfo> history) {
        mHistoryList = history;
        notifyDataSetChanged();
    }

    private static class ViewHolder {

        final TextView mAddTime;
        final TextView mContent;

        ViewHolder(View root) {
            mAddTime = root.findViewById(R.id.item_history_time);
            mContent = root.findViewById(R.id.item_history_content);
        }

        void setBarCodeInfo(BarCodeInfo barCodeInfo) {
            mAddTime.setText(barCodeInfo.getAddTime());
            mContent.setText(barCodeInfo.getTitle());
        }
    }
}
