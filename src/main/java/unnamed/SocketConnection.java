/*
 * Connection over one TCP socket that the constructor opens right away; both streams come from
 * that socket, and disconnect closes it, which also closes its streams.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketConnection implements Connection {
	Socket socket;

	public SocketConnection(String host, int port) throws IOException {
		socket = new Socket(host, port);
	}

	public InputStream openInputStream() throws IOException {
		return socket.getInputStream();
	}

	public OutputStream openOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	public void disconnect() throws IOException {
		socket.close();
	}
}
