/*
 * Exercises dictation and voice playback. A @Before source feeds the shadow AudioRecord a 440 Hz
 * sine sampled at 8000 Hz. Game events or PlatformUtils calls start and stop PCM recording
 * (ZAudioRecorder) or AMR recording (ZMediaRecorder), and results come back as game callbacks
 * whose JSON state field gives the outcome. Private recorder fields are read by reflection to
 * reach the file or MediaRecorder in use, and the AMR test writes its own audio file because
 * Robolectric's MediaRecorder records nothing.
 */
package com.meldato.third.ifly;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaRecorder;
import android.os.Looper;

import com.meldato.AppTestBase;
import com.meldato.game.Game;
import com.meldato.platform.Gamejni;
import com.meldato.platform.PlatformUtils;
import com.meldato.platform.recordAudio.ZAudioRecorder;
import com.meldato.platform.recordAudio.ZMediaRecorder;
import com.meldato.third.ext.ZIFLYDelegate;
import com.meldato.util.Util;

import io.kvh.media.amr.convertwav.Wav2amr;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadow.api.Shadow;

public class VoiceTest extends AppTestBase {

    /** The microphone hears a loud 440 Hz tone. */
    @Before
    public void microphone() {
        // The sample counter t is shared by both read methods and survives across calls, so the
        // tone stays continuous however reads are split; the amplitude of 12000 is loud but within
        // the 16-bit range.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int t = 0;

            @Override
            public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
                // Writes 16-bit samples low byte first. An odd trailing byte is left unwritten and
                // left out of the count: a len of 7 writes three samples (6 bytes) and returns 6.
                for (int i = 0; i + 1 < len; i += 2, t++) {
                    short s = (short) (12000 * Math.sin(2 * Math.PI * 440 * t / 8000.0));
                    buf[off + i] = (byte) s;
                    buf[off + i + 1] = (byte) (s >> 8);
                }
                return len - len % 2;
            }

            @Override
            public int readInShortArray(short[] buf, int off, int len, boolean blocking) {
                // The short variant fills every slot, one sample each, and always reports all len
                // values as read.
                for (int i = 0; i < len; i++, t++) {
                    buf[off + i] = (short) (12000 * Math.sin(2 * Math.PI * 440 * t / 8000.0));
                }
                return len;
            }
        });
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so the field must be declared
        // there, not in a superclass.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void dictationRecordsReportsVolumeAndEndsAsAmrWithText() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        launch();
        // Recording needs the main process and a registered ZIFLYDelegate, so both are checked
        // before the recording starts.
        assertTrue(Util.isMainProcess(app));
        assertTrue(delegates().contains(ZIFLYDelegate.getInstance()));

        Gamejni.onEvent(Gamejni.eventType.on_startAudioRecording, "10");
        // Callback 15 carries a volume level, which must be positive because the source is a loud
        // tone.
        assertTrue(Integer.parseInt(await("onEventCallBack", 15, 3000).data) > 0);
        Gamejni.onEvent(Gamejni.eventType.on_stopAudioRecording, "");
        JSONObject result = new JSONObject(await("onEventCallBack", 16, 10000).data);

        // State 1 marks a finished dictation; the text is empty because the tone contains no
        // speech.
        assertEquals(1, result.getInt("state"));
        assertEquals("", result.getString("text"));
        File amr = new File(result.getString("filename"));
        assertEquals(new File(app.getFilesDir(), "tempRecord.amr"), amr);
        // The first five bytes must be the AMR file magic, which shows the recording was converted
        // to AMR.
        byte[] head = Arrays.copyOf(Files.readAllBytes(amr.toPath()), 5);
        assertArrayEquals("#!AMR".getBytes(), head);
    }

    @Test
    public void dictationResultTakesTheFirstCandidateOfEachWord() {
        // Takes the first "w" of each "cw" list and joins them, "今天" + "天气", dropping the
        // alternative "金天"; an empty "ws" gives an empty string.
        assertEquals("今天天气", JsonParser.parseIatResult("{\"sn\":2,\"ls\":false,\"ws\":["
                + "{\"cw\":[{\"w\":\"今天\"},{\"w\":\"金天\"}]},{\"cw\":[{\"w\":\"天气\"}]}]}"));
        assertEquals("", JsonParser.parseIatResult("{\"sn\":1,\"ls\":true,\"ws\":[]}"));
    }

    @Test
    public void dictationWithoutMicrophonePermissionAsksForIt() throws Exception {
        launch();
        Gamejni.onEvent(Gamejni.eventType.on_startAudioRecording, "10");
        // Without RECORD_AUDIO granted, the start fails at once with state 0, and a permission
        // request for RECORD_AUDIO alone is made.
        JSONObject result = new JSONObject(await("onEventCallBack", 16, 1000).data);
        assertEquals(0, result.getInt("state"));
        assertEquals("请打开录音权限再试", result.getString("text"));
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void playingAFileTellsTheGameAndAMissingFileIsRefused() throws Exception {
        launch();
        // Every data source reports a 1000 ms duration with no preparation delay, so playback can
        // prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        File voice = new File(app.getFilesDir(), "voice.amr");
        // A file holding only the AMR header is enough for the shadow player.
        Files.write(voice.toPath(), "#!AMR\n".getBytes());
        Gamejni.onEvent(Gamejni.eventType.on_playAudioSpeech, voice.getPath());
        JSONObject played = new JSONObject(await("onEventCallBack", 17, 1000).data);
        assertEquals(1, played.getInt("state"));
        assertEquals(voice.getPath(), played.getString("fileName"));

        // play() returns false for a path that does not exist; the no-op callback shows that no
        // callback is needed to see the refusal.
        assertFalse(ZMediaRecorder.getInstance().play(new File(app.getFilesDir(), "none.amr").getPath(),
                (state, file, msg) -> { }));
    }

    @Test
    public void pcmRecordingIsTurnedIntoText() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        launch();
        // a recording stopped at once is too short, and its 1 s limit must not cut the next one
        PlatformUtils.audioRecordStart("1");
        PlatformUtils.audioRecordStop();
        // State 2 is the result for a recording that was too short.
        assertEquals(2, new JSONObject(await("onEventCallBack", 16, 10000).data).getInt("state"));
        // Clears recorded callbacks so the next await reads only the second recording's result.
        Game.clear();
        PlatformUtils.audioRecordStart("10");
        // Moves the main looper 1100 ms of fake time past the first recording's 1 s limit, then
        // sleeps 700 ms of real time so the recording thread reads samples.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        sleep(700);
        PlatformUtils.audioRecordStop();
        JSONObject result = new JSONObject(await("onEventCallBack", 16, 10000).data);
        assertEquals(1, result.getInt("state"));
        assertEquals("", result.getString("text"));
        // A non-empty PCM file proves the samples were written to disk.
        File pcm = (File) field(ZAudioRecorder.getInstance(), "mCurRecordFile");
        assertTrue(pcm.length() > 0);
    }

    /** A recorder whose stop fails, as MediaRecorder's does when it captured no valid audio. */
    @Implements(MediaRecorder.class)
    public static class ShadowFailingStopRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            throw new RuntimeException("stop failed");
        }
    }

    @Test
    @Config(shadows = ShadowFailingStopRecorder.class)
    public void amrRecordingWhoseStopFailsEndsInFailureAndFreesTheRecorder() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        launch();
        PlatformUtils.mediaRecordStart("10");
        // The recorder is captured before stopping so its shadow state can still be checked after
        // the stop fails.
        MediaRecorder recorder = (MediaRecorder) field(ZMediaRecorder.getInstance(), "mMediaRecord");
        PlatformUtils.mediaRecordStop();
        assertEquals(0, new JSONObject(await("onEventCallBack", 16, 1000).data).getInt("state"));
        // Even though stop threw, the result must be state 0 and the recorder must end up
        // released.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, ((ShadowMediaRecorder) Shadow.extract(recorder)).getState());
    }

    @Test
    public void amrRecordingIsTurnedIntoText() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        launch();
        PlatformUtils.mediaRecordStart("10");
        // Lets 700 ms of fake time pass on the main looper while recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));

        // Robolectric's MediaRecorder writes nothing: put the AMR file where the device would have.
        File amr = (File) field(ZMediaRecorder.getInstance(), "mCurRecordFile");
        File wav = new File(app.getFilesDir(), "said.wav");
        // 8000 samples at 8000 Hz make one second of tone, which is converted into the file the
        // recorder is writing.
        writeWav(wav, 8000);
        Wav2amr.convertWav(wav, amr);

        PlatformUtils.mediaRecordStop();
        JSONObject result = new JSONObject(await("onEventCallBack", 16, 10000).data);
        assertEquals(1, result.getInt("state"));
        assertEquals("", result.getString("text"));
    }

    private static void writeWav(File file, int samples) throws Exception {
        // Builds a 44-byte PCM WAV header, then the samples: a RIFF size of 36 plus the data
        // bytes, a 16-byte fmt chunk, format 1, mono, 8000 Hz, a byte rate of 16000 (8000 * 2), a
        // block align of 2, 16 bits, and the data size. For 8000 samples that is 16000 data bytes
        // in a 16044-byte file.
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes()).put("fmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        // Writes the same tone the microphone source produces, little-endian as WAV requires.
        for (int t = 0; t < samples; t++) b.putShort((short) (12000 * Math.sin(2 * Math.PI * 440 * t / 8000.0)));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
    }
}
