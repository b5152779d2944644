/*
 * Shows the current user's trade records in a pull-to-refresh list, fetched page by page with
 * Volley GET requests and parsed from the JSON array "tradeDetail". onCreateView builds the view,
 * shows a loading dialog that cannot be cancelled, and calls volleyGetRecord for page 0. Pulling
 * the list down calls volleyGetRecordFlush, and pulling it up calls volleyGetRecordMore. All three
 * share pagesize, the tradeList the adapter displays, and one request queue that is created on
 * first use and passed to VolleyUtils.release in onDestroy. Each row's amount is shown negated and
 * formatted with two decimals.
 */
package com.quaravel.app.myfragment.tab;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quaravel.app.GApplication;
import com.quaravel.app.R;
import com.quaravel.app.adapter.RecordItemAdapter;
import com.quaravel.app.model.RecordItem;
import com.quaravel.app.ui.XListView;
import com.quaravel.app.utils.VolleyUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentInvest extends Fragment {
    private View view;
    /**
     * Created lazily by whichever request method runs first, then reused by every later request.
     * onDestroy passes it to VolleyUtils.release.
     */
    private RequestQueue mRequestQueue;
    /**
     * Holds only the most recent request, because each request method overwrites it before
     * queueing.
     */
    private StringRequest mStringRequest;
    private Context mContext;
    private String TAG = "FragmentInvest";
    /**
     * Used only for the first load. Refresh and load-more show progress through the list's own
     * header and footer, which onLoad stops.
     */
    private Dialog mDialog;
    /**
     * Application object. Each request reads the current user's id from it at that moment instead
     * of caching it.
     */
    private GApplication ga;
    /**
     * Backing list for the adapter. The first load and refresh fill it and build a new adapter
     * over it (refresh clears it first). Load-more appends to it and notifies the existing
     * adapter.
     */
    private List<RecordItem> tradeList;
    private RecordItemAdapter adapter;
    /**
     * Groups by thousands and always prints two decimals, so 1500 formats as "1,500.00" and
     * 1234567.5 as "1,234,567.50".
     */
    private NumberFormat nf = new DecimalFormat(",##0.00");
    private int pagesize = 0;
    private TextView messageTv;
    private List<RecordItem> recordList = new ArrayList<RecordItem>();
    private XListView recordLv;
    private ImageView imgview;
    /**
     * Footer that becomes visible once a first-load or refresh response brings at least one row.
     */
    private LinearLayout endListTitle;

    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, Bundle savedInstanceState) {

        view = inflater
                .inflate(R.layout.trade_detail_all_layout, container, false);
        // The empty-state image and the end-of-list footer both start blank, and the first
        // response decides which one appears.
        imgview = (ImageView) view.findViewById(R.id.no_record);
        imgview.setImageDrawable(null);
        endListTitle = (LinearLayout) view.findViewById(R.id.endListTitle);
        endListTitle.setVisibility(View.GONE);

        mDialog = new AlertDialog.Builder(getActivity()).create();
        tradeList = new ArrayList<RecordItem>();
        recordLv = (XListView) view.findViewById(R.id.tradeDetailLv1);
        // Load-more starts enabled, and each response turns it off when a page comes back with
        // fewer than 15 rows.
        recordLv.setPullRefreshEnable(true);
        recordLv.setPullLoadEnable(true);
        // The cast requires the application object to be a GApplication. getCurrentUser() is
        // called again on every request, so each request uses whoever is current at that time.
        ga = (GApplication) getActivity().getApplicationContext();
        recordLv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                Log.i(TAG, "刷新");

                volleyGetRecordFlush(ga.getCurrentUser().getId());
            }

            @Override
            public void onLoadMore() {
                Log.i(TAG, "加载");
                volleyGetRecordMore(ga.getCurrentUser().getId());
            }
        });
        // The dialog is shown before its content is set, because showing runs the dialog's own
        // layout setup, which would replace a view set earlier. Since it cannot be cancelled, it
        // stays until the response or error handler dismisses it.
        mDialog.show();

        mDialog.setContentView(R.layout.loading_process_dialog_color);
        mDialog.setCancelable(false);
        // tradeList was just created empty, so this call fills it from page 0.
        volleyGetRecord(ga.getCurrentUser().getId());

        return view;
    }

    /**
     * 刷新首页记录
     * 
     * @param userId
     */
    private void volleyGetRecord(String userId) {

        // pagesize is the page counter sent to the server. It is 0 here and on pull-to-refresh,
        // and goes up by one on each load-more (back down when it fails), so the third page
        // loaded is requested with pagesize=2.
        pagesize = 0;
        // The activity context is needed only when the queue has not been created yet.
        mContext = getActivity();

        // The three request methods build the same URL apart from the pagesize value. The user id
        // and btype=2 go into every request.
        String url = "https://www.p2p-portal.example/mobileAccount/tradeDetail.html?pagesize="
                + pagesize + "&userId=" + userId + "&btype=2";
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        mStringRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        // The dialog is dismissed before parsing, so it closes even when the body
                        // is not valid JSON.
                        mDialog.dismiss();
                        try {
                            JSONObject root;
                            JSONArray tradeDetailArray;
                            root = new JSONObject(response);
                            // getJSONArray throws JSONException when the key is missing or not an
                            // array. The catch below then only prints the trace and leaves the
                            // list as it was.
                            tradeDetailArray = root
                                    .getJSONArray("tradeDetail");
                            for (int i = 0; i < tradeDetailArray.length(); i++) {
                                RecordItem temp = new RecordItem();
                                temp.setLocalDealNo(tradeDetailArray
                                        .getJSONObject(i).getString(
                                                "localDealNo"));
                                temp.setDealType(tradeDetailArray
                                        .getJSONObject(i).getString("dealType"));
                                temp.setRemark(tradeDetailArray
                                        .getJSONObject(i).getString("remark"));
                                // The "dealAmount" string has its last two characters removed, is
                                // parsed as a BigDecimal, formatted by nf, and gets a leading
                                // minus and the 元 suffix: "150000" becomes "1500", then
                                // "-1,500.00元". The value must be at least two characters long and
                                // numeric after cutting. Otherwise substring or BigDecimal throws
                                // an exception that the JSONException catch does not handle.
                                temp.setItemCount(
                                        "-"
                                                + nf.format(new BigDecimal(
                                                        tradeDetailArray
                                                                .getJSONObject(
                                                                        i)
                                                                .getString(
                                                                        "dealAmount")
                                                                .substring(
                                                                        0,
                                                                        tradeDetailArray
                                                                                .getJSONObject(
                                                                                        i)
                                                                                .getString(
                                                                                        "dealAmount")
                                                                                .length() - 2)))
                                                + "元");
                                temp.setCallbackTime(tradeDetailArray
                                        .getJSONObject(i).getString(
                                                "callbackTime"));

                                tradeList.add(temp);

                            }

                            // A new adapter is set on each successful first load. The field keeps
                            // it so that load-more can notify it after appending.
                            recordLv.setAdapter(adapter = new RecordItemAdapter(
                                    getActivity(),tradeList));

                            // A page with fewer than 15 rows is treated as the last one: 12 rows
                            // turn load-more off, while 15 keep it on.
                            if (tradeDetailArray.length() < 15) {
                                recordLv.setPullLoadEnable(false);
                            } else {
                                recordLv.setPullLoadEnable(true);
                            }
                            // An empty list shows the empty-state image, and any rows make the
                            // end-of-list footer visible.
                            if (tradeList.size() == 0) {
                                imgview.setImageDrawable(view.getResources()
                                        .getDrawable(R.drawable.no_record));
                            } else {
                                endListTitle.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure nothing is added to the list. The user only gets
                        // the toast, and the dialog closes.
                        makeCommonToast(getActivity(),
                                "网络连接失败！");
                        Log.d(TAG, "请求错误:" + error.toString());
                        mDialog.dismiss();
                    }
                });
        mRequestQueue.add(mStringRequest);
    }

    /**
     * 刷新首页记录
     * 
     * @param userId
     */
    private void volleyGetRecordFlush(String userId) {

        // Refresh restarts paging at page 0, so the next load-more asks for page 1.
        pagesize = 0;
        mContext = getActivity();

        String url = "https://www.p2p-portal.example/mobileAccount/tradeDetail.html?pagesize="
                + pagesize + "&userId=" + userId + "&btype=2";
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        mStringRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        // The old rows are cleared only once a response arrives, so a request that
                        // fails on the network leaves the current list on screen.
                        tradeList.clear();
                        // onLoad ends the pull-down animation before parsing, so the animation
                        // stops even if parsing fails.
                        onLoad();
                        try {
                            JSONObject root;
                            JSONArray tradeDetailArray;
                            root = new JSONObject(response);
                            tradeDetailArray = root
                                    .getJSONArray("tradeDetail");
                            for (int i = 0; i < tradeDetailArray.length(); i++) {
                                RecordItem temp = new RecordItem();
                                temp.setLocalDealNo(tradeDetailArray
                                        .getJSONObject(i).getString(
                                                "localDealNo"));
                                temp.setDealType(tradeDetailArray
                                        .getJSONObject(i).getString("dealType"));
                                temp.setRemark(tradeDetailArray
                                        .getJSONObject(i).getString("remark"));
                                temp.setItemCount(
                                        "-"
                                                + nf.format(new BigDecimal(
                                                        tradeDetailArray
                                                                .getJSONObject(
                                                                        i)
                                                                .getString(
                                                                        "dealAmount")
                                                                .substring(
                                                                        0,
                                                                        tradeDetailArray
                                                                                .getJSONObject(
                                                                                        i)
                                                                                .getString(
                                                                                        "dealAmount")
                                                                                .length() - 2)))
                                                + "元");
                                temp.setCallbackTime(tradeDetailArray
                                        .getJSONObject(i).getString(
                                                "callbackTime"));

                                tradeList.add(temp);

                            }

                            // Like the first load, a fresh adapter is set over the refilled list.
                            recordLv.setAdapter(adapter = new RecordItemAdapter(
                                    getActivity(),tradeList));

                            if (tradeDetailArray.length() < 15) {
                                recordLv.setPullLoadEnable(false);
                            } else {
                                recordLv.setPullLoadEnable(true);
                            }
                            if (tradeList.size() == 0) {
                                imgview.setImageDrawable(view.getResources()
                                        .getDrawable(R.drawable.no_record));
                            } else {
                                endListTitle.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // After a parse failure, tradeList has been cleared and may hold the
                            // rows read before the failure. Notifying the adapter makes the list
                            // show exactly that.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        makeCommonToast(getActivity(),
                                "网络连接失败！");
                        Log.d(TAG, "请求错误:" + error.toString());
                        // The error path leaves tradeList and pagesize unchanged and only stops
                        // the pull animation.
                        onLoad();
                    }
                });
        mRequestQueue.add(mStringRequest);
    }

    /**
     * Requests the next page and appends it. pagesize is raised before the URL is built, so right
     * after the first load or a refresh this asks for page 1. Both failure paths lower pagesize
     * again, so the next pull-up retries the same page.
     */
    public void volleyGetRecordMore(String userId) {
        // 调用接口的参数
        pagesize++;
        mContext = getActivity();

        String url = "https://www.p2p-portal.example/mobileAccount/tradeDetail.html?pagesize="
                + pagesize + "&userId=" + userId + "&btype=2";
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        mStringRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        // Ends the pull-up footer before parsing, so it stops whether or not
                        // parsing succeeds.
                        onLoad();
                        try {
                            JSONObject root;
                            JSONArray tradeDetailArray;
                            root = new JSONObject(response);
                            tradeDetailArray = root
                                    .getJSONArray("tradeDetail");
                            for (int i = 0; i < tradeDetailArray.length(); i++) {
                                RecordItem temp = new RecordItem();
                                temp.setLocalDealNo(tradeDetailArray
                                        .getJSONObject(i).getString(
                                                "localDealNo"));
                                temp.setDealType(tradeDetailArray
                                        .getJSONObject(i).getString("dealType"));
                                temp.setRemark(tradeDetailArray
                                        .getJSONObject(i).getString("remark"));
                                temp.setItemCount(
                                        "-"
                                                + nf.format(new BigDecimal(
                                                        tradeDetailArray
                                                                .getJSONObject(
                                                                        i)
                                                                .getString(
                                                                        "dealAmount")
                                                                .substring(
                                                                        0,
                                                                        tradeDetailArray
                                                                                .getJSONObject(
                                                                                        i)
                                                                                .getString(
                                                                                        "dealAmount")
                                                                                .length() - 2)))
                                                + "元");
                                temp.setCallbackTime(tradeDetailArray
                                        .getJSONObject(i).getString(
                                                "callbackTime"));

                                tradeList.add(temp);

                            }
                            // No new adapter is made here. Rows appended to tradeList reach the
                            // screen by notifying the adapter built by the first load or the last
                            // refresh, and that adapter is null only if neither has reached
                            // setAdapter.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            // 不足15条时关闭加载更多
                            if (tradeDetailArray.length() < 15) {
                                recordLv.setPullLoadEnable(false);
                            } else {
                                recordLv.setPullLoadEnable(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure undoes the increment, but any rows added before the
                            // failure stay in tradeList.
                            pagesize--;
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        makeCommonToast(getActivity(),
                                "网络连接失败,请检查网络设置");
                        Log.d(TAG, "请求错误:" + error.toString());
                        onLoad();
                        // Lowered back so the next pull-up asks for the same page again instead of
                        // skipping one.
                        pagesize--;
                    }
                });
        mRequestQueue.add(mStringRequest);
    }

    /**
     * Called from the refresh and load-more handlers on both success and error. It ends the header
     * and footer animations and stamps the header with the current time as year-month-day
     * hours:minutes:seconds.
     */
    private void onLoad() {
        recordLv.stopRefresh();
        recordLv.stopLoadMore();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        recordLv.setRefreshTime(df.format(new Date()));

    }

    /**
     * 通用的自定义提示
     * 
     * @param context
     * @param message
     */
    public void makeCommonToast(Context context, String message) {

        // 100 is passed as the duration argument. The toast is placed at the top centre, offset
        // 100 pixels down from the edge.
        Toast toast = Toast.makeText(context, message, 100);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
        toast.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The queue shared by the three request methods is handed over when the fragment is
        // destroyed.
        VolleyUtils.release(mRequestQueue);
    }
}
