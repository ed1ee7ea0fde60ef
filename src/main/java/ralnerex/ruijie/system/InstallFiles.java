/*
 * Installs the client binary, a helper named eth0 and the config file under a given data directory
 * from raw resources, and checks for them. Each resource is streamed into a file and then given a
 * mode through NativeTask.runCommand. Every step reports a status string instead of throwing, and
 * the exact text "file install success!" marks a good copy; install() and installmentohust()
 * compare against it. checkDirs() creates the bin and conf directories that the copies write into,
 * and FileOutputStream cannot create a missing parent.
 */
package ralnerex.ruijie.system;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralnerex.ruijie.R;

public class InstallFiles {
	private String DATA_FILE_PATH = null;
	private Context context = null;

	/**
	 * The context is used only to open raw resources.
	 */
	public InstallFiles(String DATA_FILE_PATH, Context context) {
		this.DATA_FILE_PATH = DATA_FILE_PATH;
		this.context = context;
	}

	/**
	 * Gives "file install success!" only when both the copy and the chmod succeed; otherwise it
	 * gives the copy error or a chmod message, and it never gives null.
	 */
	private String copyFile(String filename, String perm, int resource) {
		String res = copyFile(filename, resource);

		if (res == null) {
			if (!chmod(filename, perm)) {
				res = "Can't change file-permission for '" + filename + "'!";
			} else {
				res = "file install success!";
			}
		}

		return res;
	}

	/**
	 * Gives null on success and a message otherwise; FileOutputStream truncates an existing file,
	 * so each call overwrites the previous copy.
	 */
	private String copyFile(String filename, int resource) {
		File outFile = new File(filename);
		InputStream is = context.getResources().openRawResource(resource);
		byte buffer[] = new byte[1024];
		OutputStream out = null;

		try {
			out = new FileOutputStream(outFile);

			int len = 0;

			// read returns -1 at end of stream, and the > 0 test ends the loop there.
			while ((len = is.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}

			out.close();
			is.close();
		} catch (IOException e) {
			System.out.println(e);
			return "Couldn't install file - " + filename + "!" + "-----" + e;
		} finally {
			try {
				is.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}

		return null;
	}

	/**
	 * Builds a shell command such as "chmod 0755 /d/bin/mentohust" and treats a return of 0 as
	 * success.
	 */
	private boolean chmod(String filename, String perm) {
		return NativeTask.runCommand("chmod " + perm + " " + filename) == 0;
	}

	/**
	 * Overwrites the config file, then runs installmentohust(). Returns the message of the first
	 * copy that failed, else the eth0 result.
	 */
	public String install() {
		String conf = copyFile(DATA_FILE_PATH + "/conf/mentohust.conf", "0644",
				R.raw.mentohust_conf);
		// The binaries are installed even when the config copy fails, and the config message then
		// replaces their result.
		String res = installmentohust();
		if (!conf.equals("file install success!"))
			res = conf;
		return res;
	}

	public String installmentohust() {

		// If mentohust copies fine but the chmod on eth0 fails, the eth0 chmod message is
		// returned.
		String client = copyFile(DATA_FILE_PATH + "/bin/mentohust", "0755", R.raw.mentohust);
		String res = copyFile(DATA_FILE_PATH + "/bin/eth0", "0755", R.raw.eth0);
		if (!client.equals("file install success!"))
			res = client;
		return res;
	}

	// 以下是检测文件的函数
	public String checkDirs() {
		// mkdir creates one level only, so the data directory must already exist; the loop stops
		// at the first directory that cannot be made.
		File homedir = new File(DATA_FILE_PATH);
		if (homedir.exists()) {
			String[] appDirPaths = { "/bin", "/conf", "/tmp" };
			for (String appDirPath : appDirPaths) {
				File dir = new File(DATA_FILE_PATH + appDirPath);
				if (!dir.exists()) {
					if (!dir.mkdir()) {
						return "Couldn't create " + appDirPath + " directory!";
					}
				}
			}
			return "Homedir Checked!";
		} else {
			return "Application data-dir does not exist!";
		}
	}

	public String checkfile() {
		File homedir = new File(DATA_FILE_PATH);
		if (homedir.exists()) {
			String[] appDirPaths = { "/bin/mentohust", "/conf/mentohust.conf",
					"/bin/eth0" };
			for (String appDirPath : appDirPaths) {
				File dir = new File(DATA_FILE_PATH + appDirPath);
				if (!dir.exists()) {
					// One missing file triggers install(), which rewrites all three files, so the
					// config is replaced by the packaged copy.
					return install();
				}
			}
			return "Homefile Checked!";
		} else {
			return "Application data-dir does not exist!";
		}
	}

	/**
	 * True when the data directory or the default shared-preferences XML is absent, meaning no
	 * preference has been saved yet.
	 */
	public boolean checkfirst() {
		File check = new File(DATA_FILE_PATH);
		if (check.exists()) {
			String[] first = { "/shared_prefs/ralnerex.ruijie_preferences.xml" };
			for (String shared : first) {
				File checksharedfile = new File(DATA_FILE_PATH + shared);
				if (!checksharedfile.exists()) {
					return true;
				}
			}
			return false;
		}

		return true;
	}

	/**
	 * Only checks two fixed paths for an su binary; it does not run su.
	 */
	public boolean hasRootPermission() {
		boolean rooted = true;
		try {
			File su = new File("/system/bin/su");
			if (!su.exists()) {
				su = new File("/system/xbin/su");
				if (!su.exists()) {
					rooted = false;
				}
			}
		} catch (Exception e) {
			rooted = false;
		}

		return rooted;
	}
}
