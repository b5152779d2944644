/*
 * Drives the app under Robolectric from its start screen through the product tab, a product's
 * project list, a project's detail screens and the invest form, with BackendStub answering every
 * request and holding the data the assertions read back. The private helpers chain these steps:
 * openProduct reaches a project list, open and next tap a row and build the screen its intent
 * names, and openForm logs in and reaches the invest form. Lists carry a header and a footer, so
 * rows and rowText subtract or add their counts, and open adds one to the row. Several tests
 * compare volleyThreads before and after an action to check that a screen reuses its request
 * queue.
 */
package com.quaravel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravel.app.activity.CalculateActivity;
import com.quaravel.app.activity.EpayInvestAcitvity;
import com.quaravel.app.activity.InvestActivity;
import com.quaravel.app.activity.ProjectDetailActivity;
import com.quaravel.app.activity.ProjectDetailActivity20;
import com.quaravel.app.activity.ProjectDetailYctActivity20;
import com.quaravel.stub.BackendStub;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The product tab, a product's projects, a project's detail and investing through the form. */
public class InvestTest extends AppTestBase {

	/**
	 * Page one of the seeded seven projects shows five rows. The footer's load-more adds the
	 * remaining two, and a pull-down brings the list back to page one.
	 */
	@Test
	public void productListsItsProjectsPageByPage() {
		InvestActivity invest = openProduct();
		// The thread count is taken once the first page has loaded, so the load-more and the
		// refresh below must add none.
		int threads = volleyThreads();
		ListView list = (ListView) invest.findViewById(R.id.projectListView);
		assertEquals("银票通", text(invest, R.id.title_invest));
		assertEquals(5, rows(list));
		assertEquals("银票通 第12期", rowText(list, 0, R.id.projectNameTv));
		// The first laid-out row's status badge sits in the row's right half, clear of the name.
		View row = list.getChildAt(list.getHeaderViewsCount());
		View badge = row.findViewById(R.id.doicon).getVisibility() == View.VISIBLE
				? row.findViewById(R.id.doicon) : row.findViewById(R.id.dofullicon);
		int[] rowAt = new int[2], badgeAt = new int[2], nameAt = new int[2];
		row.getLocationInWindow(rowAt);
		badge.getLocationInWindow(badgeAt);
		row.findViewById(R.id.projectNameTv).getLocationInWindow(nameAt);
		// This passes only if the badge's left edge is at least half the row width from the row's
		// left edge and is not left of the name's right edge.
		assertTrue(badgeAt[0] - rowAt[0] >= row.getWidth() / 2
				&& badgeAt[0] >= nameAt[0] + row.findViewById(R.id.projectNameTv).getWidth());

		// The footer is the adapter's last position. Building it with getView gives the footer
		// view, so its content can be clicked without scrolling.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.findViewById(R.id.xlistview_footer_content).performClick();
		// 5 + 2 = 7: the second page holds the last two of the seven seeded projects, so index 6
		// is the oldest.
		waitFor("second page", () -> rows(list) == 7);
		assertEquals("银票通 第7期", rowText(list, 6, R.id.projectNameTv));

		// The drag pulls down the refresh header, which reloads page one alone and drops the
		// appended rows.
		drag(list, 10, 800);
		waitFor("first page again", () -> rows(list) == 5);
		assertEquals("the screen reuses its request queue", threads, volleyThreads());
	}

	/**
	 * A load-more that fails while the backend is down keeps the five rows and hides the footer
	 * spinner. The next tap must ask for page two again, not page three.
	 */
	@Test
	public void loadMoreAsksAgainForAFailedPageAndReadsEveryRowItCan() {
		// Two repaid projects after the seeded seven: one gives no minimum, one an empty rate.
		for (String[] p : new String[][] { { "108", "银票通 第6期", "0.05", null }, { "109", "银票通 第5期", "", "1000" } }) {
			// Seeds two more repaid projects, one whose minimum is null and one whose rate is
			// empty, to check that rows with missing fields still reach the list.
			BackendStub.add("project", "id", p[0], "projectType", "1", "projectName", p[1], "projectAmount", "30000.00",
					"castAmount", "30000.00", "orderAmount", "30000.00", "period", "90", "periodType", "1", "rate", p[2],
					"status", "100", "tenderAccountMin", p[3], "trueName", "示例农业有限公司");
		}
		ListView list = (ListView) openProduct().findViewById(R.id.projectListView);
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		View spinner = footer.findViewById(R.id.xlistview_footer_loading);
		BackendStub.down(true);
		footer.findViewById(R.id.xlistview_footer_content).performClick();
		// The spinner turning GONE marks the end of the failed request; the row count stays at
		// five.
		waitFor("failed load-more", () -> spinner.getVisibility() == View.GONE);
		assertEquals(5, rows(list));

		BackendStub.down(false);
		footer.findViewById(R.id.xlistview_footer_content).performClick();
		// The retry brings eight rows, with the project lacking a minimum at index 7.
		waitFor("second page", () -> rows(list) == 8);
		assertEquals("银票通 第6期", rowText(list, 7, R.id.projectNameTv));
	}

	/**
	 * Checks that a load-more on the product cards returns to the test thread before the backend
	 * can answer, so the request does not block the calling thread.
	 */
	@Test
	public void productCardsReloadWithoutHoldingTheScreen() throws InterruptedException {
		MainActivity main = startApp().get();
		click(main, R.id.bt2);
		ListView products = (ListView) main.findViewById(R.id.projectProdListView);
		waitFor("products", () -> rows(products) == 3);
		// A slow server: the stand-in answers nobody while this thread holds it.
		CountDownLatch held = new CountDownLatch(1);
		AtomicBoolean answered = new AtomicBoolean();
		Thread slow = new Thread(() -> {
			// Holding the class monitor for three seconds blocks any BackendStub code that
			// synchronizes on the class, and answered becomes true only when the hold ends.
			synchronized (BackendStub.class) {
				held.countDown();
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
				answered.set(true);
			}
		});
		slow.start();
		held.await();
		View footer = products.getAdapter().getView(products.getAdapter().getCount() - 1, null, products);
		footer.findViewById(R.id.xlistview_footer_content).performClick();
		// Had the click waited for the response, it could not have returned before the monitor was
		// released, and answered would already be true.
		assertFalse("the screen waited for the server", answered.get());
		// The join comes before the wait on the spinner so that the held request can complete; the
		// first card still reads 12 after the reload.
		slow.join();
		waitFor("cards", () -> footer.findViewById(R.id.xlistview_footer_loading).getVisibility() == View.GONE);
		assertEquals("12", rowText(products, 0, R.id.button));
	}

	@Test
	public void projectDetailShowsItsInformationInvestorsAndCalculator() {
		ProjectDetailActivity20 detail = openProject(0);
		assertEquals("银票通 第12期", text(detail, R.id.projectNameTv));
		// 75,000.00 is what is left to invest: the 100000 total minus the 25000 already ordered,
		// the same figures the invest test builds on.
		assertEquals("75,000.00元", text(detail, R.id.canInvestMoneyTv));
		assertEquals("示例商贸有限公司", text(detail, R.id.financingMan));
		assertEquals("示例银行", text(detail, R.id.acceptBank));
		assertEquals(BackendStub.project("101").get("repayDate"), text(detail, R.id.repayDate));

		// The investors tab shows ten rows per page, and a later load-more brings the last two of
		// twelve.
		click(detail, R.id.tab_invests);
		ListView investors = (ListView) detail.findViewById(R.id.investRecordListView);
		waitFor("investors", () -> rows(investors) == 10);
		assertEquals("稳***", rowText(investors, 0, R.id.itemName));
		assertEquals("1000.00", rowText(investors, 0, R.id.itemCount));
		// A failed load-more is asked again; then it shows the last two investors, on the list's one queue.
		int threads = volleyThreads();
		BackendStub.down(true);
		tapLoadMore(investors);
		// The failed load-more shows a network-error toast instead of rows.
		waitFor("refusal", () -> "网络环境异常".equals(ShadowToast.getTextOfLatestToast()));
		BackendStub.down(false);
		tapLoadMore(investors);
		waitFor("second page", () -> rows(investors) == 12);
		assertEquals("李***", rowText(investors, 11, R.id.itemName));
		// The retry added its rows without starting another request queue.
		assertEquals(threads, volleyThreads());

		click(detail, R.id.calcBtn);
		// The calculator opens with the project's total amount and its 90-day period already
		// filled in.
		CalculateActivity calc = next(CalculateActivity.class);
		assertEquals("100000.00", ((EditText) calc.findViewById(R.id.investAmountEt)).getText().toString());
		assertEquals("90", ((EditText) calc.findViewById(R.id.perioddEt)).getText().toString());
	}

	/**
	 * Invests 500 through the form and the escrow page, then reopens the project to check the
	 * balance and the investors list.
	 */
	@Test
	public void investsThroughTheFormAndTheEscrowPage() throws Exception {
		InvestActivity invest = openProduct();
		ProjectDetailActivity form = openForm(invest, 0);
		((EditText) form.findViewById(R.id.investMoney)).setText("500");
		click(form, R.id.investBtn);
		pay(EpayInvestAcitvity.class);
		// 10000 - 500 = 9500 on the user's balance, and 25000 + 500 = 25500 on the project's
		// ordered amount.
		assertEquals("9500.00", BackendStub.user("13900139000").get("balance"));
		assertEquals("25500.00", BackendStub.project("101").get("orderAmount"));

		ProjectDetailActivity20 again = next(invest, 0, ProjectDetailActivity20.class);
		int threads = volleyThreads();
		click(again, R.id.investBtn);
		ProjectDetailActivity form2 = next(ProjectDetailActivity.class);
		waitFor("balance", () -> text(form2, R.id.accountRemainMoney).equals("9500.00元"));
		// The form's four requests (balance and coupon, at creation and at resume) share one queue.
		assertEquals(threads + 4, volleyThreads());
		click(again, R.id.tab_invests);
		ListView investors = (ListView) again.findViewById(R.id.investRecordListView);
		waitFor("investors", () -> rows(investors) == 10);
		assertEquals("稳***", rowText(investors, 0, R.id.itemName));
		// The list is newest first, so the 500 just invested heads it.
		assertEquals("500.00", rowText(investors, 0, R.id.itemCount));
	}

	@Test
	public void detailShowsTheBalanceAndLetsGoOfItsCountdownAndRequestsWhenLeft() throws Exception {
		// open returns the controller rather than the activity, so the test can drive pause,
		// resume and destroy.
		ActivityController<ProjectDetailActivity20> controller = open(openProduct(), 0, ProjectDetailActivity20.class);
		ProjectDetailActivity20 detail = controller.get();
		click(detail, R.id.investBtn);
		logIn("13900139000", "123456").finish();
		// Coming back from the login screen is a pause and a resume, and the resume is what
		// fetches the balance and the coins.
		controller.pause().resume();
		waitFor("balance", () -> text(detail, R.id.accountRemainMoney).equals("10000.00元"));
		assertEquals("120枚 融星币", text(detail, R.id.accountRemainCoins));
		int threads = volleyThreads();
		// Further resumes reuse the screen's queue, so the thread count stays level.
		controller.pause().resume().pause().resume();
		assertEquals(threads, volleyThreads());

		click(detail, R.id.tab_invests);
		ListView investors = (ListView) detail.findViewById(R.id.investRecordListView);
		waitFor("investors", () -> rows(investors) == 10);
		// The user leaves while a load-more is under way and then fails; the countdown stops with the screen.
		BackendStub.down(true);
		tapLoadMore(investors);
		// The screen is destroyed while the failing load-more is in flight, and the sleep gives
		// the failure time to come back.
		controller.pause().stop().destroy();
		Thread.sleep(1000);
		String left = text(detail, R.id.remainTimeTv);
		// Three idle seconds on the main looper would tick a running countdown, so unchanged text
		// shows that it stopped at destroy.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(left, text(detail, R.id.remainTimeTv));
	}

	@Test
	public void otherProductsDetailShowsTheBalanceAndLetsGoOfItsCountdownWhenLeft() {
		// Row 2 of the product list leads to ProjectDetailYctActivity20, which gets the same
		// balance, queue and countdown checks.
		ActivityController<ProjectDetailYctActivity20> controller = open(openProduct(2), 0, ProjectDetailYctActivity20.class);
		ProjectDetailYctActivity20 detail = controller.get();
		assertEquals("星耀系列 第5期", text(detail, R.id.projectNameTv));
		click(detail, R.id.investBtn);
		logIn("13900139000", "123456").finish();
		controller.pause().resume();
		waitFor("balance", () -> text(detail, R.id.accountRemainMoney).equals("10000.00元"));
		int threads = volleyThreads();
		controller.pause().resume().pause().resume();
		assertEquals(threads, volleyThreads());

		controller.pause().stop().destroy();
		String left = text(detail, R.id.remainTimeTv);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(left, text(detail, R.id.remainTimeTv));
	}

	/**
	 * Each refusal comes from a different check, and these toasts appear at once, before any
	 * request is sent: 20000 exceeds the 10000 balance, 3000 exceeds the 2000 the project still
	 * offers, and a lone dot is not an amount.
	 */
	@Test
	public void tooLargeAmountsAreRefused() throws Exception {
		ProjectDetailActivity form = openForm(openProduct(), 1);
		EditText amount = (EditText) form.findViewById(R.id.investMoney);
		amount.setText("20000");
		click(form, R.id.investBtn);
		assertEquals("您的余额已不足,请充值", ShadowToast.getTextOfLatestToast());
		amount.setText("3000");
		click(form, R.id.investBtn);
		assertEquals("投资金额超过可投金额", ShadowToast.getTextOfLatestToast());
		amount.setText(".");
		click(form, R.id.investBtn);
		assertEquals("请输入投资金额", ShadowToast.getTextOfLatestToast());

		// Meanwhile another investor takes 1500 of the 2000 the form still offers.
		otherInvestorTakes("102", "1500");
		amount.setText("1000");
		click(form, R.id.investBtn);
		waitFor("refusal", () -> "投资失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(started());
		assertFalse(form.isFinishing());
		assertEquals("10000.00", BackendStub.user("13900139000").get("balance"));
	}

	/** From the app's start: the product tab, then the first product's (银票通) project list. */
	private static InvestActivity openProduct() {
		return openProduct(1);
	}

	/** From the app's start: the product tab, then the project list of the product in that row (1 银票通, 2 星耀系列). */
	private static InvestActivity openProduct(int product) {
		MainActivity main = startApp().get();
		click(main, R.id.bt2);
		ListView products = (ListView) main.findViewById(R.id.projectProdListView);
		waitFor("products", () -> rows(products) == 3);
		assertEquals("12", rowText(products, 0, R.id.button));
		// The index goes straight to performItemClick as a position, so 1 and 2 count rows as the
		// list does, with its header included.
		products.performItemClick(null, product, 0);
		InvestActivity invest = next(InvestActivity.class);
		ListView list = (ListView) invest.findViewById(R.id.projectListView);
		// Waiting for at least one row ensures the first page has arrived before callers count or
		// tap rows.
		waitFor("projects", () -> rows(list) > 0);
		return invest;
	}

	private static ProjectDetailActivity20 openProject(int row) {
		return next(openProduct(), row, ProjectDetailActivity20.class);
	}

	private static <T extends Activity> T next(InvestActivity invest, int row, Class<T> type) {
		return open(invest, row, type).get();
	}

	private static <T extends Activity> ActivityController<T> open(InvestActivity invest, int row, Class<T> type) {
		((ListView) invest.findViewById(R.id.projectListView)).performItemClick(null, row + 1, 0);
		Intent intent = shadowOf(app()).getNextStartedActivity();
		// The intent must name the expected screen. That screen is then built from the intent and
		// taken through setup, which runs it up to resumed and visible.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Taps the list's load-more footer. */
	private static void tapLoadMore(ListView list) {
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.findViewById(R.id.xlistview_footer_content).performClick();
	}

	/** Opens the project, taps invest, logs in as the verified user, taps invest again: the form with its balance. */
	private static ProjectDetailActivity openForm(InvestActivity invest, int row) {
		ProjectDetailActivity20 detail = next(invest, row, ProjectDetailActivity20.class);
		click(detail, R.id.investBtn);
		logIn("13900139000", "123456").finish();
		click(detail, R.id.investBtn);
		ProjectDetailActivity form = next(ProjectDetailActivity.class);
		waitFor("balance", () -> text(form, R.id.accountRemainMoney).equals("10000.00元"));
		return form;
	}

	/** Another verified user (13700137000) builds an investment and confirms it on the escrow page. */
	private static void otherInvestorTakes(String projectId, String amount) throws Exception {
		// Posts a form body with the other user's id, no coins, the project and the amount. It
		// then reads the JSON reply and confirms the escrow URL at result.optional.url, as that
		// user's escrow page would.
		HttpURLConnection c = (HttpURLConnection) new URL(
				"https://www.invest-platform.example/mobileAccount/buildInvestURL.html").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("userId=10003&coinsNum=0&projectId=" + projectId + "&amount=" + amount).getBytes(StandardCharsets.UTF_8));
		}
		String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		BackendStub.confirm(new JSONObject(body).getJSONObject("result").getJSONObject("optional").getString("url"));
	}

	private static int rows(ListView list) {
		// The adapter count minus the header and footer views: with one of each, a count of 7
		// gives 5 rows. A list with no adapter yet counts as empty.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String rowText(ListView list, int row, int id) {
		// Row indexes start after the header views. The view is built fresh from the adapter, so
		// rows that are off screen can be read too.
		View view = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
