/*
 * Stand-in for the Paoding Chinese analyzer, which no package registry serves: a Lucene 3.0
 * Analyzer that hands every call on to lucene-smartcn's SmartChineseAnalyzer.
 */
package net.paoding.analysis.analyzer;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.cn.smart.SmartChineseAnalyzer;
import org.apache.lucene.util.Version;

public class PaodingAnalyzer extends Analyzer {
	private final Analyzer delegate = new SmartChineseAnalyzer(Version.LUCENE_30);

	@Override
	public TokenStream tokenStream(String fieldName, Reader reader) {
		return delegate.tokenStream(fieldName, reader);
	}

	@Override
	public TokenStream reusableTokenStream(String fieldName, Reader reader) throws IOException {
		return delegate.reusableTokenStream(fieldName, reader);
	}
}
