/*
 * Writes log lines to a file in a log folder under PlatformUtils' environment path, one file per
 * startLog call. A lazily created singleton holds the single writer. ZLog calls write for every
 * line, and lines are dropped until startLog has opened a file.
 */
package com.meldato.util;

import com.meldato.platform.PlatformUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log file under the game's writable folder (zxhdyl/log/). Nothing is written until startLog.
 */
public class WriteLog2 {

    private static WriteLog2 mInstance = null;
    private Writer mWriter = null;

    public static synchronized WriteLog2 getInstance() {
        if (mInstance == null) {
            mInstance = new WriteLog2();
        }
        return mInstance;
    }

    /**
     * Each start opens a new file named by its time; a file already open is closed.
     */
    public synchronized void startLog() {
        try {
            if (mWriter != null) mWriter.close();
            // The name has a resolution of one second, so two starts within the same second open
            // the same file.
            String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            File logFile = new File(PlatformUtils.getZstarEnvironmentPath() + "log/" + name + ".log");
            Util.checkParentPath(logFile);
            // Append mode means a repeated name adds to the existing file instead of truncating
            // it.
            mWriter = new OutputStreamWriter(new FileOutputStream(logFile, true), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // A failed open leaves the writer null, which turns write into a no-op until the next
            // successful start.
            mWriter = null;
        }
    }

    synchronized void write(String level, String tag, String msg) {
        if (mWriter == null) return;
        try {
            String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            mWriter.write(time + " " + level + "/" + tag + ": " + msg + "\n");
            // Each line is flushed at once, so the file stays current even if the process dies.
            mWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
