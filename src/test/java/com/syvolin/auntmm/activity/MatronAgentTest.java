/*
 * Checks the matron's and the agent's home screens and the screens behind their drawers. These
 * cover the order tabs with their sample rows, the drawer items that open wallet, auth, vacation,
 * setting and info screens, the icon upload, adding an auth or cert, photo clipping and the login
 * password screen. checkTabs and TABS hold the tab checks both roles share. clickMenu opens the
 * drawer, lets its slide run through drawFrames, taps an item and checks the started class;
 * assertOpens or assertStarts then takes or discards that start. Rows are read as fresh adapter
 * views, and the mother's login is used around the icon upload to show her cached icon dropped and
 * fetched again.
 */
package com.syvolin.auntmm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvolin.auntmm.AppHost;
import com.syvolin.auntmm.R;
import com.syvolin.auntmm.common.Manager;
import com.syvolin.auntmm.view.ClipSquareImageView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatronAgentTest {
	/**
	 * For each tab, in handler order: the underline view id, then the label id.
	 */
	private static final int[][] TABS = {
			{R.id.tab_new_order_line, R.id.tab_new_order_text},
			{R.id.tab_interview_order_line, R.id.tab_interview_order_text},
			{R.id.tab_current_order_line, R.id.tab_current_order_text}};

	/** J23: each tab lists its four rows and alone marks itself; each drawer item opens its screen; withdraw opens. */
	@Test
	public void matronHomeTabsAndMenu() {
		Activity home = AppHost.loginAs("13800000002", "matron123");
		assertTrue(home instanceof MatronActivity);
		// checkTabs leaves the home screen on the new-order tab.
		checkTabs(home);

		assertOpens(home, "onMenuUserInfoClick", MatronInfoActivity.class, "onLogoutClick");
		assertOpens(home, "onPurseClick", WalletActivity.class, "onWithdrawClick");
		assertOpens(home, "onAuthClick", AuthActivity.class, "onAddCert");
		assertOpens(home, "onVacationClick", VacationActivity.class, "onBackClick");
		assertOpens(home, "onSettingClick", SettingActivity.class, "onAboutMeClick");
		// Barcode and help are only checked to start.
		assertStarts(home, "onBarCodeClick", BarCodeActivity.class);
		assertStarts(home, "onHelpClick", HelpActivity.class);
		// Withdraw is pressed on home itself here, not through the wallet screen.
		AppHost.click(home, "onWithdrawClick");
		assertTrue(AppHost.next(home) instanceof WithDrawActivity);
	}

	/** J24: the agent's tabs as the matron's, its current rows with their matron; its drawer items. */
	@Test
	public void agentHomeTabsAndMenu() {
		Activity home = AppHost.loginAs("13800000003", "agent123");
		assertTrue(home instanceof AgentActivity);
		checkTabs(home);
		// checkTabs left the new-order tab shown, so the current tab is clicked before its rows
		// are read.
		AppHost.click(home, "onCurrentOrderClick");
		View current = row(home, 0);
		assertEquals("王丽华", text(current, R.id.matron_name));
		assertEquals("46", text(current, R.id.matron_age));
		assertEquals("21", text(current, R.id.order_num));
		assertEquals("金牌月嫂", text(current, R.id.medal_txt));

		assertOpens(home, "onMenuUserInfoClick", AgentInfoActivity.class, "onEditClick");
		assertOpens(home, "onMenuWalletClick", WalletActivity.class, "onWithdrawClick");
		// The agent's divert item opens the matron info screen.
		assertOpens(home, "onMenuDivertClick", MatronInfoActivity.class, "onLogoutClick");
		assertOpens(home, "onSettingClick", SettingActivity.class, "onAboutMeClick");
		assertStarts(home, "onHelpClick", HelpActivity.class);
		AppHost.click(home, "onWithdrawClick");
		assertTrue(AppHost.next(home) instanceof WithDrawActivity);
	}

	/**
	 * J20 for the matron: 个人信息's photo row uploads her icon, dropping her cached one; mothers then see it.
	 * J25: tabs switch panels; a row opens Add auth with its picture and text; checkbox, photo menu with a
	 * picture that is only shown, back; Add cert.
	 */
	@Test
	public void authRowsOpenAddAuthAndAddCert() throws IOException {
		// The icon file cached under 100001 is watched to see the upload remove it and the
		// mother's screen fetch it again.
		File icon = new File(Manager.getFilePath("100001", "icon.jpg"));
		AppHost.loginAs("13800000001", "mother123"); // the mother's home shows her first and caches her icon
		AppHost.waitFor(icon::exists);
		Activity home = AppHost.loginAs("13800000002", "matron123");
		clickMenu(home, "onMenuUserInfoClick", MatronInfoActivity.class);
		Activity info = AppHost.next(home);
		AppHost.click(info, "onPhotoClick");
		Activity photo = AppHost.next(info);
		AppHost.click(photo, "onFromGallery");
		// Choosing the gallery fires an ACTION_PICK intent, and getNextStartedActivity takes it
		// off the queue.
		assertEquals(Intent.ACTION_PICK, shadowOf(photo).getNextStartedActivity().getAction());
		// The returned bytes are compared at the end with what the mother's screen caches again.
		byte[] picture = AppHost.galleryPicks(photo, "src/main/res/drawable/photo_default.png", R.id.photo);
		// The upload deletes the cached icon, so the next mother login has to fetch the new one.
		AppHost.waitFor(() -> !icon.exists());

		AppHost.click(home, "onTitleIconClick");
		AppHost.click(home, "onAuthClick");
		Activity auth = AppHost.next(home);
		View authLayout = auth.findViewById(R.id.my_auth_layout);
		View certLayout = auth.findViewById(R.id.my_cert_layout);
		assertEquals(View.VISIBLE, authLayout.getVisibility());
		assertEquals(View.GONE, certLayout.getVisibility());
		AppHost.click(auth, "onMyCertClick");
		assertEquals(View.GONE, authLayout.getVisibility());
		assertEquals(View.VISIBLE, certLayout.getVisibility());
		// The unselected tab has no background, which is how its unmarked state is checked.
		assertEquals(null, auth.findViewById(R.id.my_auth_tab).getBackground());
		AppHost.click(auth, "onMyAuthClick");
		assertEquals(View.VISIBLE, authLayout.getVisibility());
		assertEquals(null, auth.findViewById(R.id.my_cert_tab).getBackground());

		ListView list = (ListView) auth.findViewById(R.id.auth_list);
		// There are six auth rows, and row 4 is education, still waiting to be done.
		assertEquals(6, list.getAdapter().getCount());
		View education = list.getAdapter().getView(4, null, list);
		assertEquals(auth.getString(R.string.auth_education), text(education, R.id.auth_txt));
		assertEquals(auth.getString(R.string.auth_now), text(education, R.id.auth_btn));
		education.findViewById(R.id.auth_btn).performClick();
		Activity add = AppHost.next(auth);
		assertTrue(add instanceof AddAuthActivity);
		assertEquals(auth.getString(R.string.auth_education), AppHost.text(add, R.id.auth_txt));
		ImageView img = (ImageView) add.findViewById(R.id.auth_img);
		// The sample picture is checked by the resource it was created from.
		assertEquals(R.drawable.auth_education, shadowOf(img.getDrawable()).getCreatedFromResId());

		Button submit = (Button) add.findViewById(R.id.auth_submit);
		CheckBox check = (CheckBox) add.findViewById(R.id.auth_checkbox);
		// Submit follows the checkbox and is enabled only while the box is ticked.
		assertFalse(submit.isEnabled());
		check.performClick();
		assertTrue(submit.isEnabled());
		check.performClick();
		assertFalse(submit.isEnabled());

		View menu = add.findViewById(R.id.auth_menu);
		AppHost.click(add, "onAddPhotoClick");
		assertEquals(View.VISIBLE, menu.getVisibility());
		// Choosing the gallery hides the menu before the pick starts.
		AppHost.click(add, "onFromGallery");
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(Intent.ACTION_PICK, shadowOf(add).getNextStartedActivity().getAction());
		// This picture is only shown in the photo view; nothing is submitted.
		AppHost.galleryPicks(add, "stubs/files/cert-card.png", R.id.auth_photo);
		AppHost.click(add, "onAddPhotoClick");
		// With the menu open, the back handler closes the menu and keeps the screen. Only a back
		// press with the menu closed finishes it.
		AppHost.click(add, "onBackClick");
		assertEquals(View.GONE, menu.getVisibility());
		assertFalse(add.isFinishing());
		add.onBackPressed();
		assertTrue(add.isFinishing());

		AppHost.click(auth, "onMyCertClick");
		AppHost.click(auth, "onAddCert");
		Activity cert = AppHost.next(auth);
		assertTrue(cert instanceof AddCertActivity);
		((CheckBox) cert.findViewById(R.id.cert_checkbox)).performClick();
		assertTrue(cert.findViewById(R.id.cert_submit).isEnabled());

		AppHost.loginAs("13800000001", "mother123");
		// The mother's home caches the icon again, now holding the uploaded bytes.
		AppHost.waitForBytes(icon, picture);
	}

	/** J26: wallet's withdraw opens; photo clip crops its wide picture to the centred square and closes; modify login password opens. */
	@Test
	public void walletWithdrawPhotoClipAndLoginPassword() {
		Activity home = AppHost.loginAs("13800000002", "matron123");
		AppHost.click(home, "onTitleIconClick");
		AppHost.click(home, "onPurseClick");
		Activity wallet = AppHost.next(home);
		AppHost.click(wallet, "onWithdrawClick");
		assertTrue(AppHost.next(wallet) instanceof WithDrawActivity);

		// The screen is launched with no image in its intent. This check only needs its picture to
		// be wider than tall.
		Activity clip = AppHost.launch(new Intent(AppHost.app(), PhotoClipActivity.class));
		ClipSquareImageView image = (ClipSquareImageView) clip.findViewById(R.id.image);
		int w = image.getDrawable().getIntrinsicWidth();
		int h = image.getDrawable().getIntrinsicHeight();
		assertTrue(w > h);
		// For a wide picture the centred square's side is the height, so both sides equal h.
		Bitmap square = image.clip();
		assertEquals(h, square.getWidth());
		assertEquals(h, square.getHeight());
		// The file is deleted first so that the length check reflects this save alone.
		File saved = new File("/sdcard/debug01.png");
		saved.delete();
		AppHost.click(clip, "onSaveClick");
		assertTrue(clip.isFinishing());
		// The file gets content only if /sdcard is writable here, so the check holds on either
		// kind of host.
		assertEquals(new File("/sdcard").canWrite(), saved.length() > 0);

		Activity password = AppHost.launch(new Intent(AppHost.app(), ModifyLoginPassword.class));
		// With empty fields the password change is refused and the screen stays open.
		AppHost.click(password, "onOkClick");
		assertFalse(password.isFinishing());
	}

	/** Each tab, clicked, lists four rows and alone shows its line and highlighted text; rows show the sample orders. */
	private static void checkTabs(Activity home) {
		String[] handlers = {"onNewOrderTabClick", "onInterviewOrderTabClick", "onCurrentOrderClick"};
		// The highlight colour is read once from resources and compared against each tab label.
		int highlight = home.getResources().getColor(R.color.highlight_text);
		// Tabs are clicked from current back to new, so the home ends on the new-order tab for the
		// row checks below.
		for (int tab = 2; tab >= 0; tab--) {
			AppHost.click(home, handlers[tab]);
			assertEquals(4, ((ListView) home.findViewById(R.id.list)).getAdapter().getCount());
			for (int other = 0; other < 3; other++) {
				// Only the clicked tab shows its underline and highlighted label. The others hide
				// the line but keep its space.
				assertEquals(other == tab ? View.VISIBLE : View.INVISIBLE, home.findViewById(TABS[other][0]).getVisibility());
				assertEquals(other == tab, ((TextView) home.findViewById(TABS[other][1])).getCurrentTextColor() == highlight);
			}
			if (tab == 2) {
				View current = row(home, 3);
				assertEquals("100020151018", text(current, R.id.order_id));
				assertEquals("6750", text(current, R.id.order_payed));
				assertEquals("20", text(current, R.id.order_remain));
				assertEquals("25", text(current, R.id.order_passed));
			} else if (tab == 1) {
				assertEquals("示例市示例路1号", text(row(home, 0), R.id.interview_address));
				// The time text holds the date, four spaces and the time, and either of two dates
				// is accepted.
				assertTrue(text(row(home, 0), R.id.interview_time).matches("2015-10-1[89]    \\d\\d:\\d\\d"));
			}
		}
		// On the new-order tab each of the four rows shows a different button label, and only the
		// first two buttons can still be pressed.
		String[] buttons = {home.getString(R.string.accept_order), home.getString(R.string.confirm),
				home.getString(R.string.invalid_order), home.getString(R.string.cathed_order)};
		for (int i = 0; i < 4; i++) {
			View row = row(home, i);
			assertEquals(buttons[i], text(row, R.id.ok));
			assertEquals(i < 2, row.findViewById(R.id.ok).isEnabled());
			// Only row 1 shows where its order came from.
			assertEquals(i == 1 ? View.VISIBLE : View.GONE, row.findViewById(R.id.order_from_layout).getVisibility());
			assertEquals("9000", text(row, R.id.wage));
		}
		assertEquals("月嫂A", text(row(home, 1), R.id.order_from));
	}

	/** The title icon opens the drawer; the item closes it and starts cls. */
	private static void clickMenu(Activity home, String handler, Class<?> cls) {
		DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
		AppHost.click(home, "onTitleIconClick");
		// The drawer opens and closes by animation, so frames are drawn before its state is
		// checked.
		drawFrames(home);
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		AppHost.click(home, handler);
		drawFrames(home);
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
		// peek leaves the start queued, for the caller to take or discard.
		assertEquals(cls.getName(), shadowOf(home).peekNextStartedActivity().getComponent().getClassName());
	}

	/** Draws the screen's frames for 0.6 s, as Android does, so the drawer's slide runs to its end. */
	private static void drawFrames(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// One bitmap the size of the window serves as the canvas for every frame.
		Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// 40 frames of 16 ms advance the clock by 640 ms, past the end of the drawer's slide.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.draw(new Canvas(frame));
		}
		// Then runs whatever the end of the slide posted.
		AppHost.idle();
	}

	/** The item's screen opens and shows its control for handler. */
	private static void assertOpens(Activity home, String item, Class<? extends Activity> cls, String handler) {
		clickMenu(home, item, cls);
		Activity screen = AppHost.next(home);
		// Clicking one of the new screen's handlers shows that its layout has loaded.
		AppHost.click(screen, handler);
	}

	/** For screens whose layouts other jobs write: the item starts them. */
	private static void assertStarts(Activity home, String item, Class<?> cls) {
		clickMenu(home, item, cls);
		// Discarding the start keeps a later AppHost.next on home from taking it.
		shadowOf(home).getNextStartedActivity();
	}

	private static View row(Activity home, int position) {
		ListView list = (ListView) home.findViewById(R.id.list);
		// Builds a fresh view on each call from the data of the tab currently shown.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
