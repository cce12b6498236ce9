/*
 * Records microphone audio as raw 16-bit mono PCM at 8000 Hz into a file under a soundRecord
 * folder, and plays audio files through MediaPlayer with the speakerphone turned on. recordStart
 * ends any playback and starts a background task that reads samples in a loop while mIsRecording
 * is set. A main-thread timeout clears that flag, and the task then closes the file and reports
 * success, too-short or failure to the listener. play and stop share mPlayer and mPlayingListener,
 * and each play first calls stop. All callers reach one shared object through getInstance.
 */
package com.meldato.platform.recordAudio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.meldato.platform.PlatformUtils;
import com.meldato.util.Util;
import com.meldato.util.ZLog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ZAudioRecorder implements MediaRecorder.OnInfoListener {
    private static final String TAG = "AudioSpeech";

    /**
     * onComplete receives one of the kRecord codes together with the file, or null on failure;
     * onUpdate receives a level from 0 to 100. On the worker path onComplete runs on the
     * background thread, not the main thread.
     */
    public static abstract interface ZAudioRecordListener {
        void onComplete(int result, File file);

        void onUpdate(int micWeight);
    }

    /**
     * Result codes passed to ZAudioRecordListener.onComplete.
     */
    public static final int kRecordFail = 0;
    public static final int kRecordSuccess = 1;
    public static final int kRecordTooShort = 2;

    /**
     * Codes passed to PlayCompleteCallback.onCompletion: kPlayStart after start, kPlayEnd from
     * stop(), kPlayFail on an error.
     */
    private static final int kPlayFail = 0;
    private static final int kPlayStart = 1;
    private static final int kPlayEnd = 2;

    /**
     * Created, read and released on the worker thread, and also released by recordStart when one
     * is left over.
     */
    private AudioRecord mAudioRecord = null;
    public static abstract interface PlayCompleteCallback {
        void onCompletion(int result, String error);
    }

    private static ZAudioRecorder mInstance;
    /**
     * Builds the instance on the first call; every later call returns that same object.
     */
    public static final ZAudioRecorder getInstance() {
        if(mInstance == null) {
            mInstance = new ZAudioRecorder();
        }
        return mInstance;
    }

    private final String mPath = PlatformUtils.getZstarEnvironmentPath() + "/soundRecord";
    private MediaPlayer mPlayer = null;
    private ZAudioRecordListener mRecorderListener;
    private PlayCompleteCallback mPlayingListener;

    private File mCurRecordFile = null;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile because the main thread clears it through recordComplete() while the worker thread
     * reads it on every loop pass.
     */
    private volatile boolean mIsRecording = false;
    private long mStartTime = 0;
    /**
     * fileName is resolved under mPath, and any existing file there is deleted first; time is the
     * delay in ms before the timeout clears the recording flag.
     */
    public final void recordStart(String fileName, int time, final ZAudioRecordListener listener) {
        mRecorderListener = listener;
        mCurRecordFile = new File(mPath + "/" + fileName);
        Util.checkParentPath(mCurRecordFile);
        if(mCurRecordFile.exists()) {
            mCurRecordFile.delete();
        }
        try {
            // Ends any playback first, which also turns the speakerphone off and sends kPlayEnd to
            // a pending play listener.
            stop();

            if(mAudioRecord != null) {
                mAudioRecord.stop();
                mAudioRecord.release();
                mAudioRecord = null;
            }

            // mStartTime is the reference for the too-short check, and mIsRecording keeps the
            // worker loop running: both are set before the worker starts.
            mStartTime = System.currentTimeMillis();
            mIsRecording = true;
            new AsyncTask<Void, Integer, Void>() {
                @Override
                protected Void doInBackground(Void... arg0) {
                    // The minimum buffer size for 8000 Hz mono 16-bit is also used as the length
                    // of the short array and of each read.
                    int bufferLenght = AudioRecord.getMinBufferSize(8000,
                            AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT);

                    mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                            8000, AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT,
                            bufferLenght);

                    mAudioRecord.startRecording();

                    try (FileOutputStream outputStream =   new FileOutputStream(mCurRecordFile, false);
                        DataOutputStream dos=new DataOutputStream(outputStream)) {

                        // Raw 16-bit PCM samples are written until recordComplete() clears mIsRecording
                        short[] data = new short[bufferLenght];
                        while (mIsRecording) {
                            // read() blocks until samples arrive. A result of 0 or a negative
                            // error code reaches the break below and ends the loop, just as
                            // clearing the flag would.
                            int loadLenght = mAudioRecord.read(data, 0, bufferLenght);
                            if (loadLenght > 0) {
                                long mean = 0;
                                for (int i=0; i<loadLenght; i++) {
                                    // DataOutputStream writes each sample high byte first, so the
                                    // file holds big-endian 16-bit PCM with no header.
                                    dos.writeShort(data[i]);
                                    // Adds the square of each sample; for the samples 100 and -100
                                    // the sum is 20000.
                                    mean += data[i] * data[i];
                                }

                                // s is the mean square of the block: 20000 over 2 samples gives
                                // 10000, and the log line then shows 10 * log10(10000) = 40.0.
                                double s = (double) mean / loadLenght;
                                Log.d(TAG, "分贝值:" + Math.log10(s) * 10.0 + ",mean=" + s);

                                continue;
                            }
                            break;
                        }

                        // The recorder is released here so the device microphone is freed before
                        // the listener is told the result.
                        if(mAudioRecord != null) {
                            if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                                mAudioRecord.stop();
                            }
                            mAudioRecord.release();
                            mAudioRecord = null;
                        }

                        // Flushing and closing here means the file is complete when onComplete
                        // receives it.
                        dos.flush();
                        outputStream.flush();
                        outputStream.close();
                        dos.close();
                        // Measured in wall-clock time from recordStart: a timeout of 300 ms gives
                        // kRecordTooShort, while one of 2000 ms gives kRecordSuccess.
                        int result = System.currentTimeMillis() - mStartTime < 500 ? kRecordTooShort : kRecordSuccess;
                        if(mRecorderListener != null) {
                            mRecorderListener.onComplete(result, mCurRecordFile);
                        }
                        cancel(true);
                    } catch (Exception e) {
                        e.printStackTrace();

                        if(mRecorderListener != null) {
                            mRecorderListener.onComplete(kRecordFail, null);
                        }
                        if(mAudioRecord != null) {
                            if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                                mAudioRecord.stop();
                            }
                            mAudioRecord.release();
                            mAudioRecord = null;
                        }
                    } finally {
                        // Releases a recorder still held on any exit path; once the fields are
                        // null, the earlier blocks leave nothing here to do.
                        if(mAudioRecord != null) {
                            if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                                mAudioRecord.stop();
                            }
                            mAudioRecord.release();
                            mAudioRecord = null;
                        }
                    }

                    return null;
                }
            }.execute();
            // Runs recordComplete() on the main thread after time ms, in place of the timeout of
            // an earlier recording.
            mHandler.removeCallbacks(runtimeout);
            mHandler.postDelayed(runtimeout, time);
            Log.d(TAG, "start recording");
        } catch (Exception e) {
            // Handles a failure while starting on the calling thread: any recorder is released and
            // kRecordFail is reported.
            if(mAudioRecord != null) {
                mAudioRecord.release();
                mAudioRecord = null;
            }
            ZLog.e(TAG, "start recording Exception:" + e);

            if(mRecorderListener != null) {
                mRecorderListener.onComplete(kRecordFail, null);
            }
        }
    }
    private Runnable runtimeout = new Runnable() {
        @Override
        public void run() {
            ZAudioRecorder.this.recordComplete();
        }
    };
    /**
     * Only clears the flag. The worker leaves its loop after the current read and reports through
     * the listener later.
     */
    public final void recordComplete() {
        mIsRecording = false;
    }

    public final boolean play(File file, PlayCompleteCallback listener) {
        return play(file.getPath(), listener);
    }

    /**
     * Returns false only when the file does not exist; in that case the new listener stays stored
     * and is sent kPlayEnd at the next stop(). Every other path returns true, and failures are
     * reported through the listener.
     */
    public final boolean play(String file, PlayCompleteCallback listener) {
        try {
            stop();

            mPlayingListener = listener;
            File audioFile = new File(file);
            if(!audioFile.exists()) {
                return false;
            }

            mPlayer = new MediaPlayer();
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener. An error is reported as kPlayFail; both paths end in stop().
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if(mPlayingListener != null) {
                        mPlayingListener.onCompletion(kPlayFail, "play error");
                        mPlayingListener = null;
                    }
                    stop();
                    return true;
                }
            });
            // Normal completion goes through stop(), which sends kPlayEnd and releases the player.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });

            // The speakerphone stays on until stop() or the failure path below turns it off.
            PlatformUtils.setSpeakerPhone(true);
            mPlayer.setDataSource(file);
            mPlayer.setVolume(1.0f, 1.0f);
            mPlayer.prepare();
            mPlayer.start();

            if(mPlayingListener != null) {
                mPlayingListener.onCompletion(kPlayStart, "play error");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mPlayer != null) {
                mPlayer.release();
            }
            mPlayer = null;
            PlatformUtils.setSpeakerPhone(false);

            if(mPlayingListener != null) {
                mPlayingListener.onCompletion(kPlayFail, "play error");
                mPlayingListener = null;
            }
        }
        return true;
    }

    /**
     * The listener is cleared after kPlayEnd, so each listener receives kPlayEnd at most once.
     * Listeners already cleared on an error path get no kPlayEnd at all.
     */
    public final void stop() {
        try {
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                }
                mPlayer.release();
                mPlayer = null;
            }
            PlatformUtils.setSpeakerPhone(false);
        } catch (Exception e) {
            e.printStackTrace();
            mPlayer = null;
        }

        if(mPlayingListener != null) {
            mPlayingListener.onCompletion(kPlayEnd, "play end");
            mPlayingListener = null;
        }
    }

    /**
     * Amplitude bounds that map to levels 0 and 100.
     */
    private static final float sWeakest = 600;
    private static final float sStrongest = 10000;
    /**
     * Maps an amplitude linearly between the bounds: 5300 gives (5300 - 600) / 9400 = 0.5, so 50.
     * Values below 600 give 0 and values above 10000 give 100. Nothing is reported unless both a
     * recorder and a listener exist.
     */
    private void updateMicStatus(float maxamplitude) {
        if(mAudioRecord != null) {
            if(mRecorderListener != null) {
                float ratio;
                if(maxamplitude < sWeakest) {
                    ratio = 0;
                } else if(maxamplitude > sStrongest) {
                    ratio = 1;
                } else {
                    ratio = (maxamplitude - sWeakest) / (sStrongest - sWeakest);
                }

                int weight = (int)(ratio * 100);
                mRecorderListener.onUpdate(weight);
            }
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // When the maximum recording duration is reached, the recording loop is ended the same way
        // as by the timeout.
        if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            recordComplete();
            ZLog.e("", "mic-recorder timeout");
        }
    }
}
