/*
 * Produces highlighted excerpts of a field's text for a query string. highLight picks a strategy:
 * the plain way re-analyses the source text with the given analyzer. The term-vector way rebuilds
 * tokens from the index and falls back to the plain way when it yields nothing. Both parse the
 * condition with the field as default, wrap matching terms in the configured prefix and suffix,
 * and keep the best fragment of about hltContentSize characters, writing it back into the same
 * HighLightAttr.
 */
package com.dalritra.eoms.fulltext.manager;

import com.dalritra.eoms.fulltext.model.HighLightAttr;

import java.io.IOException;
import java.io.StringReader;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.index.TermPositionVector;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleFragmenter;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.apache.lucene.search.highlight.TokenSources;
import org.apache.lucene.util.Version;

/**
 * 高亮生成器
 * 
 */
public class HighLighter {
	/**
	 * 
	 * @param hltAttr
	 *            查询高亮属性
	 * @param tpvWay
	 *            是否使用TPV方式
	 */
	public HighLightAttr highLight(HighLightAttr hltAttr, boolean tpvWay) throws ParseException, IOException,
			InvalidTokenOffsetsException {
		if (hltAttr != null) {
			if (tpvWay) {
				/* 使用TPV方式 */
				_tpvHLT(hltAttr);
			} else {
				/* 使用普通方式 */
				_planeHLT(hltAttr);
			}
		}
		return hltAttr;
	}

	/**
	 * 普通方式高亮生成算法
	 * 
	 * @param hltAttr
	 *            高亮属性
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 * @throws InvalidTokenOffsetsException
	 */
	private HighLightAttr _planeHLT(HighLightAttr hltAttr) throws ParseException, IOException,
			InvalidTokenOffsetsException {
		// Missing text, condition or analyzer leaves the attribute untouched.
		if (hltAttr.getSourceContent() == null || hltAttr.getCondition() == null || hltAttr.getAnalyzer() == null) {
			return hltAttr;
		}
		QueryParser parser = new QueryParser(Version.LUCENE_30, hltAttr.getFieldName(), hltAttr.getAnalyzer());
		Query query = parser.parse(hltAttr.getCondition());
		SimpleHTMLFormatter simpleHTMLFormatter = new SimpleHTMLFormatter(hltAttr.getHltPrefix(), hltAttr.getHltSuffix());
		Highlighter highlighter = new Highlighter(simpleHTMLFormatter, new QueryScorer(query));
		highlighter.setTextFragmenter(new SimpleFragmenter(hltAttr.getHltContentSize()));
		TokenStream tokenStream = hltAttr.getAnalyzer().tokenStream(hltAttr.getFieldName(),
				new StringReader(hltAttr.getSourceContent()));
		// getBestFragment returns null when no query term occurs in the text, which the else
		// branch handles.
		String hlt = highlighter.getBestFragment(tokenStream, hltAttr.getSourceContent());

		if (hlt != null) {
			hltAttr.setSourceContent(hlt);
		} else {
			// With no match, text longer than hltContentSize is cut to hltContentSize
			// characters, e.g. size 100 keeps 100.
			if (hltAttr.getSourceContent().length() > hltAttr.getHltContentSize()) {
				hltAttr.setSourceContent(hltAttr.getSourceContent().substring(0, hltAttr.getHltContentSize()));
			}
		}

		return hltAttr;
	}

	/**
	 * TPV高亮生成算法
	 * 
	 * @param hltAttr
	 * @return
	 * @throws IOException
	 */
	private HighLightAttr _tpvHLT(HighLightAttr hltAttr) throws ParseException, IOException,
			InvalidTokenOffsetsException {
		String hlt = pureTPVHLT(hltAttr);
		// Null means an input was missing, the document has no term vector for the field, or
		// nothing matched, and each case falls back to re-analysing the source text.
		if (hlt == null) {
			return _planeHLT(hltAttr);
		} else {
			hltAttr.setSourceContent(hlt);
		}
		return hltAttr;
	}

	public String pureTPVHLT(HighLightAttr hltAttr) throws ParseException, IOException, InvalidTokenOffsetsException {
		if (hltAttr.getSourceContent() == null || hltAttr.getCondition() == null || hltAttr.getAnalyzer() == null
				|| hltAttr.getReader() == null || hltAttr.getFieldName() == null) {
			return null;
		}
		QueryParser parser = new QueryParser(Version.LUCENE_30, hltAttr.getFieldName(), hltAttr.getAnalyzer());
		Query query = parser.parse(hltAttr.getCondition());

		SimpleHTMLFormatter simpleHTMLFormatter = new SimpleHTMLFormatter(hltAttr.getHltPrefix(), hltAttr.getHltSuffix());
		Highlighter highlighter = new Highlighter(simpleHTMLFormatter, new QueryScorer(query));
		highlighter.setTextFragmenter(new SimpleFragmenter(hltAttr.getHltContentSize()));

		// 获得词条位置的向量
		TermPositionVector tpv = (TermPositionVector) hltAttr.getReader().getTermFreqVector(hltAttr.getDoc(),
				hltAttr.getFieldName());
		if (tpv == null) {
			return null;
		}
		// The vector's offsets map tokens back onto sourceContent, so that text must match the
		// text that was indexed for the field.
		TokenStream tokenStream = TokenSources.getTokenStream(tpv); // 直接通过查词条位置信息从而得到最终的TokenStream信息
		String hlt = highlighter.getBestFragment(tokenStream, hltAttr.getSourceContent());
		return hlt;
	}

}
