/*
 * Runs cloud dictation in Mandarin, either from the microphone while saving the audio as a wav
 * file, or from an audio buffer already in memory. Each start method stores the caller's listener
 * in a shared field, clears earlier partial results, sets up the recognizer on first use and then
 * starts a session. One shared RecognizerListener collects numbered partial results and, on the
 * last one, joins them and reports success. Every completion path clears the stored listener, so a
 * caller is told of the outcome at most once. onApplication must run first, because it sets the
 * directory and creates the speech utility.
 */
package com.meldato.third.ifly;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.meldato.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class ZIFLYTool {

    private Activity mActivity = null;
    private SpeechRecognizer mIat = null;
    private  String mPath = null;
    /**
     * A LinkedHashMap keyed by sequence number keeps the order the pieces arrived in; a repeated
     * number replaces the text but keeps its place.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    private File mCurRecordFile = null;
    private iflyA2tListener mListener = null;
    public static final int kIFLYFail = 0;
    public static final int kIFLYSuccess = 1;

    public  interface iflyA2tListener{
        abstract  void onComplete(int state,String result,File file);
        abstract  void onVolume(int volume);
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public void onApplication(Application application,String path) {
        this.mPath = path;
        SpeechUtility.createUtility(application, "appid=YOUR_IFLY_APPID");
    }

    public void iflyStartListener(final String fileName, final long speech_timeout, final iflyA2tListener complete) {

        // Overwriting the listener sends any callbacks still pending from an earlier session to
        // this new caller.
        mListener = complete;

        mIatResults.clear();

        // 设置音频频保存路径
        mCurRecordFile =  new File(mPath+"/"+fileName);
        // Parent folders are created, and an old file of the same name is removed so an earlier
        // recording is not left under this name.
        Util.checkParentPath(mCurRecordFile);
        if(mCurRecordFile.exists()) {
            mCurRecordFile.delete();
        }

        // The recognizer is built once and reused, so later sessions only reset its parameters.
        if(null == mIat){
            mIat = SpeechRecognizer.createRecognizer(mActivity,new InitListener(){
                @Override
                public void onInit(int code) {
                    Log.d("ZIFLYTool", "SpeechRecognizer init() code = " + code);
                    if (code != 0) {
                        Log.e("ZIFLYTool", "SpeechRecognizer init() code = " + code);
                    }
                }
            });
        }

        // Setting "params" to null clears earlier settings, so values from a buffer session, such
        // as audio_source -1, do not carry over.
        mIat.setParameter( "params", null );
        mIat.setParameter("domain","iat");
        mIat.setParameter("language","zh_cn");
        mIat.setParameter("accent","mandarin ");
        mIat.setParameter( "engine_type", "cloud" );


        mIat.setParameter( "asr_audio_path", mCurRecordFile.getPath() );


        mIat.setParameter( "audio_format","wav" );
        mIat.setParameter("audio_source","1");
        mIat.setParameter( "sample_rate", "8000" );


        // The timeout is passed as text, for example 60000 becomes "60000".
        mIat.setParameter("speech_timeout",""+speech_timeout);

        boolean isListening = true;

        int ret  =mIat.startListening(mRecognizerListener);
        // A nonzero code means the session did not start, so failure is reported to the caller
        // right away.
        if (ret != 0) {
            Log.e("", "ifly-听写失败,错误码：" +ret);
            isListening = false;
        }


        if(isListening == false){
            if(mListener != null){
                mListener.onComplete(kIFLYFail,"trans fail",mCurRecordFile);
                mListener= null;
            }
        }
    }

    public void iflyStop(){
        if(mIat != null){
            if(mIat.isListening()){
                mIat.stopListening();
            }
        }
    }

    public void iflyStartLocalListener(byte[] buffer, final iflyA2tListener complete)
    {
        mListener = complete;

        mIatResults.clear();

        if(null == mIat){
            mIat = SpeechRecognizer.createRecognizer(mActivity,new InitListener() {
                @Override
                public void onInit(int code) {
                    Log.e("","ifly-初始化："+code);
                }
            });
        }

        mIat.setParameter( "params", null );
        mIat.setParameter("domain","iat");
        mIat.setParameter("language","zh_cn");
        mIat.setParameter("accent","mandarin ");
        mIat.setParameter( "engine_type", "cloud" );

        // A source of -1 makes the recognizer take audio from writeAudio rather than the
        // microphone.
        mIat.setParameter("audio_source","-1");

        mIat.setParameter( "sample_rate", "8000" );



        boolean isListening = true;

        int ret  =mIat.startListening(mRecognizerListener);
        if (ret != 0) {
            Log.e("", "ifly-识别失败,错误码：" +ret);
            isListening = false;
        } else {

            // With no buffer, the session that has just started is cancelled and reported as a
            // failure.
            if(buffer == null){
                mIat.cancel();
                Log.e("","读取音频流失败");
                isListening = false;
            }
            else{
                // The whole buffer goes in one write, and stopListening marks the end of input;
                // results then arrive through the shared listener.
                mIat.writeAudio(buffer,0,buffer.length);
                mIat.stopListening();
            }
        }

        if(isListening == false){
            if(mListener != null){
                // The file handed back is whatever the last microphone session set, or null if
                // none has run.
                mListener.onComplete(kIFLYFail,"trans fail",mCurRecordFile);
                mListener= null;
            }
        }

    }

    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            Log.e("","ifly-开始说话");
        }

        @Override
        public void onError(SpeechError error) {
            Log.e("","ifly-"+error.getPlainDescription( true ));
            if(mListener != null){
                // On failure the readable error text takes the place of the result string.
                mListener.onComplete(kIFLYFail,error.getPlainDescription( true ),mCurRecordFile);
                mListener= null;
            }
        }

        @Override
        public void onEndOfSpeech() {
           Log.e("","ifly-结束说话");
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            Log.e("ifly", "ifly-" + results.getResultString());
            saveResult(results);
            // On the last piece the texts are joined in map order; for example, "1" to "Hello" and
            // "2" to " world" give "Hello world".
            if (isLast) {
                StringBuffer resultBuffer = new StringBuffer();
                for (String key : mIatResults.keySet()) {
                    resultBuffer.append(mIatResults.get(key));
                }
                if(mListener != null){
                    mListener.onComplete(kIFLYSuccess,resultBuffer.toString(),mCurRecordFile);
                    mListener= null;
                }
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
           Log.e("","ifly-当前正在说话，音量大小："+volume);
           Log.e("","ifly-返回音频数据："+data.length);
            if(mListener != null){
                // Scales the volume by 100/22 with integer division and caps it at 100: volume 11
                // gives 50, volume 30 gives 136, which is capped to 100.
                int level = (volume*100) /22;
                if(level > 100){
                    level = 100;
                }
                mListener.onVolume(level);
            }
        }


        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };


    /**
     * A piece that fails to parse is logged and skipped, so the joined text simply lacks it.
     */
    private void saveResult(RecognizerResult results) {
        try{

            JSONObject json = new JSONObject(results.getResultString());
            String sn =  json.optString("sn");
            String text = JsonParser.parseIatResult(results.getResultString());
            mIatResults.put(sn, text);

        }catch (Exception e){
            e.printStackTrace();
        }


    }
}
