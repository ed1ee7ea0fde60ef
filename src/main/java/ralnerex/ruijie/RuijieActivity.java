/*
 * Runs the main screen of an 802.1X login client that drives a native helper through root shell
 * commands and shows what it reports. onCreate installs the helper files, starts a thread
 * listening on the local socket "ralnerex.localsocket", and may run bin/eth0. The Connect and Stop
 * buttons run bin/mentohust and bin/mentohust -k in background threads. The listener thread and
 * those command threads never touch views: they pass text through sendToUi to the handler, which
 * picks an action from the message code. Credentials and the chosen network card are written both
 * to SharedPreferences and to conf/mentohust.conf.
 */
package ralnerex.ruijie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import ralnerex.ruijie.system.Configuration;
import ralnerex.ruijie.system.InstallFiles;
import ralnerex.ruijie.system.NativeTask;

public class RuijieActivity extends Activity {

	/**
	 * Log area; the handler appends one time-stamped line per code-2 message, and Connect and Stop
	 * clear it.
	 */
	private EditText edit_show;
	private Button connect, stop;
	private CheckBox chkSaveInfo;
	private EditText EditText_Username, EditText_Password;
	private LinearLayout mainLayout;
	private ImageView imageView;
	private SharedPreferences settings;
	/**
	 * Loop flag for the socket listener; only the Exit dialog sets it to false.
	 */
	private boolean running = true;
	/**
	 * netcards starts as null and grows by '#' plus one card name per code-4 message; nicParts is
	 * its split form.
	 */
	private String DATA_FILE_PATH, netcards, nicParts[];
	private InstallFiles Installfiles;
	/**
	 * Connect sets it to 1 and handler code 0 sets it back to 0, so the listener raises at most
	 * one status-bar notification per Connect press.
	 */
	private int notifyFlag = 0; // 第一次认证标志
	/**
	 * gprsConnected is set to 1 by checkgprs when mobile data is connected, and wifiFlag is set to
	 * 0 by checkwifi when Wi-Fi is disconnected; both steer the card choice in handler code 4.
	 * netcardCount counts code-4 messages, and adShown limits the delayed notification to one.
	 */
	int gprsConnected = 0, wifiFlag = 1, netcardCount = 0, adShown = 0;

	/**
	 * Each incoming line arrives on its own connection. A marker line on one connection says how
	 * to read the next connection: the card marker sends the next line as code 4, and the server
	 * marker is followed by a header connection and then a payload connection read as GB2312. Any
	 * other first line goes straight to the log as code 2.
	 */
	Thread local_receive = new Thread() {// 创建本地接收线程用于接收mentohust发来的消息
		@Override
		public void run() {
			try {
				LocalServerSocket toServer = new LocalServerSocket(
						"ralnerex.localsocket");
				BufferedReader fromServer = null;
				LocalSocket fromSocket = null;
				InputStream in = null;
				while (running) {
					if (fromSocket != null)
						fromSocket.close();
					// accept blocks until the helper connects again; the previous connection was
					// closed above before this wait.
					fromSocket = toServer.accept();
					in = fromSocket.getInputStream();
					fromServer = new BufferedReader(new InputStreamReader(in,
							"UTF-8"));
					String message, message1;
					message = fromServer.readLine();
					if (message.equals("Netcardjmu84xuChecked")) {// 发送到UI线程显示的网卡消息
						fromSocket.close();
						fromSocket = toServer.accept();
						in = fromSocket.getInputStream();
						fromServer = new BufferedReader(new InputStreamReader(
								in, "UTF-8"));
						message1 = fromServer.readLine();
						sendToUi(message1, 4);
					} else if (message.equals("serverjmu84Msg")) {// 发送到UI线程显示的普通消息
						fromSocket.close();
						fromSocket = toServer.accept();
						in = fromSocket.getInputStream();
						fromServer = new BufferedReader(new InputStreamReader(
								in, "UTF-8"));
						message = fromServer.readLine();
						// System-prompt payloads go to the log unless they contain the
						// authentication-success text. They may also go to the status bar, but
						// only when the ShowNotify preference is on.
						if (message.equals("系统提示:")) {
							fromSocket.close();
							fromSocket = toServer.accept();
							in = fromSocket.getInputStream();
							fromServer = new BufferedReader(
									new InputStreamReader(in, "GB2312"));
							message1 = fromServer.readLine();
							String mes1 = "系统提示:" + message1;
							if (!message1.contains("认证成功"))
								sendToUi(mes1, 2);
							if (settings.getBoolean("ShowNotify", false))// 发送到UI线程显示在通知栏（若设置允许并在第一次认证成功时）
								if (notifyFlag == 1)
									sendToUi(mes1, 0);
						} else if (message.equals("计费提示:")) {
							fromSocket.close();
							fromSocket = toServer.accept();
							in = fromSocket.getInputStream();
							fromServer = new BufferedReader(
									new InputStreamReader(in, "GB2312"));
							message = fromServer.readLine();
							String mes1 = "计费提示:" + message;
							if (settings.getBoolean("ShowNotify", false))// 发送到UI线程显示在通知栏（若设置允许并在第一次认证成功时）
								if (notifyFlag == 1)
									sendToUi(mes1, 0);
						}
					} else {
						sendToUi(message, 2);
					}
				}
				// Reached only after running turns false and one more accepted connection finishes
				// the loop body.
				in.close();
				fromSocket.close();
				toServer.close();
				return;
			} catch (IOException e) {
			}
		}
	};

	/**
	 * Runs on the UI thread and dispatches on msg.what: 0 is a notification, 1 a toast, 2 a log
	 * line, 3 the title, and 4 a network card name; any other code shows a toast with the code
	 * itself.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str = msg.getData().getString("KEY_DATA");
			switch (msg.what) {
			case 0:
				showNotification(str);
				notifyFlag = 0;
				break;

			case 1:
				Toast.makeText(RuijieActivity.this, str, Toast.LENGTH_SHORT).show();
				break;

			case 2:
				// When the authentication-success text arrives and the Hide preference is on, the
				// app drops to the home screen. The first heartbeat line schedules the promotional
				// notification 10 s later.
				if (str.contains("认证成功"))
					if (settings.getBoolean("Hide", false))
						onBackPressed();
				if (str.contains("发送心跳包"))
					if (adShown == 0) {
						new Handler().postDelayed(new Runnable() {
							public void run() {
								guanggao();
							}
						}, 10000);
						adShown++;
					}
				edit_show.append(shijian() + str + "\n");
				break;

			case 3:
				RuijieActivity.this.setTitle(str);
				break;

			// Example: after the cards "a" then "b", netcards is "null#a#b" and nicParts is [null,
			// a, b], so index 1 is the first reported card. Nothing is stored until the second
			// report arrives.
			case 4:
				netcards = netcards + '#' + str;
				nicParts = netcards.split("#");
				netcardCount++;
				if (netcardCount > 1) {
					if (gprsConnected == 0 && wifiFlag == 1) {
						storePrefs("Nic", nicParts[1]);
						settings.edit().putString("netcard", nicParts[1])
								.commit();
					}
					// Because this if/else follows the first if, nicParts[2] is kept only when
					// mobile data is up and wifiFlag is 0. Every other case ends with nicParts[1]
					// saved.
					if (gprsConnected == 1 && wifiFlag == 0) {
						storePrefs("Nic", nicParts[2]);
						settings.edit().putString("netcard", nicParts[2])
								.commit();
					} else {
						storePrefs("Nic", nicParts[1]);
						settings.edit().putString("netcard", nicParts[1])
								.commit();
					}
				}
				break;

			default:
				Toast.makeText(RuijieActivity.this,
						"left time: " + msg.what, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ruijie);
		settings = getSharedPreferences("ralnerex.ruijie_preferences", MODE_PRIVATE);
		// Parent of the app's files directory; the bin and conf paths used below are built under
		// it.
		DATA_FILE_PATH = getApplicationContext().getFilesDir().getParent();
		Installfiles = new InstallFiles(DATA_FILE_PATH, RuijieActivity.this);
		findview();
		setListeners();
		LoadUserData();
		checkgprs();
		// The socket listener starts before any helper command is launched below.
		new Thread(local_receive).start();
		if (!Installfiles.hasRootPermission())
			edit_show.append(getString(R.string.noroot) + "\n");
		Installfiles.checkDirs();
		Installfiles.checkfile();
		// The helper is installed and bin/eth0 is run only when checkfirst reports true.
		if (Installfiles.checkfirst()) {
			Installfiles.installmentohust();
			// If Wi-Fi is not yet connected (checkwifi may have just switched it on), bin/eth0
			// runs after a 5 s delay instead of at once.
			if (!checkwifi()) {
				new Handler().postDelayed(new Runnable() {
					public void run() {

						new Thread() {
							public void run() {
								if (!runRootCommand(DATA_FILE_PATH
										+ "/bin/eth0")) {
									sendToUi("RunRootCommand netcard failed!!",
											2);
								}
							}
						}.start();

					}
				}, 5000);
			} else {
				new Thread() {
					public void run() {
						if (!runRootCommand(DATA_FILE_PATH + "/bin/eth0")) {
							sendToUi("RunRootCommand netcard failed!!", 2);
						}
					}
				}.start();
			}
		}
	}

	private void findview() {
		mainLayout = findViewById(R.id.mainLayout);
		imageView = findViewById(R.id.imageview);
		imageView.setBackgroundResource(R.drawable.logo);
		edit_show = findViewById(R.id.editText1);
		EditText_Username = findViewById(R.id.username);
		EditText_Password = findViewById(R.id.password);
		chkSaveInfo = findViewById(R.id.chkSaveInfo);
		connect = findViewById(R.id.button_connect);
		stop = findViewById(R.id.button_stop);
		setTitle(R.string.hello);
	}

	private void setListeners() {
		EditText_Username.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean hasFocused) {
				// Gaining focus moves the cursor to the end; losing focus saves the username to
				// the preferences and the conf file.
				if (hasFocused) {
					EditText_Username.setSelection(EditText_Username.length());
				} else {
					storePrefs("Username", EditText_Username.getText()
							.toString());
				}

			}
		});
		EditText_Password.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean hasFocused) {
				if (hasFocused) {
					EditText_Password
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					EditText_Password.setSelection(EditText_Password.length());
				} else {
					// The password is saved on focus loss in the form returned by
					// NativeTask.getpassword, which Connect later reverses with decodepassword.
					storeEncodedPrefs("Password", EditText_Password.getText()
							.toString());
					EditText_Password
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		connect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edit_show.setSelection(edit_show.length());
				clearFocus();
				// Both the stored username and the decoded stored password must be non-empty
				// before anything runs.
				if ((settings.getString("Username", "").length() < 1) | (NativeTask.decodepassword(settings.getString("Password", "")).length() < 1))
					Toast.makeText(RuijieActivity.this, R.string.please, Toast.LENGTH_SHORT)
							.show();
				else {
					final WifiManager mainWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					final ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
					// With the wificheck preference on (it defaults to true), the helper starts
					// only when Wi-Fi is connected. When Wi-Fi is unknown or disconnected, the app
					// opens the Wi-Fi settings and turns Wi-Fi on. When it is still connecting,
					// the app only shows a toast.
					if (settings.getBoolean("wificheck", true)) {
						if ((wifi == NetworkInfo.State.UNKNOWN)
								| (wifi == NetworkInfo.State.DISCONNECTED)) {
							startActivity(new Intent(
									android.provider.Settings.ACTION_WIFI_SETTINGS));
							mainWifi.setWifiEnabled(true);
							Toast.makeText(RuijieActivity.this,
									R.string.wifimsg, Toast.LENGTH_LONG).show();
						}
						if (wifi == NetworkInfo.State.CONNECTED) {
							notifyFlag = 1;
							edit_show.setText("");
							new Thread() {
								public void run() {
									if (!runRootCommand(DATA_FILE_PATH
											+ "/bin/mentohust")) {
										sendToUi(
												"RunRootCommand connect failed!!",
												2);
									}
								}
							}.start();
						}
						if (wifi == NetworkInfo.State.CONNECTING)
							Toast.makeText(RuijieActivity.this,
									R.string.wifimsg1, Toast.LENGTH_LONG).show();
					} else {
						new Thread() {
							public void run() {
								if (!runRootCommand(DATA_FILE_PATH
										+ "/bin/mentohust")) {
									sendToUi(
											"RunRootCommand connect failed!!", 2);
								}
							}
						}.start();
					}
				}
			}
		});
		// Stop clears the log and runs the helper with -k on a background thread, because
		// runRootCommand blocks until su exits.
		stop.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				edit_show.setSelection(edit_show.length());
				clearFocus();
				edit_show.setText("");
				new Thread() {
					public void run() {
						if (!runRootCommand(DATA_FILE_PATH + "/bin/mentohust -k")) {
							sendToUi("RunRootCommand stop failed!!", 2);
						}
					}
				}.start();
			}
		});
		chkSaveInfo
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// isChecked equals chkSaveInfo.isChecked() here, so both branches store
						// the new checkbox state.
						if (chkSaveInfo.isChecked())
							settings.edit()
									.putBoolean("chkSave", isChecked).commit();
						else
							settings.edit().putBoolean("chkSave", false)
									.commit();
					}

				});
	}

	private void clearFocus() {
		EditText_Username.clearFocus();
		EditText_Password.clearFocus();
	}

	/**
	 * Wraps cmd in quotes after "su -c" and counts success as a native exit code of 0.
	 */
	private boolean RootCmd(String cmd) {
		return NativeTask.runCommand("su -c " + "\"" + cmd + "\"") == 0;
	}

	/**
	 * Opens a root shell with su, writes the command and then exit to its input, and waits. It
	 * returns true only when the shell exits with status 0; any exception gives false.
	 */
	public boolean runRootCommand(String command) {
		Process process = null;
		DataOutputStream os = null;
		boolean success = false;
		try {
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(command + "\n");
			os.writeBytes("exit\n");
			os.flush();
			success = process.waitFor() == 0;
		} catch (Exception e) {
			return success;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				process.destroy();
			} catch (Exception e) {
				return success;
			}
		}
		return success;
	}

	/**
	 * Sends a message from any thread to the UI handler, with str stored under KEY_DATA and what
	 * used as the handler's action code.
	 */
	public void sendToUi(String str, int what) {
		Message msg = new Message();
		msg.what = what;
		Bundle b = new Bundle();
		b.putString("KEY_DATA", str);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		(menu.add(Menu.FIRST, Menu.FIRST, Menu.FIRST, R.string.help))
				.setIcon(R.drawable.menu_help);
		(menu.add(Menu.FIRST, Menu.FIRST + 1, Menu.FIRST + 1,
				R.string.refresh)).setIcon(R.drawable.menu_refresh);
		(menu.add(Menu.NONE, Menu.FIRST + 2, Menu.FIRST, R.string.setting))
				.setIcon(R.drawable.menu_setting);
		(menu.add(Menu.NONE, Menu.FIRST + 3, Menu.FIRST + 1, R.string.exit))
				.setIcon(R.drawable.menu_exit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Item ids map as follows: FIRST opens help, FIRST+1 reinstalls the helper and toasts the
		// result, FIRST+2 opens settings, and FIRST+3 asks before exiting.
		switch (item.getItemId()) {
		case Menu.FIRST:
			openOptionsDialog();
			break;
		case Menu.FIRST + 1:
			Toast.makeText(RuijieActivity.this,
					Installfiles.installmentohust(), Toast.LENGTH_LONG).show();
			break;
		case Menu.FIRST + 2:
			clearFocus();
			Intent intent = new Intent(RuijieActivity.this,
					SetlistActivity.class);
			startActivity(intent);
			break;
		case Menu.FIRST + 3:
			exitOptionsDialog();
			break;
		}
		return true;
	}

	private void exitOptionsDialog() {
		new AlertDialog.Builder(RuijieActivity.this)
				.setTitle(R.string.exit)
				.setMessage(R.string.exit_msg)
				.setPositiveButton(R.string.ok_label,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Before the process is killed, the listener loop is told to stop
								// and the helper is stopped with -k. The password is kept only
								// when the save box is checked; otherwise it is stored empty.
								running = false;
								Thread kill = new Thread() {
									public void run() {
										runRootCommand(DATA_FILE_PATH
												+ "/bin/mentohust -k");
									}
								};
								kill.start();
								if (settings.getBoolean("chkSave", false))
									storeEncodedPrefs("Password", EditText_Password
											.getText().toString());
								else
									storeEncodedPrefs("Password", "");
								try {
									// Waits for the -k command to finish so that System.exit
									// cannot cut it off.
									kill.join();
								} catch (InterruptedException e) {
								}
								System.exit(0);
							}
						})
				.setNeutralButton(R.string.hide,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								onBackPressed();
							}
						}).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	/**
	 * Writes the same encoded value to SharedPreferences and to the MentoHUST section of the conf
	 * file.
	 */
	private void storeEncodedPrefs(String key, String value) {
		settings.edit().putString(key, NativeTask.getpassword(value)).commit();
		try {
			Configuration
					.setProfileString(DATA_FILE_PATH + "/conf/mentohust.conf",
							"MentoHUST", key, NativeTask.getpassword(value));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same double write as storeEncodedPrefs but with the plain value; a conf write failure is
	 * also appended to the log area.
	 */
	private void storePrefs(String key, String value) {
		settings.edit().putString(key, value).commit();
		try {
			Configuration
					.setProfileString(DATA_FILE_PATH + "/conf/mentohust.conf",
							"MentoHUST", key, value);
		} catch (IOException e) {
			edit_show.append(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Uses notification id 0, the same id as guanggao, so each one replaces the other. Tapping
	 * either brings this activity back to the top.
	 */
	protected void showNotification(String c) {
		NotificationManager barManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification barMsg = new Notification(R.drawable.baricon, c,
				System.currentTimeMillis());
		barMsg.flags = Notification.FLAG_AUTO_CANCEL;
		Intent inStart = new Intent(this, RuijieActivity.class);
		inStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent ci = PendingIntent.getActivity(this, 0, inStart,
				PendingIntent.FLAG_UPDATE_CURRENT);
		barMsg.setLatestEventInfo(this, "锐捷认证客户端", c, ci);
		barManager.notify(0, barMsg);
	}

	private void LoadUserData() {
		EditText_Username.setText(settings.getString("Username", ""));
		// The stored password defaults to a single space here, whereas Connect reads it with an
		// empty default.
		EditText_Password.setText(NativeTask.decodepassword(settings.getString("Password", " ")));
		chkSaveInfo.setChecked(settings.getBoolean("chkSave", false));
	}

	/**
	 * Returns true only in the CONNECTED state. UNKNOWN and DISCONNECTED both switch Wi-Fi on, but
	 * only DISCONNECTED clears wifiFlag.
	 */
	private Boolean checkwifi() {
		final WifiManager mainWifi = (WifiManager) RuijieActivity.this
				.getSystemService(Context.WIFI_SERVICE);
		final ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		Boolean b;
		if (wifi == NetworkInfo.State.UNKNOWN) {
			mainWifi.setWifiEnabled(true);
			b = false;
		} else if (wifi == NetworkInfo.State.DISCONNECTED) {
			wifiFlag = 0;
			mainWifi.setWifiEnabled(true);
			b = false;
		} else if (wifi == NetworkInfo.State.CONNECTED) {
			b = true;
		} else
			b = false;
		return b;
	}

	private void checkgprs() {
		final ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// The null check covers devices that report no mobile network.
		NetworkInfo gprs = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (gprs != null && gprs.getState() == NetworkInfo.State.CONNECTED)
			gprsConnected = 1;
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	protected void guanggao() {
		NotificationManager guanggaoManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		String guanggao = "欢迎加入我们";
		Notification guanggaoMsg = new Notification(R.drawable.baricon, guanggao,
				System.currentTimeMillis());
		guanggaoMsg.flags = Notification.FLAG_AUTO_CANCEL;
		Intent inStart = new Intent(this, RuijieActivity.class);
		inStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent ci = PendingIntent.getActivity(this, 0, inStart,
				PendingIntent.FLAG_UPDATE_CURRENT);
		guanggaoMsg.setLatestEventInfo(this, "广告", guanggao, ci);
		guanggaoManager.notify(0, guanggaoMsg);
	}

	private void openOptionsDialog() {
		new AlertDialog.Builder(RuijieActivity.this)
				.setTitle(R.string.description)
				.setMessage(R.string.descriptionall)
				.setPositiveButton(R.string.ok_label,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setNegativeButton(R.string.connectme,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Uri uri = Uri
										.parse("http://forum.example/showtopic-105.html");
								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								startActivity(intent);
							}
						}).show();
	}

	/**
	 * Fields are not zero-padded; for example, 9:05:03 is rendered as "[9:5:3]".
	 */
	private String shijian() {
		Time mTime = new Time();
		mTime.setToNow();
		return "[" + mTime.hour + ":" + mTime.minute + ":" + mTime.second + "]";
	}
}
