/*
 * Binds a file-system Unix socket at the temp directory plus the name, deleting any file already
 * there, unlike Android, which uses the abstract namespace.
 */
package ralnerex.ruijie.stubs;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for the phone's local socket under Robolectric: LocalServerSocket(name) listens on a
 * Unix-domain socket at {@code <java.io.tmpdir>/<name>}, where the stand-in client programs in
 * stubs/res/raw connect.
 */
@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {
	private ServerSocketChannel server;

	@Implementation
	protected void __constructor__(String name) throws IOException {
		Path path = Paths.get(System.getProperty("java.io.tmpdir"), name);
		Files.deleteIfExists(path);
		server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
		server.bind(UnixDomainSocketAddress.of(path));
	}

	@Implementation
	protected LocalSocket accept() throws IOException {
		LocalSocket socket = new LocalSocket();
		ShadowLocalSocket shadow = Shadow.extract(socket);
		shadow.channel = server.accept();
		return socket;
	}

	@Implementation
	protected void close() throws IOException {
		server.close();
	}
}
