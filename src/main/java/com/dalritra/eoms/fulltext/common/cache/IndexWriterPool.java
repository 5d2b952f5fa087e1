/*
 * Keeps one Lucene IndexWriter per category id, each bound to a single index directory, and all of
 * them share one analyzer. init or addNewWriter records the directory in pathMap and opens a
 * writer tuned from system parameters read through SystemContext. getWriter serves lookups, and
 * reOpenIndexWriter replaces a key's writer from its recorded path. Every shutdown method commits
 * pending changes before closing. setAnalyzer has to be called before writers are created for them
 * to use it.
 */
package com.dalritra.eoms.fulltext.common.cache;

import com.dalritra.eoms.fulltext.RecordLog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.paoding.analysis.analyzer.PaodingAnalyzer;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**** 
 * 索引写索引器缓存池.<br>
 * 写索引器唯一.
 * 
 **/
public class IndexWriterPool {
	private static IndexWriterPool indexWriterPool = new IndexWriterPool();
	private Map<String, IndexWriter> writerMap = new ConcurrentHashMap<String, IndexWriter>();
	/**
	 * Key to its single index directory. init replaces the whole map.
	 */
	private Map<String, String> pathMap = new HashMap<String, String>();
	/**
	 * Shared by every writer this pool creates. When it is unset, getAnalyzer installs a
	 * PaodingAnalyzer on first use.
	 */
	private Analyzer analyzer;

	private IndexWriterPool() {
		
	}
	
	public static IndexWriterPool getInstance() {
		return indexWriterPool;
	}
	
	/**
	 * Unlike the reader pool, an empty map is accepted: it commits and closes every writer and
	 * opens none. A path that is missing or is not a directory gets no writer but stays in
	 * pathMap.
	 */
	public synchronized void init(Map<String, String> keyPathMap) throws IOException {
		if (keyPathMap == null) {
			return;
		}
		pathMap = keyPathMap;
		if (writerMap != null) {
			destory();
		}
		Set<String> keys = keyPathMap.keySet();
		Iterator<String> it = keys.iterator();
		while (it.hasNext()) {
			String key = it.next();
			IndexWriter writer = create(keyPathMap.get(key), this.getAnalyzer());
			if (writer != null) {
				writerMap.put(key, writer);
			}
		}
	}

	public IndexWriter getWriter(String key) {
		IndexWriter writer = null;
		if (key != null) {
			writer = writerMap.get(key);
		}
		return writer;
	}

	/**
	 * Returns null for a null key, an unrecorded key, or a key with no open writer. If reopening
	 * finds no directory, the key is left without a writer.
	 */
	public synchronized IndexWriter reOpenIndexWriter(String key) throws IOException {
		if (key == null) {
			return null;
		}
		String reOpenPath = pathMap.get(key);
		if (reOpenPath == null) {
			return null;
		}
		if (writerMap.containsKey(key)) {
			// The old writer is closed first, so its write lock is released; closing a writer that
			// is already closed does nothing.
			writerMap.remove(key).close();
			IndexWriter writer = create(reOpenPath, this.getAnalyzer());
			if (writer != null) {
				writerMap.put(key, writer);
			}
			return writer;
		}
		return null;
	}
	
	/**
	 * A key already recorded is ignored. The path is stored before opening, so an open that yields
	 * null leaves the key recorded with no writer.
	 */
	public synchronized void addNewWriter(String key,String path) throws IOException{
		if(key != null && path != null){
			if(pathMap.containsKey(key)){
				return;
			}
			pathMap.put(key, path);
			IndexWriter writer = create(path, this.getAnalyzer());
			if(writer != null){
				writerMap.put(key, writer);
			}
		}
	}
	
	
	/**
	 * Commits and then closes each writer. An exception stops the loop and skips the clear.
	 */
	public void destory() throws CorruptIndexException, IOException {
		if (writerMap != null) {
			Set<String> keys = writerMap.keySet();
			Iterator<String> it = keys.iterator();
			IndexWriter writer = null;
			while (it.hasNext()) {
				writer = writerMap.get(it.next());
				if (writer != null) {
					writer.commit();
					writer.close();
				}
			}
			writerMap.clear();
		}
	}

	/**
	 * Affects only writers created after this call.
	 */
	public void setAnalyzer(Analyzer analyzer) {
		this.analyzer = analyzer;
	}
	
	public Analyzer getAnalyzer(){
		if(this.analyzer == null){
			analyzer = new PaodingAnalyzer();
		}
		return analyzer;
	}
	
	/**
	 * The MaxFieldLength parameter must hold an integer, because Integer.parseInt throws
	 * NumberFormatException on a missing or malformed value. Returns null when the path is missing
	 * or is not a directory.
	 */
	private IndexWriter create(String path, Analyzer analyzer)
			throws IOException {
		IndexWriter indexWriter = null;
		if (path != null) {
			File indexDir = new File(path);
			if (indexDir.exists() && indexDir.isDirectory()) {
				Directory directory = FSDirectory.open(indexDir);
				indexWriter = new IndexWriter(
						directory,
						analyzer,
						new IndexWriter.MaxFieldLength(Integer
								.parseInt(SystemContext
										.getSysParameter("MaxFieldLength"))));
				indexWriter = setIndexWriter(indexWriter);
			}
		}
		return indexWriter;
	}
	
	/**
	 * Each tuning parameter is applied only when it is present, and a present value must parse as
	 * a number. MaxFieldLength is applied again here, with the same value used at construction.
	 */
	private static IndexWriter setIndexWriter(IndexWriter indexWriter){
		if (indexWriter != null) {
			if (SystemContext.getSysParameter("RAMBufferedSize") != null) {
				indexWriter.setRAMBufferSizeMB(Double.parseDouble(SystemContext.getSysParameter("RAMBufferedSize")));
			}
			
			if (SystemContext.getSysParameter("MaxBufferedDocs") != null) {
				indexWriter.setMaxBufferedDocs(Integer.parseInt(SystemContext.getSysParameter("MaxBufferedDocs")));
			}
			
			if (SystemContext.getSysParameter("MaxMergeDocs") != null) {
				indexWriter.setMaxMergeDocs(Integer.parseInt(SystemContext.getSysParameter("MaxMergeDocs")));
			}
			
			if (SystemContext.getSysParameter("MergeFactor") != null) {
				indexWriter.setMergeFactor(Integer.parseInt(SystemContext.getSysParameter("MergeFactor")));
			}
			
			if (SystemContext.getSysParameter("MaxFieldLength") != null) {
				indexWriter.setMaxFieldLength(Integer.parseInt(SystemContext.getSysParameter("MaxFieldLength")));
			}
		}
		return indexWriter;
	}
	
	/**
	 * Commit or close failures are printed and the loop goes on, so the map is always cleared.
	 */
	public void forceDestory(){
		if (writerMap != null) {
			Set<String> keys = writerMap.keySet();
			Iterator<String> it = keys.iterator();
			IndexWriter writer = null;
			while (it.hasNext()) {
				writer = writerMap.get(it.next());
				if (writer != null) {
					try {
						writer.commit();
						writer.close();
					} catch (CorruptIndexException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			writerMap.clear();
			RecordLog.printLog("[FTR-INFO]强制销毁所有写索引器.",3);
		}
	}
	
	
	/**
	 * Commits, closes and removes one writer, and logs it by its physical category's display name.
	 */
	public void forceDestory(String indexCategoryId){
		if (writerMap != null && indexCategoryId != null) {
			if(writerMap.containsKey(indexCategoryId)){
				IndexWriter writer = writerMap.get(indexCategoryId);
				try {
					writer.commit();
					writer.close();
				} catch (CorruptIndexException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				writerMap.remove(indexCategoryId);
				RecordLog.printLog(new StringBuilder("[FTR-INFO]强制销毁写索引器：").append(SystemContext.getPhysicalCategory(indexCategoryId).getDisplayName()).toString(),3);
			}
		}
	}
	
}
