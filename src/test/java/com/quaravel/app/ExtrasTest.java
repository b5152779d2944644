/*
 * Covers the account extras against BackendStub's seed: the coupon tabs and their paging, the
 * daily sign-in and its history, sharing, site messages, feedback and a banner page. Most tests
 * log the seeded investor in through the main screen, keep that screen in the main field, and open
 * the feature from the account or more tab, taking each started screen with next(). The paging
 * tests add rows to the backend, load more once while it is down and once after it is up, and
 * check that the failed try skipped no rows and built no new Volley queue. The refresh tests pull
 * a list down and check that no old row stays.
 */
package com.quaravel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravel.app.activity.BannerUrlAcitvity;
import com.quaravel.app.activity.FeedbackActivity;
import com.quaravel.app.activity.FragmentCouponActivity;
import com.quaravel.app.activity.SignDetailActivity;
import com.quaravel.app.activity.SignListViewActivity;
import com.quaravel.app.activity.SiteMessageActivity;
import com.quaravel.app.activity.SiteMessageContentActivity;
import com.quaravel.stub.BackendStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Coupons, daily sign-in, sharing, site messages, feedback and the banner page. */
public class ExtrasTest extends AppTestBase {

	/** The verified seed user with coupons, sign-ins and messages. */
	private static final String INVESTOR = "13900139000";

	/**
	 * The main screen of the current test, set by the log-in helpers or startApp(); tapMoreRow()
	 * reads it.
	 */
	private MainActivity main;

	@Test
	public void couponTabsListTheUsersCouponsByStatus() {
		logInFromAccountTab();
		click(main, R.id.account_coupon);
		FragmentCouponActivity coupons = next(FragmentCouponActivity.class);
		// Each row is the coupon's info text then its rate; each tab tap loads that tab's coupons.
		assertEquals(Arrays.asList("加息券 +0.5% 0.5", "加息券 +1.0% 1.0", "加息券 +0.3% 0.3"), couponRows(coupons, 0));
		click(coupons, R.id.tab_coupon_used);
		assertEquals(Arrays.asList("加息券 +0.5% 0.5", "加息券 +0.8% 0.8"), couponRows(coupons, 1));
		click(coupons, R.id.tab_coupon_expire);
		assertEquals(Arrays.asList("加息券 +1.0% 1.0", "加息券 +0.2% 0.2"), couponRows(coupons, 2));
	}

	@Test
	public void couponLoadMoreShowsThePageAFailedTryMissedAndTheTabsSurviveARecreate() {
		for (int i = 0; i < 10; i++) {
			// Ten more status 0 coupons for user 10002, the investor, make 13 on the first tab
			// together with the seed's three.
			BackendStub.add("coupon", "id", String.valueOf(20 + i), "userId", "10002", "parValue", "0.1", "type", "1",
					"timeout", LocalDate.now().plusDays(10).toString(), "status", "0", "info", "加息券 +0.1%");
		}
		ActivityController<FragmentCouponActivity> controller = openCoupons();
		ListView list = couponList(controller.get(), 0);
		// The first page holds ten of the thirteen.
		assertEquals(10, rows(list, R.id.info).size());
		int threads = volleyThreads();
		BackendStub.down(true);
		// The failed load-more must not advance the page, so the next one brings the remaining
		// three.
		loadMore(list);
		BackendStub.down(false);
		loadMore(list);
		assertEquals(13, rows(list, R.id.info).size());
		// Unchanged thread count: neither load built a new request queue.
		assertEquals(threads, volleyThreads());

		// Back from the last tab, the first one shows its first page again.
		showPage(controller.get(), 2);
		showPage(controller.get(), 0);
		assertEquals(10, rows(couponList(controller.get(), 0), R.id.info).size());

		// Rotated, the system rebuilds each tab with its own status.
		controller.recreate();
		assertEquals(Arrays.asList("加息券 +0.5% 0.5", "加息券 +0.8% 0.8"),
				rows(couponList(controller.get(), 1), R.id.info, R.id.rateTv));

		// A refresh whose answer lacks the rows empties the list: no old coupon stays on screen.
		ListView used = couponList(controller.get(), 1);
		// Added after the list loaded, so only the refresh below sees it.
		BackendStub.add("coupon", "userId", "10002");
		refresh(used);
		// Only header and footer remain, since no child carries the row's text view.
		assertNoRowShown(used, R.id.info);
	}

	@Test
	public void leavingTheCouponsBeforeAFailedAnswerComesIsQuiet() throws InterruptedException {
		ActivityController<FragmentCouponActivity> controller = openCoupons();
		// The backend is down when the expired tab loads, so its failed answer comes after
		// destroy; the sleep and idle deliver it, and anything thrown then fails the test.
		BackendStub.down(true);
		controller.get().findViewById(R.id.tab_coupon_expire).performClick();
		controller.pause().stop().destroy();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void signsInOnceADayAndTheHistoryShowsIt() {
		SignDetailActivity sign = openSignScreen();
		TextView today = (TextView) sign.findViewById(R.id.signNum01);
		// Waits for today's count, which the seed puts at one.
		waitFor("today's figures", () -> "1人".contentEquals(today.getText()));

		assertEquals("恭喜您签到成功!您是第 2 位签到会员。", signIn(sign));
		assertEquals("2人", today.getText().toString());
		// A second sign-in on the same day brings the m01001 message and leaves the count
		// unchanged.
		assertEquals(app().getString(R.string.m01001), signIn(sign));
		assertEquals("2人", today.getText().toString());

		click(sign, R.id.sign_detail);
		SignListViewActivity history = next(SignListViewActivity.class);
		// Each row is the amount text then the state.
		List<String> rows = rows((ListView) history.findViewById(R.id.xListView), R.id.sign_redbag, R.id.sign_state);
		// Today's sign-in, not yet paid, above the seed's three of the days before.
		assertEquals(4, rows.size());
		assertEquals("0.00元 待发放", rows.get(0));
		// The seed's rows are paid; only their state word is checked.
		assertEquals("已发放", rows.get(1).split(" ")[1]);
	}

	@Test
	public void signHistoryLoadMoreShowsThePageAFailedTryMissed() {
		for (int i = 0; i < 13; i++) {
			// Thirteen sign-ins 10 to 22 days ago for the investor, stamped in epoch seconds at
			// local midnight; with the seed's three that makes 16.
			BackendStub.add("sign", "userId", "10002", "operationTime",
					String.valueOf(LocalDate.now().minusDays(10 + i).atStartOfDay(ZoneId.systemDefault()).toEpochSecond()));
		}
		click(openSignScreen(), R.id.sign_detail);
		ListView list = (ListView) next(SignListViewActivity.class).findViewById(R.id.xListView);
		// The first page holds fifteen.
		assertEquals(15, rows(list, R.id.sign_redbag).size());
		int threads = volleyThreads();
		BackendStub.down(true);
		loadMore(list);
		BackendStub.down(false);
		// After the failed try, one load brings the last row.
		loadMore(list);
		assertEquals(16, rows(list, R.id.sign_redbag).size());
		assertEquals(threads, volleyThreads());

		// A refresh whose answer lacks the rows empties the list: no old row stays on screen.
		BackendStub.add("sign", "userId", "10002");
		refresh(list);
		assertNoRowShown(list, R.id.sign_redbag);
	}

	@Test
	public void shareOnTheSignScreenOpensTheChooser() {
		click(openSignScreen(), R.id.shareBtn);
		// The share is a chooser wrapping an ACTION_SEND intent; only part of its text is checked.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("签到"));
	}

	@Test
	public void siteMessagesListTheUsersMessagesAndOneOpensInFull() {
		// Row 0 of the more tab asks for log-in first, so the helper logs in before the row is
		// tapped again.
		logInFromMoreTab(0);
		tapMoreRow(0);
		SiteMessageActivity messages = next(SiteMessageActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.messagelist);
		waitFor("messages", () -> list.getAdapter() != null);
		String[] texts = { "新标上线：银票通 第12期，年化5.0%+0.5%，1000元起投，欢迎投资。", "您投资的银财通 第6期已支付第3期利息83.33元，请查收。",
				"您已获得加息券一张，请在有效期内使用。" };
		assertEquals(texts.length, list.getAdapter().getCount());
		// populateItems lays the rows out as children so getChildAt finds them.
		shadowOf(list).populateItems();
		for (int i = 0; i < texts.length; i++) {
			String shown = ((TextView) list.getChildAt(i).findViewById(R.id.itemmessageName)).getText().toString();
			// Texts over 14 characters show cut to 14 followed by three dots.
			assertEquals(texts[i].length() > 14 ? texts[i].substring(0, 14) + "..." : texts[i], shown);
		}
		// The second row's date, which the full message screen must show as its title.
		String date = ((TextView) list.getChildAt(1).findViewById(R.id.itemmessageDate)).getText().toString();

		list.getChildAt(1).performClick();
		SiteMessageContentActivity message = next(SiteMessageContentActivity.class);
		assertEquals(texts[1], ((TextView) message.findViewById(R.id.contentTv)).getText().toString());
		assertEquals(date, ((TextView) message.findViewById(R.id.contentTitleTv)).getText().toString());
	}

	@Test
	public void aSiteMessageWithoutItsTextStillClosesTheLoadingDialog() {
		// A message with only a user and createTime 0, and no text.
		BackendStub.add("message", "userId", "10002", "createTime", "0");
		logInFromMoreTab(0);
		tapMoreRow(0);
		next(SiteMessageActivity.class);
		// The latest dialog is the loading one the message screen opened.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor("loading dialog closed", () -> !loading.isShowing());
	}

	@Test
	public void feedbackAsksForLogInIsStoredAndAnEmptyOneRefused() {
		main = startApp().get();
		click(main, R.id.bt4);
		tapMoreRow(1);
		FeedbackActivity feedback = next(FeedbackActivity.class);
		// An empty submission is refused before anything is sent.
		click(feedback, R.id.feedbackSubmit);
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

		// Nobody is logged in: sending asks for log-in and closes the screen; nothing is stored.
		((EditText) feedback.findViewById(R.id.feedbackContentET)).setText("希望增加更多短期产品");
		click(feedback, R.id.feedbackSubmit);
		// With nobody logged in, the screen closes and the log-in screen opens, which logIn()
		// takes.
		waitFor("log-in asked", () -> feedback.isFinishing());
		logIn(INVESTOR, "123456").finish();
		// The logged-out text was never stored.
		assertTrue(BackendStub.feedbacks().isEmpty());

		// The more tab is still shown, so its row is tapped again now that the user is logged in.
		tapMoreRow(1);
		FeedbackActivity again = next(FeedbackActivity.class);
		EditText content = (EditText) again.findViewById(R.id.feedbackContentET);
		content.setText("希望增加更多短期产品");
		click(again, R.id.feedbackSubmit);
		// The content is cleared when the answer arrives, which the wait relies on.
		waitFor("feedback answer", () -> content.length() == 0);
		assertEquals(app().getString(R.string.m00000), ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.singletonList("希望增加更多短期产品"), BackendStub.feedbacks());
	}

	@Test
	public void bannerPageShowsTheActivityAndShares() {
		main = startApp().get();
		AdapterView<?> banner = (AdapterView<?>) main.findViewById(R.id.image_wall_gallery);
		waitFor("banners", () -> banner.getAdapter().getCount() == 2);
		// Position 0 is the first banner.
		banner.performItemClick(null, 0, 0);
		BannerUrlAcitvity page = next(BannerUrlAcitvity.class);
		assertEquals("新手专享", ((TextView) page.findViewById(R.id.title_banner_detail)).getText().toString());

		click(page, R.id.goShare);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the page's URL.
		assertEquals("https://www.antai.example/mobileSite/activity/newcomer.html", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	// ------------------------------------------------------------------ helpers

	/** Starts the app, logs the investor in from the account tab and comes back to it. */
	private void logInFromAccountTab() {
		main = logInOnAccountTab(INVESTOR).get();
	}

	/** Starts the app and taps that row of the more tab, which asks for log-in first; logs the investor in. */
	private void logInFromMoreTab(int row) {
		ActivityController<MainActivity> controller = startApp();
		main = controller.get();
		click(main, R.id.bt4);
		tapMoreRow(row);
		logIn(INVESTOR, "123456").finish();
		// The resume lets the main screen pick up the logged-in user.
		controller.pause().resume();
	}

	private void tapMoreRow(int row) {
		ListView menu = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.fragement_more)
				.getView().findViewById(R.id.menuListView);
		// Position and id are both set to the row.
		menu.performItemClick(null, row, row);
	}

	private SignDetailActivity openSignScreen() {
		logInFromAccountTab();
		click(main, R.id.signRed);
		return next(SignDetailActivity.class);
	}

	/** Taps "sign in", then reads and closes the dialog that the server's answer brings. */
	private static String signIn(SignDetailActivity sign) {
		// The dialog shown before the tap, so a new one can be told apart.
		Dialog before = ShadowDialog.getLatestDialog();
		click(sign, R.id.signBtn);
		waitFor("sign-in answer", () -> ShadowDialog.getLatestDialog() != before);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
		// Closing it leaves the next sign-in's dialog as the only new one.
		dialog.findViewById(R.id.positiveButton).performClick();
		return message;
	}

	private ActivityController<FragmentCouponActivity> openCoupons() {
		logInFromAccountTab();
		click(main, R.id.account_coupon);
		// Built by hand as a controller rather than with next(), so tests can recreate or destroy
		// it; its class is not checked.
		return Robolectric.buildActivity(FragmentCouponActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
	}

	/** Moves the pager to that page as it stands once its scroll has run (Robolectric draws no frames). */
	private static void showPage(FragmentCouponActivity coupons, int page) {
		((ViewPager) coupons.findViewById(R.id.viewpager)).setCurrentItem(page, false);
		// Idling runs the page switch the pager posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list of that tab of the coupon screen, as its pager shows it. */
	private static ListView couponList(FragmentCouponActivity coupons, int page) {
		// FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so this
		// finds the fragment actually attached, also after recreate().
		Fragment tab = coupons.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
		return (ListView) tab.getView().findViewById(R.id.couponListView);
	}

	/** Pulls the list down from its top and lets go, as a user refreshes it; waits until its header closes. */
	private static void refresh(ListView list) {
		drag(list, 10, 1000);
		View header = list.findViewById(R.id.xlistview_header_content);
		// The header's height returns to 0 once the refresh answer has been handled.
		waitFor("refresh", () -> header.getLayoutParams().height == 0);
	}

	private static void assertNoRowShown(ListView list, int rowTextId) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// findViewById returns null on header and footer children, which lack the row's text
			// view.
			assertNull(list.getChildAt(i).findViewById(rowTextId));
		}
	}

	/** The info and rate of each coupon on that page of the coupon screen, once it has come. */
	private static List<String> couponRows(FragmentCouponActivity coupons, int page) {
		ViewPager pager = (ViewPager) coupons.findViewById(R.id.viewpager);
		// Reads the view of the fragment that getItem returns for that position.
		View view = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
		return rows((ListView) view.findViewById(R.id.couponListView), R.id.info, R.id.rateTv);
	}
}
