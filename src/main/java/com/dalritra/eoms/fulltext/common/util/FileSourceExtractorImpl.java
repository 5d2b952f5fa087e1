/*
 * Turns an attachment file into plain text for a full-text index, choosing a reader for plain
 * text, Word, Excel, PowerPoint, PDF, zip or rar by the file extension. extract is the entry
 * point: it calls _extract and, for addition files, writes the text to a numbered subfolder with
 * savePureTxtAsFile, then reads that file back. Zip and rar files are unpacked into a new folder
 * under tempPath, and walkDir sends each unpacked file back through _extract, so archives inside
 * archives are unpacked as well. Checked reader exceptions are logged through RecordLog and come
 * back as null rather than being thrown.
 */
package com.dalritra.eoms.fulltext.common.util;

import com.mucommander.file.AbstractFile;
import com.mucommander.file.ArchiveEntry;
import com.mucommander.file.ArchiveEntryIterator;
import com.mucommander.file.FileFactory;
import com.mucommander.file.impl.rar.RarArchiveFile;
import com.dalritra.eoms.common.core.util.UUIDGenerator;
import com.dalritra.eoms.fulltext.RecordLog;
import com.dalritra.eoms.fulltext.common.cache.SystemContext;
import com.dalritra.eoms.fulltext.common.util.interfaces.IFileSourceExtractor;

import cpdetector.io.CodepageDetectorProxy;
import cpdetector.io.JChardetFacade;
import cpdetector.io.UnicodeDetector;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.exceptions.CryptographyException;
import org.apache.pdfbox.exceptions.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.apache.poi.hslf.HSLFSlideShow;
import org.apache.poi.hslf.model.Slide;
import org.apache.poi.hslf.model.TextRun;
import org.apache.poi.hslf.usermodel.SlideShow;
import org.apache.poi.hssf.extractor.ExcelExtractor;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.xslf.XSLFSlideShow;
import org.apache.poi.xslf.extractor.XSLFPowerPointExtractor;
import org.apache.poi.xssf.extractor.XSSFExcelExtractor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.xmlbeans.XmlException;

/**
 * The only per-instance state is tempPath, which is read once from FileUtil.getFTRTempPath when
 * the instance is created and is shared by both unpack methods.
 */
public class FileSourceExtractorImpl implements IFileSourceExtractor{	
	//rar和zip解包后内容存放的临时根目录
	private String tempPath = FileUtil.getFTRTempPath();
	
	/*
	 * filePath 附件路径
	 * isAddition 是否是附加文件
	 * additionPath 附加文件存放路径
	 * fileID 附件在索引中的id值
	 */	
	public  Map<String, String> extract(String filePath, boolean isAddition, String additionPath, String fileID) {
		// The result is null when extraction fails or the saved file cannot be read back.
		// Otherwise it is a map with the key content and, when isAddition is true, the key
		// addfilepath as well.
		String _str = null;
		String _addfilepath = null;
		//应该执行内容保存逻辑
		if(filePath != null)
		{
			_str = _extract(filePath);
			//若解析附件内容失败则直接返回null，子方法已打印文件名与错误信息
			if(_str == null)
			{
				// A null here covers unknown extensions, missing files and reader exceptions,
				// because _extract returns null for all of them.
				return null;
			}			
			if(isAddition)
			{
				_addfilepath = savePureTxtAsFile(_str, additionPath, fileID);
			}
		}
		
		//此时，_addfilepath为保存文件路径,_str为文件内容
		Map<String, String> _result = new HashMap<String, String>();
		// When filePath is null no extraction runs, and with isAddition false the map still holds
		// content with a null value.
		if(isAddition)
		{
			try {
				// For addition files the content returned is the text read back from the saved
				// file, not the in-memory string, so it matches what FileUtil.writeFile stored.
				_str = FileUtil.readFile(_addfilepath);
			} catch (IOException e) {
				e.printStackTrace();
				RecordLog.printLog("[FTR-ERROR]发生IO异常："+filePath, 1);
				return null;
			}
			_result.put("addfilepath", _addfilepath);
		}		
		_result.put("content", _str);		
		return _result;
	}
	
	/**
	 * 将用作建立索引的提取后内容保存成文件
	 * 返回保存路径
	 * @param content
	 * @param path
	 * @param fileID
	 * @return
	 */
	public  String savePureTxtAsFile(String content, String path, String fileID)
	{
		// Any null argument returns null before anything is created on disk.
		if(content == null||path == null ||fileID == null)
		{
			return null;
		}
		path = FileUtil.pathProcess(path);
		File rootDir = new File(path);
		if(!rootDir.exists())
		{
			rootDir.mkdirs();
		}
		// Subfolders are named HLT_1, HLT_2 and so on, and the number of entries under the root
		// picks the newest one. This relies on the root holding only those HLT_n folders.
		String[] childDir = rootDir.list();
		File currentDir = null;
		if(childDir.length == 0)
		{
			currentDir = new File(path + System.getProperty("file.separator") + "HLT_1");
		}
		else
		{		
			File temp = new File(path + System.getProperty("file.separator") + "HLT_" +childDir.length);
			// The newest folder is reused while it holds fewer files than the
			// AdditionalFileCountPerFolder system parameter. For example, with a limit of 500 and
			// three folders where HLT_3 already holds 500 files, the text goes to a new HLT_4.
			if(temp.list().length < Long.valueOf(SystemContext.getSysParameter("AdditionalFileCountPerFolder")))
			{
				currentDir = temp;
			}
			else
			{
				int sec = childDir.length+1;
				currentDir = new File(path + System.getProperty("file.separator") + "HLT_" +sec);
			}
		}		
		if(!currentDir.exists())
		{
			currentDir.mkdir();
		}		
		// The saved file is named by fileID alone, with no extension added.
		File file = new File(currentDir, fileID);
		try {
			file.createNewFile();
			FileUtil.writeFile(file, content);
			// extract stores this absolute path under addfilepath and reads the text back from it.
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			// If writing fails, the stack trace is printed and null is returned, with no RecordLog
			// entry.
			return null;
		}
	}
	

	/**
	 * Checked exceptions from the readers are logged with the path and turned into null. Unchecked
	 * exceptions are not caught here and reach the caller.
	 */
	public String _extract(String filePath)
	{	
		String _str = null;
		try
		{
			// The path is normalised by FileUtil.pathProcess before the extension test, and the
			// normalised form is the one that appears in the logs.
			filePath = FileUtil.pathProcess(filePath);
			// The extractor is chosen by the file extension, compared case-insensitively. Any
			// extension not listed here leaves _str null and is not logged. The caller then treats
			// the file as a failed extraction. Zip and rar files are unpacked into the temp folder
			// and the text of every file inside is joined.
			if(filePath.toLowerCase().endsWith(".txt"))
			{
				_str = txt_extract(filePath);
			}
			else if(filePath.toLowerCase().endsWith(".doc"))
			{
				_str = doc_extract(filePath);
			}
			else if(filePath.toLowerCase().endsWith(".docx"))
			{
				_str = docx_extract(filePath);
			}
			else if(filePath.toLowerCase().endsWith(".xls"))
			{
				_str = xls_extract(filePath);
			}
			else if(filePath.toLowerCase().endsWith(".xlsx"))
			{
				_str = xlsx_extract(filePath);
			}
			else if(filePath.toLowerCase().endsWith(".ppt"))
			{
				_str = ppt_extract(filePath);
			}
			else if(filePath.toLowerCase().endsWith(".pptx"))
			{
				_str = pptx_extract(filePath);
			}
			else if(filePath.toLowerCase().endsWith(".pdf"))
			{
				_str = pdf_extract(filePath);
			}
			else if(filePath.toLowerCase().endsWith(".zip"))
			{
				_str = zip_extract(filePath);
			}
			else if(filePath.toLowerCase().endsWith(".rar"))
			{
				_str = rar_extract(filePath);
			}			
		}
		catch (FileNotFoundException e) {			
			RecordLog.printLog("[FTR-ERROR]没有找到该文件："+filePath, 1);
			e.printStackTrace();
			return null;
		}
		catch (IOException e) {
			// FileNotFoundException is a subclass of IOException, so its handler must come first
			// to get its own message.
			RecordLog.printLog("[FTR-ERROR]解析该文件时发生IO异常："+filePath, 1);
			e.printStackTrace();			
			return null;
		} catch (OpenXML4JException e) {
			RecordLog.printLog("[FTR-ERROR]解析office2007发生异常："+filePath, 1);
			e.printStackTrace();
			return null;
		} catch (XmlException e) {
			RecordLog.printLog("[FTR-ERROR]解析office2007发生异常："+filePath, 1);
			e.printStackTrace();
			return null;
		} catch (CryptographyException e) {
			RecordLog.printLog("[FTR-ERROR]解析pdf发生异常，加密语法："+filePath, 1);
			e.printStackTrace();
			return null;
		} catch (InvalidPasswordException e) {
			RecordLog.printLog("[FTR-ERROR]解析pdf发生异常，pdf加密："+filePath, 1);
			e.printStackTrace();
			return null;
		}
		return _str;
	}
	
	/**
	 * The charset is detected first and the file is then read as lines. Line breaks become spaces,
	 * so a file holding "a", newline, "b" yields "a b ".
	 */
	private  String txt_extract(String filePath) throws FileNotFoundException, IOException
	{
		String str = null;
		if(filePath!=null)
		{
			File file = new File(filePath);
			if(	file.exists() &&file.isFile())
			{
				// The proxy is a shared instance, and the JChardet and Unicode detectors are added
				// to it on each call before detection.
				CodepageDetectorProxy detector = CodepageDetectorProxy.getInstance();
				//JChardetFacade封装了由Mozilla组织提供的JChardet，它可以完成大多数文件的编码测定
				detector.add(JChardetFacade.getInstance());
				detector.add(UnicodeDetector.getInstance());
				Charset charset = null;
				BufferedInputStream decStream = null;				
				try {
					decStream = new BufferedInputStream(new FileInputStream(file));
					// Detection reads up to the first 100 bytes through its own stream. The text
					// is then read through a second, separate stream.
					charset = detector.detectCodepage(decStream, 100);
					decStream.close();
				} catch (FileNotFoundException e1) {
					throw e1;
				} catch (IOException e1) {
					throw e1;
				}
				finally
				{
					if(decStream != null)
					{
						decStream.close();
					}
				}				
				StringBuffer sb = new StringBuffer();
				BufferedReader bis = null;
				try {					
					// The reader decodes with the name of the charset found above, so the
					// detection step must run before this one.
					bis = new BufferedReader(new InputStreamReader(
							new FileInputStream(file), charset.name()));
					String line = null;
					while ((line = bis.readLine()) != null) {
						sb.append(line);
						sb.append(" ");
					}	
					str = sb.toString();
				} catch (UnsupportedEncodingException e) {
					throw e;
				} catch (FileNotFoundException e) {
					throw e;
				} catch (IOException e) {
					throw e;
				}
				finally
				{
					if(bis != null)
					{
						bis.close();
					}
				}
			}
			else
			{
				// A missing file or a directory is only logged, and null is returned without an
				// exception.
				RecordLog.printLog("[FTR-INFO]文件不存在或者文件为目录："+filePath, 3);
			}
		}		
		return str;
	}
	
	/**
	 * Reads the binary Word format through POI WordExtractor. The file stream is closed in finally
	 * whether or not extraction succeeds.
	 */
	private  String doc_extract(String filePath)  throws FileNotFoundException, IOException
	{
		String str = null;
		if(filePath != null)
		{
			File file = new File(filePath);
			if(	file.exists() &&file.isFile())
			{
				InputStream ins = null;
				WordExtractor extractor = null;
				try
				{										
					ins = new FileInputStream(file);
					extractor = new WordExtractor(ins);
					str = extractor.getText();				
				}
				catch (FileNotFoundException e) {					
					throw e;
				} catch (IOException e) {
					throw e;
				}
				finally
				{
					if(ins != null)
					{
						ins.close();
					}
				}
		}
		else
		{
			RecordLog.printLog("[FTR-INFO]文件不存在或者文件为目录："+filePath, 3);
		}
	}
		return str;
	}
	
	/**
	 * Reads the Word 2007 XML format by building an XWPFDocument from the stream and taking its
	 * text through XWPFWordExtractor.
	 */
	private  String docx_extract(String filePath) throws FileNotFoundException, IOException
	{
		String str = null;
		if(filePath !=null)
		{
			File file = new File(filePath);
			if(	file.exists() &&file.isFile())
			{
				InputStream ins = null;
				try
				{										
					ins = new FileInputStream(file);
					XWPFDocument document = new XWPFDocument(ins);						
					XWPFWordExtractor extractor = new XWPFWordExtractor(document);	
					str = extractor.getText();			
				}
				catch (FileNotFoundException e) {
					throw e;
				} catch (IOException e) {
					throw e;
				}
				finally
				{
					if(ins != null)
					{
						ins.close();
					}
				}
			}
			else
			{
				RecordLog.printLog("[FTR-INFO]文件不存在或者文件为目录："+filePath, 3);
			}
		}
		return str;
	}
	
	//只提取单元格结果，不含工作表名、空单元格和批注
	private  String xls_extract(String filePath)throws FileNotFoundException, IOException
	{
		String str = null;
		if(filePath != null)
		{
			File file = new File(filePath);
			if(	file.exists() &&file.isFile())
			{
				InputStream ins = null;
				try
				{										
					ins = new FileInputStream(file);
					HSSFWorkbook wb = new HSSFWorkbook(ins);
					ExcelExtractor extractor  = new ExcelExtractor(wb);
					// With false, formula cells give their stored result rather than the formula
					// text.
					extractor.setFormulasNotResults(false);
					extractor.setIncludeSheetNames(false);
					extractor.setIncludeBlankCells(false);
					extractor.setIncludeCellComments(false);
					str = extractor.getText();
					ins.close();
				}
				catch (FileNotFoundException e) {
					throw e;
				} catch (IOException e) {
					throw e;
				}
				finally
				{
					if(ins != null)
					{
						ins.close();
					}
				}
			}
			else
			{
				RecordLog.printLog("[FTR-INFO]文件不存在或者文件为目录："+filePath, 3);
			}
		}
		return str;
	}
	
	/**
	 * Uses the same settings as xls_extract, except that headers and footers are also left out and
	 * blank-cell handling keeps the extractor default.
	 */
	private  String xlsx_extract(String filePath) throws FileNotFoundException, IOException
	{
		String str = null;
		if(filePath != null)
		{
			File file = new File(filePath);
			if(	file.exists() &&file.isFile())
			{
				InputStream ins = null;
				try
				{										
					ins = new FileInputStream(file);
					XSSFWorkbook xwb = new XSSFWorkbook(ins);
					XSSFExcelExtractor extractor = new XSSFExcelExtractor(xwb);
					extractor.setFormulasNotResults(false);
					extractor.setIncludeSheetNames(false);
					extractor.setIncludeHeadersFooters(false);
					extractor.setIncludeCellComments(false);
					str = extractor.getText();				
					
				}
				catch (FileNotFoundException e) {
					throw e;
				} catch (IOException e) {
					throw e;
				}
				finally
				{
					if(ins != null)
					{
						ins.close();
					}
				}
			}
			else
			{
				RecordLog.printLog("[FTR-INFO]文件不存在或者文件为目录："+filePath, 3);
			}
		}
		return str;
	}
	
	/**
	 * Reads the binary PowerPoint format through HSLF and walks the slides in array order.
	 */
	private  String ppt_extract(String filePath) throws FileNotFoundException, IOException
	{
		String str = null;
		if(filePath != null)
		{
			File file = new File(filePath);
			if(	file.exists() &&file.isFile())
			{
				InputStream ins = null;
				try
				{										
					ins = new FileInputStream(file);			
					// The HSLFSlideShow parses the whole stream here, before the finally block
					// closes it.
					SlideShow ss = new SlideShow(new HSLFSlideShow(ins));
					Slide[] slides = ss.getSlides();
					StringBuffer bf = new StringBuffer();
					
			        for(int i=0;i<slides.length;i++)
			        {
			            TextRun[] t = slides[i].getTextRuns();
			            for(int j=0;j<t.length;j++)
			            {
			            	bf.append(t[j].getText());
			            	bf.append(" ");
			            }
			            // Each slide contributes its text runs first and then its title, if it has
			            // one, and each piece is followed by a space.
			            if (slides[i].getTitle() != null) {
			            	bf.append(slides[i].getTitle());
			            	bf.append(" ");
			            }
			        }
			        str = bf.toString();
				}
				catch (FileNotFoundException e) {
					throw e;
				} catch (IOException e) {
					throw e;
				}
				finally
				{
					if(ins != null)
					{
						ins.close();
					}
				}
			}
			else
			{
				RecordLog.printLog("[FTR-INFO]文件不存在或者文件为目录："+filePath, 3);
			}
		}
		return str;
	}
	
	/**
	 * Unlike the other readers, this one can throw OpenXML4JException and XmlException, which
	 * _extract logs as office2007 errors.
	 */
	private  String pptx_extract(String filePath) throws IOException, OpenXML4JException, XmlException
	{
		String str = null;
		if(filePath != null)
		{
			File file = new File(filePath);
			if(	file.exists() &&file.isFile())
			{
				// The slideshow is opened straight from the path; its package is closed without
				// saving once the text is read.
				XSLFSlideShow slideShow = new XSLFSlideShow(filePath);		
				try {
					XSLFPowerPointExtractor extractor = new XSLFPowerPointExtractor(slideShow);							
					str = extractor.getText();	
				} finally {
					slideShow.getPackage().revert();
				}
			}
			else
			{
				RecordLog.printLog("[FTR-INFO]文件不存在或者文件为目录："+filePath, 3);
			}
		}
		return str;
	}
	
	/**
	 * Loads the PDF with PDFBox and decrypts it first if it is encrypted. PDFTextStripper then
	 * writes the text into a StringWriter, and that buffer is returned.
	 */
	private  String pdf_extract(String filePath) throws IOException, CryptographyException, InvalidPasswordException 
	{
		String str = null;
		if(filePath != null)
		{
			File file = new File(filePath);
			if(	file.exists() &&file.isFile())
			{
				InputStream stream = null;
		        PDDocument pdfDocument = null;
				try
				{				
					stream = new FileInputStream(file);			
					// parse the document
					pdfDocument = PDDocument.load( stream );
					if(pdfDocument.isEncrypted())
					{
						//Just try using the default password and move on
						pdfDocument.decrypt( "" );
					}
					StringWriter writer = new StringWriter();
					PDFTextStripper stripper = new PDFTextStripper();
					// A stripper left at its defaults writes the text of every page into the
					// writer.
					stripper.writeText( pdfDocument, writer );
					str = writer.getBuffer().toString();				
				}
				catch (FileNotFoundException e) {
					throw e;
				} catch (IOException e) {
					throw e;
				} catch (CryptographyException e) {
					throw e;
				} catch (InvalidPasswordException e) {
					throw e;
				} 
				finally
				{
					// The document is closed before the raw stream it was loaded from.
					if(pdfDocument != null)
					{
						// clean up resources
						pdfDocument.close();
					}
					if(stream != null)
					{
						stream.close();
					}
				}
			}
			else
			{
				RecordLog.printLog("[FTR-INFO]文件不存在或者文件为目录："+filePath, 3);
			}
				
		}
		return str;
	}
	
	
	/**
	 * Null is returned only when the path is null or is not a regular file. Otherwise the result
	 * is the joined text, which is an empty string when no file inside yields any text.
	 */
	private  String zip_extract(String filePath)  throws IOException
	{
		StringBuffer container = null;
		if(filePath != null )
		{
			File file = new File(filePath);
			if(	file.exists() &&file.isFile())
			{					
				// An IOException from unpacking propagates to _extract, which logs it as an IO
				// error on the archive path.
				String upkPath = unPackage_zip(filePath);		
				container = new StringBuffer();		
				walkDir(upkPath, container);
			}
			else
			{
				RecordLog.printLog("[FTR-INFO]文件不存在或者文件为目录："+filePath, 3);
			}
		}
		if(container == null)
		{				
			return null;
		}				
		return container.toString();
	}
	
	/**
	 * Follows the same steps as zip_extract but unpacks with unPackage_rar, with the same null and
	 * empty-string results.
	 */
	private  String rar_extract(String filePath) throws IOException
	{
		StringBuffer container = null;
		if(filePath != null)
		{
			File file = new File(filePath);
			if(	file.exists() &&file.isFile())
			{					
				String upkPath = unPackage_rar(filePath);							
				container = new StringBuffer();		
				walkDir(upkPath, container);
			}
			else
			{
				RecordLog.printLog("[FTR-INFO]文件不存在或者文件为目录："+filePath, 3);
			}
		}
		if(container == null)
		{					
			return null;
		}			
		return container.toString();
	}
	
	/**
	 * 将filePath指定的zip文件解压缩，并返回解压缩的文件目录
	 * @param filePath
	 * @return
	 * @throws IOException
	 */
	
	@SuppressWarnings("deprecation")
	private  String unPackage_zip(String filePath) throws IOException
	{	
		InputStream ins = null;
		OutputStream os = null;
		// Each call unpacks into a new folder under tempPath, named by UUIDGenerator, so the text
		// of separate archives is not mixed.
		File tempFile = new File(tempPath, UUIDGenerator.getUUIDoffSpace());		
		tempFile.mkdirs();		
		// This is the Ant zip ZipFile. Its getEntries returns a raw Enumeration, hence the
		// unchecked suppression below.
		ZipFile zipFile = new ZipFile(filePath);
		@SuppressWarnings("unchecked")
		Enumeration<ZipEntry> entries = zipFile.getEntries(); 
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			File file = new File(tempFile, entry.getName());
			if (entry.isDirectory())
			{ 
				file.mkdirs();			
			}
			else 
			{
				// Parent folders are created here because an archive may list a file without a
				// separate entry for its folder.
				File parent = file.getParentFile();
				if (!parent.exists()) {
					parent.mkdirs();
				}
				try{									
					ins = zipFile.getInputStream(entry);
					os = new FileOutputStream(file);
					// Each entry is copied 1024 bytes at a time until read returns -1.
					byte[] b = new byte[1024];
					int readLen;
					while (( readLen = ins.read(b)) != -1) {
						os.write(b, 0, readLen);
					}
				}
				catch (IOException e) {
					// On a copy failure the archive is closed before the exception is rethrown.
					// The finally block still closes the entry streams.
					zipFile.close();
					throw e;
				}
				finally
				{
					if(os != null)
					{
						os.close();
					}
					if(ins != null)
					{
						ins.close();
					}
				}				
			}
		}
		zipFile.close(); 
		return tempFile.getAbsolutePath();
	}
	
	/**
	 * Produces the same kind of unpacked folder as unPackage_zip, but reads the entries through
	 * RarArchiveFile from the muCommander file library.
	 */
	private  String unPackage_rar(String filePath) throws IOException
	{					
		AbstractFile af = FileFactory.getFile(filePath);
		RarArchiveFile rf = new RarArchiveFile(af);		
		ArchiveEntryIterator arIterator = rf.getEntryIterator();
		File tempFile = new File(tempPath, UUIDGenerator.getUUIDoffSpace());		
		tempFile.mkdirs();		
		ArchiveEntry entry;
		// One 1024-byte buffer is shared by all the entries, because each copy finishes before the
		// next entry is read.
		byte[] b = new byte[1024];
		InputStream ins = null;
		OutputStream os = null;		
		while((entry = arIterator.nextEntry()) != null) 
		{
			File file = new File(tempFile, entry.getName());
			if(entry.isDirectory())
			{
				file.mkdirs();			
			}
			else 
			{				
				File parent = file.getParentFile();
				if (!parent.exists()) {
					parent.mkdirs();
				}
				try{		
					ins = rf.getEntryInputStream(entry, arIterator);
					os = new FileOutputStream(file);				
					int readLen;
					while (( readLen = ins.read(b)) != -1) {
						os.write(b, 0, readLen);
					}
					
				}
				catch (IOException e) {
					// On a copy failure the entry iterator is closed before the exception is
					// rethrown.
					arIterator.close();
					throw e;
				}
				finally
				{
					if(os != null)
					{
						os.close();
					}
					if(ins != null)
					{
						ins.close();
					}
				}
					
			}
		}
		arIterator.close();
		return tempFile.getAbsolutePath();
	}
	
	
	/**
	 * Appends the text of rootPath, or of every file below it, to container. A root that does not
	 * exist adds nothing.
	 */
	private  void walkDir(String rootPath, StringBuffer container) 
	{		
		File file = new File(rootPath);
		if(!file.exists())
		{
			return;
		}
		// Directories are walked recursively, and every file goes through _extract. Text that is
		// not null is appended followed by a space. Files that yield null add nothing.
		if (!file.isFile()) {
			File[] fileArr = file.listFiles();
			// listFiles gives no guaranteed order, so the order of the joined text follows
			// whatever order the file system returns.
			for (File temp : fileArr) {
				if (temp.isFile()) {
					String content = _extract(temp.getAbsolutePath());
					if(content != null)
					{
						container.append(content);
						container.append(" ");
					}
				} else {					
					walkDir(temp.getAbsolutePath(), container);
				}
			}
		}
		else
		{
			String content = _extract(rootPath);
			if(content != null)
			{
				container.append(content);
				container.append(" ");
			}
		}
	}

	/**
	 * Exposes the unpack root used by unPackage_zip and unPackage_rar.
	 */
	public String getTempPath() {
		return tempPath;
	}
	
	/**
	 * Only deletes a fixed local directory and everything under it with commons-io
	 * FileUtils.deleteDirectory, printing any IOException. It does not use the extractor.
	 */
	public static void main(String [] args)
	{
		File temp = new File("D:\\1");
		try {
			FileUtils.deleteDirectory(temp);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}

}
