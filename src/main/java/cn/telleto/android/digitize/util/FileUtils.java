/*
 * Builds and checks file paths for the app's data tree, which lives under a hidden folder on
 * external storage when that storage is mounted, readable and writable, and otherwise directly
 * under the app's internal files directory. Both trees use the same subfolder names. createAppDirs
 * makes the folders, the get...Dir methods return a folder under whichever root getBaseDir picks,
 * and resolveFilePath looks for an existing file first in the external tree and then in the
 * internal one. The other methods read, write, copy and delete files, report free space and native
 * library presence, and clear the sound, picture and study caches. Every method is static, and the
 * only state is what is on disk and the application context.
 */
package cn.telleto.android.digitize.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.download.DownloadItem;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件相关工具类
 *
 */
public class FileUtils {

	/**
	 * Hidden root folder created under the external storage root; the internal tree has no such
	 * folder and uses the files directory itself as its root.
	 */
	private final static String DIR_NAME = ".kj_ecyx";
	/**
	 * Subfolder names shared by the external and internal trees; resolveFilePath, createAppDirs,
	 * the get...Dir methods and the cache clearers all join them to a root with "/".
	 */
	private final static String SOUND_DIR_NAME = "sound";
	private final static String PICTURE_DIR_NAME = "picture";
	private final static String XML_DIR_NAME = "xml";
	private final static String OFFLINE_SOUND_DIR_NAME = "offlinesound";
	private final static String TESSDATA_DIR_NAME = "tessdata";
	private final static String DATABASE_DIR_NAME = "database";
	private final static String DOWNLOAD_DIR_NAME = "download";
	private final static String CIKU_DIR_NAME = "ciku";
	private final static String LOG_DIR_NAME = "log";
	private final static String RESOURCE_DIR_NAME = "resource";
	
	/**
	 * Constant - 图片文件分类
	 * 
	 */
	public final static int FILE_PATH_CATEGORY_PIC = 2;	
	
	/**
	 * Constant - 离线OK文件分类
	 * 
	 */
	public final static int FILE_PATH_CATEGORY_OFFLINE_OK = 8;	
	
	/**
	 * Constant - 下载目录的文件 分类
	 * 
	 */
	public final static int FILE_PATH_CATEGORY_DOWNLOAD = 4;	
	
	/**
	 * Constant - XML文件
	 * 
	 */
	public final static int FILE_PATH_CATEGORY_XML = 5;	
	
	/**
	 * Constant - 资源文件
	 * 
	 */
	public final static int FILE_PATH_CATEGORY_RESOURCE = 10;	
	// lib目录下so文件的分类
	public final static int FILE_PATH_CATEGORY_SOFT_SQLCIPHER = 1;
	/**
	 * Within this class these library ids are read only by getLibraryStatus, whose switch is
	 * separate from resolveFilePath's, so their sharing numbers with the file categories (1 with
	 * SOUND, 2 with PIC, 3 with CIKU) causes no clash here.
	 */
	public final static int FILE_PATH_CATEGORY_SOFT_TWAIN = 2;
	public final static int FILE_PATH_CATEGORY_SOFT_DCALC = 3;
	/**
	 * Constant - 词库文件
	 * 
	 */
	public final static int FILE_PATH_CATEGORY_CIKU = 3;	
	
	/**
	 * Constant - tessdata文件
	 * 
	 */
	public final static int FILE_PATH_CATEGORY_TESSDATA = 6;	
	
	/**
	 * Constant - 数据库文件
	 * 
	 */
	public final static int FILE_PATH_CATEGORY_DATABASE = 7;	
	
	/**
	 * Constant - 声音文件
	 * 
	 */
	public final static int FILE_PATH_CATEGORY_SOUND = 1;	
	/**
	 * Category for the log subfolder, resolved by resolveFilePath like the others.
	 */
	public final static int FILE_PATH_CATEGORY_LOG = 9;		
	
	/**
	 * 获取Files文件夹的路径
	 * @return
	 */
	public static String getFilesDirPath(){
		// Returns the internal files directory with a trailing slash; if the context lookup
		// throws, the exception is logged and "" is returned, so callers never get null.
		String filesDirsPath = null;
		try {
			Context context = DigitizeApplication.getInstance();
			File fileFilesDir = context.getFilesDir();
			filesDirsPath = fileFilesDir.getAbsolutePath();
			// The slash is appended only to a non-empty path, so a file name can be joined
			// directly onto a good result while a failed lookup stays "".
			if (!StringTool.isEmpty(filesDirsPath)) {
				filesDirsPath += "/";
			}
		} catch (Exception ex) {
			Logger.logException("FileManagerTool", ex);
			filesDirsPath = null;
		}
		if (filesDirsPath == null) {
			filesDirsPath = "";
		}
		
		return filesDirsPath;
	}
	
	
	/**
	 * Derives the lib folder as a sibling of the files directory, or "" when that fails.
	 */
	public static String getLibDir(){
		String libDirPath = "";
		try {
			String filesDirPath = FileUtils.getFilesDirPath();
			// Strips two path segments: "/data/data/pkg/files/" is cut at its trailing slash to
			// "/data/data/pkg/files", then at the slash before "files" keeping "/data/data/pkg/",
			// and "lib/" is appended to give "/data/data/pkg/lib/". An empty files path gives -1
			// here and "" is returned.
			int nSubIndex = filesDirPath.lastIndexOf("/");
			if (nSubIndex > 0) {
				filesDirPath = filesDirPath.substring(0, nSubIndex);
				nSubIndex = filesDirPath.lastIndexOf("/");
				if (nSubIndex > 0) {
					libDirPath = filesDirPath.substring(0, nSubIndex + 1);
					libDirPath += "lib/";
				}
			}
		} catch (Exception ex) {
			Logger.logException("FileManagerTool", ex);
			libDirPath = "";
		}
		
		return libDirPath;
	}
	/**
	 * 获取lib目录下so包的存在状态
	 * @return
	 */
	public static String getLibraryStatus(int so_id_cat){
		// When the lib folder is unknown, a Chinese error message is returned in place of a status
		// code, so callers must tell the two kinds of result apart.
		String strLibDir = getLibDir();
		if (StringTool.isEmpty(strLibDir)) {
			return "无法获取软件安装目录";
		}
		String filePath = null;
		// Each checked library adds a fixed letter followed by "1" if its .so file exists or "0"
		// if not.
		StringBuffer strBuffer = new StringBuffer();		
		// For example, the SQLCIPHER id with only the first two libraries present yields "A1B1C0";
		// the DCALC id yields "G1" or "G0", and an unknown id yields "".
		switch (so_id_cat) {
			case FILE_PATH_CATEGORY_SOFT_SQLCIPHER:{
				filePath = strLibDir + "libdatabase_sqlcipher.so";
				strBuffer.append("A");
				if (fileExists(filePath)) {
					strBuffer.append("1");
				} else {
					strBuffer.append("0");
				}
								
				filePath = strLibDir + "libsqlcipher_android.so";
				strBuffer.append("B");
				if (fileExists(filePath)) {
					strBuffer.append("1");
				} else {
					strBuffer.append("0");
				}
				
				filePath = strLibDir + "libstlport_shared.so";
				strBuffer.append("C");
				if (fileExists(filePath)) {
					strBuffer.append("1");
				} else {
					strBuffer.append("0");
				}
				
			}
			break;
			case FILE_PATH_CATEGORY_SOFT_TWAIN:{
				filePath = strLibDir + "libjpeg.so";
				strBuffer.append("D");
				if (fileExists(filePath)) {
					strBuffer.append("1");
				} else {
					strBuffer.append("0");
				}
				
				filePath = strLibDir + "liblept.so";
				strBuffer.append("E");
				if (fileExists(filePath)) {
					strBuffer.append("1");
				} else {
					strBuffer.append("0");
				}
				
				filePath = strLibDir + "libtess.so";
				strBuffer.append("F");
				if (fileExists(filePath)) {
					strBuffer.append("1");
				} else {
					strBuffer.append("0");
				}
				
			}
			break;
			case FILE_PATH_CATEGORY_SOFT_DCALC:{
				filePath = strLibDir + "libdcalc.so";
				strBuffer.append("G");
				if (fileExists(filePath)) {
					strBuffer.append("1");
				} else {
					strBuffer.append("0");
				}
				
			}
			break;			
			default:
				break;
		}
		
		return strBuffer.toString();
	}
	
	
	/**
	 * Picks the storage folder from the item's extension: ".audio" goes to the offline sound
	 * folder and everything else to the download folder; isTemp adds ".temp" to the name. For
	 * packageName "lesson1", extension ".zip" and isTemp true, it looks for
	 * "download/lesson1.zip.temp". item and its extension must not be null.
	 */
	public static String getDownloadFilePath( DownloadItem item,
			boolean isTemp) {
		String filePath = null;
		if (item.extension.equals(".audio")) {
			if (isTemp) {
				filePath = resolveFilePath(item.packageName + item.extension
						+ ".temp", FILE_PATH_CATEGORY_OFFLINE_OK);
			} else {
				filePath = resolveFilePath(item.packageName + item.extension,
						FILE_PATH_CATEGORY_OFFLINE_OK);
			}
		} else {
			if (isTemp) {
				filePath = resolveFilePath(item.packageName + item.extension
						+ ".temp", FILE_PATH_CATEGORY_DOWNLOAD);
			} else {
				filePath = resolveFilePath(item.packageName + item.extension,
						FILE_PATH_CATEGORY_DOWNLOAD);
			}
		}

		// resolveFilePath returns null for a file that exists in neither tree, and this method
		// reports that case as the fixed string "x.x".
		if (filePath == null) {
			filePath = "x.x";
		}

		return filePath;
	}
	
	/**
	 * 获取下载文件的临时文件路径 守卫参数：item不可为null 此方法仅提供下载文件的目标存储路径
	 * 
	 * @param item
	 * @return
	 */
	public static String getTempDownloadPath(DownloadItem item) {
		// Unlike getDownloadFilePath, the file's existence is not checked; the path is built under
		// the single root chosen by getBaseDir, so it names where a temp file should go rather
		// than where one was found.
		String filePath = null;
		
		if (item.extension.equals(".audio")) {
			filePath = getOfflineSoundDir() + item.packageName
					+ item.extension + ".temp";
		} else {
			filePath = getDownloadDir() + item.packageName
					+ item.extension + ".temp";
		}
		
		return filePath;
	}	
	
	/**
	 * Creates one folder named resourceFileName inside the resource folder; mkdir makes only the
	 * last level, so the resource folder must already exist, as createAppDirs arranges. The path
	 * is returned without a trailing slash whether or not mkdir succeeded.
	 */
	public static String ensureResourceDir(String resourceFileName) {
		String resourceFilePath = getResourceDir() + resourceFileName;
				
		File fileResource = new File(resourceFilePath);
		if (!fileResource.exists()) {
			fileResource.mkdir();
		}
		
		return resourceFilePath;
	}
	
	/**
	 * Helper method - 根据文件的类型，确定文件的存储路径，并返回已存在文件的路径
	 * 
	 * @param fileName
	 * @param fileCategory
	 * category的可能取值如下：
	 * FILE_PATH_CATEGORY_SOUND
	 * FILE_PATH_CATEGORY_PIC
	 * FILE_PATH_CATEGORY_DOWNLOAD
	 * FILE_PATH_CATEGORY_XML
	 * FILE_PATH_CATEGORY_DATABASE
	 * FILE_PATH_CATEGORY_TESSDATA
	 * FILE_PATH_CATEGORY_CIKU
	 * FILE_PATH_CATEGORY_OFFLINE_OK
	 * FILE_PATH_CATEGORY_LOG
	 * FILE_PATH_CATEGORY_RESOURCE
	 * 
	 * @return 文件路径，文件不存在时返回null
	 */
	public static String resolveFilePath(String fileName, int category) {
		// Two-pass lookup: the external tree is tried first, then the internal one, and null means
		// the file exists in neither.
		String strFilePath = null;		
		String externalStoragePath = getExternalDir();		
		// The external pass runs only when getExternalDir reports usable external storage.
		if (externalStoragePath != null) {
			//优先获取外部存储中的数据文件
			strFilePath = externalStoragePath + "/" + DIR_NAME + "/";
			switch (category) {
				case FILE_PATH_CATEGORY_SOUND:
					strFilePath += (SOUND_DIR_NAME + "/" + fileName);
					break;
				case FILE_PATH_CATEGORY_PIC:
					strFilePath += (PICTURE_DIR_NAME + "/" + fileName);
					break;
				case FILE_PATH_CATEGORY_DOWNLOAD:
					strFilePath += (DOWNLOAD_DIR_NAME + "/" + fileName);
					break;
				case FILE_PATH_CATEGORY_XML:
					strFilePath += (XML_DIR_NAME + "/" + fileName);
					break;
				case FILE_PATH_CATEGORY_TESSDATA:
					strFilePath += (TESSDATA_DIR_NAME + "/" + fileName);
					break;
				case FILE_PATH_CATEGORY_DATABASE:
					strFilePath += (DATABASE_DIR_NAME + "/" + fileName);
					break;
				case FILE_PATH_CATEGORY_CIKU:
					strFilePath += (CIKU_DIR_NAME + "/" + fileName);
					break;
				case FILE_PATH_CATEGORY_OFFLINE_OK:
					strFilePath += (OFFLINE_SOUND_DIR_NAME + "/" + fileName);
					break;
				case FILE_PATH_CATEGORY_LOG:
					strFilePath += (LOG_DIR_NAME + "/" + fileName);
					break;	
				case FILE_PATH_CATEGORY_RESOURCE:
					strFilePath += (RESOURCE_DIR_NAME + "/" + fileName);
					break;	
				default:
					break;
			}
			// A missing external candidate is dropped to null, which is what triggers the internal
			// pass below.
			if (!fileExists(strFilePath)) {
				strFilePath = null;
			}
		}
				
		if (strFilePath == null) {
			//获取外部存储中的数据文件失败，直接获取内部存储的数据文件
			strFilePath = DigitizeApplication.getInstance().getFilesDir().getAbsolutePath() + "/";
			switch (category) {
				case FILE_PATH_CATEGORY_SOUND:
					strFilePath += (SOUND_DIR_NAME + "/" + fileName);
					break;
				case FILE_PATH_CATEGORY_PIC:
					strFilePath += (PICTURE_DIR_NAME + "/" + fileName);
					break;
				case FILE_PATH_CATEGORY_DOWNLOAD:
					strFilePath += (DOWNLOAD_DIR_NAME + "/" + fileName);
					break;
				case FILE_PATH_CATEGORY_XML:
					strFilePath += (XML_DIR_NAME + "/" + fileName);
					break;
				case FILE_PATH_CATEGORY_TESSDATA:
					strFilePath += (TESSDATA_DIR_NAME + "/" + fileName);
					break;
				case FILE_PATH_CATEGORY_DATABASE:
					strFilePath += (DATABASE_DIR_NAME + "/" + fileName);
					break;
				case FILE_PATH_CATEGORY_CIKU:
					strFilePath += (CIKU_DIR_NAME + "/" + fileName);
					break;
				case FILE_PATH_CATEGORY_OFFLINE_OK:
					strFilePath += (OFFLINE_SOUND_DIR_NAME + "/" + fileName);
					break;
				case FILE_PATH_CATEGORY_LOG:
					strFilePath += (LOG_DIR_NAME + "/" + fileName);
					break;	
				case FILE_PATH_CATEGORY_RESOURCE:
					strFilePath += (RESOURCE_DIR_NAME + "/" + fileName);
					break;					
				default:
					break;
			}
			// A file missing from both trees leaves the result null.
			if (!fileExists(strFilePath)) {
				strFilePath = null;
			}
		}
		
		return strFilePath;
	}

	/**
	 * 写一个文件到磁盘
	 * 
	 * @param fileName
	 *            文件的路径
	 * @param bytesData
	 *            需要写入文件的数据
	 * @return 返回生成文件的路径
	 */
	public static String writeBytesToFile(String fileName, byte[] bytesData) {
		// Returns the written path, or null when the name is empty, the data is null or empty, or
		// the write fails.
		String resultPath = null;
		if (StringTool.isEmpty(fileName) || bytesData == null
				|| bytesData.length == 0) {
			return null;
		}
		File resultFile = null;
		FileOutputStream fos = null;
		try {
			resultFile = new File(fileName);
			// An existing file is deleted and recreated, so the old content is fully replaced.
			if (resultFile.exists()) {
				resultFile.delete();
			}
			resultFile.createNewFile();
			// The path is set before writing and reset to null in the catch, so a failed write
			// never reports a path.
			resultPath = fileName;
			fos = new FileOutputStream(resultFile);
			fos.write(bytesData);
			fos.flush();
		} catch (Exception ex) {
			Logger.logException("FileManagerTool", ex);
			resultPath = null;
		} finally {
			// The stream is closed in finally; a close failure is only logged and does not change
			// the returned path.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex) {
					Logger.logException("FileManagerTool", ex);
				}
			}
		}

		return resultPath;
	}

	/**
	 * 对指定文件写入内存数据
	 * 
	 * @param strFilePath
	 * @param baos
	 * @return
	 */
	public static boolean writeStreamToFile(String strFilePath,
			ByteArrayOutputStream baos) {
		// Creates or truncates the target and copies the in-memory bytes into it; returns false
		// when the stream cannot be opened or baos is null, in which case writeTo throws and the
		// catch logs it.
		boolean bIsSucess = false;
		FileOutputStream fos = null;
		try {
			File file = new File(strFilePath);
			fos = new FileOutputStream(file);
			baos.writeTo(fos);
			bIsSucess = true;
		} catch (Exception ex) {
			Logger.logException("FileManagerTool", ex);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				// The caller's ByteArrayOutputStream is closed as well; for that class close has
				// no effect, so its bytes stay readable.
				if (baos != null) {
					baos.close();
				}
			} catch (IOException ex) {
				Logger.logException("FileManagerTool", ex);
			}
		}

		return bIsSucess;
	}

	/**
	 * 往文件中写入文本
	 * 
	 * @param filePath
	 * @param strText
	 * @return
	 */
	public static boolean writeStringToFile(String filePath, String strText) {
		// Empty text returns false without touching any existing file at the path.
		boolean bIsSuccess = false;
		BufferedWriter bw = null;

		try {
			if (StringTool.isEmpty(strText)) {
				return bIsSuccess;
			}
			//线删除旧文件
			File file = new File(filePath);
			// The old file is removed first; FileWriter then creates a new one and encodes with
			// the platform default charset.
			if (file.exists()) {
				file.delete();
			}

			FileWriter fw = new FileWriter(filePath);
			bw = new BufferedWriter(fw);
			bw.write(strText);
			bIsSuccess = true;
		} catch (Exception ex) {
			Logger.logException("FileManagerTool", ex);
		} finally {
			try {
				if (bw != null) {
					// Closing the buffered writer is what flushes the text to disk.
					bw.close();
				}

			} catch (IOException ex) {
				Logger.logException("FileManagerTool", ex);
			}
		}

		return bIsSuccess;
	}

	/**
	 * 从asset目录下复制文件到指定路径上去
	 * 
	 * @param strAssetFolder
	 *            asset下的子目录，为null时直接在asset目录下查找
	 * @param assetFileName
	 *            asset目录下的文件名
	 * @param targetFilePath
	 *            复制出去的文件所在的目录路径
	 * @return 是否成功
	 */
	public static boolean copyAssetToFile(String strAssetFolder,
			String assetFileName, String targetFilePath) {
		// With a folder, the folder's listing is checked first, so a name not listed leaves input
		// null and the method returns false. Without a folder the asset is opened directly, and a
		// missing asset throws, is logged, and also returns false.
		boolean bIsSuccess = false;
		InputStream input = null;
		OutputStream output = null;

		try {
			Context ctx = DigitizeApplication.getInstance().getApplicationContext();
			AssetManager assetManager = ctx.getAssets();
			if (strAssetFolder != null) {
				String[] assetFileList = assetManager.list(strAssetFolder);
				if (!StringTool.isEmptyArray(assetFileList)) {
					for (String fileName : assetFileList) {
						if (fileName.equals(assetFileName)) {
							input = assetManager.open(strAssetFolder + "/"
									+ assetFileName);
							break;
						}
					}
				}
			} else {
				input = assetManager.open(assetFileName);
			}

			if (input != null) {
				// targetFilePath is a folder and must end with a separator, because the asset name
				// is appended directly: "/sdcard/x/" plus "data.bin" gives "/sdcard/x/data.bin".
				File file = new File(targetFilePath + assetFileName);
				if (!file.exists()) {
					file.createNewFile();
				}
				// FileOutputStream truncates an existing file, so a previous copy is overwritten.
				output = new FileOutputStream(file);
				// Copies in 1024-byte chunks until read returns -1 at end of stream.
				byte[] bytesBuffer = new byte[1024];
				int nReadLen = 0;
				while (true) {
					nReadLen = input.read(bytesBuffer);
					if (nReadLen <= 0) {
						break;
					}
					output.write(bytesBuffer, 0, nReadLen);
				}
				output.flush();

				bIsSuccess = true;
			}
		} catch (Exception ex) {
			Logger.logException("FileManagerTool", ex);
			bIsSuccess = false;
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (Exception ex) {
				Logger.logException("FileManagerTool", ex);
			}
		}

		return bIsSuccess;
	}

	/**
	 * Always points into internal storage, e.g. "<files>/database/study.db", and makes sure the
	 * database folder exists first.
	 */
	public static String getDatabasePath(String databaseName) {
		String databasePath = DigitizeApplication.getInstance().getFilesDir()
				.getAbsolutePath()
				+ "/";
		if (!StringTool.isEmpty(databasePath)) {
			File tempFile = new File(databasePath + DATABASE_DIR_NAME + "/");
			// A plain file occupying the folder's name is deleted and replaced by a folder, so the
			// database can be created inside it.
			if (tempFile.isFile()) {
				tempFile.delete();
				tempFile.mkdir();
			} else if (!tempFile.isDirectory()) {
				tempFile.mkdir();
			}
			databasePath += (DATABASE_DIR_NAME + "/");
			databasePath += databaseName;
		}
		return databasePath;
	}

	/**
	 * 文件查找方法框架
	 * 
	 * @param extension
	 * @param fileName
	 * @return
	 */
	public static String getFilePathInDir(String extension, String fileName) {
		// Does the same folder choice and existence check as getDownloadFilePath without the temp
		// option, taking the name and extension separately; "x.x" means the file was not found.
		String filepath = null;
		if (extension.equals(".audio")) {
			filepath = resolveFilePath(fileName + extension,
					FILE_PATH_CATEGORY_OFFLINE_OK);
		} else {
			filepath = resolveFilePath(fileName + extension,
					FILE_PATH_CATEGORY_DOWNLOAD);
		}

		if (filepath == null) {
			filepath = "x.x";
		}

		return filepath;
	}

	/**
	 * External storage counts only when it is mounted and its root is both writable and readable;
	 * otherwise null, which makes callers in this class use internal storage or skip the external
	 * tree.
	 */
	public static String getExternalStorageRoot() {
		String root = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())
				&& Environment.getExternalStorageDirectory().canWrite()
				&& Environment.getExternalStorageDirectory().canRead()) {
			root = Environment.getExternalStorageDirectory().getPath();
		}
		return root;
	}

	/**
	 * Returns null when external storage is unavailable, with no internal fallback. mkdir creates
	 * only the last level, so the hidden root folder must already exist for the database folder to
	 * be made.
	 */
	public static String getExternalDatabasePath(String databaseName) {
		String databasePath = FileUtils.getExternalDir();
		if (databasePath != null) {
			databasePath += ("/" + DIR_NAME + "/");
			File tempFile = new File(databasePath + DATABASE_DIR_NAME + "/");
			if (tempFile.isFile()) {
				tempFile.delete();
				tempFile.mkdir();
			} else if (!tempFile.isDirectory()) {
				tempFile.mkdir();
			}
			databasePath += (DATABASE_DIR_NAME + "/");
			databasePath += databaseName;
		}
		return databasePath;
	}

	/**
	 * 获取外部存储的路径
	 * 
	 * @return
	 */
	public static String getExternalDir() {
		// Thin delegate, so every external-storage check in this class goes through
		// getExternalStorageRoot.
		String externalDir = FileUtils.getExternalStorageRoot();
		return externalDir;
	}

	/**
	 * 删除指定路径下的文件 如果是一个目录 那么将目录下的所有文件都将被删除
	 * 
	 * @param filePath
	 * @return
	 */
	public static boolean deleteFileOrDir(String filePath) {
		// Returns true for an empty path without deleting anything, and false when the path is
		// neither a file nor a folder.
		boolean bResult = true;
		File file = null;
		if (!StringTool.isEmpty(filePath)) {
			file = new File(filePath);

			if (file.isFile()) {
				bResult = file.delete();
			} else if (file.isDirectory()) {
				if (!filePath.endsWith(File.separator)) {
					filePath = filePath + File.separator;
				}
				String[] arrayFileNames = file.list();
				if (!StringTool.isEmptyArray(arrayFileNames)) {
					for (String fileName : arrayFileNames) {
						file = new File(filePath + fileName);
						if (file.exists() && !file.delete()) {
							bResult = false;
						}
					}
				}
			} else {
				bResult = false;
			}
		}

		return bResult;
	}

	/**
	 * 获取可用存储空间
	 * 
	 * @return
	 */

	public static long getAvailableStorage() {
		// Free bytes on external storage, or 0 when it is unavailable.
		long availableBlocks = 0;
		String externalDir = FileUtils.getExternalDir();
		if (externalDir != null) {
			StatFs statFs = new StatFs(externalDir);
			long blockSize = statFs.getBlockSize();
			// blockSize is held as a long, so the multiply is done in 64 bits: 4096 bytes times
			// 1,000,000 blocks gives 4,096,000,000 without int overflow.
			availableBlocks = blockSize * statFs.getAvailableBlocks();
		}

		return availableBlocks;
	}

	/**
	 * 从文件中读取整个文本
	 * 
	 * @param strFilePath
	 * @return
	 */
	public static String readFileToString(String strFilePath) {
		// Returns null for a missing file or on any exception.
		String strTextInFile = null;
		BufferedInputStream bufferInputStream = null;
		try {
			File file = new File(strFilePath);
			if (!file.exists()) {
				return strTextInFile;
			}

			byte[] data = null;
			// The buffer is sized to the file length cast to int; a single read fills it, and the
			// bytes are decoded with the platform default charset.
			data = new byte[(int) file.length()];
			bufferInputStream = new BufferedInputStream(new FileInputStream(
					file));
			bufferInputStream.read(data);
			strTextInFile = new String(data);
		} catch (Exception ex) {
			Logger.logException("FileManagerTool", ex);
		} finally {
			try {
				if (bufferInputStream != null) {
					bufferInputStream.close();
				}
			} catch (IOException ex) {
				Logger.logException("FileManagerTool", ex);
			}
		}

		return strTextInFile;
	}

	/**
	 * 获取内部存储（data分区）的可用空间
	 * 
	 * @return
	 */
	public static long getRootAvailableSpace() {
		// Free bytes on the data partition, computed the same way as getAvailableStorage.
		long available = 0;
		StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = statFs.getBlockSize();
		available = blockSize * statFs.getAvailableBlocks();

		return available;
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param filePath
	 * @return
	 */
	public static boolean fileExists(String filePath) {
		// Also true for a folder; a null path makes the File constructor throw
		// NullPointerException.
		boolean bIsExists = false;
        File file = new File(filePath);
        bIsExists = file.exists();
		return bIsExists;
	}

	/**
	 * 获取可用空间
	 * 
	 * @return
	 */
	public static long getAvailableSpace() {
		// Reports external free space when external storage is usable, else internal, matching the
		// root that getBaseDir would choose.
		long available = 0;
		String externalDir = FileUtils.getExternalDir();
		if (externalDir != null) {
			available = FileUtils.getAvailableStorage();
		} else {
			available = getRootAvailableSpace();
		}
		return available;
	}

	/**
	 * 删除指定路径的文件，非删除文件夹
	 * 
	 * @param filePath
	 */
	public static void deleteFilesInDir(String filePath) {
		// Deletes only plain files directly inside the folder; subfolders and their contents are
		// left alone.
		File fileFolder = new File(filePath);
		if (fileFolder != null) {
			if (fileFolder.exists()) {
				for(File file: fileFolder.listFiles()){
					if(file.isFile()){
						file.delete();
					}
				}
			}
		}
	}

	/**
	 * Builds the same subfolder set under the external hidden root, when available, and under the
	 * internal files directory. The returned flag is overwritten by the internal pass, so it
	 * reports whether the internal root exists.
	 */
	public static boolean createAppDirs() {
		boolean bIsSucess = false;
		try {
			String externalDirPath = getExternalDir();
				if (externalDirPath != null) {
					File tempFile = new File(externalDirPath + "/" + DIR_NAME + "/");
					// A plain file sitting at the root's name is deleted and replaced by a folder.
					if (tempFile.isFile()) {
						tempFile.delete();
						bIsSucess = tempFile.mkdir();
					} else if (!tempFile.isDirectory()) {
						bIsSucess = tempFile.mkdir();
					} else {
						bIsSucess = true;
					}
					
					// Subfolders are created only once the root exists; their mkdir results are
					// ignored.
					if(bIsSucess){
						File outDir = new File(externalDirPath + "/" + DIR_NAME + "/" + SOUND_DIR_NAME + "/");
						if(!outDir.exists()){
							outDir.mkdir();
						}
						outDir = new File(externalDirPath + "/" + DIR_NAME + "/" + OFFLINE_SOUND_DIR_NAME + "/");
						if(!outDir.exists()){
							outDir.mkdir();
						}
						outDir = new File(externalDirPath + "/" + DIR_NAME + "/" + PICTURE_DIR_NAME + "/");
						if(!outDir.exists()){
							outDir.mkdir();
						}
						outDir = new File(externalDirPath + "/" + DIR_NAME + "/" + DOWNLOAD_DIR_NAME + "/");
						if(!outDir.exists()){
							outDir.mkdir();
						}
						outDir = new File(externalDirPath + "/" + DIR_NAME + "/" + XML_DIR_NAME + "/");
						if(!outDir.exists()){
							outDir.mkdir();
						}
						outDir = new File(externalDirPath + "/" + DIR_NAME + "/" + TESSDATA_DIR_NAME + "/");
						if(!outDir.exists()){
							outDir.mkdir();
						}
						outDir = new File(externalDirPath + "/" + DIR_NAME + "/" + DATABASE_DIR_NAME + "/");
						if(!outDir.exists()){
							outDir.mkdir();
						}
						outDir = new File(externalDirPath + "/" + DIR_NAME + "/" + CIKU_DIR_NAME + "/");
						if(!outDir.exists()){
							outDir.mkdir();
						}
						outDir = new File(externalDirPath + "/" + DIR_NAME + "/" + LOG_DIR_NAME + "/");
						if(!outDir.exists()){
							outDir.mkdir();
						}
						outDir = new File(externalDirPath + "/" + DIR_NAME + "/" + RESOURCE_DIR_NAME + "/");
						if(!outDir.exists()){
							outDir.mkdir();
						}
						
					}
				}
				
				// The internal tree is always set up, whatever happened with external storage, so
				// internal fallback paths have folders to land in.
				String filesDirPath = DigitizeApplication.getInstance().getFilesDir().getAbsolutePath()+ "/";
				if (filesDirPath != null) {
					File tempFile = new File(filesDirPath);
					if (tempFile.isFile()) {
						tempFile.delete();
						bIsSucess = tempFile.mkdir();
					} else if (!tempFile.isDirectory()) {
						bIsSucess = tempFile.mkdir();
					} else {
						bIsSucess = true;
					}
					
					if(bIsSucess){
						File outDir = new File(filesDirPath + SOUND_DIR_NAME + "/");
						if(!outDir.exists()){
							outDir.mkdir();
						}
						outDir = new File(filesDirPath + OFFLINE_SOUND_DIR_NAME + "/");
						if(!outDir.exists()){
							outDir.mkdir();
						}
						outDir = new File(filesDirPath + PICTURE_DIR_NAME + "/");
						if(!outDir.exists()){
							outDir.mkdir();
						}
						outDir = new File(filesDirPath + DOWNLOAD_DIR_NAME + "/");
						if(!outDir.exists()){
							outDir.mkdir();
						}
						outDir = new File(filesDirPath + XML_DIR_NAME + "/");
						if(!outDir.exists()){
							outDir.mkdir();
						}
						outDir = new File(filesDirPath + TESSDATA_DIR_NAME + "/");
						if(!outDir.exists()){
							outDir.mkdir();
						}
						outDir = new File(filesDirPath + CIKU_DIR_NAME + "/");
						if(!outDir.exists()){
							outDir.mkdir();
						}
						outDir = new File(filesDirPath + DATABASE_DIR_NAME + "/");
						if(!outDir.exists()){
							outDir.mkdir();
						}
						outDir = new File(filesDirPath + LOG_DIR_NAME + "/");
						if(!outDir.exists()){
							outDir.mkdir();
						}
						outDir = new File(filesDirPath + RESOURCE_DIR_NAME + "/");
						if(!outDir.exists()){
							outDir.mkdir();
						}
						
					}
			}

		} catch (Exception ex) {
			// On an exception the error is logged and the flag last set is returned.
			Logger.logException("FileManagerTool", ex);
		}

		return bIsSucess;
	}

	/**
	 * Chooses a single root for all get...Dir methods: the external hidden folder when external
	 * storage is usable, else the internal files directory, always with a trailing slash. Unlike
	 * resolveFilePath, it does not fall back file by file.
	 */
	public static String getBaseDir() {
		String baseDirPath = null;
		String externalDirPath = getExternalDir();
		if (externalDirPath != null) {
			baseDirPath = externalDirPath + "/" + DIR_NAME + "/";
		} else {
			String filesDirPath = DigitizeApplication.getInstance().getFilesDir()
					.getAbsolutePath() + "/";
			if (filesDirPath != null) {
				baseDirPath = filesDirPath;
			}
		}

		return baseDirPath;

	}

	/**
	 * 获取声音文件存储目录
	 * 
	 * @return
	 */
	public static String getSoundDir() {
		// Existence is not checked; createAppDirs is what creates this folder.
		String outDir = null;
		String baseDir = getBaseDir();
		outDir = baseDir + SOUND_DIR_NAME + "/";
		return outDir;
	}

	/**
	 * 获取离线声音文件存储目录
	 * 
	 * @return
	 */
	public static String getOfflineSoundDir() {
		String outDir = null;
		String baseDir = getBaseDir();
		outDir = baseDir + OFFLINE_SOUND_DIR_NAME + "/";
		return outDir;
	}

	/**
	 * 获取图片文件存储目录
	 * 
	 * @return
	 */
	public static String getPictureDir() {
		String outDir = null;
		String baseDir = getBaseDir();
		outDir = baseDir + PICTURE_DIR_NAME + "/";
		return outDir;
	}

	/**
	 * 获取下载目录
	 * 
	 * @return
	 */
	public static String getDownloadDir() {
		String outDir = null;
		String baseDir = getBaseDir();
		outDir = baseDir + DOWNLOAD_DIR_NAME + "/";
		return outDir;
	}

	/**
	 * Resource folder under the chosen root; ensureResourceDir builds its subfolders here.
	 */
	public static String getResourceDir() {
		String outDir = null;
		String baseDir = getBaseDir();
		outDir = baseDir + RESOURCE_DIR_NAME + "/";
		return outDir;
	}
	/**
	 * 获取XML文件存储目录
	 * 
	 * @return
	 */
	public static String getXmlDir() {
		String outDir = null;
		String baseDir = getBaseDir();
		outDir = baseDir + XML_DIR_NAME + "/";
		return outDir;
	}

	/**
	 * 获取tessdata文件存储目录
	 * 
	 * @return
	 */
	public static String getTessdataDir() {
		String outDir = null;
		String baseDir = getBaseDir();
		outDir = baseDir + TESSDATA_DIR_NAME + "/";
		return outDir;
	}
	
	/**
	 * 获取ciku文件存储目录
	 * 
	 * @return
	 */
	public static String getCikuDir() {
		String outDir = null;
		String baseDir = getBaseDir();
		outDir = baseDir + CIKU_DIR_NAME + "/";
		return outDir;
	}	

	/**
	 * 清除声音缓存 删除存放声音的目录下的文件
	 */
	public static void clearSoundCache() {
		// Files may sit in either tree, so both are cleared; the internal one is cleared even when
		// external storage is unavailable.
		String externalDirPath = getExternalDir();
		if (externalDirPath != null) {
			FileUtils.deleteFilesInDir(externalDirPath + "/" + DIR_NAME + "/" + SOUND_DIR_NAME + "/");
		}

		String filesDirPath = DigitizeApplication.getInstance().getFilesDir().getAbsolutePath()+ "/";
		FileUtils.deleteFilesInDir(filesDirPath + SOUND_DIR_NAME + "/");
	}

	/**
	 * 清除图片缓存 删除存放图片目录下的文件
	 */
	public static void clearPictureCache() {
		// Clears both trees for the same reason as clearSoundCache.
		String externalDirPath =  getExternalDir();
		if (externalDirPath != null) {
			FileUtils.deleteFilesInDir(externalDirPath + "/" + DIR_NAME + "/" + PICTURE_DIR_NAME + "/");
		}
		String filesDirPath = DigitizeApplication.getInstance().getFilesDir().getAbsolutePath()+ "/";
                FileUtils.deleteFilesInDir(filesDirPath + PICTURE_DIR_NAME + "/");
	}

	/**
	 * 清除学习记录
	 */
	public static void clearStudyCache() {
		// No files are touched; clearing study history is left to StudyDao.
		StudyDao.markAllHistoryItemsStatus();
	}

	/**
	 * Runs pictures, sounds, then study records; each step is independent of the others.
	 */
	public static void clearAllCaches() {
		FileUtils.clearPictureCache();
		FileUtils.clearSoundCache();
		FileUtils.clearStudyCache();
	}

}
