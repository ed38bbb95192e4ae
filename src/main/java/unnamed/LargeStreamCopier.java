/*
 * Stream-copying thread that differs from its base only by a 10240-byte buffer, which is set after
 * the base constructor runs.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

public final class LargeStreamCopier extends StreamCopier {

	private static int defaultBufferSize = 1024 * 10;

	public LargeStreamCopier(final InputStream in, final OutputStream out) {
		super(in, out);
		bufferSize = defaultBufferSize;
	}

}
