/*
 * Extends CustomDialog with a single-choice list: the dialog content becomes a ListView backed by
 * an adapter over the internal mData list. Tapping a row stores its position as checkedPosition,
 * redraws so only that row shows checked, and passes the item to the select listener. setData
 * replaces the items, and row text comes from the title provider or, without one, from the item's
 * toString.
 */
package com.calraria.yndj.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.calraria.yndj.R;
import com.calraria.yndj.adapter.InnerBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class CustormListDialog<T> extends CustomDialog {

    public interface CustormListDialogListener<T> {
        public void onItemSelected(T data);
    }

    public interface ItemTitleProvider<T> {
        public String getItemTitle(T data);
    }

    /**
     * The adapter is given this same list once in the constructor, so setData copies into it
     * rather than swapping the reference.
     */
    private final List<T> mData = new ArrayList<T>();
    private ListView listView;
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            checkedPosition = position;
            // Redrawing makes getView run again, so the previously checked row loses its mark.
            mAdapter.notifyDataSetChanged();
            if (mCustormListDialogListener != null) {
                mCustormListDialogListener.onItemSelected(mAdapter
                        .getData(position));
            }
        }

    };
    private CustormListDialogListener<T> mCustormListDialogListener;
    /**
     * Starts at -1, so no row is drawn checked until the user taps one.
     */
    private int checkedPosition = -1;

    private ItemTitleProvider<T> mTitleProvider;
    private InnerBaseAdapter<T> mAdapter = new InnerBaseAdapter<T>(){

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckedTextView tv;
            if (convertView == null) {
                tv = (CheckedTextView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_custorm_dialog, parent, false);
            } else {
                tv = (CheckedTextView) convertView;
            }
            
            // Every row, reused or new, is rechecked here, so a recycled view cannot keep an old
            // check mark.
            tv.setChecked(checkedPosition == position);
            if(mTitleProvider != null){
                tv.setText(mTitleProvider.getItemTitle(getData(position)));
            }else{
                tv.setText(getData(position).toString());
            }
            
            return tv;
        }
        
    };

    public CustormListDialog(Context context) {
        super(context);
        setContentView(R.layout.custorm_list_dialog);
        listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(onItemClickListener);
        mAdapter.setData(mData,false);
    }

    public void setSelectListener(CustormListDialogListener<T> l) {
        mCustormListDialogListener = l;
    }

    public T getSelected() {
        return mAdapter.getData(checkedPosition);
    }

    public void setData(List<T> data) {
        mData.clear();
        // A null list simply leaves the dialog empty.
        if (data != null) {
            mData.addAll(data);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void setItemTitleProvider(ItemTitleProvider<T> p) {
        mTitleProvider = p;
    }

}
