/*
 * Holds the shared handles for the history keyword store: an index writer and a read-only reader
 * on one directory, plus an appending writer for the record file hiskwd.dat there. The handles are
 * static and set only by init, so the getters return null until init has succeeded on the single
 * instance.
 */
package com.dalritra.eoms.fulltext.manager;

import com.dalritra.eoms.fulltext.common.cache.SystemContext;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * 历史关键词管理：维护历史关键词索引及记录文件hiskwd.dat
 */
public class HistoryKWDManager {
	private static HistoryKWDManager hiskwdmgr = new HistoryKWDManager();
	private static IndexWriter writer;
	private static IndexReader reader;
	private static Writer hiskwdwriter;

	private HistoryKWDManager() {
	}

	public static HistoryKWDManager getInstance() {
		return hiskwdmgr;
	}

	public boolean init() {
		String path = SystemContext.getSysParameter("HistorykeyWordPath");
		if (path == null) {
			return false;
		}
		File dir = new File(path);
		// The directory named by HistorykeyWordPath must already exist, since init does not create
		// it.
		if (!dir.exists() || !dir.isDirectory()) {
			return false;
		}
		Analyzer analyzer = SystemContext.getAnalyzer();
		if (analyzer == null) {
			return false;
		}
		try {
			Directory directory = FSDirectory.open(dir);
			// The writer is opened first because this constructor creates an empty index when none
			// exists, which lets the reader open; the reader sees the index as it is at this
			// point.
			writer = new IndexWriter(directory, analyzer, IndexWriter.MaxFieldLength.LIMITED);
			reader = IndexReader.open(directory, true);

			File hiskwdfile = new File(dir, "hiskwd.dat");
			if (!hiskwdfile.exists()) {
				hiskwdfile.createNewFile();
			}
			// Opened in append mode, so earlier records are kept.
			hiskwdwriter = new BufferedWriter(new FileWriter(hiskwdfile, true));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public IndexWriter getWriter() {
		return writer;
	}

	public IndexReader getReader() {
		return reader;
	}

	public Writer getKWDWriter() {
		return hiskwdwriter;
	}

	public static void main(String[] args) {
	}
}
