/*
 * Tests Configuration.setProfileString on a temp file holding a small INI text in which Nic
 * appears in two sections.
 */
package ralnerex.ruijie.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class ConfigurationTest {
	/**
	 * Nic sits under [Other] and, with spaces around '=', under [MentoHUST]; the comment and the
	 * DhcpScript value with a space check that untouched lines come back unchanged.
	 */
	private static final String CONF = "; comment\n[Other]\nNic=wlan0\n[MentoHUST]\nUsername=\nNic = eth0\n"
			+ "DhcpScript=dhcpcd -n\n";

	private static File conf() throws IOException {
		File file = File.createTempFile("mentohust", ".conf");
		file.deleteOnExit();
		Files.write(file.toPath(), CONF.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void setsTheKeyWithinItsSectionOnlyAndKeepsTheOtherLines() throws IOException {
		File file = conf();
		assertTrue(Configuration.setProfileString(file.getPath(), "MentoHUST", "Nic", "用户网卡"));
		// Only the [MentoHUST] Nic line changes, rewritten as Nic=用户网卡 without the spaces; the
		// non-ASCII value checks the UTF-8 write.
		assertEquals(CONF.replace("Nic = eth0", "Nic=用户网卡"), read(file));
	}

	@Test
	public void absentKeyOrSectionWritesNothing() throws IOException {
		File file = conf();
		// Gateway is absent, Missing is absent, and Username exists only in another section; after
		// all three the file is unchanged.
		assertFalse(Configuration.setProfileString(file.getPath(), "MentoHUST", "Gateway", "1.2.3.4"));
		assertFalse(Configuration.setProfileString(file.getPath(), "Missing", "Nic", "eth1"));
		assertFalse(Configuration.setProfileString(file.getPath(), "Other", "Username", "x"));
		assertEquals(CONF, read(file));
	}

	@Test
	public void missingFileThrows() {
		assertThrows(IOException.class, () -> Configuration.setProfileString(
				new File("no-such-dir/mentohust.conf").getPath(), "MentoHUST", "Nic", "eth0"));
	}
}
