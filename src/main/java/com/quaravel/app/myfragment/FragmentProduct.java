/*
 * Shows a list of three fixed investment products whose product numbers come from a server lookup.
 * onCreateView wires both pull-to-refresh and load-more to volleyGetListProject, and onResume also
 * calls it. That method fetches a JSON list on a worker thread into the shared productNum map. It
 * then posts to the main thread to stop the list's loading indicators, rebuild productList and set
 * a new adapter. Tapping a row opens InvestActivity with that product's name as the "product"
 * extra.
 */
package com.quaravel.app.myfragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.quaravel.app.R;
import com.quaravel.app.activity.InvestActivity;
import com.quaravel.app.adapter.MyProductAdapter;
import com.quaravel.app.gallery.GuideGallery;
import com.quaravel.app.model.invest.Product;
import com.quaravel.app.ui.HListView;
import com.quaravel.app.ui.HListView.IXListViewListener;
import com.quaravel.app.utils.ImageFileCache;
import com.quaravel.app.utils.ImageMemoryCache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentProduct extends Fragment {
	private String TAG = "FragmentMain";
	private ViewPager viewPager;
	private View view;
	private View nextView;
	private View projectView;
	private TextView productNameTv, payModeTv, incomeRateTv, canInvestNumTv,
			investPrioedTv, minInvestAmtTv;
	private ImageView navLeftImg, navRighttImg;
	private HListView projectListView;
	Context mContext;

	private ArrayList<View> pageViews;
	private Product currProduct;
	private int pagesize = 0;
	private List<Product> productList = new ArrayList<Product>();
	private List<Product> products = new ArrayList<Product>();
	RequestQueue mRequestQueue;
	StringRequest mStringRequest;
	private ImageMemoryCache memoryCache;
	public HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();
	private ImageFileCache fileCache;
	private View currView;
	Uri uri;
	// 图片Gallery
	public GuideGallery images_ga;
	Intent intent;
	private LinearLayout homeLayout;
	private Dialog mDialog;
	private FragmentTransaction fragmentTransaction;
	private int positon = 0;
	private Thread timeThread = null;
	public boolean timeFlag = true;
	private LayoutInflater homeInflater;
	private boolean isExit = false;
	/**
	 * Maps each received projectType to its id. It is written on the worker thread in
	 * volleyGetListProject and read on the main thread under keys "1", "2" and "3" when the
	 * products are built.
	 */
	public Map<String, String> productNum=new HashMap<String, String>();
	int gallerypisition = 0;
	private NumberFormat nf = new DecimalFormat(",##0.00");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		homeInflater = inflater;
		view = homeInflater.inflate(R.layout.page_product_layout, container,
				false);
		projectListView = (HListView) view
				.findViewById(R.id.projectProdListView);
		// Only pull-to-refresh is enabled here. The load-more callback also calls
		// volleyGetListProject, so it rebuilds the same three rows rather than adding a page.
		projectListView.setPullRefreshEnable(true);
		// 子Fragment中消除点击事件
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		projectListView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				Log.i(TAG, "刷新");
				volleyGetListProject();
			}

			@Override
			public void onLoadMore() {
				Log.i(TAG, "加载");
				volleyGetListProject();
			}
		});

		return view;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void makeCommonToast(Context context, String content) {
		Toast toast = Toast.makeText(context, content, 100);
		// Places the toast at the top, centred horizontally and 100 pixels down from the edge.
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
		// 设置toast显示的位置
		toast.show();
	}

	/**
	 * Rebuilds the list from scratch on every refresh, load-more and resume. The fetch runs on its
	 * own thread; the list is built on the main thread once it ends. Clearing first keeps
	 * the same three entries from being appended again. Any exception while fetching or parsing is
	 * only printed, and the list is still built; products whose type was not received get a null
	 * product number.
	 */
	public void volleyGetListProject() {
		mContext = getActivity();
		// The network read runs on this worker thread because blocking I/O cannot run on the main
		// thread; all view work is posted back below.
		new Thread() {
			public void run() {
		InputStream inStream = null;
		try {
			URL url = new URL(
					"https://www.bank-app.example/mobileProject/productLists.html");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// If no connection object is returned, inStream stays null and readInputStream throws.
			// The catch below then handles it before productNum is touched, so the ids from the
			// previous fetch remain.
			if (conn != null) {
				inStream = conn.getInputStream();
			}
			byte[] data = readInputStream(inStream);
			// Decoded with the platform default charset, which is UTF-8 on Android.
			String result = new String(data);
			JSONObject fileJsonsObject = new JSONObject(result);
			JSONArray jsonArray;
			jsonArray = fileJsonsObject.getJSONArray("result");
			int len = jsonArray.length();
			// Cleared only after the response has parsed, so an earlier failure keeps the old ids,
			// while a failure inside the loop leaves just the entries read so far. A repeated
			// projectType overwrites the earlier one, so its last id wins.
			productNum.clear();
			for (int i = 0; i < len; i++) {
				JSONObject fileJsonObject = jsonArray.getJSONObject(i);
				productNum.put(fileJsonObject.getString("projectType"), fileJsonObject.getString("id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Posting to the view runs the rebuild on the main thread, and it runs even after a caught
		// exception. The list therefore still appears, with whatever ids productNum holds.
		view.post(new Runnable() {
			public void run() {
		productList.clear();
		onLoad();
		view.setBackgroundResource(R.color.light_gray);
		Product temp = new Product();
		temp.setProductName("银票通");
		temp.setProductImg(R.drawable.yinpiaotong);
		temp.setIncomeRate("4");// 左右利率小数点右侧一位的左边
		temp.setIncomeRate2("-6");// 左右利率的小数点右边一位
		temp.setTenderAmount("先息后本  1000元起投");
		temp.setInvestPrioed("期限10-180天");
		// Gives null when the response had no projectType "1", for example when the fetch failed
		// before any id was stored.
		temp.setProdNum(productNum.get("1"));
		productList.add(temp);
		temp = new Product();
		temp.setProductName("星耀系列");
		temp.setProductImg(R.drawable.yincuntong);
		temp.setIncomeRate("8");
		temp.setIncomeRate2("-13");
		temp.setTenderAmount("先息后本  5000元起投");
		temp.setInvestPrioed("期限3-6个月");
		temp.setProdNum(productNum.get("2"));
		productList.add(temp);
		temp = new Product();
		temp.setProductName("银财通");
		temp.setProductImg(R.drawable.yincaitong);
		temp.setIncomeRate("8");
		temp.setIncomeRate2("-12");
		temp.setInvestPrioed("期限3-12个月");
		temp.setTenderAmount("先息后本  1000元起投");
		temp.setProdNum(productNum.get("3"));
		productList.add(temp);
		// A fresh adapter is set on every reload instead of notifying the previous one.
		projectListView.setAdapter(new MyProductAdapter(getActivity(),
				productList));
		// One Intent is shared by all clicks, and each click overwrites its "product" extra before
		// starting the activity.
		Intent intent = new Intent();
		intent.setClass(getActivity(), InvestActivity.class);
		projectListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e(TAG, "position" + position);
				Log.i(TAG, "-------position" + position);
				// The click position is one higher than the productList index: position 1 opens
				// the first entry, "银票通", and position 3 opens "银财通".
				intent.putExtra("product",
						productList.get(position - 1).getProductName());
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});
			}
		});
			}
		}.start();
	}

	private void onLoad() {

		// Both indicators are stopped because this method serves refresh and load-more alike, and
		// either may be the one showing.
		projectListView.stopRefresh();
		projectListView.stopLoadMore();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		projectListView.setRefreshTime(sdf.format(new Date()));
	}

	public byte[] readInputStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// Copies 1024-byte chunks until read returns -1 at end of stream, so a response of 2500
		// bytes takes three reads. A null stream throws a NullPointerException to the caller.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		return outStream.toByteArray();
	}
	@Override
	public void onResume() {
		// Runs before super.onResume(), so every return to this fragment starts a new fetch. The
		// posted rebuild relies on view, which onCreateView has already set by this point.
		volleyGetListProject();
		super.onResume();
	}
}
