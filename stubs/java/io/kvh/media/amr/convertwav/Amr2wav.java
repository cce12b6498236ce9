/*
 * Stand-in for the AMR converter library: AMR-NB -> WAV (8000 Hz mono 16-bit, 44-byte header)
 * written to the stream, through Debian's ffmpeg. A failure throws.
 */
package io.kvh.media.amr.convertwav;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class Amr2wav {
    public static void convertAmrStream(File amr, OutputStream out) throws IOException {
        Ffmpeg.run(out, "-c:a", "libopencore_amrnb", "-i", amr.getPath(), "-ar", "8000", "-ac", "1",
                "-c:a", "pcm_s16le", "-map_metadata", "-1", "-fflags", "+bitexact", "-flags:a", "+bitexact",
                "-f", "wav", "-");
    }
}
