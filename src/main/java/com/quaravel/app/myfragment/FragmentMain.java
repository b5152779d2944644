/*
 * Drives the home tab: a swipeable banner strip with dot indicators, one recommended project shown
 * at a time with arrows to cycle through them, and shortcut buttons into product lists.
 * onCreateView builds the views and requests the banner list once, while onResume requests the
 * recommended projects each time the tab returns. Both network responses refill shared lists that
 * the adapters, click handlers and showProject read by index: banner titles, links and images, and
 * prjList. currIndex is the shared cursor into prjList, kept in range by the arrows and by each
 * reload.
 */
package com.quaravel.app.myfragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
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
import com.quaravel.app.AppConstant;
import com.quaravel.app.MainActivity;
import com.quaravel.app.R;
import com.quaravel.app.activity.BannerUrlAcitvity;
import com.quaravel.app.activity.InvestActivity;
import com.quaravel.app.activity.ProjectDetailActivity20;
import com.quaravel.app.activity.ProjectDetailYctActivity20;
import com.quaravel.app.common.AsnycImageLoader;
import com.quaravel.app.gallery.GuideGallery;
import com.quaravel.app.model.DoubleCircle;
import com.quaravel.app.model.invest.Project;
import com.quaravel.app.ui.RoundProgressBar;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：广告图、推荐项目、三个产品入口
 * 
 */
public class FragmentMain extends Fragment {
	private String TAG = "FragmentMain";
	private View view;
	/**
	 * Set by the owner through setParentActivity; the all-products banner calls into it, so it
	 * must be set before that banner is tapped.
	 */
	private MainActivity parentActivity;
	Context mContext;
	/**
	 * Both fields are replaced on every request, and each call makes a new queue.
	 */
	RequestQueue mRequestQueue;
	StringRequest mStringRequest;
	// 图片Gallery
	public GuideGallery images_ga;
	// Gallery下方的圆点
	private LinearLayout pointLinear;
	/**
	 * One loader for the whole fragment, so its cache survives the adapter being rebuilt after
	 * each banner reload.
	 */
	private AsnycImageLoader loader = new AsnycImageLoader();
	// 广告的标题、活动地址、图片地址
	private List<String> bannerTitles = new ArrayList<String>();
	/**
	 * The three banner lists are filled together with one entry per banner, so the same position
	 * gives the title, link and image of one banner.
	 */
	private List<String> bannerUrls = new ArrayList<String>();
	private List<String> bannerImages = new ArrayList<String>();

	// 推荐项目
	private List<Project> prjList = new ArrayList<Project>();
	/**
	 * Index of the shown project; only the arrows and the reload change it, and showProject
	 * assumes it is below prjList.size().
	 */
	private int currIndex = 0;
	private ImageView piao, leftarrow, rightarrow;
	private TextView mainProjectName, mainProjectAmount, mainRate,
			mainRate_platform, mainPeriod, mainRepayType, mainAcceptBank,
			iWantInvest;
	private RoundProgressBar roundProgressBar;
	/**
	 * Amount format with grouping and two decimals, e.g. 1234567.5 shows as 1,234,567.50; onf
	 * below keeps one decimal, so 12 shows as 12.0.
	 */
	private NumberFormat nf = new DecimalFormat(",##0.00");
	private NumberFormat onf = new DecimalFormat(",##0.0");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_main_layout, container,
				false);
		images_ga = (GuideGallery) view.findViewById(R.id.image_wall_gallery);
		pointLinear = (LinearLayout) view
				.findViewById(R.id.gallery_point_linear);
		// Starts with an empty adapter; the banner response installs a new one once the lists are
		// filled.
		images_ga.setAdapter(new ImageAdapter());
		// 点击广告图进入活动页面
		images_ga.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), BannerUrlAcitvity.class);
				// The position indexes the parallel banner lists, so the title and the link belong
				// to the tapped image.
				intent.putExtra("bannerurl", bannerUrls.get(position));
				intent.putExtra("bannerTitle", bannerTitles.get(position));
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		images_ga.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				// Redraws the dots so that the dot at the selected position is highlighted.
				changePoint(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		piao = (ImageView) view.findViewById(R.id.piao);
		mainProjectName = (TextView) view.findViewById(R.id.mainProjectName);
		mainProjectAmount = (TextView) view.findViewById(R.id.mainProjectAmount);
		mainRate = (TextView) view.findViewById(R.id.mainRate);
		mainRate_platform = (TextView) view.findViewById(R.id.mainRate_platform);
		mainPeriod = (TextView) view.findViewById(R.id.mainPeriod);
		mainRepayType = (TextView) view.findViewById(R.id.mainRepayType);
		mainAcceptBank = (TextView) view.findViewById(R.id.mainAcceptBank);
		iWantInvest = (TextView) view.findViewById(R.id.iWantInvest);
		roundProgressBar = (RoundProgressBar) view
				.findViewById(R.id.roundProgressBar);
		leftarrow = (ImageView) view.findViewById(R.id.leftarrow);
		rightarrow = (ImageView) view.findViewById(R.id.rightarrow);

		// 上一个、下一个推荐项目
		leftarrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (prjList.size() > 0) {
					// Adding size before the modulo keeps the result non-negative, since Java's %
					// keeps the dividend's sign; with 3 projects and currIndex 0 this gives
					// (0+3-1)%3 = 2, wrapping to the last project.
					currIndex = (currIndex + prjList.size() - 1) % prjList.size();
					showProject();
				}
			}
		});
		rightarrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (prjList.size() > 0) {
					// Wraps past the end: with 3 projects, index 2 goes to (2+1)%3 = 0.
					currIndex = (currIndex + 1) % prjList.size();
					showProject();
				}
			}
		});

		// 我要投资：进入项目详情
		iWantInvest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored until at least one project has loaded.
				if (prjList.size() > 0) {
					Project project = prjList.get(currIndex);
					Intent intent = new Intent();
					// Type "1" opens one detail screen and every other type opens the second; both
					// receive the whole project.
					if ("1".equals(project.getProjectType())) {
						intent.setClass(getActivity(),
								ProjectDetailActivity20.class);
					} else {
						intent.setClass(getActivity(),
								ProjectDetailYctActivity20.class);
					}
					// The cast selects the Serializable overload of putExtra.
					intent.putExtra("project", (Serializable) project);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});

		// 产品入口
		view.findViewById(R.id.imageypt).setOnClickListener(
				new ProductListener("银票通"));
		view.findViewById(R.id.imageycunt).setOnClickListener(
				new ProductListener("星耀系列"));
		view.findViewById(R.id.imageycait).setOnClickListener(
				new ProductListener("银财通"));
		// 全部产品：切换到投资导航
		view.findViewById(R.id.productBanner).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						parentActivity.changeButtonAndFragment(1);
					}
				});

		// Banners load once per view creation, unlike projects, which reload in onResume.
		volleyGetBanner();
		return view;
	}

	@Override
	public void onResume() {
		// 每次显示时刷新推荐项目
		initProjectData();
		// initProjectData only queues the request; its result arrives later through the listener.
		super.onResume();
	}

	public void setParentActivity(MainActivity parentActivity) {
		this.parentActivity = parentActivity;
	}

	/**
	 * 产品入口的点击事件，与产品列表相同
	 */
	private class ProductListener implements OnClickListener {
		private String product;

		public ProductListener(String product) {
			this.product = product;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), InvestActivity.class);
			// The label is passed as the "product" extra; it is the only value that differs
			// between the three entries.
			intent.putExtra("product", product);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}

	/**
	 * 获取广告配置
	 */
	private void volleyGetBanner() {
		// Builds a fresh queue on the current activity for this single request.
		mContext = getActivity();
		String url = AppConstant.URL_BANNER_INFO;
		mRequestQueue = Volley.newRequestQueue(mContext);
		mStringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "广告:" + response);
						// The lists are cleared first, so a reload replaces the banners instead of
						// appending to them. If parsing fails partway, the banners read before the
						// bad entry stay.
						bannerTitles.clear();
						bannerUrls.clear();
						bannerImages.clear();
						try {
							JSONArray bannerArray = new JSONObject(response)
									.getJSONArray("result");
							for (int i = 0; i < bannerArray.length(); i++) {
								JSONObject banner = bannerArray.getJSONObject(i);
								bannerTitles.add(banner.getString("title"));
								bannerUrls.add(banner.getString("url"));
								bannerImages.add(banner.getString("image"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A new adapter is set instead of a data-change notice; changePoint(0)
						// then draws one dot per banner with the first highlighted, so three
						// banners give three dots.
						images_ga.setAdapter(new ImageAdapter());
						changePoint(0);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the lists keep their previous contents and no message is
						// shown.
						Log.e(TAG, "网络出错" + error.toString());
					}
				});
		mRequestQueue.add(mStringRequest);
	}

	/**
	 * 圆点指示当前广告
	 */
	private void changePoint(int position) {
		// Rebuilds every dot each time, one ImageView per banner image, and the dot at position
		// gets the current-dot drawable. With no banners the row is left empty.
		pointLinear.removeAllViews();
		for (int i = 0; i < bannerImages.size(); i++) {
			ImageView point = new ImageView(getActivity());
			if (i == position) {
				point.setImageResource(R.drawable.feature_point_cur);
			} else {
				point.setImageResource(R.drawable.feature_point);
			}
			// The padding values are in pixels, not dp.
			point.setPadding(5, 0, 5, 0);
			pointLinear.addView(point);
		}
	}

	/**
	 * 广告图的适配器
	 */
	private class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return bannerImages.size();
		}

		@Override
		public Object getItem(int position) {
			return bannerImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call instead of reusing convertView, so each callback
			// below writes to the ImageView of the row it was made for.
			View itemView = LayoutInflater.from(getActivity()).inflate(
					R.layout.item, null);
			itemView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT,
					Gallery.LayoutParams.MATCH_PARENT));
			final ImageView imageView = (ImageView) itemView
					.findViewById(R.id.gallery_image);
			// On a cache hit the image comes back directly. Otherwise null is returned, and the
			// callback sets the image after the download, which can also be null on failure.
			Drawable cachedImage = loader.loadDrawable(
					bannerImages.get(position),
					new AsnycImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable) {
							imageView.setImageDrawable(imageDrawable);
						}
					});
			// 已缓存的图片直接显示
			if (cachedImage != null) {
				imageView.setImageDrawable(cachedImage);
			}
			return itemView;
		}
	}

	/**
	 * 获取推荐项目
	 */
	public void initProjectData() {
		mContext = getActivity();
		String url = AppConstant.URL_RECOMMENDPROJECTS;
		mRequestQueue = Volley.newRequestQueue(mContext);
		mStringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "推荐项目:" + response);
						// Cleared before parsing, so the list holds only this response's projects;
						// a JSONException partway keeps the rows parsed before it.
						prjList.clear();
						try {
							JSONObject resp = new JSONObject(response);
							JSONArray projectArray = resp.getJSONArray("result");
							JSONArray projectextArray = null;
							// result_ext is optional; when present, entry i supplies the trueName
							// for project i, so the two arrays must line up.
							if (!resp.isNull("result_ext")) {
								projectextArray = resp.getJSONArray("result_ext");
							}
							for (int i = 0; i < projectArray.length(); i++) {
								JSONObject row = projectArray.getJSONObject(i);
								Project temp = new Project();
								temp.setId(row.getString("id"));
								temp.setProjectName(row.getString("projectName"));
								// Amounts are built as BigDecimal from their string form, so no
								// float rounding enters before formatting.
								temp.setProjectAmount(new BigDecimal(row
										.getString("projectAmount")));
								temp.setPeriod(row.getInt("period"));
								temp.setPeriodType(row.getInt("periodType"));
								temp.setRate(Float.parseFloat(row.getString("rate")));
								// Optional keys are guarded by has or isNull. Required ones such
								// as id, projectName, rate and projectType throw JSONException
								// when missing, which ends the loop.
								if (row.has("appHikeRate")) {
									temp.setAppHikeRate(Float.parseFloat(row
											.getString("appHikeRate")));
								}
								temp.setStatus(row.getString("status"));
								temp.setCastAmount(new BigDecimal(row
										.getString("castAmount")));
								if (!row.isNull("acceptBank")) {
									temp.setAcceptBank(row.getString("acceptBank"));
								}
								if (!row.isNull("p2pEnumByRepayType_id")) {
									temp.setRepayType(row
											.getString("p2pEnumByRepayType_id"));
								}
								// tenderAccountMin is stored twice, once as a number and once as
								// the raw string.
								if (!row.isNull("tenderAccountMin")) {
									temp.setTenderAccountMin(new BigDecimal(row
											.getString("tenderAccountMin")));
									temp.setProjectMin(row
											.getString("tenderAccountMin"));
								}
								if (!row.isNull("orderAmount")) {
									temp.setOrderAmount(new BigDecimal(row
											.getString("orderAmount")));
								}
								if (!row.isNull("tenderStart")) {
									temp.setTenderStart(row.getString("tenderStart"));
								}
								if (!row.isNull("tenderEnd")) {
									temp.setTenderEnd(row.getString("tenderEnd"));
								}
								if (projectextArray != null) {
									temp.setFinaMan(projectextArray
											.getJSONObject(i).getString("trueName"));
								}
								temp.setProjectType(row.getString("projectType"));
								if (!row.isNull("isUseCoupon")) {
									temp.setIsUseCoupon(row.getString("isUseCoupon"));
								}
								if (!row.isNull("infoUrl")) {
									temp.setInfoUrl(row.getString("infoUrl"));
								}
								// Type "1" reads the picture and the repay date. Every other type
								// instead requires projectContent, fundsUse and cfhAdvice, and a
								// missing one aborts parsing.
								if ("1".equals(temp.getProjectType())) {
									if (!row.isNull("headAttachmentId")) {
										temp.setPicPath(row
												.getString("headAttachmentId"));
									}
									if (!row.isNull("repayDate")) {
										temp.setRepayedDate(row
												.getString("repayDate"));
									}
								} else {
									temp.setProjectContent(row
											.getString("projectContent"));
									temp.setFundsUse(row.getString("fundsUse"));
									temp.setCfhAdvice(row.getString("cfhAdvice"));
								}
								prjList.add(temp);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Keeps the cursor valid when the new list is shorter: index 4 with 3
						// projects resets to 0, and an empty list also resets it to 0.
						if (currIndex >= prjList.size()) {
							currIndex = 0;
						}
						// With an empty list showProject does nothing, so the previous project's
						// details stay on screen.
						showProject();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "网络出错" + error.toString());
						// Only the failure toast is shown; prjList keeps its previous projects.
						makeCommonToast(getActivity(), "网络环境异常");
					}
				});
		mRequestQueue.add(mStringRequest);
	}

	/**
	 * 显示当前推荐项目
	 */
	private void showProject() {
		if (prjList.size() == 0) {
			return;
		}
		Project project = prjList.get(currIndex);
		// Types "1", "2" and "3" pick the badge image; any other type leaves the previous badge in
		// place.
		if ("1".equals(project.getProjectType())) {
			piao.setImageResource(R.drawable.piao);
		} else if ("2".equals(project.getProjectType())) {
			piao.setImageResource(R.drawable.bao);
		} else if ("3".equals(project.getProjectType())) {
			piao.setImageResource(R.drawable.cai);
		}
		mainProjectName.setText(project.getProjectName());
		mainProjectAmount.setText(nf.format(project.getProjectAmount()));
		mainRate.setText(onf.format(project.getRate()));
		// A positive app bonus rate shows as e.g. "+0.5%" after the base rate; otherwise only the
		// percent sign follows the base rate.
		if (project.getAppHikeRate() > 0) {
			mainRate_platform.setText("+" + onf.format(project.getAppHikeRate()) + "%");
		} else {
			mainRate_platform.setText("%");
		}
		// The period number followed by the project's own unit text.
		mainPeriod.setText(project.getPeriod() + project.getPeriodTypeStr());
		mainRepayType.setText(project.getRepayType());
		mainAcceptBank.setText(project.getAcceptBank());
		// 进度球：投资进度和预约进度
		new DoubleCircle(roundProgressBar, (int) project.getProgress(),
				(int) project.getSecProgress());
	}

	// 弹出提示框
	public void makeCommonToast(Context mContext, String mString) {
		Toast mToast = Toast.makeText(mContext, mString, 100);
		// The toast is pinned to the top of the screen and centred horizontally.
		mToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
		mToast.show();
	}
}
