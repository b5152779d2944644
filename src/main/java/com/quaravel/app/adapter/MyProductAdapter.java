/*
 * Builds one invest_product_item row per Product, showing its image, investment period, two income
 * rates, tender amount and a number on the button view. Each getView call inflates a new row and
 * fills it from the product at that position. The other adapter methods read the list handed to
 * the constructor, with ids equal to positions.
 */
package com.quaravel.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaravel.app.R;
import com.quaravel.app.model.invest.Product;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class MyProductAdapter extends BaseAdapter{
        private List<Product> mList = null;
        private NumberFormat nf = new DecimalFormat(",##0.00");
        private Context mContext;
        
        /**
         * Stores the caller's list without copying; it must be non-null and hold Product objects,
         * since getView reads its elements as Product.
         */
        public MyProductAdapter(Context context, List mList) {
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
                LinearLayout itemView;
                itemView=(LinearLayout)LayoutInflater.from(getmContext()).inflate(R.layout.invest_product_item, null);
                
                // Each view is looked up by id in the new row; a missing id gives null and fails
                // at its setText below.
                ImageView productImg = (ImageView) itemView.findViewById(R.id.productImg);
                TextView period = (TextView) itemView.findViewById(R.id.period);
                TextView incomeRate = (TextView) itemView.findViewById(R.id.rate1);
                TextView incomeRate2 = (TextView) itemView.findViewById(R.id.rate2);
                TextView button = (TextView) itemView.findViewById(R.id.button);
                TextView textView9 = (TextView) itemView.findViewById(R.id.textView9);
                
                Product product=mList.get(position);
                // getProductImg supplies a drawable resource id, which becomes the image view's
                // background rather than its image content.
                productImg.setBackgroundResource(product.getProductImg());
                period.setText(product.getInvestPrioed());
                incomeRate.setText(product.getIncomeRate());
                incomeRate2.setText(product.getIncomeRate2());
                textView9.setText(product.getTenderAmount());
                // A missing product number shows as "0"; both branches set the text, so the button
                // never keeps the layout's own text.
                if(product.getProdNum()==null)button.setText("0");
                else button.setText(product.getProdNum());
                
                return itemView;
 
        }
 
        public Context getmContext() {
                return mContext;
        }
 
        public void setmContext(Context mContext) {
                this.mContext = mContext;
        }
}
