/*
 * Static helpers that normalize path separators, decide whether a path is absolute, resolve
 * relative paths against the project root, create and delete files or directories, and move text
 * between files, Readers and strings. Path resolution reads the project root from AutoListener and
 * the temp folder and file-name suffix from SystemContext system parameters, so those must be
 * populated before getFTRTempPath, getOperatePath or getUUIDFileName is called. The line-reading
 * helpers join lines without their line breaks, and the helpers that take a Reader close it when
 * done.
 */
package com.dalritra.eoms.fulltext.common.util;

import com.dalritra.eoms.common.core.util.UUIDGenerator;
import com.dalritra.eoms.fulltext.common.cache.SystemContext;
import com.dalritra.eoms.fulltext.common.startup.AutoListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;

import org.apache.commons.io.FileUtils;

/**
 * 文件操作的实用类
 */
public class FileUtil {
	
	/**
	 * 路径处理，把所有的路径分割符都处理为当前系统的路径分割符。
	 * 同时去除最后一个路径分割符。
	 * @param path 被处理路径
	 * @return 被处理好的路径
	 */
	public static String pathProcess(String path){
		if(path != null){
			// Both backslash and forward slash are rewritten, so on a Unix-like system "a\\b/c/"
			// becomes "a/b/c/" before the trailing separator is checked.
			path = path.replace("\\", System.getProperty("file.separator"));
			path = path.replace("/", System.getProperty("file.separator"));
			// Only one trailing separator is removed, e.g. "a/b//" becomes "a/b/", and a path that
			// is just the separator becomes an empty string.
			if(path.endsWith(System.getProperty("file.separator"))){
				path = path.substring(0,path.lastIndexOf(System.getProperty("file.separator")));
			}
		}
		return path;
	}
	
	/**
	 * 删除文件
	 * @param path 文件/文件夹路径
	 * @return true：删除成功/false：失败
	 */
	public static boolean deleteFile(String path){
		boolean result = false;
		if(path != null){
			File file = new File(path);
			// A null or missing path yields false. A plain file returns File.delete's own result.
			// A directory is removed recursively with its contents by commons-io and reports true
			// unless an IOException is thrown.
			if(file.exists()){
				if(file.isFile()){
					result = file.delete();
				}else if(file.isDirectory()){
					try {
						FileUtils.deleteDirectory(file);
						result = true;
					} catch (IOException e) {
						e.printStackTrace();
						result = false;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * 判断路径是否是绝对路径
	 * @param path 要判断路径
	 * @return true：是绝对路径/false：不是绝对路径
	 */
	public static boolean isAbsolutePath(String path){
		if(path == null || "".equals(path)){
			return false;
		}
		// Only a leading forward slash or a drive prefix counts, and drive letters run from C
		// through Z only; e.g. "/data" and "d:\\idx" are absolute, while "idx/a" is not.
		if(path.startsWith("/")){
			return true;
		}
		if(path.matches("[C-Zc-z]:.*")){
			return true;
		}
		return false;
	}
	
	/**
	 * 读取文件到字符串
	 * @param path  文件路径
	 * @return 读取成功的文件
	 */
	public static String readFile(String path) throws IOException {
		if(path == null)
			return null;
        // Lines are appended without their terminators, so a file holding "a\nb" is returned as
        // "ab". A missing file or a directory yields an empty string, not null.
        StringBuffer sb = new StringBuffer();
		if(path != null){
			File file = new File(path);
			if(file.exists() && file.isFile()){
	            BufferedReader reader = new BufferedReader(new FileReader(file));
			    while (true) {
			        String line = reader.readLine();
			        if (line == null) {
			            break;
			        }
			        else {
			            sb.append(line);
			        }
			    }
			    reader.close();
			}
		}
        return sb.toString();
	}
	
	/**
	 * 将字符串写到文件
	 * @param file 文件
	 * @param content 字符串内容
	 */
	public static void writeFile(File file,String content) throws IOException{
		if(file != null && content != null){
			// FileWriter truncates any existing content and uses the platform default charset. A
			// null file or null content writes nothing.
			BufferedWriter writer = new BufferedWriter(new FileWriter(file));
			writer.write(content);
			writer.flush();
			writer.close();
		}
	}
	
	/**
	 * 读取文件到Reader
	 * @param file  文件
	 * @return 读取成功的文件
	 */
	public static Reader readFileAsReader(File file) throws FileNotFoundException{
		if(file == null)
			return null;
        Reader reader = null;
		// Returns null for a missing file or a directory. The caller owns the returned reader and
		// must close it.
		if(file.exists() && file.isFile()){
			reader = new BufferedReader(new FileReader(file));
		}
        return reader;
	}
	
	/**
	 * 将Reader写到文件
	 * @param file 文件
	 * @param reader Reader
	 */
	public static void writeFileAsReader(File file,Reader reader) throws IOException{
		if(file != null && reader != null){
			BufferedWriter writer = new BufferedWriter(new FileWriter(file));
			BufferedReader breader = new BufferedReader(reader);
			// Copies in 1024-char chunks and writes only the i characters actually read. Both the
			// writer and the given reader are closed afterwards, so the reader cannot be reused.
			char buff[] = new char[1024];
			int i = 0;
			while((i = breader.read(buff)) != -1){
				writer.write(buff,0,i);
			}
			writer.close();
			breader.close();
		}
	}
	
	/**
	 * 将Reader中的内容表示成字符串
	 * @param reader 要操作的Reader
	 * @return reader的字符串表示形式，如果reader为null则返回null
	 */
	public static String readReaderToString(Reader reader) throws IOException{
		if(reader == null)
			return null;
		
		BufferedReader breader = new BufferedReader(reader);
		StringBuffer str = new StringBuffer();
		String temp;
		while((temp = breader.readLine()) != null){
			str.append(temp);
		}
		// Closing the wrapper also closes the caller's reader, and line breaks are dropped as in
		// readFile.
		breader.close();
		return str.toString();
	}
	
	/**
	 * 创建路径
	 * @param path 创建的路径
	 */
	public static void createDir(String path){
		if(path == null)
			return;
		File dir = new File(pathProcess(path));
		if(!dir.exists()){
			// mkdirs also creates any missing parent directories. Its boolean result is ignored.
			dir.mkdirs();
		}
	}
	
	/**
	 * 获得全文索引引擎的临时文件夹路径
	 * @return 临时文件夹路径
	 */
	public static String getFTRTempPath(){
		String tempPath = SystemContext.getSysParameter("TempFilePath");
		// An unset or empty TempFilePath falls back to the project root. For example, the root
		// "/app/" is trimmed to "/app" and gives "/app/_ftrSysTemp".
		if(tempPath == null || "".equals(tempPath)){
			tempPath = AutoListener.projectRootRealPath;
		}
		tempPath = pathProcess(tempPath);
		tempPath = tempPath + File.separator + "_ftrSysTemp";
		return tempPath;
	}
	
	/**
	 * 获得可操作的路径，相对路径以项目根路径为前缀
	 * @param path 路径
	 * @return 可操作的路径
	 */
	public static String getOperatePath(String path){
		if(path == null){
			return null;
		}
		// Only the normalized form is tested, but the caller's original string is what gets
		// returned or prefixed. The root is prepended without an added separator, e.g. root
		// "/app/" and "idx" give "/app/idx".
		if(!isAbsolutePath(pathProcess(path))){
			path = AutoListener.projectRootRealPath + path;
		}
		return path;
	}
	
	/**
	 * 获得UUID文件名称
	 * @return UUID文件名称
	 */
	public static String getUUIDFileName()
	{
		// The AdditionalFileNameSuffix system parameter is appended directly after the generated
		// id.
		return UUIDGenerator.getUUIDoffSpace() + SystemContext.getSysParameter("AdditionalFileNameSuffix");
	}
	
	public static void main(String[] args) {
	}
}
