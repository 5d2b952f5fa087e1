/*
 * Stand-in for the cpdetector library, which no package registry serves: the detector type that
 * CodepageDetectorProxy.add takes.
 */
package cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public interface ICodepageDetector {
	/**
	 * @return the charset of the first length bytes, or null when this detector cannot tell
	 */
	Charset detectCodepage(InputStream in, int length) throws IOException;
}
