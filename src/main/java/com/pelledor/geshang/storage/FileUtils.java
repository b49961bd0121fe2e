/*
 * Static helpers for files on external storage: recursive delete, zip extraction, asset copying,
 * directory creation, and whole-file text reading and writing. Each public method except
 * deletePath first asks PermissionHelper for a storage permission, and deletePath gets that
 * request through delete. unzip, copyAsset and writeText use ensureParentDirs to prepare
 * directories, and unzip checks every entry with isWithinDest before writing it. Failures come
 * back as false or null and are logged, not thrown.
 */
package com.pelledor.geshang.storage;

import android.Manifest;

import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.net.AppLog;
import com.pelledor.geshang.net.PermissionHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * 删除本地文件或文件夹
     *
     * @param file 文件句柄
     * @return 成功或失败
     */
    public static boolean delete(File file) {
        //检测权限
        PermissionHelper.requestPermissionIfDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        //文件不存在以后删除的结果也默认为是成功的
        if (file.exists()) {
            // The children are deleted first because File.delete removes only an empty directory.
            // The result is whether the directory is gone afterwards, so one child that stays
            // makes the whole call false.
            if (file.isDirectory()) {
                File[] fs = file.listFiles();
                for (File f : fs) delete(f);
                file.delete();
                return !file.exists();
            } else
                file.delete();
            // Success is judged by the file being absent after the attempt, not by what delete
            // returned.
            return !file.exists();
        }
        // A path that does not exist counts as deleted, so deleting the same path twice returns
        // true both times.
        return true;
    }

    /**
     * 解压ZIP文件
     *
     * @param sourceZip 源文件
     * @param destPath  目标地址
     * @return 成功或失败
     */
    public static boolean unzip(String sourceZip, String destPath) {
        //检测权限
        PermissionHelper.requestPermissionIfDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            // Entries are read in archive order. Each one is checked, then either copied through
            // the 3 KB buffer to destPath plus its entry name, or created as a directory.
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(sourceZip)));
            ZipEntry ze;
            byte[] buffer = new byte[3072];
            int count;
            //循环提取文件
            while ((ze = zis.getNextEntry()) != null) {
                // One entry that resolves outside the destination aborts the whole extraction with
                // false, and files written before it stay on disk.
                if (!isWithinDest(destPath, ze.getName()))
                    throw new IOException("Zip entry outside of target directory: " + ze.getName());
                if (!ze.isDirectory()) {
                    // destPath is joined by plain concatenation, so it should end with a
                    // separator. A file's folder is not created here, so it must already exist,
                    // for example from an earlier directory entry.
                    BufferedOutputStream fOut = new BufferedOutputStream(new FileOutputStream(destPath + ze.getName()));
                    while ((count = zis.read(buffer)) != -1)
                        fOut.write(buffer, 0, count);
                    fOut.flush();
                    fOut.close();
                } else {
                    //创建目录
                    ensureParentDirs(destPath + ze.getName());
                }
                zis.closeEntry();
            }
            zis.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.logError("解压文件出错：from %s to %s, e = %s", sourceZip, destPath, e);
            return false;
        }
    }

    /**
     * Appending "a" and taking the parent gives the directory that concatenated names land in. For
     * "/sdcard/out/" that is "/sdcard/out", and for "/sdcard/out" it is "/sdcard". Both paths are
     * canonicalised so that ".." segments resolve before the prefix test.
     */
    private static boolean isWithinDest(String destPath, String entryName) throws IOException {
        String base = new File(destPath + "a").getAbsoluteFile().getParentFile().getCanonicalPath();
        String target = new File(destPath + entryName).getCanonicalPath();
        // The trailing separator stops a sibling such as "/sdcard/outside" from matching the base
        // "/sdcard/out". The equality test accepts an entry that resolves to the base itself.
        return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * 从Asset目录下拷贝到其他地方
     *
     * @param filename     参数包括文件名（可以包含子目录），如果destPath为一个目录，则在destPath后拼接
     * @param destPath     目标目录
     * @param forceReplace 强制替换
     * @return 成功或失败
     */
    public static boolean copyAsset(String filename, String destPath, boolean forceReplace) {
        //检测权限
        PermissionHelper.requestPermissionIfDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        //初始化目标路径
        boolean[] dirCheck = ensureParentDirs(destPath);
        //如果不存在目录，直接返回false
        //如果目标路径为一个目录，则将文件名添加在目标路径后
        if (dirCheck[1] && dirCheck[0]) destPath = destPath + filename;
        //构建目标路径
        File dest = new File(destPath);
        //文件不存在或者强制替换则拷贝文件，否则直接返回true
        if (forceReplace || !dest.exists()) {
            // If destPath ends in "/" and that directory exists or was made, the asset name is
            // appended, so copyAsset("x.db", "/data/dir/", false) writes "/data/dir/x.db". A copy
            // is attempted only when that directory step succeeded.
            if (dirCheck[1]) {
                BufferedInputStream bis = null;
                BufferedOutputStream bos = null;
                try {
                    // filename is resolved against the assets folder. FileOutputStream creates
                    // destPath or truncates it.
                    bis = new BufferedInputStream(AppConfig.appContext.getAssets().open(filename));
                    bos = new BufferedOutputStream(new FileOutputStream(destPath));
                    byte[] bytes = new byte[1024 * 5];
                    int count;
                    while ((count = bis.read(bytes)) != -1)
                        bos.write(bytes, 0, count);
                    bos.flush();
                    // The finally block still runs after this return, and if closing fails its
                    // false replaces this true.
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    try {
                        if (bos != null) bos.close();
                        if (bis != null) bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }
            // Reached when a copy was needed but the destination directory could not be created.
            return false;
        }
        return true;
    }

    /**
     * 确保该文件的父目录都已经被创建
     *
     * @param path 文件路径
     * @return 第一个参数表示该路径是否指向一个目录，如果该路径是指向一个目录，第二个参数只表示该目录是否被成功创建，否则第二个参数表示该文件的父目录是否成功被创建，如果其父目录已存在，第二个参数为true
     */
    public static boolean[] ensureParentDirs(String path) {
        //检测权限
        PermissionHelper.requestPermissionIfDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The path is split on "/" only. "/a/b/" creates "/a/b/" itself and reports {true, ok},
        // while "/a/b/c.txt" creates "/a/b" and reports {false, ok}.
        int idx = path.lastIndexOf("/");
        boolean targetIsDir;
        boolean parentExists;
        File file;
        if (idx == path.length() - 1) {
            file = new File(path);
            targetIsDir = true;
        } else if (idx > 0) {
            file = new File(path.substring(0, idx));
            targetIsDir = false;
        } else {
            // With no slash, or only a leading one as in "/c.txt", no directory is needed, so the
            // path is reported as a file whose parent exists.
            return new boolean[]{false, true};
        }
        // mkdirs also creates missing ancestors. An existing path counts as success even if it is
        // a file.
        if (!file.exists())
            parentExists = file.mkdirs();
        else
            parentExists = true;
        if (!parentExists)
            AppLog.logError("Error happens when ensuring directories!!! path: %s", path);
        return new boolean[]{targetIsDir, parentExists};
    }

    /**
     * 读取文本文件
     *
     * @param filePath 文件路径
     * @return 文件内容
     */
    public static String readText(String filePath) {
        //检测权限
        PermissionHelper.requestPermissionIfDenied(Manifest.permission.READ_EXTERNAL_STORAGE);
        File file = new File(filePath);
        if (file.exists()) {
            Scanner scanner;
            try {
                scanner = new Scanner(file);
                StringBuilder text = new StringBuilder();
                while (scanner.hasNextLine()) {
                    text.append(scanner.nextLine());
                    text.append("\n");
                }
                // Every line gets a "\n", so the last one is removed. An empty file yields "",
                // while null marks a file that is missing or unreadable.
                if (text.length() > 0) text.deleteCharAt(text.length() - 1);
                scanner.close();
                return text.toString();
            } catch (IOException e) {
                e.printStackTrace();
                AppLog.logError("读取文本文件出错：path=%s, e=%s", filePath, e);
                return null;
            }
        }
        AppLog.logError("Tries to read a not existing file");
        return null;
    }

    /**
     * 写入文本文件
     *
     * @param filePath     文件路径
     * @param text         要写入的文本
     * @param appendIfFile 是否在文件存在时是否进行续写操作
     * @return 写入是否成功
     */
    public static boolean writeText(String filePath, String text, boolean appendIfFile) {
        //检测权限
        PermissionHelper.requestPermissionIfDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A bare filename passes this check because ensureParentDirs reports that no directory is
        // needed.
        if (ensureParentDirs(filePath)[1]) {
            PrintWriter writer;
            try {
                // When appendIfFile is true, text is added to an existing file. When it is false,
                // the file is truncated or created.
                writer = new PrintWriter(new FileWriter(filePath, appendIfFile));
                writer.print(text);
                writer.flush();
                writer.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                AppLog.logError("写入文本文件出错：e = %s", e);
                return false;
            }
        }
        return false;
    }

    /**
     * 删除指定的路径
     *
     * @param path 路径
     * @return 是否删除成功
     */
    public static boolean deletePath(String path) {
        return delete(new File(path));
    }
}
