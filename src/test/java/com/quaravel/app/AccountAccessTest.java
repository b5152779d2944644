/*
 * Drives the account flows end to end through the real screens against BackendStub: registering,
 * logging in, finding and changing the password, and setting and using the gesture lock. Each test
 * launches the app through the base helpers, taps views, and takes each screen the app starts with
 * next(), which checks its class before building it. Results are checked on screen (toasts, label
 * texts, whether a screen is finishing) and in the users and SMS codes BackendStub holds. The
 * private helpers fill the forms, open the safety centre and trace gestures over the dot grid.
 */
package com.quaravel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravel.app.activity.AgreementActivity;
import com.quaravel.app.activity.FindPassword2Activity;
import com.quaravel.app.activity.FindPasswordActivity;
import com.quaravel.app.activity.LocusMainActivity;
import com.quaravel.app.activity.LocusPassWordActivity;
import com.quaravel.app.activity.LoginActivity;
import com.quaravel.app.activity.LoginPasswordActivity;
import com.quaravel.app.activity.RegisterActivity;
import com.quaravel.app.activity.SafetyCenterActivity;
import com.quaravel.app.activity.SetLocusPassWordActivity;
import com.quaravel.app.ui.LocusPassWordView;
import com.quaravel.stub.BackendStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Getting an account, logging in, finding and changing the password, the gesture lock. */
public class AccountAccessTest extends AppTestBase {

	/**
	 * The seeded user, whose password the tests expect to start as 123456.
	 */
	private static final String PHONE = "13800138000";
	/**
	 * A phone with no account in the seed, used for registering.
	 */
	private static final String NEW_PHONE = "13312345678";
	/**
	 * Dots traced in order; with the numbering in draw(), 0, 1 and 2 run along the top row, 5 is
	 * the right dot of the middle row and 8 the bottom right.
	 */
	private static final String GESTURE = "01258";

	@Test
	public void registersANewPhoneAndLogsInWithIt() {
		LoginActivity login = openLogIn();
		click(login, R.id.registerTv);
		RegisterActivity register = next(RegisterActivity.class);
		// The agreement link must open AgreementActivity; the register screen stays built and is
		// used again below.
		click(register, R.id.agreementTv);
		next(AgreementActivity.class);
		// Registers with the code the backend recorded for the new phone; submitRegister fills in
		// the password abc12345, which is used to log in below.
		submitRegister(register, requestCode(register, R.id.regPhone, R.id.getCaptcha, NEW_PHONE));
		waitFor("registering", register::isFinishing);
		assertEquals("注册成功", toast());
		// The new account is stored with idcardStatus 0.
		assertEquals("0", BackendStub.user(NEW_PHONE).get("idcardStatus"));
		// The log-in screen opened first is still alive under the register screen, so it is filled
		// in directly.
		submitLogIn(login, NEW_PHONE, "abc12345");
		waitFor("log-in", () -> app().getCurrentUser() != null);
		assertEquals(NEW_PHONE, app().getCurrentUser().getUsername());
		assertTrue(login.isFinishing());
	}

	@Test
	public void registeringATakenPhoneOrWithAWrongSmsCodeIsRefused() {
		click(openLogIn(), R.id.registerTv);
		RegisterActivity register = next(RegisterActivity.class);
		// A phone that already has an account is refused before any code is sent, so the backend
		// records no code for it.
		setText(register, R.id.regPhone, PHONE);
		click(register, R.id.getCaptcha);
		waitFor("taken phone refused", () -> "该手机已注册过，请直接登录".equals(toast()));
		assertNull(BackendStub.smsCode(PHONE));
		requestCode(register, R.id.regPhone, R.id.getCaptcha, NEW_PHONE);
		// A code that is not the one the backend sent: the screen must stay open and no user may
		// be created.
		submitRegister(register, "12345");
		waitFor("wrong code refused", () -> "验证短信验证码失败".equals(toast()));
		assertFalse(register.isFinishing());
		assertNull(BackendStub.user(NEW_PHONE));
	}

	@Test
	public void aWrongPasswordIsRefusedWithTheServersMessage() {
		LoginActivity login = openLogIn();
		// 654321 is not the seeded password; the toast carries the server's message and nobody is
		// logged in.
		submitLogIn(login, PHONE, "654321");
		waitFor("refusal", () -> "登录失败错误".equals(toast()));
		assertNull(app().getCurrentUser());
		assertFalse(login.isFinishing());
	}

	@Test
	public void findsThePasswordBySmsCodeAndLogsInWithTheNewOne() {
		click(openLogIn(), R.id.findPasswordTv);
		FindPasswordActivity find = next(FindPasswordActivity.class);
		// Keeps the real code for the second try after the wrong one.
		String code = requestCode(find, R.id.phoneEt, R.id.getCaptchaTv, PHONE);
		setText(find, R.id.captchaEt, "12345");
		click(find, R.id.nextStageTv);
		waitFor("wrong code refused", () -> "验证短信验证码失败".equals(toast()));
		assertFalse(find.isFinishing());
		setText(find, R.id.captchaEt, code);
		click(find, R.id.nextStageTv);
		// Only a checked code closes the first step and opens the second.
		waitFor("code checked", find::isFinishing);
		FindPassword2Activity reset = next(FindPassword2Activity.class);
		setText(reset, R.id.passwordEt, "654321");
		setText(reset, R.id.repasswordEt, "654321");
		click(reset, R.id.submitTv);
		waitFor("new password", reset::isFinishing);
		// The backend stores the password as submitted, so it can be compared directly.
		assertEquals("654321", BackendStub.user(PHONE).get("password"));
		// The reset step ends by opening the log-in screen, which logIn takes with next().
		logIn(PHONE, "654321");
		assertEquals(PHONE, app().getCurrentUser().getUsername());
	}

	@Test
	public void changesTheLogInPasswordInTheSafetyCentreOnlyWithTheRightOldOne() {
		// Row 0 of the safety centre is the log-in password screen.
		openSafetyRow(0);
		LoginPasswordActivity change = next(LoginPasswordActivity.class);
		submitPasswordChange(change, "111111", "654321");
		waitFor("wrong old password refused", () -> "重置登录密码失败".equals(toast()));
		assertFalse(change.isFinishing());
		// A refused change leaves the seed's password 123456 in place.
		assertEquals("123456", BackendStub.user(PHONE).get("password"));
		submitPasswordChange(change, "123456", "654321");
		waitFor("change", change::isFinishing);
		assertEquals("重置登录密码成功", toast());
		assertEquals("654321", BackendStub.user(PHONE).get("password"));
		// The app's in-memory user carries the new password too.
		assertEquals("654321", app().getCurrentUser().getPassword());
	}

	@Test
	public void setsAGestureAndUnlocksWithItOnTheNextStart() {
		SetLocusPassWordActivity set = openGestureSetup();
		// The first draw records the gesture and the label asks for it again; a different draw
		// shows the mismatch text and leaves the screen open; two more draws of the gesture close
		// it.
		draw(set, GESTURE);
		assertEquals("请在图中校验绘制手势", text(set, R.id.locus_drawpwd));
		draw(set, "036");
		assertEquals("校验手势绘制错误,请重新绘制", text(set, R.id.locus_drawpwd));
		draw(set, GESTURE);
		draw(set, GESTURE);
		assertTrue(set.isFinishing());
		// restart() clears the logged-in user, so the non-null wait proves that the gesture itself
		// logged the seeded user in.
		LocusPassWordActivity lock = restart();
		draw(lock, GESTURE);
		waitFor("gesture log-in", () -> app().getCurrentUser() != null);
		assertEquals(PHONE, app().getCurrentUser().getUsername());
		assertTrue(lock.isFinishing());
		MainActivity main = next(MainActivity.class);

		// After a change of the log-in password the gesture still logs in.
		click(main, R.id.bt3);
		click(main, R.id.safety);
		((ListView) next(SafetyCenterActivity.class).findViewById(R.id.menuListView)).performItemClick(null, 0, 0);
		LoginPasswordActivity change = next(LoginPasswordActivity.class);
		submitPasswordChange(change, "123456", "654321");
		waitFor("change", change::isFinishing);
		// With the user cleared again by restart(), a gesture drawn after the password change must
		// still end in a logged-in user.
		draw(restart(), GESTURE);
		waitFor("gesture log-in with the new password", () -> app().getCurrentUser() != null);
	}

	@Test
	public void fiveWrongGesturesOrForgotSendTheUserToLogInAgain() {
		SetLocusPassWordActivity set = openGestureSetup();
		draw(set, GESTURE);
		draw(set, GESTURE);
		LocusPassWordActivity lock = restart();
		// Four wrong draws leave one try, shown in locus_info, and the lock stays open.
		for (int i = 0; i < 4; i++) {
			draw(lock, "036");
		}
		assertEquals("您还剩下 1次录入密码机会 ", text(lock, R.id.locus_info));
		assertFalse(lock.isFinishing());
		// The fifth wrong draw closes the lock, which starts the tabs and the log-in screen.
		draw(lock, "036");
		assertTrue(lock.isFinishing());
		next(MainActivity.class);
		next(LoginActivity.class);
		// restart() still routes to the lock, so the gesture stays set after the failures; its
		// locus_modify link leads to the same two screens.
		click(restart(), R.id.locus_modify);
		next(MainActivity.class);
		next(LoginActivity.class);
	}

	/** The log-in screen the account tab opens when nobody is logged in. */
	private static LoginActivity openLogIn() {
		// With nobody logged in, the account tab opens the log-in screen instead of switching
		// tabs.
		click(startApp().get(), R.id.bt3);
		return next(LoginActivity.class);
	}

	/** Logs the seeded user in from the account tab and taps a row of the safety centre. */
	private static void openSafetyRow(int row) {
		ActivityController<MainActivity> controller = startApp();
		click(controller.get(), R.id.bt3);
		logIn(PHONE, "123456");
		// pause().resume() makes the main screen see the new user, which shows the account tab
		// holding the safety entry.
		controller.pause().resume();
		click(controller.get(), R.id.safety);
		// The chosen row opens its screen, which callers take with next().
		SafetyCenterActivity safety = next(SafetyCenterActivity.class);
		((ListView) safety.findViewById(R.id.menuListView)).performItemClick(null, row, 0);
	}

	/** Switches the gesture lock on, which opens the screen where it is drawn. */
	private static SetLocusPassWordActivity openGestureSetup() {
		openSafetyRow(1);
		// Turning the switch on opens the drawing screen.
		click(next(LocusMainActivity.class), R.id.sb_default);
		return next(SetLocusPassWordActivity.class);
	}

	/** The app started again in a new process (nobody logged in): the launcher must open the gesture lock. */
	private static LocusPassWordActivity restart() {
		// Clearing the user mimics a new process; launch() must then route to the lock screen
		// because a gesture is set.
		app().setUser(null);
		Intent intent = launch();
		assertEquals(LocusPassWordActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LocusPassWordActivity.class, intent).setup().get();
	}

	/** A finger drawn over the 3x3 dots (numbered 0..8 by rows) in the given order, then lifted. */
	private static void draw(Activity activity, String points) {
		LocusPassWordView view = (LocusPassWordView) activity.findViewById(R.id.mPassWordView);
		// The coordinates come from the view's size, so a view that is not laid out would put
		// every point in one spot.
		assertTrue("gesture view not laid out", view.getWidth() > 0 && view.getHeight() > 0);
		// The grid is a square of three cells on the shorter side, centred: a 900x1200 view gives
		// cell 300, left 0 and top 150.
		float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
		float left = (view.getWidth() - cell * 3) / 2, top = (view.getHeight() - cell * 3) / 2;
		// Runs length+1 times: DOWN on the first dot, MOVE on each next one, and a last pass
		// clamped to the final dot for UP. For 036: DOWN at 0, MOVE at 3, MOVE at 6, UP at 6.
		for (int i = 0; i <= points.length(); i++) {
			int p = points.charAt(Math.min(i, points.length() - 1)) - '0';
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == points.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			long now = SystemClock.uptimeMillis();
			// Dot p sits at column p%3 and row p/3, at the centre of its cell; dot 5 is at
			// left+2.5 cells, top+1.5 cells.
			MotionEvent event = MotionEvent.obtain(now, now, action,
					left + cell * (p % 3 + 0.5f), top + cell * (p / 3 + 0.5f), 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** Types the phone and taps "get code"; returns the code the stand-in "sent" to it. */
	private static String requestCode(Activity activity, int phoneId, int buttonId, String phone) {
		setText(activity, phoneId, phone);
		click(activity, buttonId);
		// The code is read only after the success toast, once the backend has recorded it for the
		// phone.
		waitFor("sms code", () -> "短信发送成功".equals(toast()));
		return BackendStub.smsCode(phone);
	}

	private static void submitRegister(RegisterActivity register, String code) {
		setText(register, R.id.regCapture, code);
		setText(register, R.id.regPassword, "abc12345");
		setText(register, R.id.regRepassword, "abc12345");
		click(register, R.id.btnRegister);
	}

	private static void submitLogIn(LoginActivity login, String username, String password) {
		setText(login, R.id.username, username);
		setText(login, R.id.password, password);
		click(login, R.id.btnLogin);
	}

	private static void submitPasswordChange(LoginPasswordActivity change, String old, String now) {
		setText(change, R.id.login_old_Password, old);
		setText(change, R.id.login_now_Password, now);
		setText(change, R.id.login_confirm_Password, now);
		click(change, R.id.btnpassword);
	}

	private static void setText(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
