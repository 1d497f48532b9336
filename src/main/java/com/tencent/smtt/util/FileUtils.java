/*
 * Gathers storage and file-name helpers. Folders are resolved under external storage from the
 * static appDir and cacheDir, and each lookup creates its folder when absent. setAppDir, and
 * setCacheDir for getCacheDir, must be given non-empty values before getDownloadDir or getCacheDir
 * is called. Name helpers strip illegal characters and pick a free "name(n).ext" variant.
 * deleteFile removes a download and its hidden temporary part by renaming each one and deleting it
 * on a FileDeleteThread, and deleteRecursively lets checked I/O errors escape through sneakyThrow.
 */
package com.tencent.smtt.util;

import android.os.Environment;
import android.os.StatFs;

import com.tencent.qqbrowsertv.util.StringUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FileUtils {
    /**
     * Relative to the external storage root; while it is empty, getStorageAppDir returns null.
     */
    private static String appDir = "";
    /**
     * Relative to the app folder; an empty value makes ensureDir return null inside getCacheDir.
     */
    private static String cacheDir = "";
    private static HashMap mimeTypes = new HashMap();
    private static Lock lock = new ReentrantLock();
    /**
     * Flag 2 is CASE_INSENSITIVE; it matches a trailing "(digits)", so "report(12)" gives group 1
     * "report" and group 2 "12".
     */
    private static Pattern duplicateSuffixPattern = Pattern.compile("^(.*)\\((\\d+)\\)$", 2);
    /**
     * Matches any one of \ / : * ? " | < >, which are the characters treated as illegal in names
     * here.
     */
    private static Pattern illegalCharPattern = Pattern.compile("[\\\\\\/\\:\\*\\?\\\"\\|\\<\\>]", 2);

    static {
        // Keys are extensions without the dot; htm and html share one MimeType instance, as do jpg
        // and jpeg.
        MimeType htmlType = new MimeType("text", "html", "utf-8");
        mimeTypes.put("html", htmlType);
        mimeTypes.put("htm", htmlType);
        mimeTypes.put("txt", new MimeType("text", "plain", "utf-8"));
        mimeTypes.put("css", new MimeType("text", "css", "utf-8"));
        mimeTypes.put("js", new MimeType("text", "javascript", "utf-8"));
        mimeTypes.put("png", new MimeType("image", "png", "binary"));
        MimeType jpegType = new MimeType("image", "jpeg", "binary");
        mimeTypes.put("jpg", jpegType);
        mimeTypes.put("jpeg", jpegType);
        mimeTypes.put("gif", new MimeType("image", "gif", "binary"));
    }

    /**
     * Returns null for a null root or an empty path; the result of mkdirs is ignored, so the
     * returned File may still not exist.
     */
    private static File ensureDir(File root, String path) {
        if (root == null || path == null || path.length() == 0) {
            return null;
        }
        File file = new File(root, path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * With an empty appDir the parent is null, and File then gives the relative path "log.dat".
     */
    public static File getLogFile() {
        return new File(getStorageAppDir(), "log.dat");
    }

    public static void setAppDir(String dir) {
        appDir = dir;
    }

    public static void setCacheDir(String dir) {
        cacheDir = dir;
    }

    private static File getStorageAppDir() {
        return ensureDir(Environment.getExternalStorageDirectory(), appDir);
    }

    public static String getDownloadDir() {
        return ensureDir(getStorageAppDir(), "Download").getAbsolutePath();
    }

    public static String getCacheDir() {
        return ensureDir(getStorageAppDir(), cacheDir).getAbsolutePath();
    }

    public static String getFileExtension(String fileName) {
        if (fileName == null || fileName.length() == 0) {
            return null;
        }
        String ext = null;
        // "a.tar.gz" yields "gz"; "file." yields null because the dot is the last character.
        int dot = fileName.lastIndexOf('.');
        if (dot >= 0 && dot < fileName.length() - 1) {
            ext = fileName.substring(dot + 1);
        }
        // A dot inside a folder name, as in "v1.2/readme", would leave a separator in the text
        // after the dot, so null is returned.
        if (ext != null && ext.indexOf(File.separatorChar) < 0) {
            return ext;
        }
        return null;
    }

    /** Deletes a file or a directory tree; IOExceptions are thrown without being declared. */
    public static void deleteRecursively(File dir) {
        // Children are deleted before their folder, because a folder can only be removed once it
        // is empty.
        if (dir.isDirectory()) {
            if (!dir.exists()) {
                throw new IllegalArgumentException(dir + " does not exist");
            } else if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files == null) {
                    throw sneakyThrow(new IOException("Failed to list contents of " + dir));
                }
                IOException error = null;
                // Every child is tried even after a failure. Only the last IOException is kept,
                // and when one occurs the folder is left in place and that error is thrown. Any
                // other exception ends the loop at once.
                for (File file : files) {
                    try {
                        deleteRecursively(file);
                    } catch (Exception e) {
                        if (!(e instanceof IOException)) {
                            throw e;
                        }
                        error = (IOException) e;
                    }
                }
                if (error == null) {
                    if (!dir.delete()) {
                        throw sneakyThrow(new IOException("Unable to delete directory " + dir + "."));
                    }
                    return;
                }
                throw sneakyThrow(error);
            } else {
                throw new IllegalArgumentException(dir + " is not a directory");
            }
        }
        // existed is read before delete, so a failure is reported as FileNotFoundException when
        // nothing was there and as IOException otherwise.
        boolean existed = dir.exists();
        if (!dir.delete()) {
            if (!existed) {
                throw sneakyThrow(new FileNotFoundException("File does not exist: " + dir));
            }
            throw sneakyThrow(new IOException("Unable to delete file: " + dir));
        }
    }

    public static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    public static long getAvailableStorage() {
        try {
            String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            StatFs stat = new StatFs(storageDir);
            // Both factors are widened before multiplying; 4096-byte blocks times 1,000,000 free
            // blocks is about 4.1e9, beyond int range.
            return ((long) stat.getBlockSize()) * ((long) stat.getAvailableBlocks());
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * Each illegal character is dropped: "a:b?.txt" splits into "a", "b" and ".txt", which join as
     * "ab.txt".
     */
    public static String sanitizeFileName(String fileName) {
        if (isLegalFileName(fileName)) {
            return fileName;
        }
        String[] parts = illegalCharPattern.split(fileName);
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    private static void deleteLater(final File file) {
        String newName;
        if (file != null) {
            newName = file.getName();
            // The system time in milliseconds is prefixed, so "x.apk" becomes "<millis>x.apk" and
            // the old name is free at once.
            newName = String.valueOf(System.currentTimeMillis()) + newName;
            File newFile = new File(file.getParentFile(), newName);
            if (file.renameTo(newFile)) {
                new FileDeleteThread(newFile).start();
            } else {
                // If the rename fails, the file is deleted on the calling thread instead.
                file.delete();
            }
        }
    }

    public static boolean deleteFile(String dir, String fileName) {
        try {
            Logger.log("FileUtils", "delete file:" + dir + "/" + fileName);
            // Hidden temporary part of a download, named ".<name>.dltmp".
            File file = new File(dir, "." + fileName + ".dltmp");
            if (file.exists()) {
                deleteLater(file);
            }
            file = new File(dir, fileName);
            if (file.exists()) {
                deleteLater(file);
            }
            // Returns true even when neither file existed; false only when an exception was
            // caught.
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static String getUniqueFileName(String dir, String name) {
        // Empty input comes back unchanged and is not sanitized.
        if (StringUtils.isEmpty(dir) || StringUtils.isEmpty(name)) {
            return name;
        }
        if (!isLegalFileName(name)) {
            name = sanitizeFileName(name);
        }
        File file = new File(dir, name);
        File partfile = new File(dir, String.valueOf(name) + ".qbdltmp");
        // A name is free only if neither the file nor its ".qbdltmp" partial exists.
        if (!file.exists()) {
            if (!partfile.exists()) {
                return name;
            }
        }
        String prefix = name;
        String suffix = "";
        // lastIndexOf(46) finds the last '.'; for ".bashrc" the prefix is "" and the first
        // candidate becomes "(1).bashrc".
        int lastDot = prefix.lastIndexOf(46);
        if (lastDot >= 0) {
            prefix = name.substring(0, lastDot);
            suffix = name.substring(lastDot);
        }
        // For "a(2).txt" the prefix becomes "a" and the count 2, so the first candidate is
        // "a(3).txt" rather than "a(2)(1).txt".
        Matcher matcher = duplicateSuffixPattern.matcher(prefix);
        int number = 0;
        if (matcher.find()) {
            prefix = matcher.group(1);
            number = StringUtils.toInt(matcher.group(2));
        }
        // The count rises by one until a name is found with neither the file nor its partial
        // present.
        while (true) {
            number += 1;
            name = String.valueOf(prefix) + "(" + number + ")" + suffix;
            file = new File(dir, name);
            partfile = new File(dir, String.valueOf(name) + ".qbdltmp");
            if (file.exists()) {
                continue;
            } else if (partfile.exists()) {
                continue;
            } else {
                return name;
            }
        }
    }

    public static boolean isLegalFileName(String fileName) {
        return !illegalCharPattern.matcher(fileName).find();
    }

    public static String getFileName(String path) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        // lastIndexOf(47) finds the last '/'; "dir/a.txt" yields "a.txt", and "dir/" yields "".
        int sep = path.lastIndexOf(47);
        if (sep >= 0) {
            return path.substring(sep + 1);
        }
        return path;
    }

    public static boolean isLocalFilePath(String path) {
        return path != null && (path.startsWith("/") || path.startsWith("file:///") || path.startsWith("FILE:///"));
    }

    public static void closeQuietly(Closeable obj) {
        if (obj != null) {
            try {
                obj.close();
            } catch (Exception e) {
                // Failures are printed rather than thrown, so cleanup code can call this
                // unconditionally.
                e.printStackTrace();
            }
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call sites T is inferred as RuntimeException, so the unchecked cast lets a
        // checked exception escape undeclared. The return type lets callers write "throw
        // sneakyThrow(...)" so the compiler treats the branch as ended.
        throw (T) thrown;
    }
}
