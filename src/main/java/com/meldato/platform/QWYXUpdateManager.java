/*
 * Downloads an update package on a background thread, saves it at a fixed path under external
 * storage, and then hands that file to PlatformUtils.installAPK. UpdateClient stores the URL and
 * starts the download at once. The worker thread only sends DOWN_UPDATE, DOWN_OVER or DOWN_FAILED
 * messages to mHandler. mHandler reports progress to native code through Gamejni.updateVersion,
 * starts the install, or shows a failure toast. showNoticeDialog is a separate entry point that
 * only builds and shows a confirm dialog.
 */
package com.meldato.platform;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.meldato.util.ZLog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class QWYXUpdateManager {
	/**
	 * Evaluated when the class loads. Every download writes the same file name, so a new package
	 * overwrites the previous one.
	 */
	private static final String savePath = Environment.getExternalStorageDirectory().getPath()+"/zsdz/";
    private static final String saveFileName = savePath + "dzso.apk";
    // 下载状态
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private static final int DOWN_FAILED = 3;
    private Context mContext;
    private Dialog noticeDialog;
    private String updateMsg = "有最新的软件包哦，亲快下载吧~";
    private Thread downLoadThread;
    private String mApkUrl = "";
    /**
     * Checked after each chunk is written; the copy loop continues only while it stays false.
     */
    private boolean interceptFlag = false;
    /**
     * new Handler() binds to the Looper of the thread that constructs this object and throws on a
     * thread without one. The cases below therefore run on that thread, never on the download
     * thread, which is what lets them show a Toast.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
            case DOWN_UPDATE:
            	ZLog.e("", "process="+msg.arg1);
            	// arg1 is the percentage computed in downLoadApkFile. The modulo keeps values
            	// passed here below 100, and the final 100 is sent by the DOWN_OVER case instead.
            	Gamejni.updateVersion(msg.arg1%100);
                break;
            case DOWN_OVER:  
            	ZLog.e("", "process=100");
            	Gamejni.updateVersion(100);
                // Runs only after downLoadApkFile has written and closed the whole file and
                // returned true.
                installApk();
                break;
            case DOWN_FAILED:
            	Gamejni.updateVersion(-1);
            	Toast.makeText(mContext, "下载安装包失败", Toast.LENGTH_LONG).show();
            	break;
            default:
                break;
            }
        }
    };
    public QWYXUpdateManager(Context context){
    	this.mContext = context;
    }
    /**
     * Each call starts a new download thread on the shared mApkUrl and the same target file.
     */
    public void UpdateClient(String url){
    	this.mApkUrl = url;
    	showLoadingDialog();
    }
    public void showNoticeDialog(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("软件版本更新");
        builder.setMessage(updateMsg);
        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDownloadDialog();
            }
        });
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        noticeDialog = builder.create();
        noticeDialog.show();
    }
    
    private void showDownloadDialog(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("软件版本更新");
    }
    
    private void showLoadingDialog(){
    	downloadApk();
    }
    private void downloadApk(){
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }
    private void installApk(){
        PlatformUtils.installAPK(new File(saveFileName));
    }
    
    /**
     * Runs on downLoadThread and never touches the UI. Every outcome, including an exception, ends
     * in exactly one DOWN_OVER or DOWN_FAILED message.
     */
    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
        	InputStream is = null;
        	HttpURLConnection conn = null;
        	try {
				URL url = new URL(mApkUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				ZLog.e("", "down.content="+conn.getContent());
				// Any status other than 200 counts as failure, and no file is written.
				if ( conn.getResponseCode() != HttpURLConnection.HTTP_OK ){
					mHandler.sendEmptyMessage(DOWN_FAILED);
					return;
				}
				is = conn.getInputStream();
				String ce = conn.getContentEncoding();
				ZLog.e("", "down.contentEncoding="+ce);
				// A gzip or deflate Content-Encoding is unpacked while reading; any other encoding
				// passes through raw.
				if ( ce != null ){
					if ( ce.equalsIgnoreCase("gzip")){
						is = new GZIPInputStream(conn.getInputStream());
					}
					else if ( ce.equalsIgnoreCase("deflate")){
						is = new InflaterInputStream(conn.getInputStream());
					}
				}
				String ct = conn.getContentType();
				ZLog.e("", "down.contentType="+ct);
				// Only bodies typed as an Android package or generic binary are saved. An HTML
				// body is logged and then fails, and any other type fails at once.
				if ( ct.startsWith("application/vnd.android") || ct.startsWith("application/octet-stream")){
					if ( downLoadApkFile(is, conn) )
						mHandler.sendEmptyMessage(DOWN_OVER);
					else
						mHandler.sendEmptyMessage(DOWN_FAILED);
				}
				else if (ct.startsWith("text/html")){
					DataInputStream dis = new DataInputStream(is);
					String str = dis.readUTF();
					ZLog.e("", "down.text="+str);
					mHandler.sendEmptyMessage(DOWN_FAILED);
				}
				else
					mHandler.sendEmptyMessage(DOWN_FAILED);
			} catch (Exception e) {
				// Any exception, from the network or the file, ends in DOWN_FAILED; the finally
				// block still disconnects.
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_FAILED);
			} finally {
				if (conn != null)
					conn.disconnect();
			}
        }
        // Copies the body to saveFileName in 4096-byte chunks and sends one progress message per
        // read. Returns true after the loop ends and both streams are closed. Returns false on any
        // exception, which can leave a partial file behind.
        private boolean downLoadApkFile(InputStream is, HttpURLConnection conn) {
        	FileOutputStream fos = null;
        	boolean ret = false;
        	try {
        		File file = new File(savePath);
        		if (!file.exists())
        			file.mkdir();
        		file = new File(saveFileName);
        		fos = new FileOutputStream(file);
        		// fsize is -1 without a Content-Length (chunked or compressed): progress then stays 0.
        		int fsize = conn.getContentLength();
        		// A Content-Length of 0 skips the copy and returns false, so an empty body is
        		// reported as a failure.
        		if ( fsize != 0 ){
	        		byte[] buf = new byte[4096];
	        		int c = 0;
	        		do{
	        			int n = is.read(buf);
	        			c += n;
	        			Message msg = new Message();
	        			msg.what = DOWN_UPDATE;
	        			// Example: with fsize 200000 and c 50000, (50000f / 200000) * 100 gives
	        			// 25. Casting to float first avoids the integer division c / fsize, which
	        			// would be 0 for every chunk before the last.
	        			msg.arg1 = fsize > 0 ? (int)(((float)c / fsize)*100) : 0;
	        			mHandler.sendMessage(msg);
	        			// read returns -1 at end of stream, which breaks out of the loop; that
	        			// read's progress message has already been sent.
	        			if ( n > 0 )
	        				fos.write(buf, 0,n);
	        			else
	        				break;
	        		}while(interceptFlag == false );
	        		// The finally block closes fos a second time, which has no further effect on
	        		// an already closed FileOutputStream.
	        		fos.flush();
	        		fos.close();
	        		is.close();
	        		ret = true;
        		}
        	}catch(Exception ex){
        		ex.printStackTrace();
        	}finally{
        		if (fos != null) {
	        		try {
						fos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
        		}
        	}
        	return ret;
        }
    };
}
