/*
 * Checks what the app shows from launch: the home tab's recommended project and banners, stepping
 * through projects, the tab bar, the account tab after log-in, the back key and the more tab's
 * log-in button. Each test starts MainActivity through the base class's launcher path and waits on
 * views that fill in when Volley answers from BackendStub arrive. visibleTab() asserts that
 * exactly one of the four tab fragments is visible, and the tests use it to check which tab a tap
 * leaves on screen.
 */
package com.quaravel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravel.app.activity.BannerUrlAcitvity;
import com.quaravel.app.activity.ProjectDetailActivity20;
import com.quaravel.app.activity.ProjectDetailYctActivity20;
import com.quaravel.app.gallery.GuideGallery;
import com.quaravel.app.myfragment.FragmentMain;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AppStartTest extends AppTestBase {

	/**
	 * Text colour of the selected tab's label; unselected labels must differ from it.
	 */
	private static final int HIGHLIGHT = Color.rgb(34, 136, 203);

	@Test
	public void startsOnTheHomeTabWithTheRecommendedProjectAndBanners() {
		MainActivity main = startApp().get();
		Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.fragement_main);
		assertTrue(home.isVisible());
		TextView name = (TextView) main.findViewById(R.id.mainProjectName);
		// The project fields fill in only when the answer arrives, so the name is waited on before
		// the others are read.
		waitFor("recommended project", () -> name.getText().length() > 0);
		// the stand-in's first open project, 101
		assertEquals("银票通 第12期", name.getText().toString());
		assertEquals("100,000.00", text(main, R.id.mainProjectAmount));
		assertEquals("5.0", text(main, R.id.mainRate));
		assertEquals("+0.5%", text(main, R.id.mainRate_platform));
		assertEquals("90天", text(main, R.id.mainPeriod));
		assertEquals("先息后本", text(main, R.id.mainRepayType));
		assertEquals("示例银行", text(main, R.id.mainAcceptBank));

		GuideGallery gallery = waitForBanners(main);
		// One indicator dot per banner.
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.gallery_point_linear)).getChildCount());
		ImageView banner = (ImageView) gallery.getChildAt(0).findViewById(R.id.gallery_image);
		// The images load apart from the banner list, so the first one is waited on too.
		waitFor("banner image", () -> banner.getDrawable() != null);
	}

	@Test
	public void bannerTapOpensItsPage() {
		MainActivity main = startApp().get();
		// Position 1 is the second banner.
		waitForBanners(main).performItemClick(null, 1, 1);
		BannerUrlAcitvity page = next(BannerUrlAcitvity.class);
		assertEquals("邀请有礼", text(page, R.id.title_banner_detail));
		assertEquals("https://www.antai.example/mobileSite/activity/invite.html",
				shadowOf((WebView) page.findViewById(R.id.bannerWeb)).getLastLoadedUrl());
	}

	@Test
	public void arrowsStepThroughTheRecommendedProjectsAndInvestOpensTheShownOne() {
		MainActivity main = startApp().get();
		TextView name = (TextView) main.findViewById(R.id.mainProjectName);
		waitFor("recommended project", () -> name.getText().length() > 0);
		// One step right from the first project shows the second.
		click(main, R.id.rightarrow);
		assertEquals("银票通 第11期", name.getText().toString());
		click(main, R.id.iWantInvest);
		assertEquals("银票通 第11期", text(next(ProjectDetailActivity20.class), R.id.projectNameTv));

		// back past the first wraps round to the last, a type 3 project
		click(main, R.id.leftarrow);
		click(main, R.id.leftarrow);
		assertEquals("银财通 第7期", name.getText().toString());
		// A type 3 project opens ProjectDetailYctActivity20 rather than ProjectDetailActivity20.
		click(main, R.id.iWantInvest);
		assertEquals("银财通 第7期", text(next(ProjectDetailYctActivity20.class), R.id.projectNameTv));
	}

	@Test
	public void tabsShowTheirFragmentAndHighlightTheirLabel() {
		MainActivity main = startApp().get();
		click(main, R.id.bt2);
		assertEquals(R.id.fragement_product, visibleTab(main));
		assertEquals(HIGHLIGHT, ((TextView) main.findViewById(R.id.tx2)).getCurrentTextColor());
		assertFalse(HIGHLIGHT == ((TextView) main.findViewById(R.id.tx1)).getCurrentTextColor());
		// the three product cards with the stand-in's current issue numbers
		ListView products = (ListView) main.findViewById(R.id.projectProdListView);
		// The adapter is set only once the product answer arrives.
		waitFor("products", () -> products.getAdapter() != null);
		for (int i = 0; i < 3; i++) {
			// Adapter positions 1 to 3 hold the three cards; position 0 is skipped.
			TextView issue = (TextView) products.getAdapter().getView(i + 1, null, products).findViewById(R.id.button);
			assertEquals(new String[] { "12", "5", "8" }[i], issue.getText().toString());
		}

		click(main, R.id.bt4);
		assertEquals(R.id.fragement_more, visibleTab(main));
		assertEquals(HIGHLIGHT, ((TextView) main.findViewById(R.id.tx4)).getCurrentTextColor());
		ListView menu = (ListView) main.findViewById(R.id.menuListView);
		assertEquals(4, menu.getAdapter().getCount());
	}

	@Test
	public void accountTabOpensAfterLogIn() {
		ActivityController<MainActivity> controller = startApp();
		MainActivity main = controller.get();
		click(main, R.id.bt3);
		// nobody logged in: the log-in screen opens and the home tab stays
		assertEquals(R.id.fragement_main, visibleTab(main));
		// finish() closes the log-in screen; pause().resume() lets the main screen react to the
		// new user.
		logIn("13900139000", "123456").finish();
		controller.pause().resume();
		assertEquals(R.id.fragement_account, visibleTab(main));
		// The account header shows the phone masked to its first three and last two digits.
		waitForAccountData(main, "139******00");
	}

	@Test
	public void accountTabReloadsWithOneQueueAndLeavingBeforeTheAnswerIsQuiet() throws InterruptedException {
		ActivityController<MainActivity> controller = logInOnAccountTab("13900139000");
		MainActivity main = controller.get();
		waitForAccountData(main, "139******00");
		ListView account = (ListView) main.findViewById(R.id.accountHomeView);
		View spinner = account.findViewById(R.id.xlistview_footer_loading);
		// Thread count before the reloads: each queue keeps its threads until it is stopped, so a
		// reload that built a new queue would raise it.
		int threads = volleyThreads();
		for (int i = 0; i < 3; i++) {
			// Waiting for the spinner to hide keeps the three reloads one after another.
			account.findViewById(R.id.xlistview_footer_content).performClick();
			waitFor("reload", () -> spinner.getVisibility() == View.GONE);
		}
		assertEquals(threads, volleyThreads());

		// A fourth reload, then the activity is destroyed before its answer; the sleep lets the
		// answer be posted and idle() delivers it, so anything thrown while handling it after
		// destroy fails the test.
		account.findViewById(R.id.xlistview_footer_content).performClick();
		controller.pause().stop().destroy();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstBackOnlyWarns() {
		// a second press within two seconds calls System.exit, so it is not pressed here
		MainActivity main = startApp().get();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出安盈理财", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	@Test
	public void moreTabButtonLogsInAndOut() {
		ActivityController<MainActivity> controller = startApp();
		MainActivity main = controller.get();
		click(main, R.id.bt4);
		assertEquals("登录", text(main, R.id.btnLoginOut));
		click(main, R.id.btnLoginOut);
		logIn("13800138000", "123456").finish();
		controller.pause().resume();
		// The button label follows the log-in state once the screen has resumed.
		assertEquals("退出登录", text(main, R.id.btnLoginOut));
		// the account tab reloads on resume and its answer needs the user: let it arrive first
		waitForAccountData(main, "138******00");

		click(main, R.id.btnLoginOut);
		// Logging out clears the user at once, and the more tab stays shown.
		assertNull(app().getCurrentUser());
		assertEquals("登录", text(main, R.id.btnLoginOut));
		assertEquals(R.id.fragement_more, visibleTab(main));
	}

	private static GuideGallery waitForBanners(MainActivity main) {
		FragmentMain home = (FragmentMain) main.getSupportFragmentManager().findFragmentById(R.id.fragement_main);
		// Reads the home fragment's gallery field directly; the seed has two banners.
		waitFor("banners", () -> home.images_ga.getAdapter().getCount() == 2);
		return home.images_ga;
	}

	private static void waitForAccountData(MainActivity main, String maskedName) {
		TextView name = (TextView) main.findViewById(R.id.nameTv01);
		waitFor("the account's data", () -> maskedName.equals(name.getText().toString()));
	}

	/** The one tab fragment shown. */
	private static int visibleTab(MainActivity main) {
		// Resource ids are never 0, so 0 means no visible tab found yet; finding a second one
		// fails.
		int shown = 0;
		for (int id : new int[] { R.id.fragement_main, R.id.fragement_product, R.id.fragement_account, R.id.fragement_more }) {
			if (main.getSupportFragmentManager().findFragmentById(id).isVisible()) {
				assertEquals("two tabs shown", 0, shown);
				shown = id;
			}
		}
		assertTrue("no tab shown", shown != 0);
		return shown;
	}
}
