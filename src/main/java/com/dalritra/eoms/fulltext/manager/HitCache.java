/*
 * Runs a paged full-text search through FTRSpotter and caches the resulting TopDocs, searcher and
 * paging query so that later pages can be cut from the cached hits. getDoc retrieves
 * pageSize*pageCount hits and hands them to getPageDoc, which slices out the requested page. When
 * the cache holds too few hits but the index reports more, reSearch reruns the cached query at
 * depth pageNum*pageSize*reSearcheFactor and getPageDoc tries again. extractDoc loads the page's
 * documents with the cached searcher and records their doc numbers in currentPageDocNum. getDoc
 * also records the searched content keyword and sets either the relative keywords or a suggestion
 * keyword.
 */
package com.dalritra.eoms.fulltext.manager;

import com.dalritra.eoms.fulltext.common.cache.SystemContext;
import com.dalritra.eoms.fulltext.dao.HistoryKWDDAO;
import com.dalritra.eoms.fulltext.model.SearchCondition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.TopDocs;

//作用：查询条件+lucene缓存+全检索结果缓存
public class HitCache {
	/**
	 * 检索用的searcher，该类缓存了searcher，
	 */
	private Searcher searcher;
	/**
	 * 用于对检索结果进行分页的类
	 */
	private TopDocs topDocs;
	/**
	 * 查询条件类
	 */
	private SearchCondition searchCondition;
	/**
	 * 分页要使用到的query
	 */
	private Query queryForPaging;
	/**
	 * 再次查询因子
	 */
	private int reSearcheFactor = 2;
	/**
	 * 内置的FTRSpotter对象
	 */
	private FTRSpotter spotter = new FTRSpotter();
	/**
	 * 用于获取当前页要显示的docNumber,用以排序,由extractDoc方法自动设置
	 */
	private List<Integer> currentPageDocNum = new ArrayList<Integer>();
	
	/**
	 * Writes each content keyword from a search that produced hits into the keyword history.
	 */
	private HistoryKWDDAO kwdDao = new HistoryKWDDAO();
	
	/**
	 * Set only when a search returns zero hits; getDoc resets it on every call.
	 */
	private String suggestionKeyword;
	
	/**
	 * Set only when a search has hits, with the searched term itself removed; getDoc resets it on
	 * every call.
	 */
	private List<String> relativeKeyword;

	/**
	 * Retrieves and caches the hits for a condition, then returns page pageNum. Returns null on
	 * bad arguments, on a null spotter result, on a zero-hit search, or when getPageDoc yields
	 * nothing.
	 */
	public List<Document> getDoc(SearchCondition searchCondition,
			List<IndexReader> reader, Analyzer analyzer, int pageSize,
			int pageCount, int pageNum) throws IOException, ParseException {
		if (searchCondition == null || reader == null || analyzer == null
				|| pageSize <= 0 || pageCount < 0) {
			return null;
		}
		List<Document> docs = null;
		// Retrieval depth covers pageCount pages, e.g. pageSize 10 and pageCount 5 cache the first
		// 50 hits.
		Map<String, Object> returnMap = spotter.retrieval(searchCondition,
				reader, analyzer, pageSize * pageCount);
		if (returnMap == null) {
			return null;
		} else {
			// The condition the spotter returns is the one stored, not the argument, and later
			// keyword lookups use it.
			this.searchCondition = (SearchCondition) returnMap
					.get(FTRSpotter.RETURN_SEARCH_CONDITION);
			// 建议词和相关词只属于本次检索
			this.suggestionKeyword = null;
			this.relativeKeyword = null;
		}
		if (returnMap != null && returnMap.get(FTRSpotter.RETURN_TOPDOCS_KEY) != null) {
			// 缓存
			topDocs = (TopDocs) returnMap.get(FTRSpotter.RETURN_TOPDOCS_KEY);
			// The searcher and paging query are replaced only when something was found. Otherwise
			// the values from an earlier call stay cached.
			if(topDocs.scoreDocs.length>0)
			{
				searcher = (Searcher) returnMap.get(FTRSpotter.RETURN_SEARCHER_KEY);
				
				queryForPaging = (Query) returnMap.get(FTRSpotter.RETURN_QUERY_KEY_TOP);
				// Needs searcher and queryForPaging set just above, since extractDoc and reSearch
				// read them.
				docs = getPageDoc(pageSize, pageNum);
				
				// Keyword history is kept only when the condition holds a highlight value for the
				// configured default content field.
				String contentFld = SystemContext.getSysParameter("IndexFieldDefaultContent");
				if(this.searchCondition.containHLTFld(contentFld)){
					String contentV = this.searchCondition.getHLTConditionValue(contentFld);
					kwdDao.addRecord(contentV);
					this.relativeKeyword = HistoryKWDDAO.getRelativeKeyword(contentV);
					// The related list can contain the searched value itself, so it is removed to
					// leave only other terms.
					if(this.relativeKeyword!=null)
					{this.relativeKeyword.remove(contentV);}
				}
			}
			else
			{
				String contentFld = SystemContext.getSysParameter("IndexFieldDefaultContent");
				if(this.searchCondition.containHLTFld(contentFld)){
					// With no hits, a suggestion is looked up for the searched content value
					// instead.
					this.suggestionKeyword = HistoryKWDDAO.getSuggestionKeyword(this.searchCondition.getHLTConditionValue(contentFld));
				}
			}
		}
		return docs;
	}

	/**
	 * Cuts page pageNum from the cached topDocs, re-searching deeper when the cache is too short.
	 * Returns null for non-positive arguments or a page past the last one.
	 */
	public List<Document> getPageDoc(int pageSize, int pageNum)
			throws CorruptIndexException, IOException {
		if (pageSize <= 0 || pageNum <= 0) {
			return null;
		}

		List<Document> result = null;
		ScoreDoc[] hits = topDocs.scoreDocs;
		int totalHitsInDB = topDocs.totalHits;
		// Ceiling division: 25 total hits with pageSize 10 give 3 pages.
		int dbAllPage = (totalHitsInDB % pageSize == 0) ? (totalHitsInDB / pageSize)
				: (totalHitsInDB / pageSize + 1);
		if (pageNum > dbAllPage) {
			return result;
		}
		int hit_start = -1;
		int hit_end = -1;
		// Counts pages held in the cache, e.g. 20 cached hits with pageSize 10 give 2.
		int cacheAllPage = (hits.length % pageSize == 0) ? (hits.length / pageSize)
				: (hits.length / pageSize + 1);

		if (cacheAllPage >= pageNum) {			
			if (hits.length >= (pageNum * pageSize)) {
				// A full page lies in the cache: pageNum 2 with size 10 maps to indices 10..19.
				hit_start = (pageNum - 1) * pageSize;
				hit_end = pageSize * pageNum - 1;
			} else {
				//缓存中搜索结果小于num*size，但是实际搜索结果大于缓存，则重新搜索
				if (totalHitsInDB > hits.length) {
					// Example: 15 cached, 25 total, pageNum 2, size 10, factor 2 re-searches to
					// depth 40, then the recursive call slices the larger cache.
					topDocs = reSearch(pageNum * pageSize * reSearcheFactor);
					return getPageDoc(pageSize, pageNum);
				} else //取缓存最大值
				{
					// Every hit is already cached, so the last page is partial: 25 hits, pageNum
					// 3, size 10 gives 20..24.
					hit_start = (pageNum - 1) * pageSize;
					hit_end = hits.length - 1;
				}
			}
		} else {
			// The page starts beyond the cache, e.g. pageNum 3 with 20 cached hits and size 10
			// re-searches to depth 60.
			topDocs = reSearch(pageNum * pageSize * reSearcheFactor);
			return getPageDoc(pageSize, pageNum);
		}

		result = extractDoc(hit_start, hit_end, hits);
		return result;
	}

	/**
	 * 根据起始位置从查询结果中提取数据
	 * 
	 * @param start
	 * @param end
	 * @param hits
	 * @return
	 * @throws CorruptIndexException
	 * @throws IOException
	 */
	private List<Document> extractDoc(int start, int end, ScoreDoc[] hits)
			throws CorruptIndexException, IOException {
		// -1 is the sentinel for an unset range.
		if (start == -1 || end == -1) {
			return null;
		}
		List<Document> docList = new ArrayList<Document>();
		// Cleared first so the list reflects only the page just extracted.
		currentPageDocNum.clear();
		for (int i = start; i <= end; i++) {
			// Loads stored documents through the cached searcher, so getDoc or setSearcher must
			// have run first.
			docList.add(searcher.doc(hits[i].doc));
			currentPageDocNum.add(hits[i].doc);
		}
		return docList;

	}

	/**
	 * 重新检索
	 * 
	 * @param retrievalDepth
	 * @return 新的查询结果
	 * @throws IOException
	 */
	private TopDocs reSearch(int retrievalDepth) throws IOException {
		// Reruns the cached query on the cached searcher and also assigns the field directly.
		topDocs = spotter.retrieval(queryForPaging, searcher, retrievalDepth);
		return topDocs;
	}

	public Searcher getSearcher() {
		return searcher;
	}

	public void setSearcher(Searcher searcher) {
		this.searcher = searcher;
	}

	public TopDocs getTopDocs() {
		return topDocs;
	}

	public void setTopDocs(TopDocs topDocs) {
		this.topDocs = topDocs;
	}

	public int getReSearcheFactor() {
		return reSearcheFactor;
	}

	/**
	 * Multiplier on the re-search depth: with factor 3, page 2 of size 10 re-searches 60 hits.
	 */
	public void setReSearcheFactor(int reSearcheFactor) {
		this.reSearcheFactor = reSearcheFactor;
	}

	/**
	 * Returns the live list, which extractDoc clears and refills on every page.
	 */
	public List<Integer> getCurrentPageDocNum() {
		return currentPageDocNum;
	}

	public SearchCondition getSearchCondition() {
		return searchCondition;
	}

	public void setSearchCondition(SearchCondition searchCondition) {
		this.searchCondition = searchCondition;
	}

	public Query getQueryForPaging() {
		return queryForPaging;
	}

	public void setQueryForPaging(Query queryForPaging) {
		this.queryForPaging = queryForPaging;
	}
	
	public String getSuggestionKeyword(){
		return this.suggestionKeyword;
	}
	
	public List<String> getRelativeKeyword(){
		return this.relativeKeyword;
	}
	
}
