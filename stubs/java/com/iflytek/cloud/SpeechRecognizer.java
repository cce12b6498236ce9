/*
 * Stand-in for the iFlytek speech SDK's recognizer (the recognition itself is iFlytek's server).
 * startListening takes audio from the microphone through android.media.AudioRecord at
 * "sample_rate" ("audio_source" 1) or from writeAudio ("-1"), reporting onVolumeChanged (0..30).
 * stopListening, or "speech_timeout" ms, ends it: onEndOfSpeech, the audio written as a WAV file to
 * "asr_audio_path" when set, then one last onResult in iFlytek's dictation JSON that recognises no
 * words. cancel ends with no result. Callbacks come on the main thread.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mParams = new HashMap<>();
    private final ByteArrayOutputStream mAudio = new ByteArrayOutputStream();
    private RecognizerListener mListener;
    private volatile boolean mListening = false;
    private Thread mMicThread;
    private int mSession = 0;

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        // This always returns a recognizer, even before SpeechUtility.createUtility, while the SDK
        // returns null then.
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.mHandler.post(() -> listener.onInit(0));
        }
        return recognizer;
    }

    /** A null "params" clears every parameter. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            mParams.clear();
        } else {
            mParams.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener listener) {
        if (mListening) {
            return 20017; // busy
        }
        mListener = listener;
        mListening = true;
        mAudio.reset();
        final int session = ++mSession;
        listener.onBeginOfSpeech();
        if (!"-1".equals(mParams.get("audio_source"))) {
            mMicThread = new Thread(this::recordMicrophone, "ifly-mic");
            mMicThread.start();
        }
        long timeout = parseLong(mParams.get("speech_timeout"), -1);
        if (timeout > 0) {
            mHandler.postDelayed(() -> {
                if (session == mSession) stopListening();
            }, timeout);
        }
        return 0;
    }

    public boolean isListening() {
        return mListening;
    }

    public int writeAudio(byte[] buffer, int offset, int length) {
        if (!mListening) return 21003;
        synchronized (mAudio) {
            mAudio.write(buffer, offset, length);
        }
        reportVolume(buffer, offset, length);
        return 0;
    }

    public void stopListening() {
        if (!endSession()) return;
        final RecognizerListener listener = mListener;
        final byte[] pcm;
        synchronized (mAudio) {
            pcm = mAudio.toByteArray();
        }
        final String path = mParams.get("asr_audio_path");
        mHandler.post(() -> {
            listener.onEndOfSpeech();
            if (path != null) {
                try {
                    // This always writes a WAV file, whatever "audio_format" says, while the SDK
                    // writes raw PCM unless that parameter asks for wav.
                    writeWav(new File(path), pcm, sampleRate());
                } catch (IOException e) {
                    listener.onError(new SpeechError(10102, "音频保存失败"));
                    return;
                }
            }
            listener.onResult(new RecognizerResult("{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[]}"), true);
        });
    }

    public void cancel() {
        endSession();
    }

    /** Ends the session and waits for the microphone thread; false when none was running. */
    private boolean endSession() {
        if (!mListening) return false;
        mListening = false;
        mSession++;
        if (mMicThread != null) {
            try {
                mMicThread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mMicThread = null;
        }
        return true;
    }

    private int sampleRate() {
        return (int) parseLong(mParams.get("sample_rate"), 16000);
    }

    private void recordMicrophone() {
        int rate = sampleRate();
        int size = Math.max(AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 1280);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size);
        try {
            record.startRecording();
            byte[] buf = new byte[size];
            while (mListening) {
                int n = record.read(buf, 0, buf.length);
                if (n <= 0) {
                    Thread.sleep(20);
                    continue;
                }
                synchronized (mAudio) {
                    mAudio.write(buf, 0, n);
                }
                reportVolume(buf, 0, n);
            }
        } catch (Exception e) {
            // A microphone failure is only printed here, and the session runs on with no audio,
            // while the SDK reports it through onError.
            e.printStackTrace();
        } finally {
            record.release();
        }
    }

    /** Volume 0..30 from the RMS of 16-bit little-endian samples. */
    private void reportVolume(byte[] buffer, int offset, int length) {
        ByteBuffer bb = ByteBuffer.wrap(buffer, offset, length).order(ByteOrder.LITTLE_ENDIAN);
        double sum = 0;
        int count = length / 2;
        for (int i = 0; i < count; i++) {
            short s = bb.getShort();
            sum += (double) s * s;
        }
        double rms = count == 0 ? 0 : Math.sqrt(sum / count);
        final int volume = (int) Math.min(30, rms * 30 / 10000);
        final byte[] data = new byte[length];
        System.arraycopy(buffer, offset, data, 0, length);
        final RecognizerListener listener = mListener;
        mHandler.post(() -> listener.onVolumeChanged(volume, data));
    }

    private static void writeWav(File file, byte[] pcm, int rate) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVE".getBytes());
        h.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        h.put("data".getBytes()).putInt(pcm.length);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(h.array());
            out.write(pcm);
        }
    }

    private static long parseLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
