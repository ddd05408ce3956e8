/*
 * Robolectric tests that drive the ad SDK the way a host activity does, against a local AdServer
 * started on a free port for each test. setUp points the three UrlParams addresses at that server.
 * It also clears the click record, the request count and the shared ad list, because they are
 * static and would carry over between tests. Wall tests start ADWallActivity from the intent that
 * ADManager produced. Single-ad tests follow the dialogs that ShadowDialog records. Both poll the
 * main looper until asynchronous replies and image loads arrive.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.sanguo669.us.R;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valtaren.ad.ADManager;
import com.valtaren.ad.Icallback.ActivityCallbackManager;
import com.valtaren.ad.data.ListData;
import com.valtaren.ad.http.UrlParams;
import com.valtaren.ad.ui.ADWallActivity;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The ad wall and the single ad, started as a host app starts them, against stubs/AdServer. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {

	HttpServer server;
	String base;
	Activity host;
	int closed;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, so the real port is read back to build base.
		server = AdServer.start(0);
		base = "http://localhost:" + server.getAddress().getPort();
		UrlParams.s_ListUrl = base + "/list";
		UrlParams.s_SingleUrl = base + "/single";
		UrlParams.s_ClickUrl = base + "/click";
		// Without this reset, clicks and ads left by an earlier test would break the equality
		// checks below.
		AdServer.clicks.clear();
		AdServer.requests.set(0);
		ListData.dataList.clear();
		// A plain started activity serves as the host that ADManager starts screens from.
		host = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Polls up to 250 times, 20 ms apart (about 5 s), idling the main looper each round so that
	 * queued HTTP callbacks run. It then asserts the condition, so a timeout fails the test.
	 */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * An image counts as shown only once its drawable is a bitmap 64 pixels wide, the width the
	 * tests expect of the served ad images.
	 */
	static boolean showsAdImage(ImageView image) {
		return image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64;
	}

	/**
	 * Follows a host call: the callback id in the started intent must be registered before the
	 * activity is built and gone after setup, which shows the activity took its callback out.
	 */
	ActivityController<ADWallActivity> openWall(String appid) {
		ADManager.showADWall(host, appid, () -> closed++);
		Intent intent = shadowOf(host).getNextStartedActivity();
		// A missing extra reads as 0, and no callback is ever registered under 0 because ids start
		// at 1.
		long id = intent.getLongExtra("callback_id", 0);
		assertTrue(ActivityCallbackManager.isCallbackExist(id));
		ActivityController<ADWallActivity> wall = Robolectric.buildActivity(ADWallActivity.class, intent).setup();
		assertFalse(ActivityCallbackManager.isCallbackExist(id));
		return wall;
	}

	ListView loadedList(ADWallActivity wall) throws InterruptedException {
		ListView list = wall.findViewById(R.id.list);
		// Waits until the list reply has become an adapter holding the three ads the test expects
		// from the server.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		return list;
	}

	@Test
	public void wallShowsAdsAndReportsClicks() throws Exception {
		ADWallActivity wall = openWall("app1").get();
		ListView list = loadedList(wall);
		// Row 1 is the second ad; passing no convert view makes the adapter build a fresh row.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("River Kingdoms", ((TextView) row.findViewById(R.id.gameName)).getText().toString());
		assertEquals("Build a realm along the great river.", ((TextView) row.findViewById(R.id.gameInfo)).getText().toString());
		assertEquals("50gems", ((TextView) row.findViewById(R.id.gamePoint)).getText().toString());
		idleUntil(() -> showsAdImage(row.findViewById(R.id.image)));

		// Clicking row 1 must open its apk link and report the click. The server records clicks as
		// appid:id, so app1:2 means the ad with id 2.
		list.performItemClick(row, 1, 1);
		assertEquals(base + "/apk/river_kingdoms.apk", shadowOf(wall).getNextStartedActivity().getDataString());
		idleUntil(() -> AdServer.clicks.equals(Arrays.asList("app1:2")));

		// The row's load_apk view is a second way to open an ad. Here it opens the third ad's apk
		// and adds that click after the first.
		list.getAdapter().getView(2, null, list).findViewById(R.id.load_apk).performClick();
		assertEquals(base + "/apk/star_courier.apk", shadowOf(wall).getNextStartedActivity().getDataString());
		idleUntil(() -> AdServer.clicks.equals(Arrays.asList("app1:2", "app1:3")));
	}

	@Test
	public void wallClosesByBackViewAndByBackKey() {
		ADWallActivity wall = openWall("app1").get();
		// Each way of closing must finish the wall and call the host callback once, so closed goes
		// to 1 and then to 2.
		wall.findViewById(R.id.back).performClick();
		assertTrue(wall.isFinishing());
		assertEquals(1, closed);

		wall = openWall("app1").get();
		// true from onKeyDown means the wall handled the back key itself.
		assertTrue(wall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(wall.isFinishing());
		assertEquals(2, closed);
	}

	@Test
	public void wallBindsTheListAgainOnRotation() throws Exception {
		ActivityController<ADWallActivity> controller = openWall("app1");
		ADWallActivity wall = controller.get();
		ListAdapter before = loadedList(wall).getAdapter();
		// Copying the current configuration and changing only its orientation simulates a
		// rotation.
		Configuration config = new Configuration(wall.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(config);
		// The same instance means the wall handles the change without being recreated, yet it must
		// still bind a new adapter.
		assertSame(wall, controller.get());
		assertNotSame(before, loadedList(wall).getAdapter());
	}

	@Test
	public void wallOfflineToastsAndSendsNothing() throws Exception {
		// With no active network, NetUtils reports offline, so the wall must toast an error before
		// it sends anything.
		shadowOf(host.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		openWall("app1");
		// Nothing should arrive, so there is no condition to poll; the fixed wait gives a stray
		// request time to reach the server before requests is checked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(host.getString(R.string.connectHttp_error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, AdServer.requests.get());
	}

	@Test
	public void wallToastsWhenServerRefuses() throws Exception {
		// An empty appid makes the server answer rc 1, which the wall reports with its data error
		// toast.
		openWall("");
		idleUntil(() -> host.getString(R.string.httpData_error).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void wallDismissesLoadingWhenRequestFails() throws Exception {
		// The server answers this path with 404, so the request fails; the loading dialog taken
		// right after the call must then be dismissed.
		UrlParams.s_ListUrl = base + "/missing";
		openWall("app1");
		Dialog loading = ShadowDialog.getLatestDialog();
		idleUntil(() -> host.getString(R.string.httpData_error).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loading.isShowing());
	}

	@Test
	public void singleAdShowsFirstAdOpensItAndCloses() throws Exception {
		ADManager.showSingleAD(host, "app1", () -> closed++);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog);
		// The loading dialog comes first, and a different latest dialog means the ad dialog has
		// replaced it.
		idleUntil(() -> ShadowDialog.getLatestDialog() != loading);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertFalse(loading.isShowing());
		ImageView image = dialog.findViewById(R.id.image_show);
		idleUntil(() -> showsAdImage(image));

		image.performClick();
		// The single ad is the first in the list, and its click is reported with id 1.
		assertEquals(base + "/apk/dragon_siege.apk", shadowOf(host).getNextStartedActivity().getDataString());
		idleUntil(() -> AdServer.clicks.equals(Arrays.asList("app1:1")));

		dialog.findViewById(R.id.close_image).performClick();
		assertFalse(dialog.isShowing());
		// Closing empties the shared ad list and calls the host callback once.
		assertTrue(ListData.dataList.isEmpty());
		assertEquals(1, closed);
	}

	@Test
	public void singleAdToastsTheServersMessage() throws Exception {
		ADManager.showSingleAD(host, "", () -> closed++);
		// For the single ad, the toast shows the server's msg text itself.
		idleUntil(() -> "appid is empty".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void singleAdDismissesLoadingWhenRequestFails() throws Exception {
		UrlParams.s_SingleUrl = base + "/missing";
		ADManager.showSingleAD(host, "app1", () -> closed++);
		Dialog loading = ShadowDialog.getLatestDialog();
		idleUntil(() -> host.getString(R.string.httpData_error).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loading.isShowing());

		// A second call made while offline must also dismiss its loading dialog once the
		// connection toast appears.
		shadowOf(host.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		ADManager.showSingleAD(host, "app1", () -> closed++);
		Dialog offline = ShadowDialog.getLatestDialog();
		idleUntil(() -> host.getString(R.string.connectHttp_error).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(offline.isShowing());
	}
}
