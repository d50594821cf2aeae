/*
 * Drives the mother's hiring screens end to end under Robolectric: inviting an aunt to an
 * interview, modifying and cancelling it, and passing it into the sign screen. It then covers
 * signing an order with its dates, services and fees, and paying, cancelling and evaluating it
 * through My order. Each test logs in afresh, follows started screens through started() or
 * AppHost.next, and waits on the app's asynchronous loads before asserting. Server-side order
 * state is changed directly with HomecareServer.setOrderStatus between steps. The row, text and
 * checked helpers read widgets straight from adapters and layouts, and runUntil steps the main
 * looper one task at a time when a state between two loads must be caught.
 */
package com.syvolin.auntmm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.syvolin.auntmm.AppHost;
import com.syvolin.auntmm.R;
import com.syvolin.auntmm.view.calendar.CustomDate;
import com.syvolin.auntmm.view.calendar.DateUtil;

import homecare.HomecareServer;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HiringTest {

	/** J14: invite with the address editor and time picker, modify, cancel after confirming; pass the agreed one and sign; reloaded, sign waits for the details. */
	@Test
	public void invitesModifiesCancelsAndPassesInterviews() {
		// The invite screen opens for the aunt home shows first, so her name is awaited before
		// anything is edited.
		Activity home = home();
		AppHost.click(home, "onInterviewClick");
		Activity invite = AppHost.next(home);
		AppHost.waitForText(invite, R.id.name, "王秀兰");
		editAddress(invite, "示例市面试路1号");
		assertEquals("示例市面试路1号", AppHost.text(invite, R.id.interview_address));
		// Day 5 of January 2027 at 9:30 must come back as the formatted date and time fields
		// checked below.
		pickTime(invite, 5, 9, 30);
		assertEquals("2027-01-05", AppHost.text(invite, R.id.interview_date));
		assertEquals("09:30", AppHost.text(invite, R.id.interview_time));
		AppHost.click(invite, "onSubmitClick");
		// Submitting starts My interview and finishes the invite screen.
		Activity mine = started(invite);
		assertTrue(mine instanceof MyInterviewActivity && invite.isFinishing());

		ListView list = (ListView) mine.findViewById(R.id.list);
		// Two rows are expected: the new invitation with no status yet at position 0, and the
		// already agreed interview at 1. The wait also covers the aunts' details, which arrive
		// after the rows.
		waitForRows(list, R.string.interview_status_null, R.string.interview_status_agree);
		View agreed = row(list, 1);
		assertEquals("李桂芳", text(agreed, R.id.name));
		assertEquals("钻石月嫂", text(agreed, R.id.medal_txt));
		assertEquals(View.VISIBLE, agreed.findViewById(R.id.pass_interview_btn).getVisibility());
		// Only an agreed interview can be passed, so the new invitation's button is hidden but
		// keeps its space.
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.pass_interview_btn).getVisibility());
		assertEquals("09:30", text(row(list, 0), R.id.interview_time));

		// Tapping the row reopens the invite screen in modify mode, prefilled from the saved
		// interview.
		row(list, 0).performClick();
		Activity modify = AppHost.next(mine);
		assertEquals(modify.getString(R.string.modify), AppHost.text(modify, R.id.submit_btn));
		assertEquals("示例市面试路1号", AppHost.text(modify, R.id.interview_address));
		assertEquals("2027-01-05", AppHost.text(modify, R.id.interview_date));
		pickTime(modify, 6, 14, 0);
		AppHost.click(modify, "onSubmitClick");
		AppHost.waitFor(modify::isFinishing);
		// The modify screen finishing does not bring this screen back by itself here, so resume()
		// runs the reload that shows 14:00 on 2027-01-06.
		resume(mine);
		AppHost.waitFor(() -> "14:00".equals(text(row(list, 0), R.id.interview_time)));
		assertEquals("2027-01-06", text(row(list, 0), R.id.interview_date));

		// row() builds a new view on each call, so the button is taken from a fresh row that
		// reflects the reload.
		row(list, 0).findViewById(R.id.cancel_interview_btn).performClick();
		assertEquals(mine.getString(R.string.interview_cancel_message), AppHost.text(mine, R.id.dialog_message));
		// The second dialog button dismisses without cancelling. The cancel is then asked again
		// and confirmed with the first button.
		mine.findViewById(R.id.dialog_btn2).performClick();
		row(list, 0).findViewById(R.id.cancel_interview_btn).performClick();
		mine.findViewById(R.id.dialog_btn1).performClick();
		waitForRows(list, R.string.interview_status_cancel, R.string.interview_status_agree);
		// A cancelled interview keeps its row, but its cancel button is disabled.
		assertFalse(row(list, 0).findViewById(R.id.cancel_interview_btn).isEnabled());

		// Passing the agreed interview opens the sign screen with that aunt's 12800 salary. In the
		// list left behind, her status turns to passed and a sign button appears.
		row(list, 1).findViewById(R.id.pass_interview_btn).performClick();
		Activity sign = started(mine);
		assertTrue(sign instanceof SignActivity);
		AppHost.waitForText(sign, R.id.sign_name, "李桂芳");
		assertEquals("12800", AppHost.text(sign, R.id.salary));
		waitForRows(list, R.string.interview_status_cancel, R.string.interview_status_passed);
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.sign_btn).getVisibility());

		// The adapter item is kept so the reload can be detected by object identity rather than by
		// text.
		Object before = list.getAdapter().getItem(1);
		resume(mine);
		runUntil(() -> list.getAdapter().getItem(1) != before); // the reloaded rows, before their aunts' details
		// Pressed before the details arrive, sign starts nothing. Once waitForRows sees the medal,
		// the same press opens the sign screen.
		row(list, 1).findViewById(R.id.sign_btn).performClick();
		assertNull(shadowOf(mine).peekNextStartedActivity());
		waitForRows(list, R.string.interview_status_cancel, R.string.interview_status_passed);
		row(list, 1).findViewById(R.id.sign_btn).performClick();
		assertTrue(started(mine) instanceof SignActivity);
	}

	/** J15: a start before today and an end under six days are refused; fees follow days and insurance; submit, unpaid, My order. */
	@Test
	public void signsAnOrderAndOpensIt() {
		// The default span is 26 days at the 8800 salary plus the 100 insurance fee, so the whole
		// payment starts at 8900.
		Activity sign = sign();
		assertEquals("26", AppHost.text(sign, R.id.order_dates));
		assertEquals("¥ 8900 元", AppHost.text(sign, R.id.pay_mode_whole));

		// This is tomorrow. Two days earlier is yesterday, which the calendar refuses with the
		// before-today toast.
		CustomDate start = DateUtil.addDay(new CustomDate(), 1);
		AppHost.click(sign, "onWorkStartClick");
		pick(sign, DateUtil.addDay(start, -2));
		assertEquals(sign.getString(R.string.msg_before_today), ShadowToast.getTextOfLatestToast());
		pick(sign, start);
		AppHost.click(sign, "onWorkEndClick");
		// start + 4 covers 5 days counting both ends, one short of the six-day minimum. start + 9
		// covers 10 days.
		pick(sign, DateUtil.addDay(start, 4));
		assertEquals("最短服务时间为6天", ShadowToast.getTextOfLatestToast());
		pick(sign, DateUtil.addDay(start, 9));
		assertEquals(start.toFormatString("%04d年%02d月%02d日"), AppHost.text(sign, R.id.work_start));
		assertEquals("10", AppHost.text(sign, R.id.order_dates));
		assertEquals("¥ 3484 元", AppHost.text(sign, R.id.pay_mode_whole)); // 8800 * 10 / 26 + 100
		// Half mode splits the whole fee in two: 3484 / 2 = 1742.
		assertEquals("¥ 1742 元", AppHost.text(sign, R.id.pay_mode_half));
		// The first tap drops insurance, taking the 100 off the whole fee (3484 - 100 = 3384). The
		// second tap puts it back for the order.
		sign.findViewById(R.id.buy_insurance).performClick();
		assertEquals(sign.getString(R.string.msg_cancel_insurance), ShadowToast.getTextOfLatestToast());
		assertEquals("¥ 3384 元", AppHost.text(sign, R.id.pay_mode_whole));
		sign.findViewById(R.id.buy_insurance).performClick();
		// Picking massage after lactagogue unticks lactagogue, so the order later lists a single
		// extra service.
		sign.findViewById(R.id.service_lactagogue).performClick();
		sign.findViewById(R.id.service_massage).performClick();
		assertFalse(checked(sign, R.id.service_lactagogue));

		// The due date uses the same calendar overlay; pick() pages it to February 2027.
		AppHost.click(sign, "onDueDateClick");
		pick(sign, new CustomDate(2027, 2, 20));
		AppHost.waitForText(sign, R.id.due_date, "2027-02-20");
		// The agreement opens as an overlay whose close button removes it from the view tree,
		// hence the null lookup.
		AppHost.click(sign, "onAgreementClick");
		sign.findViewById(R.id.close).performClick();
		assertNull(sign.findViewById(R.id.close));
		// After this tap the submit button is disabled, so submit() has to tick the agreement
		// again before pressing submit.
		sign.findViewById(R.id.agree_agreement).performClick();
		assertFalse(sign.findViewById(R.id.submit_btn).isEnabled());
		// The order is submitted in half mode and the payment fails, yet My order still opens with
		// the full 3484 due.
		Activity order = submit(sign, R.id.pay_mode_half);
		assertEquals(sign.getString(R.string.msg_pay_fail), ShadowToast.getTextOfLatestToast());
		AppHost.waitForText(order, R.id.total_fee, "3484");
		assertEquals("800002", AppHost.text(order, R.id.order_id));
		assertEquals("10", AppHost.text(order, R.id.order_dates));
		assertEquals("3484", AppHost.text(order, R.id.need_pay));
		assertEquals("产后保健 ", AppHost.text(order, R.id.add_service));
		assertEquals(order.getString(R.string.vip_svc_insurance), AppHost.text(order, R.id.insurance_status));
		assertEquals(View.VISIBLE, order.findViewById(R.id.todo_status_container).getVisibility());
		// The order starts tomorrow, one day away.
		assertEquals("1", AppHost.text(order, R.id.to_order_start));

		// agreed and starting tomorrow: too late to cancel
		HomecareServer.setOrderStatus("800002", 3, 100);
		// Resuming makes My order reload the changed status and its 100 paid.
		resume(order);
		AppHost.waitForText(order, R.id.paid, "100");
		AppHost.click(order, "onCancelOrderClick");
		assertEquals(order.getString(R.string.disable_cancel_order), ShadowToast.getTextOfLatestToast());
	}

	/** J16: the new order pays whole or half; My info's order shows the finished one, next the new one, cancelled after asking. */
	@Test
	public void myOrderShowsPhasesPaysAndCancels() {
		// start + 10 to start + 25 spans 26 days counting both ends, the default span, so the
		// whole fee is again 8900.
		Activity sign = sign();
		CustomDate start = DateUtil.addDay(new CustomDate(), 10);
		AppHost.click(sign, "onWorkStartClick");
		pick(sign, start);
		AppHost.click(sign, "onWorkEndClick");
		pick(sign, DateUtil.addDay(start, 25));
		Activity order = submit(sign, R.id.pay_mode_whole);
		AppHost.waitForText(order, R.id.total_fee, "8900");
		AppHost.click(order, "onToPayClick");
		// On the pay panel the same 8900 splits into two instalments of 4450.
		assertEquals("¥8900元/一次性", AppHost.text(order, R.id.pay_mode_whole));
		assertEquals("¥4450元/分2期", AppHost.text(order, R.id.pay_mode_half));
		// The pay button stays disabled until a pay mode is chosen.
		assertFalse(order.findViewById(R.id.pay_mode_btn).isEnabled());
		order.findViewById(R.id.pay_mode_half).performClick();
		// The latest toast already reads pay-fail from the submit. Taking the count first means
		// only a newer toast shows that this payment was tried.
		int toasts = ShadowToast.shownToastCount();
		order.findViewById(R.id.pay_mode_btn).performClick();
		AppHost.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(order.getString(R.string.msg_pay_fail), ShadowToast.getTextOfLatestToast());

		// The new order is set to status 3 with nothing paid before My info loads its orders.
		HomecareServer.setOrderStatus("800002", 3, 0);
		AppHost.click(order, "onBackClick");
		// Two orders now exist, and the finished seed order opens first.
		Activity mine = myOrder("2");
		assertEquals(View.VISIBLE, mine.findViewById(R.id.complete_status_container).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.todo_status_container).getVisibility());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.evaluate_now).getVisibility());
		// The finished order spans 30 days with none left, 11507 paid and nothing owed. Paying is
		// therefore disabled and evaluation is offered.
		assertEquals("30", AppHost.text(mine, R.id.order_dates));
		assertEquals("0", AppHost.text(mine, R.id.order_remain));
		assertEquals("11507", AppHost.text(mine, R.id.paid));
		assertEquals("0", AppHost.text(mine, R.id.need_pay));
		assertFalse(mine.findViewById(R.id.to_pay_btn).isEnabled());
		assertEquals("催乳 ", AppHost.text(mine, R.id.add_service));
		AppHost.waitForText(mine, R.id.name, "张丽华");
		assertEquals("金牌月嫂", AppHost.text(mine, R.id.medal_txt));
		AppHost.type(mine, R.id.order_id, ""); // the refused cancel reloads the order
		AppHost.click(mine, "onCancelOrderClick"); // finished: the server refuses
		// The order id stays blank until the reload fills it back in, so this wait shows the
		// reload ran after the refusal.
		AppHost.waitForText(mine, R.id.order_id, "800001");
		assertEquals(mine.getString(R.string.msg_order_cancel_fail), ShadowToast.getTextOfLatestToast());

		// The next order is the one signed above: it starts in 10 days and is not yet open to
		// evaluation.
		AppHost.click(mine, "onNextMatronClick");
		AppHost.waitForText(mine, R.id.order_id, "800002");
		assertEquals("10", AppHost.text(mine, R.id.to_order_start));
		assertEquals(View.GONE, mine.findViewById(R.id.evaluate_now).getVisibility());
		AppHost.click(mine, "onCancelOrderClick");
		assertEquals(mine.getString(R.string.msg_cancel_order), AppHost.text(mine, R.id.dialog_message));
		// The first dialog button confirms, which cancels the order and closes My order.
		mine.findViewById(R.id.dialog_btn1).performClick();
		AppHost.waitFor(mine::isFinishing);
		assertEquals(mine.getString(R.string.msg_order_cancel_success), ShadowToast.getTextOfLatestToast());
	}

	/** J17: missing stars or commend and short text are refused; a good one is thanked and joins the aunt's list; a second fails. */
	@Test
	public void evaluatesTheFinishedOrder() {
		// Only the finished seed order exists in this test, so My info counts one.
		AppHost.login("13800000001", "mother123");
		Activity order = myOrder("1");
		AppHost.waitForText(order, R.id.name, "张丽华");
		AppHost.click(order, "onEvaluateNowClick");
		Activity evaluate = AppHost.next(order);
		assertEquals("张丽华", AppHost.text(evaluate, R.id.name));
		assertEquals("1", AppHost.text(evaluate, R.id.evaluate_count));
		// The checks run in order: stars first, then the commend bar, then the text length. Each
		// failing step is hit once below.
		AppHost.click(evaluate, "onOkClick");
		assertEquals(evaluate.getString(R.string.msg_star_empty), ShadowToast.getTextOfLatestToast());
		String text = "阿姨专业又耐心，宝宝照顾得很好";
		// All three star bars are set but commend stays at 0, which trips the second check.
		rate(evaluate, 5, 4, 4, 0, text);
		AppHost.click(evaluate, "onOkClick");
		assertEquals(evaluate.getString(R.string.msg_commend_empty), ShadowToast.getTextOfLatestToast());
		// Every bar is set but the text is short, which trips the text check.
		rate(evaluate, 5, 4, 4, 5, "很好很好");
		AppHost.click(evaluate, "onOkClick");
		assertEquals(evaluate.getString(R.string.msg_evaluation_empty), ShadowToast.getTextOfLatestToast());
		rate(evaluate, 5, 4, 4, 5, text);
		AppHost.click(evaluate, "onOkClick");
		// Success shows a thank-you overlay, and its close button finishes the evaluate screen.
		AppHost.waitFor(() -> evaluate.findViewById(R.id.close) != null);
		evaluate.findViewById(R.id.close).performClick();
		assertTrue(evaluate.isFinishing());

		// The aunt's details now list the new evaluation under the mother's name and count one
		// vote on the first praise tag.
		AppHost.click(order, "onMatronClick");
		Activity details = AppHost.next(order);
		AppHost.waitForText(details, R.id.evaluate_content, text);
		assertEquals("小雨妈妈", AppHost.text(details, R.id.mother_name));
		assertEquals("专业(1)", text(((ViewGroup) details.findViewById(R.id.praise_container)).getChildAt(0)));

		// A second evaluation of the same order is refused with evaluation_fail.
		AppHost.click(order, "onEvaluateNowClick");
		Activity again = AppHost.next(order);
		rate(again, 5, 4, 4, 5, text);
		AppHost.click(again, "onOkClick");
		AppHost.waitFor(() -> again.getString(R.string.evaluation_fail).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Refusals the invite and sign screens rest on: an empty address, a second interview or order with the same aunt. */
	@Test
	public void emptyAddressAndDuplicatesAreRefused() {
		// Home starts on the first aunt. onRightMoreClick moves to the next one, who already has
		// an interview.
		Activity home = home();
		AppHost.click(home, "onRightMoreClick");
		AppHost.waitForText(home, R.id.name, "李桂芳");
		AppHost.click(home, "onInterviewClick");
		Activity invite = AppHost.next(home);
		AppHost.waitForText(invite, R.id.name, "李桂芳");
		// No address has been typed yet, so the invite is refused with a toast.
		AppHost.click(invite, "onSubmitClick");
		assertEquals(invite.getString(R.string.msg_interview_address_empty), ShadowToast.getTextOfLatestToast());
		editAddress(invite, "示例市面试路2号");
		AppHost.click(invite, "onSubmitClick"); // she has interview 600001 already
		String duplicate = invite.getString(R.string.msg_order_duplicate);
		// The duplicate refusal arrives asynchronously, so its toast is awaited, and the invite
		// screen stays open.
		AppHost.waitFor(() -> duplicate.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(invite.isFinishing());

		// On the first pass an order is signed, its payment fails and the sign screen closes. On
		// the second pass the same aunt is refused as a duplicate and the screen stays.
		for (int i = 0; i < 2; i++) {
			AppHost.click(home, "onSignClick");
			Activity sign = AppHost.next(home);
			AppHost.waitForText(sign, R.id.sign_name, "李桂芳");
			sign.findViewById(R.id.agree_agreement).performClick();
			sign.findViewById(R.id.pay_mode_whole).performClick();
			// The count is taken before submit so the wait needs a toast raised by this submit,
			// not one left over from the first pass.
			int toasts = ShadowToast.shownToastCount();
			AppHost.click(sign, "onSubmitClick");
			AppHost.waitFor(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals(i == 0 ? sign.getString(R.string.msg_pay_fail) : duplicate, ShadowToast.getTextOfLatestToast());
			assertEquals(i == 0, sign.isFinishing());
		}
	}

	// ---- helpers ----

	private static Activity home() {
		// Every flow starts from the mother's login, and home is ready once the first aunt's name
		// has loaded.
		Activity home = AppHost.loginAs("13800000001", "mother123");
		AppHost.waitForText(home, R.id.name, "王秀兰");
		return home;
	}

	/** The sign screen for the home screen's first aunt, once 1190 has brought the insurance fee. */
	private static Activity sign() {
		Activity home = home();
		AppHost.click(home, "onSignClick");
		Activity sign = AppHost.next(home);
		// The salary is only asserted after the insurance fee has shown, so the fee checks that
		// follow have both inputs on screen.
		AppHost.waitForText(sign, R.id.insurance_fee, "100");
		assertEquals("8800", AppHost.text(sign, R.id.salary));
		return sign;
	}

	/** Agrees, picks the pay mode and submits; the stand-in answers unpaid and My order opens. */
	private static Activity submit(Activity sign, int payMode) {
		// The agreement is clicked only when unticked, because a click on a ticked box would
		// untick it.
		if (!checked(sign, R.id.agree_agreement)) {
			sign.findViewById(R.id.agree_agreement).performClick();
		}
		sign.findViewById(payMode).performClick();
		AppHost.click(sign, "onSubmitClick");
		Activity order = started(sign);
		// My order starting while the sign screen finishes is what marks a submitted order, paid
		// or not.
		assertTrue(order instanceof MyOrderActivity && sign.isFinishing());
		return order;
	}

	/** My info's order entry (the mother logged in) once 1040 counts that many orders: the first, the finished seed order. */
	private static Activity myOrder(String count) {
		// My info is launched directly rather than through home. The order count is awaited
		// because it loads after the screen opens.
		Activity myInfo = AppHost.launch(new Intent(AppHost.app(), MyInfoActivity.class));
		AppHost.waitFor(() -> count.equals(AppHost.text(myInfo, R.id.matron_num)));
		AppHost.click(myInfo, "onMyMatronClick");
		Activity order = AppHost.next(myInfo);
		// Whatever count was waited for, the first order shown is always 800001.
		AppHost.waitForText(order, R.id.order_id, "800001");
		return order;
	}

	/**
	 * Waits until the app queues a start, which may follow a server answer, before AppHost.next
	 * takes it.
	 */
	private static Activity started(Activity from) {
		AppHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return AppHost.next(from);
	}

	/** Runs the main looper's tasks one at a time until condition holds; later tasks stay queued. */
	private static void runUntil(BooleanSupplier condition) {
		// Stepping one task at a time lets the caller stop between two posted results, such as
		// reloaded rows whose details have not arrived yet.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + AppHost.TIMEOUT_MS;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for the app", System.currentTimeMillis() < end);
			// When nothing is queued, it sleeps 10 ms so background results can be posted, then
			// checks again.
			if (looper.isIdle()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// An interruption is turned into a test failure.
					throw new AssertionError(e);
				}
			} else {
				looper.runOneTask();
			}
		}
	}

	/** Android resumes the screen below when the one above finishes. */
	private static void resume(Activity activity) {
		// The pause comes first so that the resume follows a paused state, as it does on Android.
		Instrumentation host = new Instrumentation();
		host.callActivityOnPause(activity);
		host.callActivityOnResume(activity);
	}

	/** Waits until the rows show these statuses and every row has its aunt's details (the medal). */
	private static void waitForRows(ListView list, int... statuses) {
		AppHost.waitFor(() -> {
			// The row count must match exactly, so an extra or a missing row keeps it waiting.
			if (list.getAdapter().getCount() != statuses.length) {
				return false;
			}
			for (int i = 0; i < statuses.length; i++) {
				View row = row(list, i);
				// Statuses are compared through their string resources. An empty medal means the
				// aunt's details have not loaded yet.
				if (!list.getContext().getString(statuses[i]).equals(text(row, R.id.interview_status))
						|| text(row, R.id.medal_txt).isEmpty()) {
					return false;
				}
			}
			return true;
		});
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a new row from its current data on every
		// call, so callers fetch rows again after any change.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return text(view.findViewById(id));
	}

	private static String text(View view) {
		// Throws ClassCastException if the view is not a TextView.
		return ((TextView) view).getText().toString();
	}

	private static boolean checked(Activity activity, int id) {
		return ((CompoundButton) activity.findViewById(id)).isChecked();
	}

	private static void editAddress(Activity activity, String address) {
		// Opens the address editor overlay, types into it and confirms with its button.
		AppHost.click(activity, "onAddressEditClick");
		AppHost.type(activity, R.id.editor_text, address);
		activity.findViewById(R.id.editor_btn).performClick();
	}

	/** Sets the picker's date in January 2027 and its time, then presses its button. */
	private static void pickTime(Activity activity, int day, int hour, int minute) {
		// DatePicker months are zero-based, so month 0 below is January.
		AppHost.click(activity, "onInterviewTimeClick");
		((DatePicker) activity.findViewById(R.id.date_picker)).updateDate(2027, 0, day);
		TimePicker time = (TimePicker) activity.findViewById(R.id.time_picker);
		// setHour and setMinute need API 23 or later.
		time.setHour(hour);
		time.setMinute(minute);
		activity.findViewById(R.id.time_btn).performClick();
	}

	/** Taps date on the open calendar overlay, paging months until it shows. */
	private static void pick(Activity activity, CustomDate date) {
		// The calendar is looked up inside the overlay view, so only the open picker is searched.
		View calendar = activity.findViewById(R.id.overview).findViewById(R.id.calendar);
		for (int i = 0; i < 36; i++) {
			// Day cells carry their CustomDate as a tag, and dates are matched by toInteger rather
			// than as objects.
			View day = AppHost.find(calendar, v -> v.getTag() instanceof CustomDate && ((CustomDate) v.getTag()).toInteger() == date.toInteger());
			if (day != null) {
				day.performClick();
				// Idles the looper so the click's effects, such as a toast or a field update, land
				// before the caller asserts.
				AppHost.idle();
				return;
			}
			// Any tagged cell tells which month is shown. If it is earlier than the target the
			// calendar pages forward, otherwise back, and after 36 turns the date is reported
			// missing.
			CustomDate shown = (CustomDate) AppHost.find(calendar, v -> v.getTag() instanceof CustomDate).getTag();
			calendar.findViewById(shown.toInteger() < date.toInteger() ? R.id.btnNextMonth : R.id.btnPreMonth).performClick();
		}
		throw new AssertionError("no day " + date);
	}

	/** Taps the stars (0 leaves a bar as it is) and types the text. */
	private static void rate(Activity activity, int nursing, int care, int meals, int commend, String text) {
		// Bars and levels are parallel arrays with the commend bar last, so a 0 in the last place
		// leaves commend unset.
		int[] bars = {R.id.nursing_star_bar, R.id.care_star_bar, R.id.meals_star_bar, R.id.commend_bar};
		int[] levels = {nursing, care, meals, commend};
		for (int i = 0; i < bars.length; i++) {
			// Star n is the bar's child n - 1, so level 5 taps the fifth child.
			if (levels[i] > 0) {
				((ViewGroup) activity.findViewById(bars[i])).getChildAt(levels[i] - 1).performClick();
			}
		}
		AppHost.type(activity, R.id.evaluate_content, text);
	}
}
