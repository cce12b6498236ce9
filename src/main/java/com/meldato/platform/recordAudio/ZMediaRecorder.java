/*
 * Records microphone audio into an AMR-NB file at 8000 Hz mono with MediaRecorder, under the
 * Cocos2d-x writable path, and plays files back through MediaPlayer on the speakerphone.
 * recordStart sets up and starts the recorder with time as its maximum duration. It also starts a
 * main-thread loop that adds 100 ms per tick and reports a mic level. recordComplete, called
 * directly or from onInfo when the maximum duration is reached, stops the recorder, judges the
 * counted time and reports to the listener. play and stop share the player, its listener and the
 * playing file name, and each callback carries that name.
 */
package com.meldato.platform.recordAudio;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.meldato.platform.PlatformUtils;
import com.meldato.util.Util;
import com.meldato.util.ZLog;

import java.io.File;
import java.io.FileInputStream;

import org.cocos2dx.lib.Cocos2dxHelper;

public class ZMediaRecorder implements MediaRecorder.OnInfoListener {
    private static final String TAG = "speech";
    /**
     * onComplete receives a kRecord code and the current record file; onUpdate receives a level
     * from 0 to 100 on each 100 ms tick.
     */
    public static abstract interface ZMediaRecordListener {
        void onComplete(int result, File file);

        void onUpdate(int micWeight);
    }

    public static final int kRecordFail = 0;
    public static final int kRecordSuccess = 1;
    public static final int kRecordTooShort = 2;

    private static final int kPlayFail = 0;
    private static final int kPlayStart = 1;
    private static final int kPlayEnd = 2;

    private MediaRecorder mMediaRecord = null;
    public static abstract interface PlayCompleteCallback {
        /**
         * file is the path given to play(), passed to the callback with every code.
         */
        void onCompletion(int result, String file, String error);
    }

    private static ZMediaRecorder mInstance;
    public static final ZMediaRecorder getInstance() {
        if(mInstance == null) {
            mInstance = new ZMediaRecorder();
        }
        return mInstance;
    }

    private final String mPath = Cocos2dxHelper.getCocos2dxWritablePath() + "/soundRecord";
    private MediaPlayer mPlayer = null;
    private ZMediaRecordListener mRecorderListener;
    private PlayCompleteCallback mPlayingListener;

    private File mCurRecordFile = null;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Recorded time in ms, counted by level ticks rather than the clock; it only grows while a
     * listener is set.
     */
    private int mCurRecordTime = 0;
    private String mPlayingFile = null;
    private static final int UPDATE_STEP = 100;
    /**
     * time is passed to setMaxDuration in ms, and reaching it calls onInfo on this object.
     */
    public final void recordStart(String fileName, int time, final ZMediaRecordListener listener) {
        mRecorderListener = listener;
        mCurRecordFile = new File(mPath + "/" + fileName);
        Util.checkParentPath(mCurRecordFile);
        if(mCurRecordFile.exists()) {
            mCurRecordFile.delete();
        }
        try {
            // Ends any playback, turns the speakerphone off and sends kPlayEnd to a pending play
            // listener.
            stop();

            if(mMediaRecord != null) {
                mMediaRecord.stop();
                mMediaRecord.release();
                mMediaRecord = null;
            }
            // MediaRecorder needs the source set first, then the output format, before the file
            // and encoder; prepare() must come before start().
            mMediaRecord = new MediaRecorder();
            mMediaRecord.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecord.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecord.setOutputFile(mCurRecordFile.getPath());
            mMediaRecord.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecord.setAudioChannels(1);
            mMediaRecord.setAudioSamplingRate(8000);
            mMediaRecord.setAudioEncodingBitRate(2);
            mMediaRecord.setMaxDuration(time);
            mMediaRecord.setOnInfoListener(this);
            mMediaRecord.prepare();
            mMediaRecord.start();

            // Starts the level loop, in place of an earlier recording's. Each tick re-posts itself
            // while a recorder and a listener exist.
            mCurRecordTime = 0;
            mHandler.removeCallbacks(mUpdateMicStatus);
            mHandler.postDelayed(mUpdateMicStatus, UPDATE_STEP);
            Log.d(TAG, "start recording");
        } catch (Exception e) {
            // A setup failure releases the recorder and reports kRecordFail with a null file.
            mMediaRecord.release();
            mMediaRecord = null;
            ZLog.e(TAG, "start recording Exception:" + e);

            if(mRecorderListener != null) {
                mRecorderListener.onComplete(kRecordFail, null);
            }
        }
    }

    /**
     * Four ticks (400 ms) give kRecordTooShort; five ticks (500 ms) give kRecordSuccess.
     */
    public final void recordComplete() {
        int result;
        try {
            if(mMediaRecord != null) {
                mMediaRecord.stop();
                mMediaRecord.release();
                mMediaRecord = null;
            }

            if(mCurRecordTime < 500) {
                result = kRecordTooShort;
            } else {
                result = kRecordSuccess;
            }
            mCurRecordTime = 0;
            // Removing the pending tick stops the level loop, since each tick only re-posts itself
            // from inside its own run.
            mHandler.removeCallbacks(mUpdateMicStatus);
        } catch (Exception e) {
            // With the recorder released and nulled, the next level tick finds no recorder and
            // stops re-posting itself.
            mMediaRecord.release();
            mMediaRecord = null;
            mCurRecordTime = 0;

            ZLog.e(TAG, "stop recording Exception:" + e);
            result = kRecordFail;
        }

        // On every outcome, including failure, the listener receives mCurRecordFile.
        if(mRecorderListener != null) {
            mRecorderListener.onComplete(result, mCurRecordFile);
        }
    }

    public final boolean play(File file, PlayCompleteCallback listener) {
        return play(file.getPath(), listener);
    }

    /**
     * Same flow as the path-based player. It returns false only for a missing file, and any
     * failure is reported as kPlayFail with mPlayingFile.
     */
    public final boolean play(String file, PlayCompleteCallback listener) {
        try {
            stop();

            mPlayingFile = file;
            mPlayingListener = listener;
            File audioFile = new File(file);
            if(!audioFile.exists()) {
                return false;
            }

            mPlayer = new MediaPlayer();
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if(mPlayingListener != null) {
                        mPlayingListener.onCompletion(kPlayFail, mPlayingFile, "play error");
                        mPlayingListener = null;
                    }
                    stop();
                    return true;
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });

            PlatformUtils.setSpeakerPhone(true);
            // MediaPlayer reads the descriptor during setDataSource, so the stream is closed as
            // soon as that call returns.
            FileInputStream inputStream = new FileInputStream(file);
            mPlayer.setDataSource(inputStream.getFD());
            inputStream.close();
            mPlayer.setVolume(1.0f, 1.0f);
            mPlayer.prepare();
            mPlayer.start();

            if(mPlayingListener != null) {
                mPlayingListener.onCompletion(kPlayStart, mPlayingFile, "play error");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mPlayer != null) {
                mPlayer.release();
            }
            mPlayer = null;
            PlatformUtils.setSpeakerPhone(false);

            if(mPlayingListener != null) {
                mPlayingListener.onCompletion(kPlayFail, mPlayingFile, "play error");
                mPlayingListener = null;
            }
        }
        return true;
    }

    /**
     * Releases the player, turns the speakerphone off and sends kPlayEnd once to any remaining
     * listener, which is then cleared.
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
            mPlayingListener.onCompletion(kPlayEnd, mPlayingFile, "play end");
            mPlayingListener = null;
        }
    }

    private static final float sWeakest = 600;
    private static final float sStrongest = 10000;
    private Runnable mUpdateMicStatus = new Runnable() {
        @Override
        public void run() {
            ZMediaRecorder.this.updateMicStatus();
        }
    };
    /**
     * getMaxAmplitude returns the peak since its previous call, so each tick reflects the last 100
     * ms. A peak of 5300 maps to 50. The loop stops once the recorder or the listener is null.
     */
    private void updateMicStatus() {
        if(mMediaRecord != null && mRecorderListener != null) {
            mCurRecordTime += UPDATE_STEP;
            float maxamplitude = mMediaRecord.getMaxAmplitude();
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
            mHandler.postDelayed(mUpdateMicStatus, UPDATE_STEP);
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Reaching the maximum duration finishes the recording as if recordComplete had been
        // called directly.
        if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            recordComplete();
            ZLog.e("", "mic-recorder timeout");
        }
    }
}
