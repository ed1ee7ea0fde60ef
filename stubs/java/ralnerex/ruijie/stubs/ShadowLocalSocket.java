package ralnerex.ruijie.stubs;

import android.net.LocalSocket;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for a connection accepted on the phone's local socket: reads from the Unix-domain
 * connection that ShadowLocalServerSocket accepted.
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {
	SocketChannel channel;

	@Implementation
	protected InputStream getInputStream() {
		return Channels.newInputStream(channel);
	}

	@Implementation
	protected void close() throws IOException {
		channel.close();
	}
}
