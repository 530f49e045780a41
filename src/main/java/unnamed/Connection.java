/*
 * Two-way byte channel: callers open its input and output streams, then disconnect to release it.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Connection {
	InputStream openInputStream() throws IOException;

	OutputStream openOutputStream() throws IOException;

	void disconnect() throws IOException;
}
