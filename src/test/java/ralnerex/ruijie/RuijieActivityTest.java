/*
 * Drives RuijieActivity and SetlistActivity under Robolectric by clicking their buttons, menu
 * items and dialogs, then checks the stored preferences, the mentohust.conf under the app's data
 * directory, toasts, started intents and notifications. The static helpers share state: one
 * preferences file, the data directory beside getFilesDir(), and the log field that the client's
 * lines reach through the main looper. Tests that run the client go through connect, which needs
 * credentials typed and Wi-Fi set to connected before the click, then poll with waitFor because
 * those lines are posted from another thread.
 */
package ralnerex.ruijie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.view.Menu;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import ralnerex.ruijie.system.NativeTask;

/**
 * The app's jobs, through its own activities, with the client programs of stubs/res/raw run as
 * root through su.
 */
@RunWith(RobolectricTestRunner.class)
public class RuijieActivityTest {

	/**
	 * The activity reads its saved settings from this file, as the first test shows, so values put
	 * here before setupActivity are the ones it loads at start.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(
				"ralnerex.ruijie_preferences", Context.MODE_PRIVATE);
	}

	/** A saved setting, so that the activity doesn't take this for a first start. */
	private static RuijieActivity startWithSettings() {
		// commit rather than apply, so the value is written before setupActivity runs the
		// activity's start-up.
		prefs().edit().putBoolean("chkSave", false).commit();
		return Robolectric.setupActivity(RuijieActivity.class);
	}

	/**
	 * The parent of files/ is the app's data directory, where start-up installs bin/, conf/ and
	 * tmp/; for example, data(a, "bin/eth0") is that directory plus /bin/eth0.
	 */
	private static File data(RuijieActivity activity, String name) {
		return new File(activity.getFilesDir().getParent(), name);
	}

	private static String conf(RuijieActivity activity) throws IOException {
		return new String(Files.readAllBytes(data(activity, "conf/mentohust.conf").toPath()),
				StandardCharsets.UTF_8);
	}

	/**
	 * editText1 holds the client's output lines, which the tests search for the client's status
	 * messages.
	 */
	private static String log(RuijieActivity activity) {
		return ((EditText) activity.findViewById(R.id.editText1)).getText().toString();
	}

	/** Runs the main looper until the condition holds; messages come from the socket's thread. */
	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// At most 300 rounds of idling plus a 50 ms sleep, so about 15 s before the test fails;
		// each round first runs whatever the socket thread has posted and only then checks the
		// condition.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		// The message names the wait that ran out, so a timeout shows which step stalled.
		fail("timed out waiting for " + what);
	}

	private static void typeCredentials(RuijieActivity activity, String username, String password) {
		EditText name = activity.findViewById(R.id.username);
		EditText secret = activity.findViewById(R.id.password);
		// The focus moves copy a user filling each field and then leaving it, which is when the
		// activity stores the credentials, as leavingTheFieldsStoresTheCredentials checks.
		name.requestFocus();
		name.setText(username);
		secret.requestFocus();
		secret.setText(password);
		secret.clearFocus();
	}

	private static void setWifi(RuijieActivity activity, NetworkInfo.State state) {
		ConnectivityManager connectivity = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// DetailedState and State both have CONNECTED and DISCONNECTED, the only values passed
		// here, so valueOf(state.name()) maps one to the other.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo
				.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
						ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	private static void click(RuijieActivity activity, int id) {
		((Button) activity.findViewById(id)).performClick();
	}

	/** Connects over Wi-Fi and waits for the client's first heartbeat. */
	private static void connect(RuijieActivity activity, String username)
			throws InterruptedException {
		typeCredentials(activity, username, "pw");
		setWifi(activity, NetworkInfo.State.CONNECTED);
		click(activity, R.id.button_connect);
		// The heartbeat line comes after the login lines, so once it shows, the welcome text and
		// the pid file are already there for the callers to check.
		waitFor("the heartbeat", () -> log(activity).contains("发送心跳包"));
	}

	private static void stopClient(RuijieActivity activity) throws InterruptedException {
		click(activity, R.id.button_stop);
		// Waiting for the client's exit line keeps a running client from outliving the test.
		waitFor("the stop line", () -> log(activity).contains("已退出"));
	}

	@Test
	public void startInstallsClientAndShowsSavedCredentials() throws IOException {
		// The password is stored in its encoded form, and the activity must show it decoded as
		// "secret".
		prefs().edit().putString("Username", "alice")
				.putString("Password", NativeTask.getpassword("secret")).commit();
		// a phone without a mobile radio
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		RuijieActivity activity = Robolectric.setupActivity(RuijieActivity.class);

		assertEquals("alice", ((EditText) activity.findViewById(R.id.username)).getText().toString());
		assertEquals("secret", ((EditText) activity.findViewById(R.id.password)).getText().toString());
		// Start-up copies the client programs into bin/, makes them executable and writes a config
		// whose first line is the [MentoHUST] section header.
		assertTrue(data(activity, "bin/mentohust").canExecute());
		assertTrue(data(activity, "bin/eth0").canExecute());
		assertTrue(conf(activity).startsWith("[MentoHUST]"));
	}

	@Test
	public void firstStartStoresTheProbedNetcard() throws Exception {
		// No setting is saved, so this is a first start; idleFor moves the looper clock 5 s ahead
		// so the delayed netcard probe runs.
		RuijieActivity activity = Robolectric.setupActivity(RuijieActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The wait ends once netcardCount equals the number of entries in the host's
		// /sys/class/net; with eth0 and lo, for example, at 2.
		String[] netcards = new File("/sys/class/net").list();
		waitFor("every netcard", () -> activity.netcardCount == netcards.length);

		String nic = prefs().getString("Nic", "");
		assertTrue(nic, Arrays.asList(netcards).contains(nic));
		// The newlines around the Nic line make sure the whole value matches, so Nic=eth01 would
		// not pass for eth0.
		assertTrue(conf(activity).contains("\nNic=" + nic + "\n"));
	}

	@Test
	public void leavingTheFieldsStoresTheCredentials() throws IOException {
		RuijieActivity activity = startWithSettings();
		// A non-ASCII password checks that the encoding handles UTF-8 text; ticking the save box
		// is what stores chkSave.
		typeCredentials(activity, "bob", "密码1");
		((CheckBox) activity.findViewById(R.id.chkSaveInfo)).setChecked(true);

		String stored = prefs().getString("Password", "");
		assertNotEquals("密码1", stored);
		assertEquals("密码1", NativeTask.decodepassword(stored));
		assertEquals("bob", prefs().getString("Username", ""));
		// The config holds the encoded password, the same string as the preference, on the line
		// right after Username.
		assertTrue(conf(activity).contains("\nUsername=bob\nPassword=" + stored + "\n"));
		assertTrue(prefs().getBoolean("chkSave", false));
	}

	@Test
	public void connectShowsTheClientsLinesAndStopEndsIt() throws Exception {
		RuijieActivity activity = startWithSettings();
		connect(activity, "carol");

		assertTrue(log(activity), log(activity).contains("用户 carol"));
		assertTrue(log(activity), log(activity).contains("认证成功"));
		assertTrue(log(activity), log(activity).contains("系统提示:欢迎 carol"));
		File pid = data(activity, "tmp/mentohust.pid");
		// The pid file holds the client's process id as plain digits, so it parses to a host
		// process id that ProcessHandle can look up.
		long client = Long.parseLong(new String(Files.readAllBytes(pid.toPath())));
		stopClient(activity);
		assertFalse(pid.exists());
		// orElse(false) counts a pid that no longer exists as ended.
		waitFor("the client to end",
				() -> !ProcessHandle.of(client).map(ProcessHandle::isAlive).orElse(false));

		// With the client program deleted, a second connect must fail and the activity logs the
		// root command's failure.
		assertTrue(data(activity, "bin/mentohust").delete());
		click(activity, R.id.button_connect);
		waitFor("the failure", () -> log(activity).contains("RunRootCommand connect failed!!"));
	}

	@Test
	public void connectNeedsCredentialsAndWifi() {
		RuijieActivity activity = startWithSettings();
		// With both fields empty, connect only shows the please toast and starts nothing.
		click(activity, R.id.button_connect);
		assertEquals(activity.getString(R.string.please), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		typeCredentials(activity, "dave", "pw");
		// With credentials typed but Wi-Fi disconnected, connect opens the Wi-Fi settings and
		// shows the wifimsg toast.
		setWifi(activity, NetworkInfo.State.DISCONNECTED);
		click(activity, R.id.button_connect);
		assertEquals(Settings.ACTION_WIFI_SETTINGS,
				shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals(activity.getString(R.string.wifimsg), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpShowsTheDescriptionAndItsContactOpensThePage() {
		RuijieActivity activity = startWithSettings();
		// The tests use Menu.FIRST for help, FIRST + 1 to reinstall, FIRST + 2 for settings and
		// FIRST + 3 for the exit dialog.
		shadowOf(activity).clickMenuItem(Menu.FIRST);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.descriptionall), shadowOf(dialog).getMessage());

		// The button's click reaches the dialog's listener through a posted message, so the looper
		// must idle before the page intent is started.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().startsWith("http"));
	}

	@Test
	public void refreshInstallsTheProgramsAgain() {
		RuijieActivity activity = startWithSettings();
		File client = data(activity, "bin/mentohust");
		assertTrue(client.delete());
		shadowOf(activity).clickMenuItem(Menu.FIRST + 1);
		assertTrue(client.canExecute());
		assertEquals("file install success!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsWriteEachChangeIntoTheConfigAndAboutShowsItsDialog() throws IOException {
		RuijieActivity activity = startWithSettings();
		shadowOf(activity).clickMenuItem(Menu.FIRST + 2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SetlistActivity.class.getName(), intent.getComponent().getClassName());
		// resolveActivity checks that SetlistActivity is declared in the manifest, not only that
		// the intent names it.
		assertNotNull(activity.getPackageManager().resolveActivity(intent, 0));
		SetlistActivity settings = Robolectric.buildActivity(SetlistActivity.class, intent).setup()
				.get();

		EditTextPreference timeout = (EditTextPreference) settings.findPreference("Timeout");
		timeout.performClick(settings.getPreferenceScreen());
		// Typing 20 and pressing OK saves the value; the idle lets posted work finish before the
		// config is read.
		timeout.getEditText().setText("20");
		((AlertDialog) timeout.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(conf(activity).contains("\nTimeout=20\n"));
		assertEquals("超时时间设置成功", ShadowToast.getTextOfLatestToast());

		Preference about = settings.findPreference("About");
		about.performClick(settings.getPreferenceScreen());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(R.string.about_title), shadowOf(dialog).getTitle());
		assertEquals(settings.getString(R.string.about_msg2),
				((TextView) shadowOf(dialog).getView()).getText().toString());
	}

	@Test
	public void exitKeepsThePasswordOnlyWhenAskedAndHideGoesHome() throws Exception {
		SecurityManager old = System.getSecurityManager();
		// The activity's exit calls System.exit; a checkExit that throws turns that into a
		// SecurityException the test can catch, while the empty checkPermission lets everything
		// else, including setting the manager back, go through.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// Runs once with save ticked and once without: the stored password must decode to "pw"
			// only when it is ticked, and to the empty string otherwise.
			for (boolean save : new boolean[] { true, false }) {
				RuijieActivity activity = startWithSettings();
				connect(activity, "erin");
				((CheckBox) activity.findViewById(R.id.chkSaveInfo)).setChecked(save);
				shadowOf(activity).clickMenuItem(Menu.FIRST + 3);
				ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)
						.performClick();
				try {
					shadowOf(Looper.getMainLooper()).idle();
					fail("the app did not exit");
				} catch (SecurityException exited) {
					assertEquals("exit 0", exited.getMessage());
				}
				// The pid file is already gone when exit is reached, but the client's exit line
				// may reach the log only later, hence the wait below.
				assertFalse(data(activity, "tmp/mentohust.pid").exists());
				assertEquals(save ? "pw" : "",
						NativeTask.decodepassword(prefs().getString("Password", "")));
				waitFor("the client's stop line", () -> log(activity).contains("已退出"));
			}
		} finally {
			// Putting the old manager back keeps the throwing checkExit from staying in force for
			// the rest of the JVM.
			System.setSecurityManager(old);
		}

		RuijieActivity activity = startWithSettings();
		shadowOf(activity).clickMenuItem(Menu.FIRST + 3);
		// The neutral button hides the app by starting the home screen instead of exiting.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void serverNoticeAndFirstHeartbeatBringNotificationsThatOpenTheApp() throws Exception {
		prefs().edit().putBoolean("ShowNotify", true).commit();
		RuijieActivity activity = Robolectric.setupActivity(RuijieActivity.class);
		NotificationManager manager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		connect(activity, "frank");

		// Both notifications use id 0, so the later one replaces the earlier; the first carries
		// the server's notice as its ticker.
		Notification notice = shadowOf(manager).getNotification(0);
		assertEquals("系统提示:欢迎 frank 使用校园网", notice.tickerText.toString());
		assertEquals(RuijieActivity.class.getName(), shadowOf(notice.contentIntent)
				.getSavedIntent().getComponent().getClassName());

		// Ten looper seconds on, the notification has been replaced with a different ticker that
		// still opens RuijieActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Notification second = shadowOf(manager).getNotification(0);
		assertNotEquals(notice.tickerText, second.tickerText);
		assertEquals(RuijieActivity.class.getName(), shadowOf(second.contentIntent)
				.getSavedIntent().getComponent().getClassName());
		// Stops the client so it does not keep running after the test.
		stopClient(activity);
	}
}
