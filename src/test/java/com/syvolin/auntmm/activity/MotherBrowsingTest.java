/*
 * Robolectric tests drive the mother's browsing screens through AppHost against the HomecareServer
 * stub: paging aunts with the home arrows, toggling favourites, sorting and searching, opening
 * details and certificates, reading evaluations and checking the picture cache. Replies reach the
 * screens asynchronously through BaseService, so most steps click a handler by name and then poll
 * with AppHost.waitFor or waitForText instead of asserting at once. Steps wrapped in
 * HomecareServer.holdReplies press buttons before the screen's data has arrived, and the asserts
 * that follow check what those early presses did. recordReplies adds a listening client whose
 * captures fill mReplies for reply() to search, so it must run before the request whose reply a
 * test inspects.
 */
package com.syvolin.auntmm.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvolin.auntmm.AppHost;
import com.syvolin.auntmm.R;
import com.syvolin.auntmm.common.Manager;
import com.syvolin.auntmm.model.TargetInfoDt2;
import com.syvolin.auntmm.model.downloadfileDto;
import com.syvolin.auntmm.service.BaseService;
import com.syvolin.auntmm.view.Bar;

import homecare.HomecareServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MotherBrowsingTest {
	/**
	 * Expected ages and work years are computed from the current year, e.g. a 2010 start shows as
	 * (YEAR - 2010) + "年", so the asserts stay valid in any year.
	 */
	private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
	/**
	 * The seven seeded aunts in the server's unsorted order; an unsorted list and a cleared search
	 * must match it, and inSeedOrder uses it to order the favourites.
	 */
	private static final List<String> SEED_ORDER = Arrays.asList("王秀兰", "李桂芳", "张丽华", "刘淑珍", "陈玉梅", "杨春燕", "赵红霞");

	/** Server replies as the service hands them to its clients: {cmd, status} and the request. */
	private final List<Object[]> mReplies = Collections.synchronizedList(new ArrayList<>());

	/** J9: arrows wait for the list; guide overlay, the first aunt's details, left wraps (fewer certificates show fewer icons) to the last aunt (page 2), right back; stale replies ignored. */
	@Test
	public void homePagesThroughAuntsAcrossServerPages() {
		// AppHost.login stays on the login screen, so AppHost.next is needed to reach the home it
		// starts.
		Activity login = AppHost.login("13800000001", "mother123");
		// Both arrow clicks run before the aunt list has arrived; the first aunt 王秀兰 showing
		// afterwards proves the early clicks moved nothing.
		Activity home = HomecareServer.holdReplies(() -> {
			Activity early = AppHost.next(login);
			AppHost.click(early, "onLeftMoreClick");
			AppHost.click(early, "onRightMoreClick");
			return early;
		});
		AppHost.waitForText(home, R.id.name, "王秀兰");
		// The guide overlay shows only on first launch; onGetIt hides it and clears Manager's
		// first-launch flag.
		assertEquals(View.VISIBLE, home.findViewById(R.id.guide_overlay).getVisibility());
		AppHost.click(home, "onGetIt");
		assertEquals(View.GONE, home.findViewById(R.id.guide_overlay).getVisibility());
		assertFalse(Manager.isFirstLaunch());

		assertEquals("白金月嫂", AppHost.text(home, R.id.medal_txt));
		assertEquals(4.1f, ((Bar) home.findViewById(R.id.mother_star_bar)).getLevel(), 0.01f);
		assertEquals("18", AppHost.text(home, R.id.order_count));
		assertEquals((YEAR - 2010) + "年", AppHost.text(home, R.id.workyear));
		assertEquals("8800", AppHost.text(home, R.id.salary));
		// authIcons reads the icons in a fixed order (id card, health, care, police, third), so
		// this array says the first aunt lacks only the last one.
		assertArrayEquals(new int[] {View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE}, authIcons(home));
		assertEquals(Arrays.asList("专业(6)", "耐心(3)", "干净(2)"), texts(home.findViewById(R.id.praise_container)));
		assertEquals("安安妈", AppHost.text(home, R.id.mother_name));
		assertEquals("经验丰富，推荐给朋友了。", AppHost.text(home, R.id.evaluate_content));
		assertEquals(5f, ((Bar) home.findViewById(R.id.mother_commend_bar)).getLevel(), 0f);
		assertEquals("查看全部好评(5)", AppHost.text(home, R.id.total_evaluation));
		assertEquals(View.GONE, home.findViewById(R.id.evaluation_empty).getVisibility());

		// Left from the first aunt wraps to 赵红霞, last in seed order; with no evaluations the
		// evaluation block hides and the empty view shows instead.
		AppHost.click(home, "onLeftMoreClick");
		AppHost.waitForText(home, R.id.name, "赵红霞");
		assertEquals("铜牌月嫂", AppHost.text(home, R.id.medal_txt));
		assertArrayEquals(new int[] {View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE}, authIcons(home));
		assertEquals(View.GONE, home.findViewById(R.id.evaluation_container).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.evaluation_empty).getVisibility());
		// Right from the last aunt wraps back to the first, and one more right gives the second.
		AppHost.click(home, "onRightMoreClick");
		AppHost.waitForText(home, R.id.name, "王秀兰");
		AppHost.click(home, "onRightMoreClick");
		AppHost.waitForText(home, R.id.name, "李桂芳");

		// A reply for another aunt than the pending one leaves the screen as it is.
		recordReplies();
		((MotherActivity) home).send(new TargetInfoDt2(Manager.getUid(), Manager.getToken(), "100004"));
		// 100004 is not the aunt being shown; once its 1031 reply is recorded, the name and salary
		// must still be 李桂芳's.
		AppHost.waitFor(() -> reply(1031, 0) != null);
		assertEquals("李桂芳", AppHost.text(home, R.id.name));
		assertEquals("12800", AppHost.text(home, R.id.salary));
	}

	/** J10: the home heart adds (the icon follows the refresh), a sixth is refused; My favourites lists them and its heart removes. */
	@Test
	public void heartAddsAndRemovesFavourites() {
		Activity home = home();
		ImageView heart = (ImageView) home.findViewById(R.id.favorite);
		// The heart's drawable tells whether the current aunt is a favourite; the seed has none
		// for 王秀兰.
		assertEquals(R.drawable.favorite_disabled, resId(heart));
		heart.performClick();
		// The icon changes only after the refreshed mother info arrives, so this polls; doclist is
		// keyed by aunt id, 100001 being 王秀兰.
		AppHost.waitFor(() -> resId(heart) == R.drawable.favorite);
		assertTrue(Manager.getMotherInfo().doclist.containsKey("100001"));

		// The seed already holds two favourites (李桂芳 and 陈玉梅), so adding 王秀兰, 张丽华 and 刘淑珍 reaches
		// five and the press on 杨春燕 is the sixth.
		for (String name : new String[] {"李桂芳", "张丽华"}) {
			AppHost.click(home, "onRightMoreClick");
			AppHost.waitForText(home, R.id.name, name);
		}
		heart.performClick();
		AppHost.waitFor(() -> resId(heart) == R.drawable.favorite);
		AppHost.click(home, "onRightMoreClick");
		AppHost.waitForText(home, R.id.name, "刘淑珍");
		heart.performClick();
		AppHost.waitFor(() -> resId(heart) == R.drawable.favorite);
		for (String name : new String[] {"陈玉梅", "杨春燕"}) {
			AppHost.click(home, "onRightMoreClick");
			AppHost.waitForText(home, R.id.name, name);
		}
		// The sixth press is refused with the favorite_full toast and the heart stays disabled.
		heart.performClick();
		AppHost.waitFor(() -> home.getString(R.string.favorite_full).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.favorite_disabled, resId(heart));

		AppHost.click(home, "onMyInfoClick");
		Activity myInfo = AppHost.next(home);
		AppHost.click(myInfo, "onMyFavoriteClick");
		Activity favorites = AppHost.next(myInfo);
		// The favourites screen loads from the server, so this waits for all five rows before
		// ordering them.
		AppHost.waitFor(() -> names(favorites).size() == 5);
		// The favourites list order is not asserted; inSeedOrder reorders it by seed order before
		// comparing.
		assertEquals(Arrays.asList("王秀兰", "李桂芳", "张丽华", "刘淑珍", "陈玉梅"), inSeedOrder(names(favorites)));

		ListView list = (ListView) favorites.findViewById(R.id.list);
		// The row index is taken from the list's own order so getView builds 张丽华's row; its heart
		// removes id 100003, leaving 4 of 5.
		int row = names(favorites).indexOf("张丽华");
		ImageView rowHeart = (ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.favorite);
		assertEquals(R.drawable.favorite, resId(rowHeart));
		rowHeart.performClick();
		AppHost.waitFor(() -> !Manager.getMotherInfo().doclist.containsKey("100003"));
		assertEquals(4, Manager.getMotherInfo().doclist.size());
	}

	/** J11: each sort and its reverse (a sort's stale pages dropped), search by praise word, certificate name and name (highlighted), clearing returns. */
	@Test
	public void searchSortsFiltersAndClears() {
		Activity home = home();
		AppHost.click(home, "onSearch");
		Activity search = AppHost.next(home);
		assertTrue(search instanceof SearchActivity);
		waitForList(search, SEED_ORDER);

		// Praise is clicked and then work year before any sort reply arrives; the list must end in
		// work-year order, so the praise sort's late pages are dropped.
		HomecareServer.holdReplies(() -> {
			AppHost.click(search, "onPraiseClick");
			AppHost.click(search, "onWorkYearClick");
			return null;
		});
		waitForList(search, Arrays.asList("陈玉梅", "李桂芳", "王秀兰", "张丽华", "刘淑珍", "杨春燕", "赵红霞"));
		// Each sort's first click gives the listed descending order and its second click the
		// reverse.
		sortsBothWays(search, "onPraiseClick", "王秀兰", "李桂芳", "陈玉梅", "张丽华", "刘淑珍", "杨春燕", "赵红霞");
		sortsBothWays(search, "onWorkYearClick", "陈玉梅", "李桂芳", "王秀兰", "张丽华", "刘淑珍", "杨春燕", "赵红霞");
		sortsBothWays(search, "onSalaryClick", "陈玉梅", "李桂芳", "张丽华", "王秀兰", "杨春燕", "刘淑珍", "赵红霞");

		// A praise word matches three aunts, and the sort tabs hide while a search is active.
		searchFor(search, "耐心", "王秀兰", "张丽华", "陈玉梅");
		assertEquals(View.GONE, search.findViewById(R.id.tab_container).getVisibility());
		searchFor(search, "催乳师", "李桂芳");
		searchFor(search, "毕业证", "杨春燕");
		// A name search highlights the match; 秀 is the second character of 王秀兰, so its one span
		// starts at 1.
		searchFor(search, "秀", "王秀兰");
		ListView list = (ListView) search.findViewById(R.id.list);
		CharSequence name = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText();
		ForegroundColorSpan[] spans = ((Spanned) name).getSpans(0, name.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(1, ((Spanned) name).getSpanStart(spans[0]));

		// Emptying the field alone restores the full list and the tabs, without pressing search.
		AppHost.type(search, R.id.search_edt, "");
		waitForList(search, SEED_ORDER);
		assertEquals(View.VISIBLE, search.findViewById(R.id.tab_container).getVisibility());
	}

	/** J12: details from the home photo; a certificate chip and an auth icon open the overlay with the downloaded picture; from a search row, sign waits for the details. */
	@Test
	public void detailsShowCertificatesWithTheirPictures() throws IOException {
		Activity home = home();
		AppHost.click(home, "onRightMoreClick");
		AppHost.waitForText(home, R.id.name, "李桂芳");
		// The photo opens the details of the aunt currently on the home, here 李桂芳.
		AppHost.click(home, "onPhotoClick");
		Activity details = AppHost.next(home);
		assertEquals("李桂芳", AppHost.text(details, R.id.name));
		assertEquals("（湖南长沙）", AppHost.text(details, R.id.place));
		assertEquals("" + (YEAR - 1978), AppHost.text(details, R.id.age));
		assertEquals("1978", AppHost.text(details, R.id.birth));
		assertEquals("（巨蟹座）", AppHost.text(details, R.id.constellation));
		assertEquals("（马）", AppHost.text(details, R.id.animal));
		assertEquals("12800", AppHost.text(details, R.id.salary));
		assertEquals((YEAR - 2006) + "年", AppHost.text(details, R.id.workyear));
		assertEquals("金牌月嫂，持高级母婴护理证和催乳师证。", AppHost.text(details, R.id.resume));
		assertArrayEquals(new int[] {View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE}, authIcons(details));
		assertEquals(Arrays.asList("专业(9)", "细心(5)", "勤快(2)"), texts(details.findViewById(R.id.praise_container)));
		// The evaluator shows as a masked phone number when no nickname is shown.
		assertEquals("139*****110", AppHost.text(details, R.id.mother_name));
		assertEquals("查看全部好评(3)", AppHost.text(details, R.id.total_evaluation));
		// 李桂芳 is a seeded favourite, so the details heart starts filled.
		assertEquals(R.drawable.favorite, resId((ImageView) details.findViewById(R.id.favorite)));

		ViewGroup certs = (ViewGroup) details.findViewById(R.id.cert_container);
		assertEquals(Arrays.asList("催乳师（高级）"), texts(certs));
		// A chip opens the overview overlay with the certificate's title; the picture is
		// downloaded into the cache under the aunt's id 100002.
		certs.getChildAt(0).performClick();
		assertEquals("催乳师（高级）", AppHost.text(details, R.id.cert_title));
		waitForFile("100002", "lactagogue.jpg", "cert-lactagogue.png");
		details.findViewById(R.id.close).performClick();
		assertEquals(View.GONE, details.findViewById(R.id.overview_container).getVisibility());

		// An auth icon opens the same overlay for its certificate.
		details.findViewById(R.id.auth_care).performClick();
		assertEquals("母婴护理证（高级）", AppHost.text(details, R.id.cert_title));
		waitForFile("100002", "care.jpg", "cert-care.png");

		AppHost.click(home, "onSearch");
		Activity search = AppHost.next(home);
		waitForList(search, SEED_ORDER);
		ListView list = (ListView) search.findViewById(R.id.list);
		// The row, evaluation and sign clicks happen before the details reply; no activity may be
		// started until the details arrive.
		Activity fromRow = HomecareServer.holdReplies(() -> {
			list.getAdapter().getView(0, null, list).performClick();
			Activity early = AppHost.next(search);
			AppHost.click(early, "onEvaluationClick");
			AppHost.click(early, "onSignClick");
			return early;
		});
		assertNull(shadowOf(fromRow).peekNextStartedActivity());
		AppHost.waitForText(fromRow, R.id.name, "王秀兰");
		// With the details loaded, sign now opens SignActivity.
		AppHost.click(fromRow, "onSignClick");
		assertTrue(AppHost.next(fromRow) instanceof SignActivity);
	}

	/** J13: the header scores and all evaluations, newest first, over two server pages. */
	@Test
	public void evaluationsLoadPageAfterPage() {
		Activity home = home();
		AppHost.click(home, "onEvaluationClick");
		Activity evaluations = AppHost.next(home);
		assertEquals("王秀兰", AppHost.text(evaluations, R.id.evl_name));
		float[] levels = new float[5];
		int[] bars = {R.id.nursing_star_bar, R.id.care_star_bar, R.id.meals_star_bar, R.id.total_star_bar, R.id.mother_commend_bar};
		for (int i = 0; i < bars.length; i++) {
			levels[i] = ((Bar) evaluations.findViewById(bars[i])).getLevel();
		}
		// Levels of the five bars; meals at 4.0 lights four stars, so child 3 is lit and child 4
		// is disabled.
		assertArrayEquals(new float[] {4.0f, 4.3f, 4.0f, 4.1f, 4.0f}, levels, 0.01f);
		ViewGroup meals = (ViewGroup) evaluations.findViewById(R.id.meals_star_bar);
		assertEquals(R.drawable.star, resId((ImageView) meals.getChildAt(3)));
		assertEquals(R.drawable.star_disabled, resId((ImageView) meals.getChildAt(4)));
		assertEquals(3, ((ViewGroup) evaluations.findViewById(R.id.praise_container)).getChildCount());
		// Seven rows across two server pages, compared in full and in order; two rows carry an
		// empty name.
		waitForList(evaluations, Arrays.asList("安安妈", "", "糖糖妈", "果果妈", "乐乐妈", "", "豆豆妈"));
	}

	/** J21: the first load downloads the picture; the next sends its MD5 and keeps it on 308; a changed copy is replaced. */
	@Test
	public void pictureIsDownloadedOnceAndCheckedByMd5() throws IOException {
		Activity home = home();
		File icon = waitForFile("100001", "icon.jpg", "aunt-100001.png");
		// A fixed timestamp shows whether the cached file is rewritten later.
		assertTrue(icon.setLastModified(1000));
		recordReplies();
		AppHost.click(home, "onPhotoClick");
		AppHost.next(home);
		// Opening the details asks for the picture again; a reply of 308 carries the request, and
		// the timestamp staying at 1000 shows the file was kept.
		AppHost.waitFor(() -> reply(2, 308) != null);
		downloadfileDto sent = (downloadfileDto) reply(2, 308)[1];
		assertEquals("100001/icon.jpg", sent.uid + "/" + sent.filename);
		assertEquals(1000, icon.lastModified());

		// Overwritten bytes no longer match the server's MD5, so coming back to the first aunt
		// downloads the picture again and restores the seed bytes.
		Files.write(icon.toPath(), new byte[] {1, 2, 3});
		AppHost.click(home, "onRightMoreClick");
		AppHost.waitForText(home, R.id.name, "李桂芳");
		AppHost.click(home, "onLeftMoreClick");
		waitForFile("100001", "icon.jpg", "aunt-100001.png");
	}

	// ---- helpers ----

	private static Activity home() {
		// loginAs lands on the home screen, unlike login, which needs AppHost.next.
		Activity home = AppHost.loginAs("13800000001", "mother123");
		assertTrue(home instanceof MotherActivity);
		AppHost.waitForText(home, R.id.name, "王秀兰");
		return home;
	}

	/** Waits until the screen's list holds exactly these names (read from its rows' data). */
	private static void waitForList(Activity activity, List<String> expected) {
		// On a timeout the catch repeats the comparison as assertEquals, so the failure shows the
		// expected and the actual list.
		try {
			AppHost.waitFor(() -> expected.equals(names(activity)));
		} catch (AssertionError e) {
			assertEquals(expected, names(activity));
		}
	}

	/**
	 * Row items have no common type here, so each item's private name field is read by reflection;
	 * any reflection failure fails the test.
	 */
	private static List<String> names(Activity activity) {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.list)).getAdapter();
		List<String> names = new ArrayList<>();
		try {
			for (int i = 0; i < adapter.getCount(); i++) {
				Object row = adapter.getItem(i);
				java.lang.reflect.Field name = row.getClass().getDeclaredField("name");
				name.setAccessible(true);
				names.add((String) name.get(row));
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return names;
	}

	/**
	 * retainAll keeps SEED_ORDER's order, e.g. [陈玉梅, 王秀兰] becomes [王秀兰, 陈玉梅]; if names holds an
	 * unseeded name or a duplicate the sizes differ and names comes back unchanged.
	 */
	private static List<String> inSeedOrder(List<String> names) {
		List<String> byServer = new ArrayList<>(SEED_ORDER);
		byServer.retainAll(names);
		return names.size() == byServer.size() ? byServer : names;
	}

	private static void sortsBothWays(Activity search, String handler, String... descending) {
		// A mutable copy is reversed, so the caller's array keeps the descending order.
		List<String> expected = new ArrayList<>(Arrays.asList(descending));
		AppHost.click(search, handler);
		waitForList(search, expected);
		Collections.reverse(expected);
		// A second click on the same tab flips the order, so the reversed list is expected.
		AppHost.click(search, handler);
		waitForList(search, expected);
	}

	private static void searchFor(Activity search, String text, String... found) {
		AppHost.type(search, R.id.search_edt, text);
		AppHost.click(search, "onSearchClick");
		waitForList(search, Arrays.asList(found));
	}

	/**
	 * Every child must be a TextView, otherwise the cast throws.
	 */
	private static List<String> texts(View group) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
			texts.add(((TextView) ((ViewGroup) group).getChildAt(i)).getText().toString());
		}
		return texts;
	}

	/**
	 * The fixed id order is the order of every expected visibility array in these tests.
	 */
	private static int[] authIcons(Activity activity) {
		int[] ids = {R.id.auth_id_car, R.id.auth_health, R.id.auth_care, R.id.auth_police, R.id.auth_third};
		int[] visibility = new int[ids.length];
		for (int i = 0; i < ids.length; i++) {
			visibility[i] = activity.findViewById(ids[i]).getVisibility();
		}
		return visibility;
	}

	/**
	 * Robolectric's shadow records which resource id the drawable was built from.
	 */
	private static int resId(ImageView image) {
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/** Waits until the app's cached copy of the uid's file holds the seed picture's bytes. */
	private static File waitForFile(String uid, String filename, String seedPicture) throws IOException {
		// The expected bytes come from the stub server's seed file in stubs/files.
		File file = new File(Manager.getFilePath(uid, filename));
		AppHost.waitForBytes(file, Files.readAllBytes(Paths.get("stubs/files", seedPicture)));
		return file;
	}

	/** Binds to the service as one more client, so every later server reply is recorded. */
	private void recordReplies() {
		// The handler runs on the main looper, so captures happen as Robolectric runs that looper.
		Messenger recorder = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only messages whose what is 5 are kept; arg1 and arg2 form the {cmd, status}
				// pair and obj is kept as the request.
				if (msg.what == 5) {
					mReplies.add(new Object[] {new int[] {msg.arg1, msg.arg2}, msg.obj});
				}
			}
		});
		// Binding as a separate client leaves the app's own connection untouched; on connect, a
		// what-0 message with replyTo set to the recorder registers it.
		AppHost.app().bindService(new Intent(AppHost.app(), BaseService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				Message register = Message.obtain(null, 0);
				register.replyTo = recorder;
				try {
					new Messenger(binder).send(register);
				} catch (RemoteException e) {
					throw new AssertionError(e);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// Idling lets the bind and the registration finish before the test sends anything.
		AppHost.idle();
	}

	private Object[] reply(int cmd, int status) {
		// A synchronized list must be locked by hand while iterating, because the main-looper
		// handler adds to it.
		synchronized (mReplies) {
			for (Object[] reply : mReplies) {
				// The first match in arrival order wins; null means no such reply yet, which
				// waitFor callers poll on.
				if (Arrays.equals((int[]) reply[0], new int[] {cmd, status})) {
					return reply;
				}
			}
		}
		return null;
	}
}
