/*
 * Stand-in for the cpdetector library, which no package registry serves: asks the added
 * detectors in turn for the charset of the first bytes of a stream; the first answer wins, and
 * with none the platform charset is used.
 */
package cpdetector.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class CodepageDetectorProxy {
	private final List<ICodepageDetector> detectors = new ArrayList<ICodepageDetector>();

	public static CodepageDetectorProxy getInstance() {
		return new CodepageDetectorProxy();
	}

	public void add(ICodepageDetector detector) {
		detectors.add(detector);
	}

	public Charset detectCodepage(InputStream in, int length) throws IOException {
		byte[] head = new byte[length];
		int read = 0;
		int n;
		while (read < length && (n = in.read(head, read, length - read)) != -1) {
			read += n;
		}
		for (ICodepageDetector detector : detectors) {
			Charset charset = detector.detectCodepage(new ByteArrayInputStream(head, 0, read), read);
			if (charset != null) {
				return charset;
			}
		}
		return Charset.defaultCharset();
	}
}
