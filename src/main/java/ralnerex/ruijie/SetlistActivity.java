/*
 * Shows the settings screen inflated from R.xml.preferences and copies each edited value into
 * conf/mentohust.conf under the app's data directory. onCreate inflates the hierarchy, derives
 * that directory, looks up the preference objects and then attaches change listeners to fourteen
 * entries. Each listener passes a display label, a config key and the new value as text to
 * setProfile, which reports the outcome in a toast. The About entry opens a dialog built from
 * R.layout.dialog and writes nothing.
 */
package ralnerex.ruijie;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;

import ralnerex.ruijie.system.Configuration;
import ralnerex.ruijie.system.InstallFiles;

public class SetlistActivity extends PreferenceActivity {
	/**
	 * Nic through About hold the preference with the same key in R.xml.preferences;
	 * findPreferences() fills them.
	 */
	private EditTextPreference Nic = null;
	private ListPreference StartMode = null;
	private ListPreference DhcpMode = null;
	private EditTextPreference Timeout = null;
	private EditTextPreference EchoInterval = null;
	private EditTextPreference RestartWait = null;
	private EditTextPreference IP = null;
	private EditTextPreference Mask = null;
	private EditTextPreference DNS = null;
	private EditTextPreference Gateway = null;
	private EditTextPreference PingHost = null;
	private EditTextPreference DhcpScript = null;
	private EditTextPreference Version = null;
	private EditTextPreference DataFile = null;
	private Preference Description = null;
	private Preference About = null;
	private Preference Recheck = null;
	private InstallFiles Installfiles = null;
	/**
	 * Parent of the app's files directory; setProfile resolves conf/mentohust.conf against it.
	 */
	private String DATA_FILE_PATH = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before findPreferences(), which looks the entries up in this inflated hierarchy;
		// otherwise every field stays null and setListeners() throws.
		addPreferencesFromResource(R.xml.preferences);

		// getFilesDir() names the files subfolder, so its parent is the app's data directory; for
		// a files dir of /d/files this gives /d, and the config path becomes
		// /d/conf/mentohust.conf.
		DATA_FILE_PATH = getApplicationContext().getFilesDir().getParent();
		// Given the same base path as setProfile, so its conf/mentohust.conf is the file the
		// listeners update.
		Installfiles = new InstallFiles(DATA_FILE_PATH, this);

		// Fields must be filled before setListeners() dereferences them.
		findPreferences();
		setListeners();
	}

	/**
	 * Looks each entry up with the inherited findPreference(CharSequence). A key absent from
	 * R.xml.preferences leaves its field null, and setListeners() then throws.
	 */
	private void findPreferences() {

		// Each cast must match the element type declared in the XML for that key, or a
		// ClassCastException is thrown here.
		Nic = (EditTextPreference) findPreference("Nic");
		StartMode = (ListPreference) findPreference("StartMode");
		DhcpMode = (ListPreference) findPreference("DhcpMode");
		Timeout = (EditTextPreference) findPreference("Timeout");
		EchoInterval = (EditTextPreference) findPreference("EchoInterval");
		RestartWait = (EditTextPreference) findPreference("RestartWait");
		IP = (EditTextPreference) findPreference("IP");
		Mask = (EditTextPreference) findPreference("Mask");
		DNS = (EditTextPreference) findPreference("DNS");
		Gateway = (EditTextPreference) findPreference("Gateway");
		PingHost = (EditTextPreference) findPreference("PingHost");
		DhcpScript = (EditTextPreference) findPreference("DhcpScript");
		Version = (EditTextPreference) findPreference("Version");
		DataFile = (EditTextPreference) findPreference("DataFile");
		// Kept as plain Preference because no value of a specific type is read from them.
		Description = findPreference("Description");
		About = findPreference("About");
	}

	private void setListeners() {

		// Every listener below has one shape: the new value, which arrives as a String for these
		// EditTextPreference and ListPreference entries, is passed with a toast label and a config
		// key equal to the preference key.
		Nic.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				setProfile("网卡", "Nic", newValue.toString());
				// Returning true lets the framework store the new value in shared preferences
				// whatever setProfile reported.
				return true;
			}
		});
		Timeout.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				setProfile("超时时间", "Timeout", newValue.toString());
				return true;
			}
		});
		EchoInterval
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						setProfile("发包间隔", "EchoInterval", newValue
								.toString());
						return true;
					}
				});
		RestartWait
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						setProfile("重启认证等待时间", "RestartWait", newValue
								.toString());
						return true;
					}
				});
		IP.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				setProfile("IP", "IP", newValue.toString());
				return true;
			}
		});
		Mask.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				setProfile("掩码", "Mask", newValue.toString());
				return true;
			}
		});
		DNS.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				setProfile("DNS", "DNS", newValue.toString());
				return true;
			}
		});
		Gateway.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				setProfile("网关", "Gateway", newValue.toString());
				return true;
			}
		});
		PingHost.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				setProfile("Ping主机", "PingHost", newValue.toString());
				return true;
			}
		});
		DhcpScript
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						setProfile("DHCP脚本", "DhcpScript", newValue.toString());
						return true;
					}
				});
		Version.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				setProfile("客户端版本号", "Version", newValue.toString());
				return true;
			}
		});
		DataFile.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				setProfile("认证数据文件", "DataFile", newValue.toString());
				return true;
			}
		});
		// For a ListPreference the new value is the selected entry value from the XML's values
		// array, not the label shown, so that value is what reaches the config file.
		StartMode.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				setProfile("组播地址类型", "StartMode", newValue.toString());
				return true;
			}
		});
		DhcpMode.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				setProfile("DHCP方式", "DhcpMode", newValue.toString());
				return true;
			}
		});

		About.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				aboutDialog();
				// Returning false reports the click as unhandled, so the default click handling
				// still runs after the dialog is shown.
				return false;
			}
		});
	}

	/**
	 * Writes key = content into section "MentoHUST" of conf/mentohust.conf; name is used only in the
	 * toast text. An IOException is shown and logged here rather than passed to the caller, so the
	 * listener still returns true.
	 */
	private void setProfile(String name, String key, String content) {

		try {
			// The path is rebuilt on each call, e.g. /d/conf/mentohust.conf, and the section name
			// is fixed; a false result gives the failure toast, and an IOException gives the error
			// toast.
			if (Configuration.setProfileString(DATA_FILE_PATH
					+ "/conf/mentohust.conf", "MentoHUST", key, content)) {
				Toast.makeText(this, name + "设置成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, name + "设置失败", Toast.LENGTH_SHORT).show();
			}

		} catch (IOException e) {
			// The exception text follows a line break in a long toast so that the full message
			// stays visible.
			Toast.makeText(this, "错误:\n" + e, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}

	}

	/**
	 * Creates a new AlertDialog on every click, with the about title and the inflated layout as
	 * its body; no reference to it is kept.
	 */
	private void aboutDialog() {
		// A null root means the layout's top-level layout params are not applied; the dialog
		// supplies its own container.
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.dialog,
				null);
		new AlertDialog.Builder(this).setTitle(R.string.about_title).setView(
				textEntryView).setPositiveButton(R.string.ok_label,
				new DialogInterface.OnClickListener() {

					// Left empty because the positive button dismisses the dialog by default, and
					// that is all it has to do.
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

	}
}
