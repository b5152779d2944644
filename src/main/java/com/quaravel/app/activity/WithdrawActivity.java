/*
 * Reuses the recharge screen for withdrawals, supplying its own layout, order URL, empty-amount
 * prompt and follow-up screen.
 */
package com.quaravel.app.activity;

import android.os.Bundle;

import com.quaravel.app.AppConstant;
import com.quaravel.app.R;

/**账户提现界面：提交金额后进入易派客提现界面，其余与充值界面相同
 * @category	Activity
 */
public class WithdrawActivity extends RechargeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layout = R.layout.withdraw_layout;
		orderUrl = AppConstant.URL_CASH;
		emptyMessage = "请输入提现金额";
		epayActivity = EpayWithdrawActivity.class;
		// Assigned before super.onCreate so the parent already sees them.
		super.onCreate(savedInstanceState);
	}
}
