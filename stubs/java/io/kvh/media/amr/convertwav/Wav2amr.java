/*
 * Stand-in for the AMR converter library: WAV -> AMR-NB (8000 Hz mono, 12.2 kbit/s) through
 * Debian's ffmpeg. A failure throws.
 */
package io.kvh.media.amr.convertwav;

import java.io.File;
import java.io.IOException;

public class Wav2amr {
    public static void convertWav(File wav, File amr) throws IOException {
        Ffmpeg.run(null, "-y", "-i", wav.getPath(), "-ar", "8000", "-ac", "1",
                "-c:a", "libopencore_amrnb", "-b:a", "12.2k", "-f", "amr", amr.getPath());
    }
}
