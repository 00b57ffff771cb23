/*
 * Keeps a small on-disk log of request entries as JSON files in a requestLogs cache directory;
 * saveEntry writes the files and loadEntries reads them back, newest first.
 */
package flipboard.io;

import flipboard.app.FlipboardApplication;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.RequestLogEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RequestLogManager {

    public static final File logDir;
    public static final Comparator<File> newestFirst;

    static {
        logDir = new File(FlipboardApplication.instance.getCacheDir(), "requestLogs");
        // A plain file with the directory's name is removed first, so mkdirs can create the
        // directory in its place.
        if (logDir.isFile()) {
            logDir.delete();
        }
        logDir.mkdirs();

        // Orders files by modification time, newest first; equal times compare as 0.
        newestFirst = new Comparator<File>() {
            @Override
            public int compare(File file, File file2) {
                if (file.lastModified() > file2.lastModified()) {
                    return -1;
                } else if (file.lastModified() < file2.lastModified()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        };
    }

    public static List<RequestLogEntry> loadEntries() {
        File[] requestLogs = logDir.listFiles();
        // listFiles returns null when the directory cannot be listed, which yields an empty list.
        if (requestLogs == null) {
            return Collections.emptyList();
        }
        List<File> files = Arrays.asList(requestLogs);
        Collections.sort(files, newestFirst);
        List<RequestLogEntry> result = new ArrayList<RequestLogEntry>(files.size());
        for (File requestLog : files) {
            result.add(JsonSerializationWrapper.readFromFile(requestLog, RequestLogEntry.class));
        }
        return result;
    }

    public static synchronized void saveEntry(RequestLogEntry entry) {
        // The name joins the request start time and the save time, for example 1000-1500.json, so
        // entries with the same start time saved at different moments land in different files.
        String filename = entry.startTimeUTC + "-" + System.currentTimeMillis() + ".json";
        File log = new File(logDir, filename);
        log.delete();
        JsonSerializationWrapper.writeToFile(entry, log);

        File[] requestLogs = logDir.listFiles();
        if (requestLogs != null) {
            List<File> logs = Arrays.asList(requestLogs);
            Collections.sort(logs, newestFirst);
            // After sorting newest first, indexes above 20 are deleted, so 21 files remain; with
            // 25 files, indexes 24 down to 21 are removed.
            if (logs.size() > 20) {
                for (int i = logs.size() - 1; i > 20; --i) {
                    File entryToDelete = logs.get(i);
                    entryToDelete.delete();
                }
            }
        }
    }
}
