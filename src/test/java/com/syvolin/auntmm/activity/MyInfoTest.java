/*
 * Robolectric tests cover the mother's My info screen and the info screen opened from its photo:
 * counts, the editor overlay, the due-date calendar, withdrawal, photo upload and the small linked
 * screens. myInfo() logs in and waits for the favourite count, the sign that the 1040 reply has
 * filled the screen, and motherInfo() opens the info screen from it. Field edits go through
 * save(), which types into the open editor overlay and presses its button; each result is polled
 * because it arrives from the server. Withdraw tests set Manager's withdraw password directly
 * before pressing withdraw.
 */
package com.syvolin.auntmm.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvolin.auntmm.AppHost;
import com.syvolin.auntmm.R;
import com.syvolin.auntmm.Util;
import com.syvolin.auntmm.common.Manager;
import com.syvolin.auntmm.view.calendar.CustomDate;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {

	/** J18: My info counts orders, favourites and interviews from 1040; the address editor saves. */
	@Test
	public void showsCountsAndSavesAddress() {
		Activity myInfo = myInfo();
		assertEquals("1", AppHost.text(myInfo, R.id.matron_num));
		assertEquals("1", AppHost.text(myInfo, R.id.interview_num));
		assertEquals("小雨妈妈", AppHost.text(myInfo, R.id.info_nickname));

		// The address editor opens prefilled with the stored address; after saving, Manager holds
		// the new one, a success toast shows and the overlay is removed.
		AppHost.click(myInfo, "onMyAddressClick");
		assertEquals("示例市示例路8号", AppHost.text(myInfo, R.id.editor_text));
		save(myInfo, "示例市新路1号");
		AppHost.waitFor(() -> "示例市新路1号".equals(Manager.getMotherInfo().address));
		assertEquals(myInfo.getString(R.string.msg_setting_success), ShadowToast.getTextOfLatestToast());
		assertNull(myInfo.findViewById(R.id.editor_text));
	}

	/** J19: nickname, due date and Alipay account are saved; withdraw checks the password, then the balance. */
	@Test
	public void savesMotherInfoAndWithdraws() {
		Activity info = motherInfo(myInfo());
		assertEquals("2027-02-10", AppHost.text(info, R.id.due_date));

		AppHost.click(info, "onNickNameClick");
		save(info, "雨妈");
		AppHost.waitFor(() -> "雨妈".equals(AppHost.text(info, R.id.info_nickname)));
		AppHost.click(info, "onAlipayAccountClick");
		save(info, "yu@example.com");
		AppHost.waitFor(() -> "yu@example.com".equals(AppHost.text(info, R.id.alipay_account)));
		AppHost.click(info, "onDueClick");
		// The calendar cell tagged with day 20 is picked, so the due date moves to the 20th of the
		// same month.
		AppHost.find(info.findViewById(R.id.calendar),
				v -> v.getTag() instanceof CustomDate && ((CustomDate) v.getTag()).day == 20).performClick();
		AppHost.waitFor(() -> "2027-02-20".equals(AppHost.text(info, R.id.due_date)));

		// The stored password is the MD5 of the plain text, so a wrong entry gives the error toast
		// and the amount field stays hidden.
		Manager.setWithdrawPassword(Util.stringToMD5("123456"));
		AppHost.click(info, "onWithdrawClick");
		AppHost.type(info, R.id.withdraw_password, "654321");
		info.findViewById(R.id.withdraw_btn).performClick();
		assertEquals(info.getString(R.string.msg_withdraw_password_error), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, info.findViewById(R.id.withdraw_text).getVisibility());
		AppHost.type(info, R.id.withdraw_password, "123456");
		info.findViewById(R.id.withdraw_btn).performClick();
		// The right password reveals the amount field and the balance of 1200.
		assertEquals(View.VISIBLE, info.findViewById(R.id.withdraw_text).getVisibility());
		assertEquals(info.getString(R.string.info_balance_tag) + "1200" + info.getString(R.string.yuan),
				AppHost.text(info, R.id.withdraw_message));
		// 1200.5 exceeds the balance of 1200 and is refused with a toast.
		AppHost.type(info, R.id.withdraw_text, "1200.5");
		info.findViewById(R.id.withdraw_btn).performClick();
		assertEquals(info.getString(R.string.balance_not_enough), ShadowToast.getTextOfLatestToast());
		// Withdrawing 200 from 1200 leaves 1000 once the server confirms.
		AppHost.type(info, R.id.withdraw_text, "200");
		info.findViewById(R.id.withdraw_btn).performClick();
		AppHost.waitFor(() -> "1000".equals(AppHost.text(info, R.id.money)));
		assertEquals(info.getString(R.string.msg_withdraw_success), ShadowToast.getTextOfLatestToast());
	}

	/** J19: without a withdraw password the screen sends to set one; an amount the server refuses fails. */
	@Test
	public void withdrawNeedsPasswordAndServerConsent() {
		Activity info = motherInfo(myInfo());
		AppHost.click(info, "onWithdrawClick");
		// With no password set, pressing withdraw toasts and opens ModifyWithdrawPassword, and no
		// withdraw form appears.
		assertEquals(info.getString(R.string.msg_set_withdraw_password_first), ShadowToast.getTextOfLatestToast());
		assertEquals(ModifyWithdrawPassword.class.getName(),
				shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertNull(info.findViewById(R.id.withdraw_btn));

		Manager.setWithdrawPassword(Util.stringToMD5("123456"));
		AppHost.click(info, "onWithdrawClick");
		AppHost.type(info, R.id.withdraw_password, "123456");
		info.findViewById(R.id.withdraw_btn).performClick();
		// An amount of 0 passes the screen's own checks but the server refuses it, so the balance
		// stays 1200.
		AppHost.type(info, R.id.withdraw_text, "0");
		info.findViewById(R.id.withdraw_btn).performClick();
		AppHost.waitFor(() -> info.getString(R.string.msg_withdraw_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1200", Manager.getMotherInfo().money);
	}

	/** J20: a gallery picture shows and uploads; the cached icon is dropped and the new one downloads. */
	@Test
	public void picksPhotoUploadsAndRefreshesIcon() throws Exception {
		// The mother's own icon is cached under her uid 1000001.
		File icon = new File(Manager.getFilePath("1000001", "icon.jpg"));
		Activity info = motherInfo(myInfo());
		AppHost.waitFor(icon::exists);
		AppHost.click(info, "onPhotoClick");
		Activity photo = AppHost.next(info);

		AppHost.click(photo, "onFromGallery");
		assertEquals(Intent.ACTION_PICK, shadowOf(photo).peekNextStartedActivityForResult().intent.getAction());
		// galleryPicks returns the picked file's bytes so they can be compared with the icon
		// downloaded later.
		byte[] picture = AppHost.galleryPicks(photo, "src/main/res/drawable/photo_default.png", R.id.photo);
		assertEquals(48, ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.photo)).getDrawable()).getBitmap().getWidth());
		// After the upload the cached icon is deleted so that it is fetched again.
		AppHost.waitFor(() -> !icon.exists());

		AppHost.click(photo, "onBackClick");
		// Pausing and resuming the info screen makes it reload, which downloads the uploaded
		// picture as the new icon.
		Instrumentation host = new Instrumentation(); // Android resumes the screen below
		host.callActivityOnPause(info);
		host.callActivityOnResume(info);
		AppHost.waitFor(icon::exists);
		assertArrayEquals(picture, Files.readAllBytes(icon.toPath()));
	}

	/** J20: a cancelled pick uploads nothing; a camera shot is uploaded as the new icon. */
	@Test
	public void cancelledPickKeepsIconAndCameraShotUploads() {
		File icon = new File(Manager.getFilePath("1000001", "icon.jpg"));
		File upload = new File(Manager.getDataPath(), "upload.jpg");
		Activity info = motherInfo(myInfo());
		AppHost.waitFor(icon::exists);
		AppHost.click(info, "onPhotoClick");
		Activity photo = AppHost.next(info);

		AppHost.click(photo, "onFromGallery");
		// A cancelled pick writes no upload file and keeps the cached icon.
		shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		AppHost.idle();
		assertFalse(upload.exists());
		assertTrue(icon.exists());

		AppHost.click(photo, "onTakePhoto");
		Intent shot = shadowOf(photo).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		// The camera result carries the bitmap in the data extra, which is written to upload.jpg
		// and uploaded, after which the cached icon is dropped.
		shadowOf(photo).receiveResult(shot, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
		assertTrue(upload.length() > 0);
		AppHost.waitFor(() -> !icon.exists());
	}

	/** J22: feedback and its panel, republish freezes, the small screens open, customer service dials. */
	@Test
	public void feedbackRepublishSmallScreensAndDial() {
		Activity myInfo = myInfo();
		AppHost.click(myInfo, "onFeedbackClick");
		Activity feedback = AppHost.next(myInfo);
		assertTrue(feedback instanceof FeedbackActivity);
		View panel = feedback.findViewById(R.id.submit_success_layout);
		assertEquals(View.GONE, panel.getVisibility());
		AppHost.click(feedback, "onSubmitClick");
		assertEquals(View.VISIBLE, panel.getVisibility());

		AppHost.click(myInfo, "onRepublishClick");
		Activity republish = AppHost.next(myInfo);
		assertTrue(republish.findViewById(R.id.service_salary).isEnabled());
		// Republishing freezes every service field, which was editable before.
		AppHost.click(republish, "onRepublishClick");
		for (int id : new int[] { R.id.service_start, R.id.service_end, R.id.service_salary, R.id.service_home_address,
				R.id.service_hospital, R.id.service_same_to_home_address, R.id.service_interview_address, R.id.service_request }) {
			assertFalse(republish.findViewById(id).isEnabled());
		}

		AppHost.click(myInfo, "onHelpClick");
		assertTrue(AppHost.next(myInfo) instanceof HelpActivity);
		AppHost.click(myInfo, "onMessageClick");
		assertTrue(AppHost.next(myInfo) instanceof MessageActivity);
		Activity info = motherInfo(myInfo);
		AppHost.click(info, "onBarCodeClick");
		assertTrue(AppHost.next(info) instanceof BarCodeActivity);

		// The queue of started intents is drained so the next assertion sees only the dial.
		while (shadowOf(myInfo).getNextStartedActivity() != null) {
			// drops what earlier steps started, the login's home screen among them
		}
		// With no app registered for ACTION_DIAL nothing is started; after a dialer ResolveInfo is
		// added, the same click starts the dial intent.
		AppHost.click(myInfo, "onContactCustomerService");
		assertNull(shadowOf(myInfo).getNextStartedActivity());
		Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
		ResolveInfo dialer = new ResolveInfo();
		dialer.activityInfo = new ActivityInfo();
		dialer.activityInfo.packageName = "com.android.dialer";
		dialer.activityInfo.name = "com.android.dialer.DialtactsActivity";
		shadowOf(AppHost.app().getPackageManager()).addResolveInfoForIntent(dial, dialer);
		AppHost.click(myInfo, "onContactCustomerService");
		Intent started = shadowOf(myInfo).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, started.getAction());
		assertEquals("tel:4000000000", started.getDataString());

		AppHost.click(myInfo, "onLifeCircleClick");
		Activity life = AppHost.next(myInfo);
		assertTrue(life instanceof LifeCircleActivity);
		// Opening the life circle finishes My info and selects the fourth tab of the bottom bar.
		assertTrue(myInfo.isFinishing());
		ViewGroup lifeTab = (ViewGroup) ((ViewGroup) life.findViewById(R.id.bottom_tab_bar)).getChildAt(3);
		assertTrue(lifeTab.getChildAt(0).isSelected());
	}

	/** Logs in as the seed mother and opens My info from the home's tab bar, once 1040 has filled it. */
	private static Activity myInfo() {
		Activity home = AppHost.loginAs("13800000001", "mother123");
		AppHost.click(home, "onMyInfoClick");
		Activity myInfo = AppHost.next(home);
		// The seed mother has two favourites, so "2" shows once the 1040 reply has filled the
		// counts.
		AppHost.waitFor(() -> "2".equals(AppHost.text(myInfo, R.id.favorite_num)));
		return myInfo;
	}

	private static Activity motherInfo(Activity myInfo) {
		AppHost.click(myInfo, "onPhotoClick");
		return AppHost.next(myInfo);
	}

	/** Types text into the open editor overlay and presses its save button. */
	private static void save(Activity activity, String text) {
		AppHost.type(activity, R.id.editor_text, text);
		activity.findViewById(R.id.editor_btn).performClick();
	}
}
