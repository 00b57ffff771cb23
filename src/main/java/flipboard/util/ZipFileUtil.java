/*
 * Extracts a ZIP archive into an output directory. Each entry name is re-decoded from ISO-8859-1
 * bytes as GB2312 before it becomes a path. Directory entries are created in place. File entries
 * go through createEntryFile, which builds any parent folders, and their bytes are then streamed
 * out. Every target path is checked with isInsideDir first, and the whole extraction stops with an
 * IOException if one would land outside the output directory.
 */
package flipboard.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import flipboard.toolbox.JavaUtil;

public class ZipFileUtil {

    /**
     * 如果解压后的文件中有包含子文件夹的，需要递归创建文件夹
     */
    public static File createEntryFile(String outputDir, String fileName) {
        // Every segment but the last becomes a directory: with outputDir "/out" and "a/b/c.txt",
        // /out/a/b is created and /out/a/b/c.txt is returned.
        String[] dirs = fileName.split("/");
        File file = new File(outputDir);
        if (dirs.length > 1) {
            for (int i = 0; i < dirs.length - 1; i++) {
                String d = dirs[i];
                try {
                    // Each char is turned back into one Latin-1 byte, and the bytes are read as
                    // GB2312. If the charset is unsupported, the segment keeps its original text.
                    d = new String(d.getBytes("8859_1"), "GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                file = new File(file, d);
            }
            // mkdirs runs once, after the full parent path is built, and creates every missing
            // level.
            if (!file.exists()) {
                file.mkdirs();
            }
            fileName = dirs[dirs.length - 1];

            try {
                fileName = new String(fileName.getBytes("8859_1"), "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            file = new File(file, fileName);
            return file;
        } else {
            // A name with no "/" is placed directly inside outputDir, which is made if missing.
            file.mkdirs();
            try {
                fileName = new String(fileName.getBytes("8859_1"), "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return new File(file, fileName);
        }
    }

    /**
     * Entries are handled in archive order. The first failure closes the ZipFile and rethrows, and
     * files already extracted stay on disk.
     */
    public static void unzip(File file, String outputDir) throws IOException {
        ZipFile zipFile = new ZipFile(file);
        Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
        ZipEntry zipEntry = null;
        OutputStream os = null;
        InputStream is = null;
        int readLen = 0;
        int bufferSize = 1024;

        while (zipEntries.hasMoreElements()) {
            zipEntry = zipEntries.nextElement();
            if (zipEntry.isDirectory()) {
                String name = zipEntry.getName();
                // outputDir is joined by plain concatenation here, so it must end with a
                // separator: "/out" plus "a/" gives "/outa/", which isInsideDir rejects.
                name = outputDir + name;
                // file is a directory.
                File dir = new File(new String(name.getBytes("8859_1"), "GB2312"));
                if (!isInsideDir(outputDir, dir)) {
                    zipFile.close();
                    throw new IOException("Zip entry is outside of the output dir: " + zipEntry.getName());
                }
                // mkdir creates only the last level; file entries still get their parents through
                // createEntryFile.
                dir.mkdir();
            } else {
                // file is a file.
                File entryFile = createEntryFile(outputDir, zipEntry.getName());
                // An entry such as "../x" resolves outside outputDir, so extraction stops before
                // anything is written for it.
                if (!isInsideDir(outputDir, entryFile)) {
                    zipFile.close();
                    throw new IOException("Zip entry is outside of the output dir: " + zipEntry.getName());
                }
                os = null;
                is = null;
                try {
                    os = new BufferedOutputStream(new FileOutputStream(entryFile));
                    is = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                    byte[] buffer = new byte[bufferSize];
                    // Copies in 1024-byte chunks until read returns -1 at the end of the entry.
                    while ((readLen = is.read(buffer, 0, bufferSize)) != -1) {
                        os.write(buffer, 0, readLen);
                    }
                    is.close();
                    os.close();
                } catch (IOException e) {
                    JavaUtil.closeQuietly(is);
                    JavaUtil.closeQuietly(os);
                    zipFile.close();
                    throw e;
                }
            }
        }
        zipFile.close();
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The separator is appended so "/out2" is not
     * taken as inside "/out", and equality admits the directory itself.
     */
    private static boolean isInsideDir(String outputDir, File target) throws IOException {
        String base = new File(outputDir).getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }
}
