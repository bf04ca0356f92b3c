/*
 * A list adapter base that holds a row array and a dialog, and forwards row taps, long taps and a
 * settings start to optional listeners; as written it exposes no items.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.dalvevex.arbstandard.ArbBaseAdapter;

public class ArbDbAdapter extends ArbBaseAdapter {

    public ArbDbClass.ArRow [] row;
    public Dialog dlg;
    public int rowCount = 0;
    public ArbDbAdapter.OnSetRow mOnSetRow;
    public ArbDbAdapter.OnSetLongRow mOnSetLongRow;
    public OnStartSetting mOnStartSetting;

    public interface OnSetRow {
        void onSetRow(ArbDbClass.ArRow row);
    }

    public interface OnSetLongRow {
        void onSetLongRow(ArbDbClass.ArRow row);
    }

    public interface OnStartSetting {
        void onStartSetting();
    }

    public ArbDbAdapter() {}

    public void setOnSetRow(ArbDbAdapter.OnSetRow mOnSetRow2) {
        mOnSetRow = mOnSetRow2;
    }

    /**
     * Each setCurrent method or setStartSetting calls its listener only when one has been set;
     * with none set, the call does nothing.
     */
    public void setCurrentRow(ArbDbClass.ArRow row) {
        if (mOnSetRow != null) mOnSetRow.onSetRow(row);
    }

    public void setOnSetLongRow(ArbDbAdapter.OnSetLongRow mOnSetLongRow2) {
        mOnSetLongRow = mOnSetLongRow2;
    }

    public void setCurrentLongRow(ArbDbClass.ArRow row) {
        if (mOnSetLongRow != null) mOnSetLongRow.onSetLongRow(row);
    }

    public void setOnStartSetting(ArbDbAdapter.OnStartSetting mOnStartSetting2) {
        mOnStartSetting = mOnStartSetting2;
    }

    public void setStartSetting() {
        if (mOnStartSetting != null) mOnStartSetting.onStartSetting();
    }

    @Override
    public int getCount() {
        // Because the count is 0, a list bound to this adapter shows nothing regardless of row or
        // rowCount.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
