/*
 * Renders each Project as a project_item card with a type badge, an optional add-interest badge,
 * minimum amount, name, rate, period, progress bar and a status icon. getView inflates a fresh
 * card and fills the fields in order. The status branch runs last and may overwrite the progress
 * shown, so it must stay after the progress lines. Numbers go through onf, which groups thousands
 * and keeps one decimal.
 */
package com.quaravel.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaravel.app.R;
import com.quaravel.app.model.invest.Project;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class MyProjectAdapter extends BaseAdapter{
    private static String TAG="MyProjectAdapter";
    private List<Project> mList = null;
    private NumberFormat nf = new DecimalFormat(",##0.00");
    private NumberFormat onf = new DecimalFormat(",##0.0");
    private Context mContext;
    
    public MyProjectAdapter(Context context, List mList) {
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
        
        itemView=(FrameLayout)LayoutInflater.from(getmContext()).inflate(R.layout.project_item, null);
        FrameLayout investStatus=(FrameLayout)itemView.findViewById(R.id.investStatus);
        FrameLayout fullStatus=(FrameLayout)itemView.findViewById(R.id.fullStatus);
        
        TextView projectName = (TextView) itemView.findViewById(R.id.projectNameTv);
        ImageView piao=(ImageView)itemView.findViewById(R.id.piao);
        ImageView addinterest=(ImageView)itemView.findViewById(R.id.addinterest);
        TextView rate = (TextView) itemView.findViewById(R.id.rateTv);
        TextView rate_platfrom = (TextView) itemView.findViewById(R.id.rate_platform_Tv);
        TextView period = (TextView) itemView.findViewById(R.id.periodTv);
        TextView investRate = (TextView) itemView.findViewById(R.id.investRate);
        ProgressBar progress=(ProgressBar)itemView.findViewById(R.id.progress_horizontal);
        Project project=mList.get(position);
        
        // Type "1", "2" or "3" picks the piao, bao or cai drawable; any other type, null included,
        // leaves the badge as the layout defines it.
        if("1".equals(project.getProjectType())){
            piao.setImageDrawable(itemView.getResources().getDrawable(R.drawable.piao));
        }else if("2".equals(project.getProjectType())){
            piao.setImageDrawable(itemView.getResources().getDrawable(R.drawable.bao));
        }else if("3".equals(project.getProjectType())){
            piao.setImageDrawable(itemView.getResources().getDrawable(R.drawable.cai));
        }
        
        // Cleared first so only projects whose coupon flag is "1" show the add-interest image,
        // even if the layout sets one.
        addinterest.setImageDrawable(null);
        if("1".equals(project.getIsUseCoupon())){
            addinterest.setImageResource(R.drawable.addinterest);
        }
        
        TextView periodTva = (TextView) itemView.findViewById(R.id.periodTva);
        periodTva.setText(project.getProjectMin()+"元起投");
        
        if(project.getProjectName()!=null){
            projectName.setText(project.getProjectName());
        }else{
            projectName.setText("null");
        }
        
        // A zero rate shows the literal text "null"; a positive app hike rate adds a second
        // figure, e.g. rate 8.5 and hike 1 give "8.5" and "+1.0".
        if(project.getRate()!=0){
            if(project.getAppHikeRate()>0){
                rate.setText(onf.format(project.getRate()));
                rate_platfrom.setText("+"+onf.format(project.getAppHikeRate()));
            }else{
                rate.setText(onf.format(project.getRate()));
            }
        }else{
            rate.setText("null");
        }
        
        if(project.getPeriod()!=0){
            period.setText(project.getPeriod()+project.getPeriodTypeStr());
        }else{
            period.setText("null");
        }
        
        // The bar gets the progress truncated to an int while the label keeps one decimal, e.g.
        // 45.67 gives a bar at 45 and "完成45.7%".
        progress.setProgress((int) project.getProgress());
        investRate.setText("完成"+onf.format(project.getProgress())+"%");
        
        ImageView img=(ImageView)itemView.findViewById(R.id.doicon);
        ImageView fullimg=(ImageView)itemView.findViewById(R.id.dofullicon);
        // One LayoutParams instance with pixel margins is shared by both icons, so a later change
        // to lp moves both; both start hidden until a matching status shows one.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins (5,15, 25, 5);
        img.setLayoutParams(lp);
        fullimg.setLayoutParams(lp);
        fullimg.setVisibility(View.INVISIBLE);
        img.setVisibility(View.INVISIBLE);
        
        // The status must be non-null, as equals is called on it. "30" shows the buy-now icon,
        // "32" the ready icon, "60" to "80" the full icon, "90" repaying and "100" repaid; any
        // other code leaves both icons hidden.
        String status=project.getStatus();
        if(status.equals("30")){
            img.setVisibility(View.VISIBLE);
            img.setImageDrawable(itemView.getResources().getDrawable(R.drawable.invest_buynow));
        }else if(status.equals("32")){
            fullimg.setVisibility(View.VISIBLE);
            fullimg.setImageDrawable(itemView.getResources().getDrawable(R.drawable.invest_ready));
        }else if(status.equals("60") || status.equals("70") || status.equals("80")){
            fullimg.setVisibility(View.VISIBLE);
            img.setImageDrawable(null);
            fullimg.setImageDrawable(itemView.getResources().getDrawable(R.drawable.invest_full));
            progress.setProgress(100);
            investRate.setText("完成100%");
        }else if(status.equals("90")){
            fullimg.setVisibility(View.VISIBLE);
            progress.setProgress(100);
            investRate.setText("完成100%");
            img.setImageDrawable(null);
            fullimg.setImageDrawable(itemView.getResources().getDrawable(R.drawable.invest_repaying));
        }else if(status.equals("100")){
            fullimg.setVisibility(View.VISIBLE);
            progress.setProgress(100);
            investRate.setText("完成100%");
            img.setImageDrawable(null);
            fullimg.setImageDrawable(itemView.getResources().getDrawable(R.drawable.invest_repeyed));
        }
        
        return itemView;
    }
    
    public Context getmContext() {
        return mContext;
    }
    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }
}
