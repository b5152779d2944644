/*
 * Shows the current user's trade records for btype=3 as a pull-to-refresh, pageable list, loaded
 * over HTTP with Volley. onCreateView wires the list and shows a blocking dialog, then calls
 * volleyGetRecord for page 0. A pull-down calls volleyGetRecordFlush, which reloads page 0 and
 * replaces the rows. A pull-up calls volleyGetRecordMore, which requests the next page and
 * appends. All three share pagesize, tradeList, the adapter and one lazily created request queue,
 * and each turns the JSON "tradeDetail" array into RecordItem rows with a formatted amount.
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
import com.android.volley.Response;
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

public class FragmentRecharge extends Fragment
{
    private String TAG = "FragmentRecharge";

    /**
     * Created by whichever fetch runs first and reused by every later one, then passed to
     * VolleyUtils.release in onDestroy.
     */
    private RequestQueue mRequestQueue;

    /**
     * Holds only the most recently built request, because each fetch method overwrites it before
     * queueing.
     */
    private StringRequest mStringRequest;

    /**
     * Loading dialog for the first fetch only; refresh and load-more show progress through the
     * list's own header and footer.
     */
    private Dialog mDialog;

    /**
     * Reassigned to getActivity() at the start of every fetch and used only to build the queue.
     */
    private Context mContext;

    private GApplication ga;

    private View view;

    /**
     * List that reports pull-down and pull-up gestures through IXListViewListener; each response
     * turns its load-more footer on or off by page length.
     */
    private XListView recordLv;

    /**
     * Backing rows shared with the adapter. The first fetch and each refresh fill it and wrap it
     * in a new adapter, while load-more appends to it and notifies the existing adapter.
     */
    private List<RecordItem> tradeList;

    private RecordItemAdapter adapter;

    private List<RecordItem> recordList = new ArrayList<RecordItem>();

    private LinearLayout endListTitle;

    /**
     * Groups thousands and always prints two decimals, e.g. 1234567 gives "1,234,567.00" and 5
     * gives "5.00".
     */
    private NumberFormat nf = new DecimalFormat(",##0.00");

    private TextView messageTv;

    /**
     * Index of the last requested page, sent as the pagesize query value. It starts at 0, goes up
     * before each load-more and is put back when that load-more fails.
     */
    private int pagesize = 0;

    /**
     * Receives the no-record drawable when a full load yields no rows.
     */
    private ImageView imgview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        // Inflated without attaching, because the fragment returns the view and the framework adds
        // it to the container.
        view = inflater.inflate(R.layout.trade_detail_all_layout, container,
            false);
        this.imgview = (ImageView) view.findViewById(R.id.no_record);
        // Clearing the image and hiding the end title means neither shows until a full load
        // decides between "no rows" and "has rows".
        this.imgview.setImageDrawable(null);
        this.endListTitle = (LinearLayout) view.findViewById(R.id.endListTitle);
        this.endListTitle.setVisibility(View.GONE);

        mDialog = new AlertDialog.Builder(getActivity()).create();

        tradeList = new ArrayList<RecordItem>();
        recordLv = (XListView) view.findViewById(R.id.tradeDetailLv1);
        // Both gestures start enabled; the first response's row count then decides whether pull-up
        // stays enabled.
        recordLv.setPullRefreshEnable(true);
        recordLv.setPullLoadEnable(true);
        // The application context is cast to GApplication so the current user's id can be read and
        // passed to each fetch.
        ga = (GApplication) getActivity().getApplicationContext();
        recordLv.setXListViewListener(new XListView.IXListViewListener()
        {
            public void onRefresh()
            {
                Log.i(TAG, "刷新");
                // Pull-down restarts from page 0 and replaces the current rows.
                volleyGetRecordFlush(ga.getCurrentUser().getId());
            }

            public void onLoadMore()
            {
                Log.i(TAG, "加载");
                // Pull-up asks for the page after pagesize and appends it.
                volleyGetRecordMore(ga.getCurrentUser().getId());
            }
        });

        // The dialog is shown, given the loading layout and made non-cancelable, so the user waits
        // until the first fetch's success or error callback dismisses it.
        mDialog.show();
        mDialog.setContentView(R.layout.loading_process_dialog_color);

        mDialog.setCancelable(false);
        volleyGetRecord(ga.getCurrentUser().getId());

        return view;
    }

    /**
     * First-page load: resets pagesize to 0, builds the GET URL from it, the user id and btype=3,
     * and queues it. Volley delivers both callbacks on the main thread, which is why they can
     * update views directly.
     */
    private void volleyGetRecord(String userId)
    {
        pagesize = 0;
        mContext = getActivity();
        String url = "https://www.finance-portal.example/mobileAccount/tradeDetail.html?pagesize="
            + pagesize + "&userId=" + userId + "&btype=3";

        if (mRequestQueue == null)
        {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }

        mStringRequest = new StringRequest(Request.Method.GET, url,
            new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {

                    Log.d(TAG, response);
                    // Dismissed before parsing, so a malformed body still frees the screen.
                    mDialog.dismiss();
                    try
                    {
                        // Throws JSONException when the body is not JSON, lacks a "tradeDetail"
                        // array, or a row lacks one of the five keys read below. The catch only
                        // logs it, so no adapter is set.
                        JSONObject jsonObj = new JSONObject(response);
                        JSONArray jsonarray = jsonObj
                            .getJSONArray("tradeDetail");

                        for (int i = 0; i < jsonarray.length(); i++)
                        {
                            RecordItem temp = new RecordItem();
                            temp.setLocalDealNo(jsonarray.getJSONObject(i)
                                .getString("localDealNo"));
                            temp.setDealType(jsonarray.getJSONObject(i)
                                .getString("dealType"));
                            temp.setRemark(jsonarray.getJSONObject(i)
                                .getString("remark"));
                            String itemCount = jsonarray.getJSONObject(i)
                                .getString("dealAmount");
                            // drop the last two characters of the amount before formatting
                            String ss = itemCount.substring(0,
                                itemCount.length() - 2);

                            // Trace: dealAmount "1234500" is cut to "12345", formatted to
                            // "12,345.00" and stored as "+12,345.00元".
                            temp.setItemCount("+"
                                + nf.format(new BigDecimal(ss)) + "元");
                            temp.setCallbackTime(jsonarray.getJSONObject(i)
                                .getString("callbackTime"));

                            tradeList.add(temp);
                        }

                        // The new adapter wraps tradeList itself, so later appends only need
                        // notifyDataSetChanged.
                        recordLv
                            .setAdapter(adapter = new RecordItemAdapter(getActivity(),
                                tradeList));

                        // A page with fewer than 15 rows is treated as the last one, e.g. 9 rows
                        // turns pull-up off. Exactly 15 leaves it on, even if no further page
                        // exists.
                        if (jsonarray.length() < 15)
                        {
                            recordLv.setPullLoadEnable(false);
                        }
                        else
                        {
                            recordLv.setPullLoadEnable(true);
                        }

                        // On this first load tradeList started empty, so its size equals the
                        // number of rows just parsed.
                        if (tradeList.size() == 0)
                        {
                            imgview.setImageDrawable(view.getResources()
                                .getDrawable(R.drawable.no_record));
                        }
                        else
                        {
                            endListTitle.setVisibility(View.VISIBLE);
                        }

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // On a network or HTTP failure the toast is shown and the dialog dismissed;
                    // the list stays empty and the no-record image is not set.
                    makeCommonToast(getActivity(), "网络连接失败,请检查网络设置");
                    Log.d(TAG, "请求错误:" + error.toString());
                    mDialog.dismiss();
                }
            });
        mRequestQueue.add(mStringRequest);
    }

    /**
     * Pull-down reload: same request as the first load, again at pagesize 0, but it finishes with
     * the list's refresh indicator instead of the dialog, and it replaces the rows instead of
     * filling an empty list.
     */
    private void volleyGetRecordFlush(String userId)
    {
        pagesize = 0;
        mContext = getActivity();
        String url = "https://www.finance-portal.example/mobileAccount/tradeDetail.html?pagesize="
            + pagesize + "&userId=" + userId + "&btype=3";

        if (mRequestQueue == null)
        {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }

        mStringRequest = new StringRequest(Request.Method.GET, url,
            new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {

                    Log.d(TAG, response);
                    // Cleared only once a response arrives, so the page replaces the old rows
                    // instead of appending. If parsing then fails, the list stays empty.
                    tradeList.clear();
                    // Stops the pull-down indicator before parsing, so it stops whether or not the
                    // body parses.
                    onLoad();
                    try
                    {
                        JSONObject jsonObj = new JSONObject(response);
                        JSONArray jsonarray = jsonObj
                            .getJSONArray("tradeDetail");

                        for (int i = 0; i < jsonarray.length(); i++)
                        {

                            RecordItem temp = new RecordItem();
                            temp.setLocalDealNo(jsonarray.getJSONObject(i)
                                .getString("localDealNo"));
                            temp.setDealType(jsonarray.getJSONObject(i)
                                .getString("dealType"));
                            temp.setRemark(jsonarray.getJSONObject(i)
                                .getString("remark"));
                            String itemCount = jsonarray.getJSONObject(i)
                                .getString("dealAmount");
                            // drop the last two characters of the amount before formatting
                            String ss = itemCount.substring(0,
                                itemCount.length() - 2);

                            temp.setItemCount("+"
                                + nf.format(new BigDecimal(ss)) + "元");
                            temp.setCallbackTime(jsonarray.getJSONObject(i)
                                .getString("callbackTime"));

                            tradeList.add(temp);
                        }

                        recordLv
                            .setAdapter(adapter = new RecordItemAdapter(getActivity(),
                                tradeList));

                        // A refresh with 15 or more rows turns pull-up back on after an earlier
                        // short page turned it off.
                        if (jsonarray.length() < 15)
                        {
                            recordLv.setPullLoadEnable(false);
                        }
                        else
                        {
                            recordLv.setPullLoadEnable(true);
                        }

                        if (tradeList.size() == 0)
                        {
                            imgview.setImageDrawable(view.getResources()
                                .getDrawable(R.drawable.no_record));
                        }
                        else
                        {
                            endListTitle.setVisibility(View.VISIBLE);
                        }

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        // After a failed parse, notifying the old adapter makes the list redraw
                        // over the cleared rows.
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }

                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    makeCommonToast(getActivity(), "网络连接失败,请检查网络设置");
                    Log.d(TAG, "请求错误:" + error.toString());
                    // On failure the indicator is stopped, and the old rows stay because clearing
                    // happens only in the success path.
                    onLoad();
                }
            });
        mRequestQueue.add(mStringRequest);
    }

    /**
     * Load-more: increments pagesize before building the URL, so after the first page (0) the next
     * pull-ups ask for 1, then 2, and so on. The response is appended to tradeList instead of
     * replacing it.
     */
    public void volleyGetRecordMore(String userId)
    {
        pagesize++;
        mContext = getActivity();
        String url = "https://www.finance-portal.example/mobileAccount/tradeDetail.html?pagesize="
            + pagesize + "&userId=" + userId + "&btype=3";

        if (mRequestQueue == null)
        {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }

        mStringRequest = new StringRequest(Request.Method.GET, url,
            new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {

                    Log.d(TAG, response);
                    // Ends the pull-up footer animation before parsing, so it ends even if the
                    // body does not parse.
                    onLoad();
                    try
                    {
                        JSONObject jsonObj = new JSONObject(response);

                        JSONArray jsonarray = jsonObj
                            .getJSONArray("tradeDetail");

                        for (int i = 0; i < jsonarray.length(); i++)
                        {
                            RecordItem temp = new RecordItem();
                            temp.setLocalDealNo(jsonarray.getJSONObject(i)
                                .getString("localDealNo"));
                            temp.setDealType(jsonarray.getJSONObject(i)
                                .getString("dealType"));
                            temp.setRemark(jsonarray.getJSONObject(i)
                                .getString("remark"));
                            String itemCount = jsonarray.getJSONObject(i)
                                .getString("dealAmount");
                            // drop the last two characters of the amount before formatting
                            String ss = itemCount.substring(0,
                                itemCount.length() - 2);

                            temp.setItemCount("+"
                                + nf.format(new BigDecimal(ss)) + "元");
                            temp.setCallbackTime(jsonarray.getJSONObject(i)
                                .getString("callbackTime"));

                            tradeList.add(temp);
                        }

                        // The adapter already wraps tradeList, so a notify shows the appended
                        // rows. It is null only while no full load has parsed successfully.
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }

                        if (jsonarray.length() < 15)
                        {
                            recordLv.setPullLoadEnable(false);
                        }
                        else
                        {
                            // The empty-list image and end title are left as the full load set
                            // them; only the footer depends on this page.
                            recordLv.setPullLoadEnable(true);
                        }

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        // Rolls the page back so the next pull-up asks for the same page again.
                        pagesize--;
                    }

                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    makeCommonToast(getActivity(), "网络连接失败,请检查网络设置");
                    Log.d(TAG, "请求错误:" + error.toString());
                    onLoad();
                    // Same rollback after a network failure, e.g. a failed request for page 2
                    // leaves pagesize at 1, so the retry asks for 2 again.
                    pagesize--;
                }
            });
        mRequestQueue.add(mStringRequest);
    }

    /**
     * Called from both refresh and load-more callbacks, so it stops both indicators whichever
     * gesture ran. It then stamps the header with the current time in yyyy-MM-dd HH:mm:ss form.
     */
    private void onLoad()
    {
        recordLv.stopRefresh();
        recordLv.stopLoadMore();

        SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //获取系统时间
        recordLv.setRefreshTime(df.format(new java.util.Date()));
    }

    /**
     * Shows the message near the top, centred horizontally and offset 100 pixels down from the top
     * edge.
     */
    public void makeCommonToast(Context context, String message)
    {
        Toast toast = Toast.makeText(context, message,
            100);
        toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 100);
        toast.show();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The queue may still be null here if the view was never created.
        VolleyUtils.release(mRequestQueue);
    }

}
