/*
 * Logs seeded users in on the account tab and checks the figures it shows, then runs identity
 * verification, recharge and withdrawal through their forms and escrow pages. Results are read
 * both on screen and in BackendStub's user records. Tests keep the controller where a pause and
 * resume is needed to make the tab reload the user. openIdentityPage fills and submits the
 * identity form for both the failed and the successful attempt.
 */
package com.quaravel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;
import android.widget.EditText;

import com.quaravel.app.activity.EpayIdentityVerifyActivity;
import com.quaravel.app.activity.EpayRechargeActivity;
import com.quaravel.app.activity.EpayWithdrawActivity;
import com.quaravel.app.activity.IdentityVerifyActivity;
import com.quaravel.app.activity.RechargeActivity;
import com.quaravel.app.activity.WithdrawActivity;
import com.quaravel.stub.BackendStub;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account tab's figures, identity verification, recharge and withdrawal. */
public class MoneyTest extends AppTestBase {

	@Test
	public void accountTabShowsTheUsersFigures() {
		MainActivity main = logInOnAccountTab("13900139000").get();
		waitFor("balance", () -> text(main, R.id.remainValueTv).equals("10000.00元"));
		assertEquals("您好,王小明", text(main, R.id.nameTv));
		// The mobile number is shown masked, keeping only its first three and last two digits.
		assertEquals("139******00", text(main, R.id.nameTv01));
		assertEquals("21000.00", text(main, R.id.accountAssetsTv));
		assertEquals("266.43", text(main, R.id.earnSumTv));
		assertEquals("120", text(main, R.id.cionsSumTv));
	}

	@Test
	public void verifiesTheIdentityOnTheEscrowPage() throws Exception {
		ActivityController<MainActivity> controller = logInOnAccountTab("13800138000");
		MainActivity main = controller.get();
		waitFor("greeting", () -> text(main, R.id.nameTv).equals("您好,请进行实名认证"));
		// Back leaves the page also when the user's refresh fails; the user opens it again.
		EpayIdentityVerifyActivity failed = openIdentityPage(main);
		BackendStub.down(true);
		failed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor("page left", () -> failed.isFinishing());
		BackendStub.down(false);
		EpayIdentityVerifyActivity page = openIdentityPage(main);
		// Until the escrow URL is confirmed, the user stays unverified, with status 0.
		assertEquals("0", BackendStub.user("13800138000").get("idcardStatus"));

		// Confirming the URL the page was opened with marks the user verified, and back then
		// refreshes the current user from the backend.
		BackendStub.confirm(page.getIntent().getStringExtra("url"));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor("user refreshed", () -> page.isFinishing());
		assertEquals(1, app().getCurrentUser().getIdcardStatus());
		assertEquals("小张", app().getCurrentUser().getNickname());
		assertEquals("1", BackendStub.user("13800138000").get("idcardStatus"));
		assertEquals("张三", BackendStub.user("13800138000").get("truename"));
		// The greeting changes only after the tab resumes and reads the refreshed user.
		controller.pause().resume();
		assertEquals("您好,张三", text(main, R.id.nameTv));
	}

	@Test
	public void rechargeAddsToTheBalance() throws Exception {
		ActivityController<MainActivity> controller = logInOnAccountTab("13900139000");
		// 10000 + 1000 = 11000, which the tab shows after a resume.
		pay(controller.get(), R.id.recharge_btn, RechargeActivity.class, "1000", EpayRechargeActivity.class);
		controller.pause().resume();
		waitFor("new balance", () -> text(controller.get(), R.id.remainValueTv).equals("11000.00元"));
		assertEquals("11000.00", BackendStub.user("13900139000").get("balance"));
	}

	@Test
	public void withdrawalTakesFromTheBalance() throws Exception {
		ActivityController<MainActivity> controller = logInOnAccountTab("13900139000");
		// 10000 - 300 = 9700.
		pay(controller.get(), R.id.cash_btn, WithdrawActivity.class, "300", EpayWithdrawActivity.class);
		controller.pause().resume();
		waitFor("new balance", () -> text(controller.get(), R.id.remainValueTv).equals("9700.00元"));
		assertEquals("9700.00", BackendStub.user("13900139000").get("balance"));
	}

	@Test
	public void amountsAreRefusedWhenEmptyOrAboveTheBalance() {
		MainActivity main = logInOnAccountTab("13900139000").get();
		// The dialog count is taken before the taps, so an unchanged count means neither empty
		// submit sent a request.
		int dialogs = ShadowDialog.getShownDialogs().size();
		click(main, R.id.recharge_btn);
		RechargeActivity recharge = next(RechargeActivity.class);
		click(recharge, R.id.submitTv);
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		click(recharge, R.id.returnIv);

		click(main, R.id.cash_btn);
		WithdrawActivity withdraw = next(WithdrawActivity.class);
		click(withdraw, R.id.submitTv);
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		assertEquals("nothing sent", dialogs, ShadowDialog.getShownDialogs().size());
		assertNull(started());

		((EditText) withdraw.findViewById(R.id.moneyEt)).setText("10000.01");
		click(withdraw, R.id.submitTv);
		waitFor("refusal", () -> "提现失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(started());
		assertFalse(withdraw.isFinishing());
		assertEquals("10000.00", BackendStub.user("13900139000").get("balance"));
	}

	/** Fills in the identity form the greeting opens and returns the escrow page it leads to. */
	private static EpayIdentityVerifyActivity openIdentityPage(MainActivity main) {
		// Tapping an unverified user's greeting opens the identity form. Submitting it sends a
		// request whose answer starts the escrow page, hence the wait on started().
		click(main, R.id.nameTv);
		IdentityVerifyActivity form = next(IdentityVerifyActivity.class);
		((EditText) form.findViewById(R.id.verTruename)).setText("张三");
		((EditText) form.findViewById(R.id.verNickname)).setText("小张");
		((EditText) form.findViewById(R.id.verMail)).setText("zhang@example.com");
		((EditText) form.findViewById(R.id.verIdcard)).setText("110101199202021234");
		click(form, R.id.btnIdentityVerify);
		waitFor("escrow page", () -> started() != null);
		return next(EpayIdentityVerifyActivity.class);
	}
}
