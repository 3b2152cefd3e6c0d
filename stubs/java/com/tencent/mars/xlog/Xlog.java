// Stand-in for Tencent mars xlog (not served here, and its native libraries cannot load on this host).
// Own code written from the app's calls: it writes plain-text lines "<time> <level> <tag>: <message>" to
// "<nameprefix>_<yyyyMMdd>.xlog" in the configured log dir, starting "_1", "_2"... files past the
// maximum size and deleting files older than the maximum alive time.
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog {
    public static final int AppednerModeAsync = 0;
    public static final int AppednerModeSync = 1;

    public static class XLogConfig {
        public int level = Log.LEVEL_INFO;
        public int mode = AppednerModeAsync;
        public String logdir;
        public String nameprefix;
        public String pubkey = "";
        public int compressmode;
        public int compresslevel;
        public String cachedir;
        public int cachedays;
    }

    private static final String[] LEVEL_NAMES = {"V", "D", "I", "W", "E", "F"};
    private static XLogConfig config;
    private static Writer writer;
    private static File file;
    static long maxFileSize;
    static long maxAliveTime;

    public static synchronized void appenderOpen(XLogConfig logConfig) {
        config = logConfig;
        new File(logConfig.logdir).mkdirs();
    }

    static synchronized void write(int level, String tag, String message) {
        if (config == null || level < config.level) return;
        try {
            File target = currentFile();
            if (!target.equals(file)) {
                close();
                deleteExpired();
                writer = new FileWriter(target, true);
                file = target;
            }
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT).format(new Date());
            String name = level >= 0 && level < LEVEL_NAMES.length ? LEVEL_NAMES[level] : "?";
            // This stub writes each record as a plain-text line, whereas the mars library writes
            // compressed binary records, encrypted when a pubkey is set, so pubkey, compressmode
            // and compresslevel have no effect here.
            writer.write(time + " " + name + " " + tag + ": " + message + "\n");
            if (config.mode == AppednerModeSync) writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static synchronized void flush() {
        try {
            if (writer != null) writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static File currentFile() {
        String day = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date());
        String base = config.nameprefix + "_" + day;
        File candidate = new File(config.logdir, base + ".xlog");
        for (int index = 1; maxFileSize > 0 && candidate.length() >= maxFileSize; index++) {
            candidate = new File(config.logdir, base + "_" + index + ".xlog");
        }
        return candidate;
    }

    private static void deleteExpired() {
        long aliveTime = maxAliveTime > 0 ? maxAliveTime : config.cachedays * 24L * 3600L;
        if (aliveTime <= 0) return;
        File[] logs = new File(config.logdir).listFiles((dir, name) -> name.endsWith(".xlog"));
        if (logs == null) return;
        long oldest = System.currentTimeMillis() - aliveTime * 1000L;
        for (File log : logs) {
            if (log.lastModified() < oldest) log.delete();
        }
    }

    private static void close() throws IOException {
        if (writer != null) writer.close();
        writer = null;
        file = null;
    }
}
