/*
 * Runs full-text searches over one or more index categories and fills the caller's Limit page
 * object with the results. A new search turns the chosen categories into index readers, lets a
 * fresh HitCache fetch the first hits, stores that HitCache in the HTTP session and builds HitDoc
 * results through ResultConstructer. A later page request reads that HitCache back from the
 * session, so paging only works after a new search in the same session has found hits. Both paths
 * work out the page count from the cached total hits and write totals, hits and related keywords
 * into the passed Limit.
 */
package com.dalritra.eoms.fulltext.control;

import com.dalritra.eoms.fulltext.common.cache.SystemContext;
import com.dalritra.eoms.fulltext.common.constant.Constant;
import com.dalritra.eoms.fulltext.manager.HitCache;
import com.dalritra.eoms.fulltext.manager.ResultConstructer;
import com.dalritra.eoms.fulltext.model.HitDoc;
import com.dalritra.eoms.fulltext.model.IndexCategory;
import com.dalritra.eoms.fulltext.model.Limit;
import com.dalritra.eoms.fulltext.model.SearchCondition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.IndexSearcher;

/**
 * 全文检索控制器
 * 
 */
public class SearchController {

	/**
	 * 在几个索引中搜索指定的内容
	 * 
	 * @param categoryId
	 * @param searchCondition
	 * @param limit
	 * @param session
	 * @param isNewSearch
	 * @return 搜索结果 Limit
	 */
	public Limit search(List<String> categoryId, SearchCondition searchCondition,
			Limit limit, HttpSession session, boolean isNewSearch) {
		// 参数检查
		if (categoryId == null || (isNewSearch && searchCondition == null)
				|| session == null || limit == null || limit.getPageSize() <= 0
				|| limit.getCurrentPage() <= 0) {
			// Null means bad input: page size and current page must both be at least 1, and the
			// search condition may be null only when paging.
			return null;
		}
		try {
			if (isNewSearch) {
				return newSearch(categoryId, searchCondition, limit, session);
			} else {
				return pageSearch(categoryId, limit, session);
			}
		} catch (Exception e) {
			// 发生异常时，返回传入的limit
			e.printStackTrace();
			// Exceptions not handled inside either path, such as a bad FirstCachePageCount value,
			// end here, and the caller gets back the same limit, possibly partly filled.
			return limit;
		}
	}
	
	private Limit newSearch(List<String> categoryId, SearchCondition searchCondition,
			Limit limit, HttpSession session){
		// Integer.parseInt throws NumberFormatException if the parameter is missing or not
		// numeric; search catches it.
		int cachePages = Integer.parseInt(SystemContext
				.getSysParameter("FirstCachePageCount"));

		// A fresh HitCache is created for each new search; it goes into the session only if it
		// finds documents.
		HitCache hitCache = new HitCache();
		List<Document> document = null;
	
		Analyzer analyzer = SystemContext.getAnalyzer();
		if (analyzer == null) {
			return null;
		}

		// 根据检索分类（物理&逻辑）确定唯一阅读器
		List<IndexReader> reader=getReaderByCagtegoryId(categoryId);
		// Null is returned when none of the categories resolve to a reader.
		if (reader == null || reader.size() == 0) {
			return null;
		}

		try {
			// 获取DocID列表
			document = hitCache.getDoc(searchCondition, reader, SystemContext
					.getAnalyzer(), limit.getPageSize(), cachePages, 1);
			// With no hits the previous session cache stays in place and only a suggestion keyword
			// is set on the limit.
			if (document != null && document.size() > 0) {
				/* 将HITCACHE放入SESSION */
				session.setAttribute(Constant.FTR_SESSION_CACHE,
						hitCache);
				ResultConstructer constructor = new ResultConstructer();
				constructor.setSession(session);
				// 获取返回结果
				IndexSearcher searcher = (IndexSearcher) hitCache.getSearcher();
				List<HitDoc> hitDoc = constructor.construct(
						searcher.getIndexReader(), document, hitCache.getSearchCondition(),hitCache
								.getCurrentPageDocNum());

				if (hitDoc != null) {
					limit.setTotalRecord(hitCache.getTopDocs().totalHits);
					// Rounds the page count up, for example 45 hits at page size 10 gives 45 / 10
					// + 1 = 5 pages, while 40 hits gives exactly 4.
					limit
							.setTotalPage(hitCache.getTopDocs().totalHits
									% limit.getPageSize() == 0 ? hitCache
									.getTopDocs().totalHits
									/ limit.getPageSize() : hitCache
									.getTopDocs().totalHits
									/ limit.getPageSize() + 1);
					limit.setHitDoc(hitDoc);
					limit.setRelativeKeyword(hitCache.getRelativeKeyword());
				}
			} else {
				limit.setSuggestionKeyword(hitCache.getSuggestionKeyword());
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		return limit;
	}
	
	/**
	 * categoryId is not used here, so the page comes from the readers and condition of the earlier
	 * search; with no cached HitCache the limit is returned unchanged.
	 */
	private Limit pageSearch(List<String> categoryId, Limit limit, HttpSession session) {
		List<Document> document = null;
		HitCache hitCache = (HitCache) session
				.getAttribute(Constant.FTR_SESSION_CACHE);
		if (hitCache != null) {
			try {
				// The current page is 1-based; search has already checked that it is above zero.
				document = hitCache.getPageDoc(limit.getPageSize(), limit
						.getCurrentPage());
				if (document != null && document.size() > 0) {
					ResultConstructer constructor = new ResultConstructer();
					constructor.setSession(session);
					// 获取返回结果
					IndexSearcher searcher = (IndexSearcher) hitCache
							.getSearcher();
					List<HitDoc> hitDoc = constructor.construct(searcher
							.getIndexReader(), document, hitCache.getSearchCondition(),hitCache
							.getCurrentPageDocNum());
					if (hitDoc != null) {
						limit.setTotalRecord(hitCache.getTopDocs().totalHits);
						limit.setTotalPage(hitCache.getTopDocs().totalHits
								% limit.getPageSize() == 0 ? hitCache
								.getTopDocs().totalHits
								/ limit.getPageSize() : hitCache.getTopDocs().totalHits
								/ limit.getPageSize() + 1);
						limit.setHitDoc(hitDoc);
						limit.setRelativeKeyword(hitCache.getRelativeKeyword());
					}
				}
			} catch (CorruptIndexException e) {
				// Read errors are only printed, and the limit is returned with whatever it held
				// before.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return limit;
	}

	/**
	 * 根据分类ID返回索引Reader列表
	 */
	private List<IndexReader> getReaderByCagtegoryId(List<String> categoryId) {
		// 去除关系索引中已经包含的索引
		List<String> pureCategoryId = new ArrayList<String>();
		// First pass drops any category whose parent ID is also in the list, for example [A, B]
		// with B's parent A keeps only A.
		IndexCategory temp_phy = null;
		Map<String, Object> temp_logical = null;
		String parentId = null;
		for (int i = 0; i < categoryId.size(); ++i) {
			// Physical categories keep their parent in an IndexCategory, logical ones in a map
			// under a constant key.
			if (SystemContext.isPhysicalCategory(categoryId.get(i))) {
				temp_phy = SystemContext.getPhysicalCategory(categoryId.get(i));
				parentId = temp_phy.getParentID();
				if (parentId == null || !categoryId.contains(parentId)) {
					pureCategoryId.add(categoryId.get(i));
				}
			} else {
				temp_logical = SystemContext
						.getLogicalCategory(categoryId.get(i));
				parentId = (String) temp_logical
						.get(Constant.INDEX_CATEGORY_LOGICAL_PARENTID);
				if (parentId == null || !categoryId.contains(parentId)) {
					pureCategoryId.add(categoryId.get(i));
				}
			}
		}

		List<IndexReader> readers = new ArrayList<IndexReader>();
		for (int i = 0; i < pureCategoryId.size(); ++i) {
			// A logical category expands to the reader of each physical key it lists; a physical
			// category maps to its own reader, so a key shared by two logical categories adds its
			// reader twice.
			if (!SystemContext.isPhysicalCategory(pureCategoryId.get(i))) {
				@SuppressWarnings("unchecked")
				List<String> phykeys = (List<String>) SystemContext
						.getLogicalCategory(pureCategoryId.get(i)).get(
								Constant.INDEX_CATEGORY_LOGICAL_RESULTS);
				for (int j = 0; j < phykeys.size(); ++j) {
					IndexReader tempReader = SystemContext
							.getReader(phykeys.get(j));
					readers.add(tempReader);
				}
			} else {
				IndexReader tempReader = SystemContext
						.getReader(pureCategoryId.get(i));
				readers.add(tempReader);
			}
		}

		return readers;
	}
}
