/*
 * End-to-end account flows run through AppHost against the HomecareServer seed: registering, a
 * password reset by code, role logins with push registration, showing the password, settings
 * persistence and the withdraw password. Every flow starts from the launcher's login screen and
 * follows started activities with AppHost.next. Whenever a server reply is involved the test waits
 * with AppHost.waitFor, while checks the screen makes locally are asserted right after the click.
 */
package com.syvolin.auntmm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;
import homecare.HomecareServer;

import com.syvolin.auntmm.AppHost;
import com.syvolin.auntmm.R;
import com.syvolin.auntmm.Util;
import com.syvolin.auntmm.common.Manager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * A seeded mother account; the tests log in to it with mother123.
	 */
	private static final String MOTHER = "13800000001";

	/** J2: an invalid phone is refused; a valid one registers and returns to login with it filled in. */
	@Test
	public void registersMotherByPhone() {
		Activity login = AppHost.launch();
		AppHost.click(login, "onToRegisterClick");
		Activity register = AppHost.next(login);
		View more = register.findViewById(R.id.register_more);
		// Choosing matron reveals the extra fields and choosing mother hides them again, as
		// INVISIBLE, so the layout keeps their space.
		register.findViewById(R.id.register_matron).performClick();
		assertEquals(View.VISIBLE, more.getVisibility());
		register.findViewById(R.id.register_mother).performClick();
		assertEquals(View.INVISIBLE, more.getVisibility());

		AppHost.type(register, R.id.register_phone, "1390000");
		AppHost.click(register, "onOkClick");
		// Seven digits fail the local phone check, so the toast is there at once, with no wait for
		// the server.
		assertEquals(register.getString(R.string.msg_phone_invalid), ShadowToast.getTextOfLatestToast());

		AppHost.type(register, R.id.register_phone, "13900000009");
		AppHost.click(register, "onOkClick");
		AppHost.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
		Activity back = AppHost.next(register);
		assertTrue(back instanceof LoginActivity);
		assertEquals("13900000009", AppHost.text(back, R.id.phone));
		// The server's request log starts empty for each test, so entry 0 is this registration.
		assertTrue(HomecareServer.log().get(0).contains("13900000009"));
	}

	/** J3: the code button counts down and a second code is refused; a wrong code is refused, the right one resets. */
	@Test
	public void resetsForgottenPasswordWithIdentifyCode() {
		Activity login = AppHost.launch();
		login.findViewById(R.id.forget_password).performClick();
		ForgetPasswordActivity forget = (ForgetPasswordActivity) AppHost.next(login);
		AppHost.type(forget, R.id.phone, MOTHER);
		Button codeBtn = (Button) forget.findViewById(R.id.get_identify_code);
		codeBtn.performClick();
		AppHost.waitFor(() -> forget.getString(R.string.msg_identify_code_send).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(codeBtn.isEnabled());
		// Right after the send, the button is disabled and counts down from 119 seconds.
		assertEquals("(119)" + forget.getString(R.string.second), codeBtn.getText().toString());
		// Calls the handler directly for a second code while the countdown runs, then waits for
		// the try-later toast.
		forget.onGetIdentifyCode(codeBtn);
		AppHost.waitFor(() -> forget.getString(R.string.msg_identify_code_try_later).equals(ShadowToast.getTextOfLatestToast()));
		List<String> log = HomecareServer.log();
		// The greedy pattern strips everything up to the last colon and space, leaving the code
		// the server logged.
		String code = log.get(0).replaceAll(".*: ", "");

		// Picks a code that is sure to differ from the real one.
		AppHost.type(forget, R.id.identify_code, code.equals("000000") ? "111111" : "000000");
		AppHost.type(forget, R.id.password, "new123");
		AppHost.type(forget, R.id.confirm_password, "new124");
		AppHost.click(forget, "onOkClick");
		// Differing passwords are refused locally, before any request is sent.
		assertEquals(forget.getString(R.string.msg_password_unequals), ShadowToast.getTextOfLatestToast());
		AppHost.type(forget, R.id.confirm_password, "new123");
		AppHost.click(forget, "onOkClick");
		AppHost.waitFor(() -> forget.getString(R.string.msg_identify_code_err).equals(ShadowToast.getTextOfLatestToast()));

		AppHost.type(forget, R.id.identify_code, code);
		AppHost.click(forget, "onOkClick");
		AppHost.waitFor(forget::isFinishing);
		// The new password now takes the mother to her home screen.
		assertEquals(MotherActivity.class.getName(), nextClass(AppHost.login(MOTHER, "new123")));
	}

	/** J4, J27: each role reaches its home and registers its push tag and alias; bad logins show dialogs. */
	@Test
	public void logsInEachRoleToItsHome() {
		assertEquals(MotherActivity.class.getName(), nextClass(AppHost.login(MOTHER, "mother123")));
		// The JPush tags and alias are read back after each login to check that role's
		// registration.
		assertTrue(JPushInterface.getTags().contains("Mother"));
		assertEquals("uid_1000001", JPushInterface.getAlias());
		assertEquals(MatronActivity.class.getName(), nextClass(AppHost.login("13800000002", "matron123")));
		assertTrue(JPushInterface.getTags().contains("Aunt"));
		assertEquals(AgentActivity.class.getName(), nextClass(AppHost.login("13800000003", "agent123")));
		assertTrue(Manager.isAgent());
		assertTrue(JPushInterface.getTags().contains("Agent"));
		// An agent's alias is its cid value rather than a uid.
		assertEquals("cid_2001", JPushInterface.getAlias());

		assertEquals(R.string.login_account_unexist, failedLogin("13899999999", "x"));
		// An unknown account and a wrong password each show their own dialog message.
		assertEquals(R.string.login_password_err, failedLogin(MOTHER, "wrong"));
	}

	/** J4: the eye icon shows and hides the password. */
	@Test
	public void showsAndHidesPassword() {
		Activity login = AppHost.launch();
		EditText password = (EditText) login.findViewById(R.id.password);
		AppHost.click(login, "onVisibilityPassword");
		// Each click swaps between the visible-password and the password input types.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
		AppHost.click(login, "onVisibilityPassword");
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
	}

	/** J5, J6, J8: settings survive a restart and link on; About shows the version; logout returns to login. */
	@Test
	public void settingsAboutAndLogoutFromMyInfo() {
		Activity myInfo = myInfo();
		AppHost.click(myInfo, "onSettingClick");
		Activity settings = AppHost.next(myInfo);
		settings.findViewById(R.id.remind_order).performClick();
		settings.findViewById(R.id.remind_new_order).performClick();
		// Re-running onCreate reloads the settings from storage. This shows that the two toggles
		// turned off were saved and that the untouched remindOrderEnd stayed on.
		AppHost.app().onCreate();
		assertFalse(Manager.getSettings().remindOrder);
		assertFalse(Manager.getSettings().remindNewOrder);
		assertTrue(Manager.getSettings().remindOrderEnd);
		// A fresh Settings screen shows the stored state.
		settings = AppHost.launch(new Intent(AppHost.app(), SettingActivity.class));
		assertFalse(((ToggleButton) settings.findViewById(R.id.remind_order)).isChecked());
		assertTrue(((ToggleButton) settings.findViewById(R.id.remind_order_end)).isChecked());

		AppHost.click(settings, "onModifyLoginPasswordClick");
		assertEquals(ForgetPasswordActivity.class.getName(), nextClass(settings));
		AppHost.click(settings, "onModifyWithdrawPasswordClick");
		assertEquals(ModifyWithdrawPassword.class.getName(), nextClass(settings));
		AppHost.click(settings, "onAboutMeClick");
		assertEquals("V1.0", AppHost.text(AppHost.next(settings), R.id.version));

		AppHost.click(myInfo, "onLogoutClick");
		assertTrue(AppHost.next(myInfo) instanceof LoginActivity);
		// Logging out also turns off auto login.
		assertFalse(Manager.getAutoLogin());
	}

	/** J7: the withdraw password is set, then changed only with the right old one. */
	@Test
	public void setsAndChangesWithdrawPassword() {
		Activity screen = withdrawPasswordScreen();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.has_no_withdraw_password).getVisibility());
		// With no withdraw password set yet, the old-password row is gone and a notice shows.
		assertEquals(View.GONE, screen.findViewById(R.id.old_password_layout).getVisibility());
		AppHost.type(screen, R.id.new_password, "1234");
		AppHost.type(screen, R.id.confirm_password, "1234");
		AppHost.click(screen, "onOkClick");
		// The password is stored as its MD5 hex, not as typed.
		assertEquals(Util.stringToMD5("1234"), Manager.getWithdrawPassword());

		screen = withdrawPasswordScreen();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.old_password_layout).getVisibility());
		AppHost.type(screen, R.id.old_password, "9999");
		AppHost.type(screen, R.id.new_password, "5678");
		AppHost.type(screen, R.id.confirm_password, "5678");
		AppHost.click(screen, "onOkClick");
		assertEquals(screen.getString(R.string.msg_withdraw_password_unequals), ShadowToast.getTextOfLatestToast());
		// A wrong old password is refused, and the stored value stays unchanged.
		assertEquals(Util.stringToMD5("1234"), Manager.getWithdrawPassword());
		AppHost.type(screen, R.id.old_password, "1234");
		// The new and confirm fields still hold 5678, so only the old password needed correcting.
		AppHost.click(screen, "onOkClick");
		assertEquals(Util.stringToMD5("5678"), Manager.getWithdrawPassword());
		assertTrue(screen.isFinishing());
	}

	/** The mother's My info, from the home's tab bar. */
	private static Activity myInfo() {
		// Each helper logs in anew, so a test can call it more than once.
		Activity home = AppHost.loginAs(MOTHER, "mother123");
		AppHost.click(home, "onMyInfoClick");
		return AppHost.next(home);
	}

	/** Settings' withdraw password screen, from My info. */
	private static Activity withdrawPasswordScreen() {
		Activity myInfo = myInfo();
		AppHost.click(myInfo, "onSettingClick");
		Activity settings = AppHost.next(myInfo);
		AppHost.click(settings, "onModifyWithdrawPasswordClick");
		return AppHost.next(settings);
	}

	private static int failedLogin(String phone, String password) {
		Activity login = AppHost.launch();
		AppHost.type(login, R.id.phone, phone);
		AppHost.type(login, R.id.password, password);
		login.findViewById(R.id.ok).performClick();
		// Waits until the error dialog's message view exists, since the reply arrives
		// asynchronously.
		AppHost.waitFor(() -> login.findViewById(R.id.dialog_message) != null);
		String shown = AppHost.text(login, R.id.dialog_message);
		assertNotEquals("", shown);
		// Maps the shown text back to its resource id; any other message gives 0, so the caller's
		// assertEquals fails.
		return shown.equals(login.getString(R.string.login_account_unexist)) ? R.string.login_account_unexist
				: shown.equals(login.getString(R.string.login_password_err)) ? R.string.login_password_err : 0;
	}

	private static String nextClass(Activity from) {
		// Consumes the next started intent and names its target without launching it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent.getComponent().getClassName();
	}
}
