/*
 * Keeps one shared set of read-only Lucene readers, keyed by category id, each opened over one or
 * more index directories. init or addNewReader records a key's directory list in pathMap and opens
 * a reader into readerMap. getReader serves lookups, and reOpenIndexReader rebuilds a key's reader
 * from its recorded paths. The methods that change pathMap are synchronized, while getReader reads
 * the concurrent readerMap without locking.
 */
package com.dalritra.eoms.fulltext.common.cache;

import com.dalritra.eoms.fulltext.RecordLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.MultiReader;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**** 
 * 索引读索引器缓存池.<br>
 * 读索引器唯一.
 * 
 **/
public class IndexReaderPool {
	private static IndexReaderPool indexReaderPool = new IndexReaderPool();
	/**
	 * Holds only keys whose directories produced a reader, so a key can be in pathMap with no
	 * entry here.
	 */
	private Map<String, IndexReader> readerMap = new ConcurrentHashMap<String, IndexReader>();
	/**
	 * Key to the directory list used to open and reopen its reader. init replaces it, and the
	 * close methods never touch it.
	 */
	private Map<String, List<String>> pathMap = new HashMap<String, List<String>>();

	private IndexReaderPool() {
	}

	public static IndexReaderPool getInstance() {
		return indexReaderPool;
	}

	/**
	 * A null or empty map changes nothing. The given map itself becomes pathMap, and all open
	 * readers are closed before new ones are opened. A key whose list is null, or whose
	 * directories all fail the existence check, keeps its paths but gets no reader.
	 */
	public synchronized void init(Map<String, List<String>> keyPathMap) throws IOException {
		if (keyPathMap == null || keyPathMap.size() == 0) {
			return;
		}
		pathMap = keyPathMap;
		if (readerMap != null) {
			destory();
		}
		Set<String> keys = keyPathMap.keySet();
		Iterator<String> it = keys.iterator();
		while (it.hasNext()) {
			String key = it.next();
			List<String> paths = keyPathMap.get(key);
			if (paths == null) {
				continue;
			}
			IndexReader reader = create(paths);
			if (reader != null) {
				readerMap.put(key, reader);
			}
		}
	}

	public IndexReader getReader(String key) {
		IndexReader reader = null;
		if (key != null) {
			reader = readerMap.get(key);
		}
		return reader;
	}

	/**
	 * Returns null for a null key, a key with no recorded paths, or a key with no open reader. The
	 * old reader is removed and closed before the new one is opened, so a failed or empty reopen
	 * leaves the key without a reader.
	 */
	public synchronized IndexReader reOpenIndexReader(String key)
			throws IOException {
		if (key == null) {
			return null;
		}
		List<String> reOpenPath = pathMap.get(key);
		if (reOpenPath == null)
			return null;
		if (readerMap.containsKey(key)) {
			readerMap.remove(key).close();
			IndexReader reader = create(reOpenPath);
			if (reader != null) {
				readerMap.put(key, reader);
			}
			return reader;
		}
		return null;
	}
	
	/**
	 * A key already in pathMap is ignored, even when it has no reader. The paths are recorded
	 * before opening, so a key whose open yields null cannot be added again.
	 */
	public synchronized void addNewReader(String key,List<String> path) throws IOException{
		if(key != null && path != null){
			if(pathMap.containsKey(key)){
				return;
			}
			pathMap.put(key, path);
			IndexReader reader = create(path);
			if(reader != null){
				readerMap.put(key, reader);
			}
		}
	}
	
	/**
	 * An IOException from any close stops the loop and skips the clear.
	 */
	public void destory() throws IOException {
		if (readerMap != null) {
			Set<String> keys = readerMap.keySet();
			Iterator<String> it = keys.iterator();
			IndexReader reader = null;
			while (it.hasNext()) {
				reader = readerMap.get(it.next());
				if (reader != null) {
					reader.close();
				}
			}
			readerMap.clear();
		}
	}

	/**
	 * Paths that are missing or are not directories are skipped, and the rest are opened
	 * read-only. For example, three paths with one missing give a MultiReader over the other two.
	 */
	private IndexReader create(List<String> path) throws IOException {
		IndexReader indexReader = null;
		if (path != null) {
			List<IndexReader> readers = new ArrayList<IndexReader>();
			for (int i = 0; i < path.size(); i++) {
				File indexDir = new File(path.get(i));
				if (indexDir.exists() && indexDir.isDirectory()) {
					Directory directory = FSDirectory.open(indexDir);
					// If one directory cannot be opened, the readers already opened are closed.
					try {
						readers.add(IndexReader.open(directory, true));
					} catch (IOException e) {
						for (IndexReader opened : readers) {
							opened.close();
						}
						throw e;
					}
				}
			}
			// A single directory is returned as it is, two or more are wrapped in a MultiReader
			// that closes them when it is closed, and none yields null.
			if (readers.size() == 1) {
				indexReader = readers.get(0);
			} else if (readers.size() > 1) {
				indexReader = new MultiReader(readers.toArray(new IndexReader[readers.size()]), true);
			}
		}
		return indexReader;
	}
	
	
	/**
	 * Unlike destory, a close failure is printed and the loop goes on, so the map is always
	 * cleared.
	 */
	public void forceDestory(){
		if (readerMap != null) {
			Set<String> keys = readerMap.keySet();
			Iterator<String> it = keys.iterator();
			IndexReader reader = null;
			while (it.hasNext()) {
				reader = readerMap.get(it.next());
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			readerMap.clear();
			RecordLog.printLog("[FTR-INFO]强制销毁所有读索引器.",3);
		}
	}
	
	
	/**
	 * The log line names the key by the display name of its physical category in SystemContext.
	 */
	public void forceDestory(String indexCategoryId){
		if (readerMap != null && indexCategoryId != null) {
			if(readerMap.containsKey(indexCategoryId)){
				IndexReader reader = readerMap.get(indexCategoryId);
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				readerMap.remove(indexCategoryId);
				RecordLog.printLog(new StringBuilder("[FTR-INFO]强制销毁读索引器：").append(SystemContext.getPhysicalCategory(indexCategoryId).getDisplayName()).toString(),3);
			}
		}
	}
	
	
}
