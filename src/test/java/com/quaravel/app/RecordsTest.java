/*
 * Reads the account tab's invest records, repayment plans and trade details after the investor's
 * money has moved, and checks paging, failed requests and screens left in mid-request on their
 * lists. The main field holds the tab's activity: logInFromAccountTab sets it, and
 * openFromAccountTab, logInAndMoveMoney and the tests read it afterwards, so a log-in helper must
 * run first. Trade tabs are fragments found by type through the support fragment manager, and each
 * list's header and footer count in getCount. Tests that leave a screen early pass when sleeping
 * and then idling the main looper raises nothing.
 */
package com.quaravel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravel.app.activity.EpayInvestAcitvity;
import com.quaravel.app.activity.EpayRechargeActivity;
import com.quaravel.app.activity.EpayWithdrawActivity;
import com.quaravel.app.activity.InvestRecordActivity;
import com.quaravel.app.activity.InvestRepayplanRecordActivity;
import com.quaravel.app.activity.ProjectDetailActivity;
import com.quaravel.app.activity.ProjectDetailActivity20;
import com.quaravel.app.activity.RechargeActivity;
import com.quaravel.app.activity.TradeDetailActivity;
import com.quaravel.app.activity.WithdrawActivity;
import com.quaravel.app.myfragment.tab.FragmentAll;
import com.quaravel.app.myfragment.tab.FragmentInvest;
import com.quaravel.app.myfragment.tab.FragmentRecharge;
import com.quaravel.app.myfragment.tab.FragmentRecpayments;
import com.quaravel.app.myfragment.tab.FragmentWidthdraw;
import com.quaravel.stub.BackendStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Invest records, repayment plans and trade details, read from the account tab. */
public class RecordsTest extends AppTestBase {

	/** The verified seed user with money, investments and trades. */
	private static final String INVESTOR = "13900139000";

	/**
	 * Set by logInFromAccountTab and null until then.
	 */
	private MainActivity main;

	@Test
	public void investRecordsShowTheNewInvestmentAndItsRepaymentPlan() throws IOException {
		logInAndMoveMoney();
		InvestRecordActivity records = openFromAccountTab(R.id.investRecord, InvestRecordActivity.class);
		ListView tender = (ListView) records.findViewById(R.id.tenderListView);
		// The 3000 just invested comes before the seed's 1000 in the same project.
		List<String> open = Arrays.asList("银票通 第12期 3,000.00元", "银票通 第12期 1,000.00元");
		assertEquals(open, rows(tender, R.id.itemName, R.id.itemCount));

		// Load-more past the last page adds nothing and stops its spinner.
		tender.findViewById(R.id.xlistview_footer_content).performClick();
		View spinner = tender.findViewById(R.id.xlistview_footer_loading);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		waitFor("load-more", () -> spinner.getVisibility() == View.GONE);
		assertEquals(open, rows(tender, R.id.itemName, R.id.itemCount));

		// Position 1 is the first row after the header: the 3000 investment.
		tender.performItemClick(null, 1, 0);
		InvestRepayplanRecordActivity plan = next(InvestRepayplanRecordActivity.class);
		assertEquals("银票通 第12期", text(plan, R.id.projectinfoTv));
		assertEquals("3,000.00元", text(plan, R.id.investAmountValueTv));
		assertEquals("90天", text(plan, R.id.investPrioedValueTv));
		assertEquals("先息后本", text(plan, R.id.repayMethodValueTv));
		// 90 days after the tender end (today+20): interest 5% plus 0.5% and the 1.0% coupon, then the capital.
		String due = new SimpleDateFormat("yyyy年MM月dd日").format(
				Date.from(LocalDate.now().plusDays(110).atStartOfDay(ZoneId.systemDefault()).toInstant()));
		// Interest and capital share the date today + 20 + 90 = today + 110. The interest matches
		// each part rounded to cents: 3000 × 5% × 90/365 ≈ 36.99, × 0.5% ≈ 3.70 and × 1.0% ≈ 7.40,
		// together 48.09.
		ListView planList = (ListView) plan.findViewById(R.id.investRepayplanListView);
		assertEquals(Arrays.asList("48.09 0.00 " + due, "3000.00 0.00 " + due),
				rows(planList, R.id.itemName, R.id.itemCount, R.id.itemDate));

		// The plan is a single page: its load-more ends with the rows as they were.
		List<String> rowsBefore = rows(planList, R.id.itemName, R.id.itemCount, R.id.itemDate);
		// The plan's load-more must reuse the queue the plan screen already has.
		int threads = volleyThreads();
		planList.findViewById(R.id.xlistview_footer_content).performClick();
		View planSpinner = planList.findViewById(R.id.xlistview_footer_loading);
		assertEquals(View.VISIBLE, planSpinner.getVisibility());
		waitFor("plan load-more", () -> planSpinner.getVisibility() == View.GONE);
		assertEquals(rowsBefore, rows(planList, R.id.itemName, R.id.itemCount, R.id.itemDate));
		assertEquals(threads, volleyThreads());
	}

	/**
	 * In both tabs position 0 is the refresh header, so tapping it starts no screen.
	 */
	@Test
	public void tappingTheRefreshHeaderOfTheRepayingAndEndedTabsOpensNothing() {
		logInFromAccountTab(INVESTOR);
		InvestRecordActivity records = openFromAccountTab(R.id.investRecord, InvestRecordActivity.class);
		click(records, R.id.tab_repay_project);
		ListView repaying = (ListView) records.findViewById(R.id.recordListView2);
		assertEquals(Arrays.asList("银财通 第6期 10,000.00元"), rows(repaying, R.id.itemName, R.id.itemCount));
		repaying.performItemClick(null, 0, 0);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		click(records, R.id.tab_end_project);
		ListView ended = (ListView) records.findViewById(R.id.endListView);
		assertEquals(Arrays.asList("银票通 第9期 2,000.00元"), rows(ended, R.id.itemName, R.id.itemCount));
		ended.performItemClick(null, 0, 0);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void eachInvestTabLoadsItsSecondPageOnItsOneRequestQueue() {
		// Five more investments in each tab (tender, repaying, ended) make a second page of one row.
		for (int i = 0; i < 15; i++) {
			// i / 5 gives five investments each to projects 101, 303 and 105, one project per tab,
			// pushing each list one row past its five-row page.
			BackendStub.add("invest", "id", String.valueOf(9100 + i), "userId", "10002",
					"projectId", new String[] { "101", "303", "105" }[i / 5], "investAmout", "100.00", "investdate", "1000", "paid", "0");
		}
		logInFromAccountTab(INVESTOR);
		InvestRecordActivity records = openFromAccountTab(R.id.investRecord, InvestRecordActivity.class);
		click(records, R.id.tab_end_project);
		// Reading the ended list first makes it load before the thread count is taken.
		rows((ListView) records.findViewById(R.id.endListView), R.id.itemName);
		// Each tab keeps its request queue: through the tab switches below (the pager builds the tender and ended
		// views again, which load again) and the load-mores, no Volley threads are added.
		int threads = volleyThreads();
		for (int[] tab : TABS) {
			click(records, tab[0]);
			ListView list = (ListView) records.findViewById(tab[1]);
			assertEquals(5, rows(list, R.id.itemName).size());
			// A failed load-more ends its spinner and asks for the same page the next time.
			BackendStub.down(true);
			loadMore(list);
			BackendStub.down(false);
			loadMore(list);
			// The failed tap added nothing, and the retry asked for page two and brought the sixth
			// row: 1 + 6 + 1 = 8.
			assertEquals("header, six rows, footer", 8, list.getCount());
		}
		// Tab switches rebuild the tender and ended views and load them again, yet no threads were
		// added.
		assertEquals(threads, volleyThreads());
	}

	@Test
	public void investTabsEndTheirDialogAndSpinnersWhenTheServerFails() throws InterruptedException {
		logInFromAccountTab(INVESTOR);
		// The backend is down before the screen starts, so every tab's first load fails.
		BackendStub.down(true);
		click(main, R.id.bt3);
		click(main, R.id.investRecord);
		ActivityController<InvestRecordActivity> controller = Robolectric.buildActivity(InvestRecordActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		InvestRecordActivity records = controller.get();
		// With the server failing, each tab's first load closes its loading dialog and a pull-to-refresh its spinner.
		for (int[] tab : TABS) {
			click(records, tab[0]);
			// Each tab's loading dialog must close even though its request failed.
			waitFor("loading dialogs closed", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
			ListView list = (ListView) records.findViewById(tab[1]);
			// The drag pulls the refresh header; its progress bar must stop showing once the
			// failed request returns.
			drag(list, 10, 410);
			View spinner = list.findViewById(R.id.xlistview_header_progressbar);
			assertEquals(View.VISIBLE, spinner.getVisibility());
			waitFor("refresh", () -> spinner.getVisibility() != View.VISIBLE);
		}
		// On the middle tab all three lists stand: the user asks each for more and leaves before the answers.
		click(records, R.id.tab_repay_project);
		waitFor("loading dialogs closed", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		for (int[] tab : TABS) {
			records.findViewById(tab[1]).findViewById(R.id.xlistview_footer_content).performClick();
		}
		// The screen is destroyed with three load-mores pending. The sleep lets their failures
		// come back, and the idle delivers them to the destroyed screen, which must not throw.
		controller.pause().stop().destroy();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachTradeDetailTabListsItsTradesSigned() throws IOException {
		logInAndMoveMoney();
		TradeDetailActivity trades = openFromAccountTab(R.id.tradeRecord, TradeDetailActivity.class);
		List<String> all = rows(tradeList(trades, FragmentAll.class), R.id.itemName, R.id.itemCount);
		// The three trades made just now come first, in an order their times may not tell apart; then the seed's.
		List<String> now = new ArrayList<String>(all.subList(0, 3));
		Collections.sort(now);
		// 10 is a recharge (+), 20 an investment (−), 30 a withdrawal (−) and 40 a repayment (+),
		// as the per-tab lists below confirm.
		assertEquals(Arrays.asList("10 +500.00元", "20 -3,000.00元", "30 -200.00元"), now);
		assertEquals(Arrays.asList("20 -1,000.00元", "40 +83.33元", "40 +83.33元", "30 -1,000.00元", "40 +83.33元",
				"20 -10,000.00元", "40 +2,016.44元", "20 -2,000.00元", "10 +21,733.57元"), all.subList(3, all.size()));

		// Each tab lists only its own type, newest first.
		click(trades, R.id.tabTradeDetailInvest);
		assertEquals(Arrays.asList("20 -3,000.00元", "20 -1,000.00元", "20 -10,000.00元", "20 -2,000.00元"),
				rows(tradeList(trades, FragmentInvest.class), R.id.itemName, R.id.itemCount));
		click(trades, R.id.tabTradeDetailRecharge);
		assertEquals(Arrays.asList("10 +500.00元", "10 +21,733.57元"),
				rows(tradeList(trades, FragmentRecharge.class), R.id.itemName, R.id.itemCount));
		click(trades, R.id.tabTradeDetailWithdraw);
		assertEquals(Arrays.asList("30 -200.00元", "30 -1000.00元"),
				rows(tradeList(trades, FragmentWidthdraw.class), R.id.itemName, R.id.itemCount));
		click(trades, R.id.tabTradeDetailRecpayment);
		assertEquals(Arrays.asList("40 +83.33元", "40 +83.33元", "40 +83.33元", "40 +2,016.44元"),
				rows(tradeList(trades, FragmentRecpayments.class), R.id.itemName, R.id.itemCount));
	}

	@Test
	public void loadMoreOnAnEmptyWithdrawListEndsQuietly() {
		// A user with no trades taps "load more" on the withdraw tab before its first (empty) page has come: the
		// taps follow each other with no idling between them.
		logInFromAccountTab("13800138000");
		TradeDetailActivity trades = openFromAccountTab(R.id.tradeRecord, TradeDetailActivity.class);
		// The tab's first load and the footer tap are issued with no idling between them, so the
		// load-more starts before the first, empty page arrives.
		trades.findViewById(R.id.tabTradeDetailWithdraw).performClick();
		ListView list = tradeList(trades, FragmentWidthdraw.class);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		View spinner = list.findViewById(R.id.xlistview_footer_loading);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		// Once both requests end, the spinner is hidden, there are no rows and the no-record image
		// has a drawable.
		waitFor("both pages", () -> spinner.getVisibility() == View.GONE);
		assertEquals(0, rows(list, R.id.itemCount).size());
		ImageView noRecord = (ImageView) fragment(trades, FragmentWidthdraw.class).getView().findViewById(R.id.no_record);
		assertNotNull(noRecord.getDrawable());
	}

	@Test
	public void eachTradeTabEndsItsFailedPullsAndThenLoadsItsSecondPageOnOneQueue() {
		// Trade k (k = 0..119, oldest first) of a user who had none is of type 10, 20, 30, 40 in turn and of
		// k+1 yuan: each tab has a second full page.
		String id = BackendStub.user("13800138000").get("id");
		for (int k = 0; k < 120; k++) {
			// 10 + k % 4 * 10 cycles through 10, 20, 30 and 40, giving each type 30 trades, two
			// pages of 15. The amount is k + 1, and callbackTime rises with k.
			BackendStub.add("trade", "localDealNo", "X" + k, "userId", id, "dealType", String.valueOf(10 + k % 4 * 10),
					"dealAmount", (k + 1) + ".0000", "remark", "-", "callbackTime", String.valueOf(1_000_000 + k));
		}
		logInFromAccountTab("13800138000");
		TradeDetailActivity trades = openFromAccountTab(R.id.tradeRecord, TradeDetailActivity.class);
		int[] tabs = { R.id.tabTradeDetailAll, R.id.tabTradeDetailInvest, R.id.tabTradeDetailRecharge,
				R.id.tabTradeDetailWithdraw, R.id.tabTradeDetailRecpayment };
		List<Class<? extends Fragment>> types = Arrays.asList(FragmentAll.class, FragmentInvest.class,
				FragmentRecharge.class, FragmentWidthdraw.class, FragmentRecpayments.class);
		// The 30th row: trade 90 on the all tab, else the tab's oldest (trades 1, 0, 2, 3).
		String[] last = { "-91.00元", "-2.00元", "+1.00元", "-3.00元", "+4.00元" };
		for (int t = 0; t < tabs.length; t++) {
			click(trades, tabs[t]);
			// the tab and the one the pager has just built next to it: the refresh header, 15 rows, the footer
			for (Class<? extends Fragment> shown : types.subList(t, Math.min(t + 2, tabs.length))) {
				ListView page = tradeList(trades, shown);
				// 17 = refresh header + 15 rows + footer.
				waitFor("first page", () -> page.getCount() == 17);
			}
			ListView list = tradeList(trades, types.get(t));
			int threads = volleyThreads();

			// A failed pull-to-refresh and a failed load-more each stop their spinner.
			BackendStub.down(true);
			// With the backend down, the refresh progress bar must return to INVISIBLE.
			drag(list, 10, 410);
			View header = list.findViewById(R.id.xlistview_header_progressbar);
			assertEquals(View.VISIBLE, header.getVisibility());
			waitFor("failed refresh", () -> header.getVisibility() == View.INVISIBLE);
			View footer = list.findViewById(R.id.xlistview_footer_content);
			View spinner = list.findViewById(R.id.xlistview_footer_loading);
			footer.performClick();
			assertEquals(View.VISIBLE, spinner.getVisibility());
			waitFor("failed load-more", () -> spinner.getVisibility() == View.GONE);

			// The next load-more asks for the second page again and shows it, on the tab's one request queue.
			BackendStub.down(false);
			footer.performClick();
			waitFor("second page", () -> spinner.getVisibility() == View.GONE);
			// 32 = header + 30 rows + footer: page two arrived after the failed tries.
			assertEquals(32, list.getCount());
			assertEquals(last[t], rows(list, R.id.itemCount).get(29));
			assertEquals(threads, volleyThreads());
		}
	}

	@Test
	public void tradeTabsLeftBeforeTheirFailedAnswersComeShowNothing() throws InterruptedException {
		logInFromAccountTab(INVESTOR);
		click(main, R.id.bt3);
		click(main, R.id.tradeRecord);
		BackendStub.down(true);
		ActivityController<TradeDetailActivity> screen = Robolectric.buildActivity(TradeDetailActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		// The withdraw tab brings the recharge and repayment tabs with it: all five have asked, none is answered.
		screen.get().findViewById(R.id.tabTradeDetailWithdraw).performClick();
		// The screen is destroyed before any failure arrives. The sleep and the idle deliver the
		// failures to the destroyed fragments, which must not throw.
		screen.pause().stop().destroy();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ------------------------------------------------------------------ helpers

	/** The invest-record tabs and their lists. */
	private static final int[][] TABS = { { R.id.tab_tender_project, R.id.tenderListView },
			{ R.id.tab_repay_project, R.id.recordListView2 }, { R.id.tab_end_project, R.id.endListView } };

	/** Starts the app, logs in from the account tab and comes back to it. */
	private void logInFromAccountTab(String mobile) {
		// Assigns main, which the other helpers read.
		main = logInOnAccountTab(mobile).get();
	}

	/**
	 * Logs the investor in, then recharges 500, withdraws 200 and invests 3000 in the home tab's project
	 * (银票通 第12期, open, takes coupons), each through its screen and its escrow page.
	 */
	private void logInAndMoveMoney() throws IOException {
		// After these steps the balance is 10000 + 500 - 200 - 3000 = 7300, and the trade and
		// invest lists hold the new entries.
		logInFromAccountTab(INVESTOR);
		pay(main, R.id.recharge_btn, RechargeActivity.class, "500", EpayRechargeActivity.class);
		pay(main, R.id.cash_btn, WithdrawActivity.class, "200", EpayWithdrawActivity.class);

		click(main, R.id.bt1);
		TextView name = (TextView) main.findViewById(R.id.mainProjectName);
		// The home tab shows the project only once its request has answered.
		waitFor("home project", () -> "银票通 第12期".contentEquals(name.getText()));
		click(main, R.id.iWantInvest);
		click(next(ProjectDetailActivity20.class), R.id.investBtn);
		ProjectDetailActivity detail = next(ProjectDetailActivity.class);
		// 10300 = 10000 + 500 - 200 is the balance the form must show before investing.
		waitFor("balance", () -> "10300.00元".contentEquals(text(detail, R.id.accountRemainMoney)));
		((EditText) detail.findViewById(R.id.investMoney)).setText("3000");
		click(detail, R.id.investBtn);
		pay(EpayInvestAcitvity.class);
		assertEquals("7300.00", BackendStub.user(INVESTOR).get("balance"));
	}

	private <T extends Activity> T openFromAccountTab(int entry, Class<T> type) {
		// bt3 opens the account tab, where entry is the row to tap.
		click(main, R.id.bt3);
		click(main, entry);
		return next(type);
	}

	private static Fragment fragment(FragmentActivity activity, Class<? extends Fragment> type) {
		// The first fragment of the type is returned; if none is found, the AssertionError names
		// the type.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static ListView tradeList(FragmentActivity activity, Class<? extends Fragment> tab) {
		// The list is looked up in the fragment's view, so that view must already have been
		// created.
		return (ListView) fragment(activity, tab).getView().findViewById(R.id.tradeDetailLv1);
	}
}
