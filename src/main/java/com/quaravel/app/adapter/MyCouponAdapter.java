/*
 * Turns a list of Coupon objects into list rows, choosing one of three row layouts from each
 * coupon's status and filling in its info, interest rate and validity date. getCount, getItem and
 * getItemId read straight from the list given to the constructor, with ids equal to positions.
 */
package com.quaravel.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaravel.app.R;
import com.quaravel.app.model.invest.Coupon;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class MyCouponAdapter extends BaseAdapter{
        private static String TAG="MyCouponAdapter";
        private List<Coupon> mList = null;
        private NumberFormat nf = new DecimalFormat(",##0.00");
        private NumberFormat onf = new DecimalFormat(",##0.0");
        private Context mContext;
        
        /**
         * The raw list is stored as given, so it must hold Coupon objects or reading an element as
         * Coupon in getView throws; it must also be non-null, as getCount calls size on it.
         */
        public MyCouponAdapter(Context context, List mList) {
                this.mList = mList;
                mContext = context;
        }
 
        @Override
        public int getCount() {
                return mList.size();
        }
 
        @Override
        public Object getItem(int position) {
                return mList.get(position);
        }
 
        @Override
        public long getItemId(int position) {
                return position;
        }
 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout itemView;
                Coupon coupon=mList.get(position);
                // Status "0" picks coupon_item, "1" picks coupon_item_used, and anything else,
                // null included, picks coupon_expire; putting the constant first keeps a null
                // status from throwing.
                if("0".equals(coupon.getStatus())){
                        itemView=(FrameLayout)LayoutInflater.from(getmContext()).inflate(R.layout.coupon_item, null);
                }else if("1".equals(coupon.getStatus())){
                        itemView=(FrameLayout)LayoutInflater.from(getmContext()).inflate(R.layout.coupon_item_used, null);
                }else{
                        itemView=(FrameLayout)LayoutInflater.from(getmContext()).inflate(R.layout.coupon_expire, null);
                }
                TextView infoTv = (TextView) itemView
                                .findViewById(R.id.info);
                infoTv.setText(coupon.getInfo());
                
                TextView rate = (TextView) itemView
                        .findViewById(R.id.rateTv);
                rate.setText(coupon.getInterestRate());
                
                TextView validityDateTv = (TextView) itemView
                        .findViewById(R.id.validityDateTv);
                // Appends the date to whatever text the layout already holds; this stays a single
                // append only because the row is freshly inflated on each call above.
                validityDateTv.setText(validityDateTv.getText()+coupon.getValidityDate());
                
                return itemView;
 
        }
 
        public Context getmContext() {
                return mContext;
        }
 
        public void setmContext(Context mContext) {
                this.mContext = mContext;
        }
}
