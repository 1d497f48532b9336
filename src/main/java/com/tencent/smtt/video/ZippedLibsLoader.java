/*
 * Extracts native libraries from a zip into the player's cache directory, records their paths per
 * category in the player's SharedPreferences, and later loads them with System.load.
 * cacheZippedLibs runs unZipFiles and then saveLocalLibsPathsGroupByCategory. The load and check
 * methods read the paths back through getLocalLibsPathsByCategory, so caching must happen before
 * any load or existence check finds anything.
 */
package com.tencent.smtt.video;

import android.content.SharedPreferences;

import com.tencent.smtt.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZippedLibsLoader {
	private static final String TAG = "ZippedLibsLoader";

	/**
	 * The trailing slash matters because unZipFiles builds each output path by plainly
	 * concatenating this folder and the entry name.
	 */
	public static String getCachePath(){
		return WonderPlayerManager.getInstance().getCachePath() + "/";
	}

	public static boolean cacheZippedLibs(String zipFilePath, String libCategory)
	{
		boolean result = false;
		String dest = getCachePath();
		Logger.log(TAG, "zipFilePath:" + zipFilePath);
		// Only a path that ends in ".zip" and contains a slash is accepted. Either failure returns
		// false without touching the file.
		if(!zipFilePath.endsWith(".zip"))
		{
			Logger.log(TAG, "fail to load libs for libCategory [" + libCategory + "], zip file [" + zipFilePath + "] is not a zip");
			return result;
		}
		
		if(!zipFilePath.contains("/"))
		{
			Logger.log(TAG, "fail to load libs for libCategory [" + libCategory + "], zip file [" + zipFilePath + "] is NOT valid zip file path");
			return result;
		}
		
		try{
			List libsNames = new ArrayList();
			File zipFile = new File(zipFilePath);
			// Extraction runs first, so only paths that were actually written get saved. If it
			// throws, nothing is recorded and false is returned.
			unZipFiles(zipFile, dest, libsNames);
			saveLocalLibsPathsGroupByCategory(libCategory, libsNames);
			Logger.log(TAG, "loadAndCacheZippedLibs file [" + zipFilePath + "] success");
			result = true;
		}catch (Exception e) {
			Logger.logException(TAG, e);
		}

		return result;
	}
	/**
	 * Loads every recorded library for the category in recorded order and returns true only if all
	 * of them load. An empty or unknown category returns false.
	 */
	public static boolean loadLocalCachedLibs(String libCategory) {
		boolean result = false;
		List localLibsPaths = getLocalLibsPathsByCategory(libCategory);
		if(localLibsPaths != null && localLibsPaths.size() > 0) {
			try {
				Logger.log(TAG, "systemLoadLocalLib so number=" + localLibsPaths.size());
				if (loadLocalLibs(localLibsPaths)) {
					Logger.log(TAG,	"success to load libs for libCategory [" + localLibsPaths + "]");
					result = true;
				}
			} catch (Exception e) {
				Logger.logException(TAG, e);
			}
		}
		else
		{
			Logger.log(TAG, "fail to load libs for libCategory [" + libCategory + "], can not find any libs from disk cache");
		}
		
		return result;	
	}

	/**
	 * Returns true only when the category has at least one recorded path and each recorded file
	 * still exists. The first missing file stops the scan.
	 */
	public static boolean checkLocalCachedLibsExists(String libCategory) {
		boolean result = false;
		List localLibsPaths = getLocalLibsPathsByCategory(libCategory);
		if(localLibsPaths != null && localLibsPaths.size() > 0) {
			try {
				Logger.log(TAG, "systemLoadLocalLib so number=" + localLibsPaths.size());
				result = true;
				for(Iterator iterator = localLibsPaths.iterator(); iterator.hasNext();) {
					String libPath = (String)iterator.next();
					File tmp = new File(libPath);
					if(!tmp.exists()){
						result = false;
						break;
					}
				}
			} catch (Exception e) {
				Logger.logException(TAG, e);
				result = false;
			}
		}
		else
		{
			Logger.log(TAG, "local libs for libCategory [" + libCategory + "], is not cached in disk cache");
			result = false;
		}
		
		return result;	
	}

	public static boolean loadLocalCachedLibsByFilename(String libCategory, String libName) {
		boolean result = false;
		List localLibsPaths = getLocalLibsPathsByCategory(libCategory);
		
		if(localLibsPaths != null && localLibsPaths.size() > 0) {
			try {
				for(Iterator iterator = localLibsPaths.iterator(); iterator.hasNext();) {
					String libPath = (String)iterator.next();
					// This is a suffix match: libName "foo" accepts both ".../foo.so" and
					// ".../libfoo.so". Only the first matching path is tried, and the method
					// returns right after, whether or not System.load succeeded.
					if(libPath.endsWith(libName + ".so")) {
						try {
							System.load(libPath);
							Logger.log(TAG, "success to load ["	+ libPath + "]");
							result = true;
						} catch (Error e) {
							Logger.logException(TAG, e);
						}
						return result;
					}
					
				}
				Logger.log(TAG, "fail to load [" + libName + "] is not found");
			} catch (Exception e) {
				Logger.logException(TAG, e);
			}
		}
		else
		{
			Logger.log(TAG, "fail to load libs for libCategory [" + libCategory + "], can not find any libs from disk cache");
		}
		
		return result;	
	}
	

	
	/**
	 * Loads the paths one by one and returns false at the first empty path or load Error;
	 * libraries loaded before that stay loaded. An empty list returns true, but the only caller
	 * passes non-empty lists.
	 */
	private static boolean loadLocalLibs(List libsPathList) {
		boolean result = false;
		for (Iterator iterator = libsPathList.iterator(); iterator.hasNext();) {
			String libPath = (String) iterator.next();
			// An empty path is what getLocalLibsPathsByCategory returns for an index whose key is
			// missing.
			if (libPath.equals("")) {
				Logger.log(TAG, "can not load lib with empty name!");
				return result;
			}

			try {
				System.load(libPath);
				Logger.log(TAG, "success to load [" + libPath + "]");
			} catch (Error e) {
				Logger.logException(TAG, e);
				return result;
			}
		}

		result = true;

		return result;
	}
	
	/**
	 * 存储相应类别的libsNames
	 * 
	 * @param libCategory
	 * @param libsNames
	 */
	private static void saveLocalLibsPathsGroupByCategory(String libCategory, List libsNames) {
		SharedPreferences sp = WonderPlayerManager.getInstance().getSharedPreferences();
		SharedPreferences.Editor editor = sp.edit();
		Logger.log(TAG, "saveLibsNameGroupByCategory libsNames.count=" + libsNames.size());
		// For category "c" and two paths, this writes "cCount"=2, "c0" and "c1" in one commit.
		// Indexed keys left from an earlier, longer list remain, but they are never read because
		// the count bounds reads.
		editor.putInt(libCategory + "Count", libsNames.size());
		int i = 0;
		for(Iterator iterator = libsNames.iterator(); iterator.hasNext();) {
			String libName = (String)iterator.next();
			editor.putString(libCategory + i, libName);
			i++;
		}
		editor.commit();
	}
	/**
	 * 读取相应类别已存储的库路径
	 * 
	 * @param libCategory
	 */
	private static List getLocalLibsPathsByCategory(String libCategory) {
		SharedPreferences sp = WonderPlayerManager.getInstance().getSharedPreferences();
		// Reads indices 0 to count-1. A missing count gives an empty list, and a missing indexed
		// key gives "".
		int libsCount = sp.getInt(libCategory + "Count", 0);
		Logger.log(TAG, "getLocalLibsPathsByCategory libsCount=" + libsCount + ",libCategory=" + libCategory);
		List libsPaths = new ArrayList();
		for(int i = 0; i < libsCount; i++)
		{
			Logger.log(TAG, "LocalLibName " + libCategory + i + "=" + sp.getString(libCategory + i, ""));
			libsPaths.add(sp.getString(libCategory + i, ""));
		}
		
		return libsPaths;
	}

	/**
	 * 解压缩一个文件, 完成后删除压缩文件
	 * 
	 * @param zipFile
	 *            压缩文件
	 * @param folderPath
	 *            解压缩的目标地址
	 * @throws IOException
	 *             当解压缩过程出错时抛出
	 */
	private static void unZipFiles(File zipFile, String folderPath, List destList) throws IOException {
		File dstFile = new File(folderPath);
		if(!dstFile.exists()){
			dstFile.mkdirs();
		}
		
		// A separator is appended so the prefix test below cannot accept a sibling folder: with
		// destination /data/cache/, a resolved /data/cacheX/a.so fails the check.
		String dstCanonical = dstFile.getCanonicalPath();
		if (!dstCanonical.endsWith(File.separator)) {
			dstCanonical = dstCanonical + File.separator;
		}
		
		ZipFile zip = new ZipFile(zipFile);
		try {
			for (Enumeration entries = zip.entries(); entries.hasMoreElements();)
			{
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String name = entry.getName();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = null;
				try {
					String s = folderPath + name;
					s = s.replaceAll("\\*", "/");
					// A name that resolves outside the destination, such as "../x.so", aborts the
					// whole extraction with an IOException.
					if (!new File(s).getCanonicalPath().startsWith(dstCanonical)) {
						throw new IOException("zip entry [" + name + "] is outside of [" + folderPath + "]");
					}
					// For a directory entry like "lib/", the path ends in a slash, so this creates
					// the folder itself and the isDirectory test below skips writing it. Only file
					// paths are added to destList.
					File parentFile = new File(s.substring(0, s.lastIndexOf('/')));
					
					if(!parentFile.exists())
						parentFile.mkdirs();

					if (!(new File(s)).isDirectory()) {
						Logger.log(TAG, s);

						out = new FileOutputStream(s);

						byte buffer[] = new byte[1024];
						int ch = 0;
						while ((ch = in.read(buffer)) > 0) {
							out.write(buffer, 0, ch);
						}
						
						destList.add(s);
						Logger.log(TAG, "outPath:" + s);
					}

				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (Exception e2) {
						}
					}
					if (out != null) {
						try {
							out.close();
						} catch (Exception e2) {
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
			throw e;
		} finally {
			try {
				zip.close();
				
				if (zipFile.exists())
				{
					zipFile.delete();
					Logger.log(TAG, "delete zipFile!!!");
				}
			} catch (Exception e) {
				Logger.logException(TAG, e);
				throw e;
			}
		}
		Logger.log(TAG,	"success to unzip [" + zipFile + "] to [" + folderPath + "], got dest elements number=" + destList.size());

	}
}
