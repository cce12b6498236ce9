/*
 * Part of the stand-in for the AMR converter library (io.kvh.media.amr, native code not served by
 * any registry): the conversions hand on to Debian's ffmpeg with libopencore_amrnb.
 */
package io.kvh.media.amr.convertwav;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Ffmpeg {
    /**
     * Runs ffmpeg with these arguments, copying its standard output to out (when not null).
     * A non-zero exit throws, with what ffmpeg printed.
     */
    static void run(OutputStream out, String... args) throws IOException {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).start();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        Thread errReader = new Thread(() -> copy(p.getErrorStream(), err));
        errReader.start();
        copy(p.getInputStream(), out == null ? new ByteArrayOutputStream() : out);
        try {
            int rc = p.waitFor();
            errReader.join();
            if (rc != 0) {
                throw new IOException("ffmpeg " + Arrays.toString(args) + " failed (" + rc + "): " + err);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    private static void copy(InputStream in, OutputStream out) {
        try {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
