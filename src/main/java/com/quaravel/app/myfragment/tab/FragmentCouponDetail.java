/*
 * Shows one status's coupons for the current user as a paged list, fetched by HTTP GET through
 * Volley and parsed from JSON into Coupon objects. onCreateView wires the XListView's
 * pull-to-refresh and load-more gestures and then starts the first load. The first load and a
 * refresh clear couponList and fetch page one, while load-more appends the next page to it. All
 * three share pagesize, couponList, the adapter and a request queue that is created on first use
 * and released in onDestroy.
 */
package com.quaravel.app.myfragment.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quaravel.app.GApplication;
import com.quaravel.app.R;
import com.quaravel.app.adapter.MyCouponAdapter;
import com.quaravel.app.model.invest.Coupon;
import com.quaravel.app.ui.XListView;
import com.quaravel.app.utils.VolleyUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor takes the coupon status as an argument and keeps it in the arguments, which the
 * no-arg constructor gets back when the system recreates the fragment; this annotation silences the
 * lint check on that constructor.
 */
@SuppressLint("ValidFragment")
public class FragmentCouponDetail extends Fragment{
	private static final String TAG = "FragmentCouponDetail";
	private View view;
	private XListView couponListView;
	private ImageView imgview;
	/**
	 * The current page number, not a size: the first load and a refresh set it to 1, and load-more
	 * raises it before its request and lowers it again when that request fails.
	 */
	private int pagesize = 1;
	/**
	 * The one list behind MyCouponAdapter: the first load and a refresh clear it, and load-more
	 * appends to it.
	 */
	private List<Coupon> couponList = new ArrayList<Coupon>();
	/**
	 * Formats parValue with grouping and one decimal place, e.g. 1234.56 becomes "1,234.6".
	 */
	private NumberFormat onf = new DecimalFormat(",##0.0");
	/**
	 * Sent as the status query parameter, so each instance lists only coupons of that status.
	 */
	private int couponStatus;
	
	private Context mContext;
    private RequestQueue mRequestQueue;
    private StringRequest mStringRequest;
    private GApplication ga;
    private MyCouponAdapter adapter;
    
    public FragmentCouponDetail(){
    }

    /**
     * Keeps the status both in the field and in the arguments Bundle under "couponStatus", where
     * onCreateView reads it back.
     */
    public FragmentCouponDetail(int couponStatus){
    	this.couponStatus = couponStatus;
    	Bundle args = new Bundle();
    	args.putInt("couponStatus", couponStatus);
    	setArguments(args);
    }
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "TestFragment-----onCreateView");
        view = inflater.inflate(R.layout.page_coupon_layout, container, false);
        couponListView = (XListView) view.findViewById(R.id.couponListView);
        imgview = (ImageView) view.findViewById(R.id.no_record);
        imgview.setImageDrawable(null);
        // Load-more stays off until the first load returns a full page of ten rows, while refresh
        // is on from the start.
        couponListView.setPullLoadEnable(false);
        couponListView.setPullRefreshEnable(true);
        ga = (GApplication) getActivity().getApplicationContext();
        // Requires arguments to have been set, because the value is read from the Bundle even when
        // the field already holds it.
        couponStatus = getArguments().getInt("couponStatus");
    	couponListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				Log.i(TAG, "刷新");
				volleyGetListCouponFlush();
			}
			@Override
			public void onLoadMore() {
				Log.i(TAG, "加载");
				volleyGetListCouponAddMore();
			}
		});
        volleyGetListCoupon();
		return view;
	}
	
	/**
     * 加载优惠券列表的第一页
     */
    public void volleyGetListCoupon() {
    	pagesize = 1;
    	mContext = getActivity();
    	// Each request asks for rows=10, and the size check in the response handler depends on
    	// that number.
    	String url = "https://www.couponsvc.example/mobileAccount/queryCouponPage.html?page="+pagesize + "&userId="+ga.getCurrentUser().getId()+"&rows=10"+"&status="+couponStatus;
        Log.i(TAG,"=========aaa"+pagesize);
    	Log.i(TAG, "========="+pagesize+url);
		// A failed request replaces this background with the not_network drawable.
		view.setBackgroundResource(R.color.light_gray);
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        mStringRequest = new StringRequest(Request.Method.GET, url,
        		new Response.Listener<String>() {
			@Override
            public void onResponse(String response) {
       	     	Log.i(TAG,response);
       	        Log.i(TAG, "投资列表的大量数据已请求到.");
				// Clearing before parsing keeps a repeated first load from adding the same coupons
				// twice.
				couponList.clear();
       	        JSONObject dataResponseBody;
				try {
					// Expects a body shaped as {"result": {"resultStatus": ..., "rows": [...]}}; a
					// missing key goes to the JSONException handler.
					dataResponseBody = new JSONObject(response).getJSONObject("result");
					 String status = dataResponseBody.getString("resultStatus");
					 // "-2" 表示服务端没有返回数据
					 if(!"-2".equals(status)){
				        	JSONArray projectArray = dataResponseBody.getJSONArray("rows");
				        	for (int i = 0; i < projectArray.length(); i++) {
				    			Coupon temp = new Coupon();
								temp.setId(projectArray.getJSONObject(i).getString("id"));
								// The coupon's par value is stored through setInterestRate as a
								// formatted string.
								temp.setInterestRate(onf.format(projectArray.getJSONObject(i).getDouble("parValue")));
								temp.setType(projectArray.getJSONObject(i).getString("type"));
								// timeout is optional; when it is missing or JSON null, the
								// validity date is left unset.
								if(!projectArray.getJSONObject(i).isNull("timeout")){
									temp.setValidityDate(projectArray.getJSONObject(i).getString("timeout"));
									}
								temp.setStatus(projectArray.getJSONObject(i).getString("status"));
								temp.setInfo(projectArray.getJSONObject(i).getString("info"));
				        		couponList.add(temp);
				        		 // Ten rows fill a page, so more may exist and load-more is
				        		 // switched on; with fewer rows it stays off.
				        		 if(couponList.size()==10){
				            	    couponListView.setPullLoadEnable(true);}
				            	Log.e(TAG,"========="+pagesize);
				             // The new adapter is also kept in the field, so that refresh and
				             // load-more can notify it later.
				             couponListView.setAdapter(adapter = new MyCouponAdapter(getActivity(), couponList));
				        	}
				        	// The no_record image appears only when the server status is not "-2"
				        	// and rows is empty.
				        	if(couponList.size() == 0){
								imgview.setImageDrawable(view.getResources().getDrawable(R.drawable.no_record));
							}
                         
				          }
				} catch (JSONException e) {
			        // A missing key or wrong type in any row ends parsing there; rows already
			        // added stay in couponList.
			        makeCommonToast(getActivity(), "网络环境异常");
			        
					e.printStackTrace();
				}
               
        }
        }, new Response.ErrorListener() {
        	@Override
            public void onErrorResponse(VolleyError err) {
		        makeCommonToast(getActivity(), "网络环境异常");
       	        Log.e(TAG, "That didn't work! error:" + err.toString());
				view.setBackgroundResource(R.drawable.not_network);
       	       
            }
        });
        // Volley runs the request on its own threads and calls the listeners above on the main
        // thread, so they may touch views.
        mRequestQueue.add(mStringRequest);
    }
	
	/**
	 * Reloads page one for pull-to-refresh; unlike the first load, it leaves the load-more switch
	 * and the no_record image as they are.
	 */
	public void volleyGetListCouponFlush() {
		mContext = getActivity();
	    	pagesize = 1;
	    	Log.e(TAG,"========="+pagesize);
		     String url = "https://www.couponsvc.example/mobileAccount/queryCouponPage.html?page="+pagesize+ "&userId="+ga.getCurrentUser().getId()+"&rows=10"+"&status="+couponStatus;
	    	 Log.i(TAG,"=========aaa"+pagesize);
	    	 Log.i(TAG, "========="+pagesize+url);
	    	 Log.i(TAG, "========="+couponStatus);
	        if (mRequestQueue == null) {
	            mRequestQueue = Volley.newRequestQueue(mContext);
	        }
	        mStringRequest = new StringRequest(Request.Method.GET, url,
	        		new Response.Listener<String>() {
				@Override
	            public void onResponse(String response) {
	       	        Log.i(TAG, "投资列表的大量数据已请求到.");
					// The list is emptied and the adapter notified before parsing, and onLoad then
					// closes the refresh header.
					couponList.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
	       	        onLoad();
	       	        JSONObject dataResponseBody;
					try {
						dataResponseBody = new JSONObject(response).getJSONObject("result");
						 String status = dataResponseBody.getString("resultStatus");
						 if(!"-2".equals(status)){
					        	JSONArray projectArray = dataResponseBody.getJSONArray("rows");
					        	for (int i = 0; i < projectArray.length(); i++) {
					    			Coupon temp = new Coupon();
									temp.setId(projectArray.getJSONObject(i).getString("id"));
									temp.setInterestRate(onf.format(projectArray.getJSONObject(i).getDouble("parValue")));
									temp.setType(projectArray.getJSONObject(i).getString("type"));
									if(!projectArray.getJSONObject(i).isNull("timeout")){
										temp.setValidityDate(projectArray.getJSONObject(i).getString("timeout"));
									}
									temp.setStatus(projectArray.getJSONObject(i).getString("status"));
									temp.setInfo(projectArray.getJSONObject(i).getString("info"));
					        		couponList.add(temp);
	                                couponListView.setAdapter(adapter = new MyCouponAdapter(getActivity(), couponList));
					        	}
					          }
					} catch (JSONException e) {
				        makeCommonToast(getActivity(), "网络环境异常");
						e.printStackTrace();
					}
	        }
	        }, new Response.ErrorListener() {
	        	@Override
	            public void onErrorResponse(VolleyError err) {
			        makeCommonToast(getActivity(), "网络环境异常");
	       	        Log.e(TAG, "That didn't work! error:" + err.toString());
	       	        // The header has to be closed on failure as well, or the refresh indicator
	       	        // keeps spinning.
	       	        onLoad();
	            }
	        });
	        mRequestQueue.add(mStringRequest);
	    }
   
    public void volleyGetListCouponAddMore() {
    	// The page number is raised before the URL is built, e.g. from 1 to 2 for the first
    	// load-more.
    	pagesize++;
		Log.e(TAG,"========="+pagesize);
	    mContext = getActivity();
	    String url = "https://www.couponsvc.example/mobileAccount/queryCouponPage.html?page="+pagesize + "&userId="+ga.getCurrentUser().getId()+"&rows=10"+"&status="+couponStatus;
	    Log.i(TAG,"=========aaa"+pagesize);
	    Log.i(TAG, "========="+pagesize+url);
	    if (mRequestQueue == null) {
	        mRequestQueue = Volley.newRequestQueue(mContext);
	    }
	    mStringRequest = new StringRequest(
	    		Request.Method.GET, url, new Response.Listener<String>() {

	            @Override
	            public void onResponse(String response) {
	            	Log.i(TAG, "投资列表的大量数据已请求到.");
	            	// Closes the load-more footer before parsing, whether or not parsing succeeds.
	            	onLoad();
	       	        JSONObject dataResponseBody;
					try {
						dataResponseBody = new JSONObject(response).getJSONObject("result");
						String status = dataResponseBody.getString("resultStatus");
						if(!"-2".equals(status)){
					        	JSONArray projectArray = dataResponseBody.getJSONArray("rows");
					        	for (int i = 0; i < projectArray.length(); i++) {
					    			Coupon temp = new Coupon();
									temp.setId(projectArray.getJSONObject(i).getString("id"));
									temp.setInterestRate(onf.format(projectArray.getJSONObject(i).getDouble("parValue")));
									temp.setType(projectArray.getJSONObject(i).getString("type"));
									if(!projectArray.getJSONObject(i).isNull("timeout")){
									temp.setValidityDate(projectArray.getJSONObject(i).getString("timeout"));
									}
									temp.setStatus(projectArray.getJSONObject(i).getString("status"));
									temp.setInfo(projectArray.getJSONObject(i).getString("info"));
					        			    
					        		couponList.add(temp);
					        	
					        	}
					        	// Notifies the adapter created by an earlier load; load-more is
					        	// switched on only after the first load has set that adapter.
					        	adapter.notifyDataSetChanged();
					          }
					} catch (JSONException e) {
				        makeCommonToast(getActivity(), "网络环境异常");
						e.printStackTrace();
						// Rolls the page back on a parse failure, so that the next load-more asks
						// for the same page again, e.g. 2 falls back to 1 and the retry requests
						// 2.
						pagesize--;
					}
	            }
	        }, new Response.ErrorListener() {
	        	@Override
	            public void onErrorResponse(VolleyError err) {
			        makeCommonToast(getActivity(), "网络环境异常");
	       	        Log.e(TAG, "That didn't work! error:" + err.toString());
	       	        onLoad();
	       	        // Same rollback for a network error, keeping pagesize equal to the last page
	       	        // actually loaded.
	       	        pagesize--;
	            }
	        });
	    mRequestQueue.add(mStringRequest);
	}
    
	/**
	 * Ends both the refresh header and the load-more footer, then stamps the header with the
	 * current time as yyyy-MM-dd HH:mm:ss.
	 */
	private void onLoad() {
		couponListView.stopRefresh();
	    couponListView.stopLoadMore();
	    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    String date = df.format(new Date());
	    couponListView.setRefreshTime(date);
	}

    public void makeCommonToast(Context context, String s) {
    	Toast t = Toast.makeText(context, s, 100);
    	// Places the toast at top centre, 100 pixels below the top edge.
    	t.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100);
		t.show(); 
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the shared queue when the fragment is destroyed, which happens after all three
		// loaders have used it.
		VolleyUtils.release(mRequestQueue);
	}
}
