/*
 * Stand-in for the cpdetector library, which no package registry serves: tells UTF-8 and UTF-16
 * by their byte-order mark, and nothing else.
 */
package cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class UnicodeDetector implements ICodepageDetector {

	public static UnicodeDetector getInstance() {
		return new UnicodeDetector();
	}

	public Charset detectCodepage(InputStream in, int length) throws IOException {
		int b0 = in.read(), b1 = in.read(), b2 = in.read();
		if (b0 == 0xEF && b1 == 0xBB && b2 == 0xBF) {
			return Charset.forName("UTF-8");
		}
		if (b0 == 0xFE && b1 == 0xFF) {
			return Charset.forName("UTF-16BE");
		}
		if (b0 == 0xFF && b1 == 0xFE) {
			return Charset.forName("UTF-16LE");
		}
		return null;
	}
}
