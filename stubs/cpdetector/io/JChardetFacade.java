/*
 * Stand-in for the cpdetector library, which no package registry serves: hands detection on to
 * jchardet (Mozilla's charset detector), which also honours a byte-order mark first.
 */
package cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;
import org.mozilla.intl.chardet.nsPSMDetector;

public class JChardetFacade implements ICodepageDetector {

	public static JChardetFacade getInstance() {
		return new JChardetFacade();
	}

	public Charset detectCodepage(InputStream in, int length) throws IOException {
		final String[] found = new String[1];
		nsDetector detector = new nsDetector(nsPSMDetector.ALL);
		detector.Init(new nsICharsetDetectionObserver() {
			public void Notify(String charset) {
				found[0] = charset;
			}
		});
		byte[] buf = new byte[Math.max(length, 1)];
		int len = in.read(buf);
		if (len <= 0) {
			return null;
		}
		boolean ascii = detector.isAscii(buf, len);
		if (!ascii) {
			detector.DoIt(buf, len, false);
		}
		detector.Done();
		String name = found[0];
		if (name == null && ascii) {
			name = "US-ASCII";
		}
		if (name == null) {
			// Not certain: take the most probable charset this JVM supports.
			for (String probable : detector.getProbableCharsets()) {
				if (Charset.isSupported(probable)) {
					name = probable;
					break;
				}
			}
		}
		return name != null && Charset.isSupported(name) ? Charset.forName(name) : null;
	}
}
