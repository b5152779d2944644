/*
 * Lists the investments made in one project, identified by the "projectId" fragment argument. The
 * rows are shown in a pull-to-refresh list fed by Volley GET requests, and each entry of the JSON
 * "result" array gives one row's nickname, amount and date. onCreateView shows a loading dialog
 * that cannot be cancelled and calls volleyGetListProject. Pulling down calls
 * volleyGetListProjectFlush, which resets pagesize to 0, and pulling up calls
 * volleyGetListProjectAddMore. The three methods share pagesize, the recrordList behind the
 * adapter, and a request queue that is created on first use and released in onDestroy.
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
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quaravel.app.R;
import com.quaravel.app.adapter.UserInvestRecordItemAdapter;
import com.quaravel.app.model.RecordItem;
import com.quaravel.app.ui.XListView;
import com.quaravel.app.utils.VolleyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentInvestRecord extends Fragment {
    private View view;
    private RequestQueue mRequestQueue;
    private StringRequest mStringRequest;
    private Context mContext;
    private static final String TAG = "FragmentInvestRecord";
    /**
     * Page number sent to the server. It starts at 0, is reset by refresh, is raised by load-more,
     * and is lowered again when load-more fails.
     */
    private int pagesize = 0;
    /**
     * Backing list of the adapter. The first load and refresh clear and refill it in place, and
     * load-more appends to it.
     */
    private List<RecordItem> recrordList = new ArrayList<RecordItem>();
    private XListView investRecordListView;
    private Dialog mDialog;
    /**
     * Read once in onCreateView and added to every request URL.
     */
    private String projectId;
    private ImageView imgview;
    private LinearLayout endListTitle;
    /**
     * Replaced by the first load and by each successful refresh. Load-more notifies it rather than
     * making a new one.
     */
    private UserInvestRecordItemAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "TestFragment-----onCreateView");
        view = inflater.inflate(R.layout.page_investrecord_layout, container,
                false);
        // Both start blank, and the first response decides whether the empty image or the
        // end-of-list footer appears.
        imgview = (ImageView) view.findViewById(R.id.no_record);
        imgview.setImageDrawable(null);
        endListTitle = (LinearLayout) view.findViewById(R.id.endListTitle);
        endListTitle.setVisibility(View.GONE);

        mDialog = new AlertDialog.Builder(getActivity()).create();

        // 投资列表
        investRecordListView = (XListView) view.findViewById(R.id.investRecordListView);

        // Only pull-to-refresh is switched on here. Load-more is switched on or off by each
        // response according to its row count.
        investRecordListView.setPullRefreshEnable(true);

        // getArguments() must return a Bundle, so the fragment has to be created with arguments. A
        // missing "projectId" gives null, which string concatenation sends in the URL as the text
        // "null".
        projectId = this.getArguments().getString("projectId");
        // 设置监听器
        investRecordListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                Log.i(TAG, "刷新");

                volleyGetListProjectFlush();
            }

            @Override
            public void onLoadMore() {
                Log.i(TAG, "加载");
                volleyGetListProjectAddMore();
            }
        });

        // The dialog is shown before setContentView, because showing runs its own layout setup,
        // which would replace content set earlier.
        mDialog.show();

        mDialog.setContentView(R.layout.loading_process_dialog_color);
        mDialog.setCancelable(false);
        // 开始请求服务器数据
        volleyGetListProject();

        return view;
    }

    // 开始请求服务器数据
    public void volleyGetListProject() {

        // Uses pagesize as it stands, which is 0 here because nothing has changed it before the
        // first call.
        mContext = getActivity();
        String url = "https://www.p2p-portal.example/mobileProject/investLists.html?pagesize="
                + pagesize + "&projectId=" + projectId;
        // The plain background is restored on each call because the error handler below swaps it
        // for the no-network image.
        view.setBackgroundResource(R.color.lightwhite);
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        mStringRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, response);
                        Log.i(TAG, "投资列表的大量数据已请求到.");
                        // Cleared before parsing, so an invalid response leaves the list empty.
                        recrordList.clear();
                        try {
                            JSONObject root = new JSONObject(response);
                            JSONArray investArray = root
                                    .getJSONArray("result");
                            // The load-more switch is set before the rows are read: 7 rows turn it
                            // off and 10 or more keep it on, even if a later row fails to parse.
                            if (investArray.length() < 10) {
                                investRecordListView.setPullLoadEnable(false);
                            } else {
                                investRecordListView.setPullLoadEnable(true);
                            }
                            for (int i = 0; i < investArray.length(); i++) {
                                RecordItem temp = new RecordItem();
                                temp.setItemName(investArray.getJSONObject(i)
                                        .getString("nickname"));
                                temp.setItemCount(investArray.getJSONObject(i)
                                        .getString("investamout"));
                                temp.setItemDate(investArray.getJSONObject(i)
                                        .getString("investdate"));
                                recrordList.add(temp);
                                Log.e(TAG, "=========" + pagesize);
                            }
                            if (recrordList.size() == 0) {
                                // The first load shows the gray empty image, while refresh uses
                                // the plain one.
                                imgview.setImageDrawable(view.getResources()
                                        .getDrawable(R.drawable.no_record_gray));
                            }else{
                                endListTitle.setVisibility(View.VISIBLE);
                            }
                            // 购买ListView的数据适配器
                            adapter = new UserInvestRecordItemAdapter(
                                    getActivity(), recrordList);
                            investRecordListView.setAdapter(adapter);
                            // The dialog closes here only after the adapter is set. On a parse
                            // failure, the catch closes it instead.
                            mDialog.dismiss();

                        } catch (JSONException e) {
                            mDialog.dismiss();
                            makeCommonToast(getActivity(), "网络环境异常");
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError err) {
                        makeCommonToast(getActivity(), "网络环境异常");
                        Log.e(TAG, "That didn't work! error:" + err.toString());
                        mDialog.dismiss();
                        // On a network failure the background becomes the no-network image. It
                        // stays that way until this method runs again, since refresh does not
                        // reset the background.
                        view.setBackgroundResource(R.drawable.not_network);
                    }
                });
        mRequestQueue.add(mStringRequest);
    }

    /**
     * Reloads page 0 when the list is pulled down. The list is cleared and refilled only once a
     * response arrives. Unlike the first load, it shows no dialog and does not touch the
     * background.
     */
    @SuppressWarnings("deprecation")
    public void volleyGetListProjectFlush() {
        mContext = getActivity();
        // 调用接口的参数
        pagesize = 0;
        Log.e(TAG, "=========" + pagesize);
        String url = "https://www.p2p-portal.example/mobileProject/investLists.html?pagesize="
                + pagesize + "&projectId=" + projectId;
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        mStringRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "投资列表的大量数据已请求到.");
                        recrordList.clear();
                        // Ends the pull-down animation before parsing, so it stops even when the
                        // JSON is invalid.
                        onLoad();
                        try {
                            JSONObject root = new JSONObject(response);
                            JSONArray investArray = root
                                    .getJSONArray("result");
                            if (investArray.length() < 10) {
                                investRecordListView.setPullLoadEnable(false);
                            } else {
                                investRecordListView.setPullLoadEnable(true);
                            }
                            for (int i = 0; i < investArray.length(); i++) {
                                RecordItem temp = new RecordItem();
                                temp.setItemName(investArray.getJSONObject(i)
                                        .getString("nickname"));
                                temp.setItemCount(investArray.getJSONObject(i)
                                        .getString("investamout"));
                                temp.setItemDate(investArray.getJSONObject(i)
                                        .getString("investdate"));
                                recrordList.add(temp);
                                Log.e(TAG, "=========" + pagesize);
                            }
                            
                            if (recrordList.size() == 0) {
                                imgview.setImageDrawable(view.getResources()
                                        .getDrawable(R.drawable.no_record));
                            }else{
                                endListTitle.setVisibility(View.VISIBLE);
                            }
                            // 购买ListView的数据适配器
                            adapter = new UserInvestRecordItemAdapter(
                                    getActivity(), recrordList);
                            investRecordListView.setAdapter(adapter);

                        } catch (JSONException e) {
                            // After a parse failure, the cleared and possibly partly refilled list
                            // is pushed to the adapter from the earlier load.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            makeCommonToast(getActivity(), "网络环境异常");
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError err) {
                        makeCommonToast(getActivity(), "网络环境异常");
                        Log.e(TAG, "That didn't work! error:" + err.toString());
                        // A network failure leaves the list, pagesize and adapter as they were.
                        onLoad();
                    }
                });
        mRequestQueue.add(mStringRequest);

    }

    /**
     * pagesize is raised before the URL is built, so after the first page (0) the following
     * load-more requests ask for 1, then 2. A failed one steps it back, so the next asks again.
     */
    public void volleyGetListProjectAddMore() {
        // 调用接口的参数
        pagesize++;
        Log.e(TAG, "=========" + pagesize);
        mContext = getActivity();
        String url = "https://www.p2p-portal.example/mobileProject/investLists.html?pagesize="
                + pagesize + "&projectId=" + projectId;
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        mStringRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "投资列表的大量数据已请求到.");
                        // Ends the pull-up footer first, whatever the parse result.
                        onLoad();
                        try {
                            JSONObject root = new JSONObject(response);
                            JSONArray investArray = root
                                    .getJSONArray("result");

                            // The same 10-row rule as the other loads: a short page means there is
                            // nothing further to load.
                            if (investArray.length() < 10) {
                                investRecordListView.setPullLoadEnable(false);
                            } else {
                                investRecordListView.setPullLoadEnable(true);
                            }
                            for (int i = 0; i < investArray.length(); i++) {
                                RecordItem temp = new RecordItem();
                                temp.setItemName(investArray.getJSONObject(i)
                                        .getString("nickname"));
                                temp.setItemCount(investArray.getJSONObject(i)
                                        .getString("investamout"));
                                temp.setItemDate(investArray.getJSONObject(i)
                                        .getString("investdate"));
                                // Rows are appended to the list the current adapter was built
                                // over. No adapter is set here; the adapter is told below.
                                recrordList.add(temp);
                                Log.e(TAG, "=========" + pagesize);
                            }
                            // Relies on the adapter set by an earlier first load or refresh.
                            // Load-more can only have been enabled by a response handler, and the
                            // first load and refresh build that adapter after enabling it.
                            adapter.notifyDataSetChanged();
                            
                        } catch (JSONException e) {
                            // Lowers pagesize so the next pull-up asks for the same page again.
                            // Rows added before the failure stay in the list.
                            pagesize--;
                            makeCommonToast(getActivity(), "网络环境异常");
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError err) {
                        pagesize--;
                        makeCommonToast(getActivity(), "网络环境异常");
                        Log.e(TAG, "That didn't work! error:" + err.toString());
                        onLoad();
                    }
                });
        mRequestQueue.add(mStringRequest);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VolleyUtils.release(mRequestQueue);
    }

    /**
     * Shared by the refresh and load-more handlers. It stops both list animations and stamps the
     * header with the current time as year-month-day hours:minutes:seconds.
     */
    private void onLoad() {
        investRecordListView.stopRefresh();
        investRecordListView.stopLoadMore();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        investRecordListView.setRefreshTime(df.format(new Date()));

    }

    /**
     * 通用的自定义提示
     * 
     * @param context
     * @param message
     */
    public void makeCommonToast(Context context, String message) {

        // 100 is passed as the duration argument. The toast is placed at the top centre, offset
        // 100 pixels down.
        Toast toast = Toast.makeText(context, message, 100);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
        toast.show();
    }

}
