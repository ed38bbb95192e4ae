package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Thread which reads bytes from a stream and writes them to another stream.
 */
public class StreamCopier extends Thread {

	private InputStream is;
	private OutputStream os;
	/**
	 * Read once when run starts; changing it later has no effect.
	 */
	int bufferSize = 1024;

	/**
	 * Construct StreamCopier object
	 * 
	 * @param is
	 *            byte stream source
	 * @param os
	 *            output byte stream
	 */
	public StreamCopier(final InputStream is, final OutputStream os) {
		this.is = is;
		this.os = os;
	}

	/**
	 * Read source byte stream and write bytes to destination byte stream until
	 * source stream has no more data. A failed read or write is reported and
	 * ends the copy.
	 */
	public void run() {
		// Reaching end of stream ends the copy; an IOException is printed and ends it too, so a
		// read that keeps failing cannot hold the thread forever.
		byte[] buf = new byte[bufferSize];
		int len = 0;
		try {
			while ((len = is.read(buf)) != -1) {
				// With a null output the input is still read through and the bytes are
				// dropped.
				if (os != null) {
					os.write(buf, 0, len);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
