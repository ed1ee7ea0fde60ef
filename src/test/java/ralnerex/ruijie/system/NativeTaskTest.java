/*
 * Checks that NativeTask's password encoding round-trips and that runCommand returns the exit
 * status.
 */
package ralnerex.ruijie.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Under Robolectric, like the app's other tests: the library loads in one class loader only. */
@RunWith(RobolectricTestRunner.class)
public class NativeTaskTest {

	@Test
	public void passwordEncodingRoundTrips() {
		for (String password : new String[] { "Secret 1", "校园网密码" }) {
			String stored = NativeTask.getpassword(password);
			assertNotEquals(password, stored);
			assertEquals(password, NativeTask.decodepassword(stored));
		}
		assertEquals("", NativeTask.getpassword(""));
		assertEquals("", NativeTask.decodepassword(""));
		assertEquals("", NativeTask.decodepassword(" "));
		// Empty input encodes to empty, and decoding an empty string, a blank or "4g41" gives
		// empty rather than throwing.
		assertEquals("", NativeTask.decodepassword("4g41"));
	}

	@Test
	public void runCommandReturnsTheExitStatus() {
		assertEquals(0, NativeTask.runCommand("true"));
		// exit only works as a shell command, so runCommand runs its text through a shell; exit 3
		// gives 3.
		assertEquals(3, NativeTask.runCommand("exit 3"));
	}
}
