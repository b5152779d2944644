/*
 * Estimates investment income for a project passed in the "project" extra. onCreate fills the
 * amount, rate and period boxes from the project and shows the income using a 360-day year. The
 * calculate button repeats the calculation from the edited amount and period. The annual rate,
 * including any app bonus rate, is kept in a field rather than read back from the rate box.
 */
package com.quaravel.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravel.app.R;
import com.quaravel.app.model.invest.Project;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 
 * 
 * 收益计算页面
 * 
 */

public class CalculateActivity extends BaseActivity {
	private String TAG = "CalculateActivity";
	private ImageView returnIv;
	private EditText investAmountEt, rateEt, periodEt;
	private TextView calculateTv;
	private TextView incomeTv, allIncomeTv;
	/**
	 * This is the base rate plus the app bonus rate, in percent. Both calculations use it.
	 */
	private float rate;// 进行计算的时候 加上app加息
	private int day;

	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	/**
	 * Formats with thousands grouping and two decimals, so 1234.5 becomes "1,234.50".
	 */
	private NumberFormat nf = new DecimalFormat(",##0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculate_layout);
		init();
		eventListener();
		// 从上一个页面获取值
		Project project = (Project) getIntent().getSerializableExtra("project");
		investAmountEt.setText(project.getProjectAmount() + "");
		rateEt.setText(project.getRate() + "");
		// 当有加息的时候
		if (project.getAppHikeRate() > 0) {
			rateEt.setText(project.getRate() + "+" + project.getAppHikeRate());
		}
		rate = project.getRate() + project.getAppHikeRate();
		// Months count as 30 days and years as 360. If the period type is none of the three units,
		// day keeps its previous value, which is 0 on first creation.
		if (project.getPeriodTypeStr().equals("天")) {
			day = project.getPeriod();
		} else if (project.getPeriodTypeStr().equals("月")) {
			day = project.getPeriod() * 30;
		} else if (project.getPeriodTypeStr().equals("年")) {
			day = project.getPeriod() * 360;
		}
		periodEt.setText(day + "");
		// Income is day × rate / 100 × amount / 360. For example, 90 days at 12% on 10000 gives 90
		// × 12 / 100 × 10000 / 360 = 300.
		Double income = day * rate / 100 * new Double(investAmountEt.getText().toString()) / 360;

		// The total shown is the principal plus the income, for example 10000 + 300 = 10,300.00.
		Double allincome = new Double(investAmountEt.getText().toString());
		incomeTv.setText(nf.format(income) + "元");
		allIncomeTv.setText(nf.format(income + allincome) + "元");
	}

	private void init() {
		returnIv = (ImageView) findViewById(R.id.returnIv);
		investAmountEt = (EditText) findViewById(R.id.investAmountEt);
		rateEt = (EditText) findViewById(R.id.rateEt);
		periodEt = (EditText) findViewById(R.id.perioddEt);
		calculateTv = (TextView) findViewById(R.id.calculateTv);
		incomeTv = (TextView) findViewById(R.id.incomeTv);
		allIncomeTv = (TextView) findViewById(R.id.allIncomeTv);
	}

	private void eventListener() {
		calculateTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// If any box is empty, the click returns before parsing, so the previous results
				// stay on screen.
				int len1 = investAmountEt.getText().toString().length();
				int len2 = rateEt.getText().toString().length();
				int len3 = periodEt.getText().toString().length();
				if (len1 == 0 || len2 == 0 || len3 == 0) {
					return;
				}
				// Only the amount and period text are read here. The rate still comes from the
				// field set in onCreate.
				day = Integer.parseInt(periodEt.getText().toString());
				Double income = day * rate / 100 * new Double(investAmountEt.getText().toString()) / 360;

				incomeTv.setText(nf.format(income) + "元");
				allIncomeTv.setText(nf.format(income + new BigDecimal(investAmountEt.getText().toString()).doubleValue()) + "元");
			}
		});

		returnIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_right_out,
						R.anim.push_right_in);
			}
		});
	}
}
