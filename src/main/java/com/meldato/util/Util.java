/*
 * Static helpers for an Android activity or context, with no state kept between calls. They cover
 * permission and process checks, resource and asset lookups, and bitmap encoding, decoding and
 * scaling. They also cover whole-file copying and reading, JSON int conversion, manifest scheme
 * lookup and recursive file listing. Several helpers catch their own exceptions, print the stack
 * trace and return null or false, while getBitmapFormUri and getAssetsFileBytes throw IOException
 * instead. getBitmapFormUri finishes through zoomBitmap, and GetAllFile recurses through itself
 * and addFile.
 */
package com.meldato.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import com.meldato.platform.PlatformUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

public class Util
{
    public static boolean checkPermission(Activity activity, String permission)
    {
        PackageManager pm= activity.getPackageManager();
        // Checks the permission against this app's own package name, so the result is true only
        // for PERMISSION_GRANTED.
        return pm.checkPermission(permission, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static void checkParentPath(final File file) {
        if (file == null) {
            return;
        }

        // getParent returns null for a bare name such as "a.txt", and new File with a null string
        // throws NullPointerException, so the file needs a parent path.
        final File parent = new File(file.getParent());
        if (!parent.exists()) {
            parent.mkdirs();
        }
    }

    public static int getLaunchIconID(Context context)
    {
        // getIdentifier returns 0 when the package has no drawable named icon.
        return context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
    }

    public static String getString(Activity activity, int strID)
    {
        return activity.getResources().getString(strID);
    }

    public static Bitmap Bytes2Bimap(byte[] b) {
        // An empty array gives null without decoding, and a null array throws on b.length;
        // decodeByteArray itself returns null for undecodable bytes.
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        }
        else {
            return null;
        }
    }

    public static byte[] Bitmap2Bytes(Bitmap bm , Bitmap.CompressFormat format) {
        if(bm == null){
            return null;
        }
        byte[] data = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 60 applies to lossy formats such as JPEG; PNG is lossless and ignores it.
            bm.compress(format, 60, baos);
            data = baos.toByteArray();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static boolean saveBitmap(Bitmap bitmap, String bitName){
        // Always writes JPEG at quality 60, whatever extension bitName has. Try-with-resources
        // closes the stream, and any exception, including one from a null bitmap, gives false.
        try (FileOutputStream fileOutputStream = new FileOutputStream(bitName)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream);
            fileOutputStream.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static Bitmap getBitmap(Context context, String filename) {
        Bitmap bitmap = null;
        try {
            // Names starting with PlatformUtils.getEnvironmentPath() are decoded from the file
            // system, and anything else is opened as an asset name; any failure leaves bitmap
            // null.
            if (filename.startsWith(PlatformUtils.getEnvironmentPath())) {
                bitmap = BitmapFactory.decodeFile(filename);
            }
            else {
                InputStream input = context.getAssets().open(filename);
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static String buildTransaction(final String type) {
        // For example, type "img" gives "img" followed by the millisecond digits; two calls within
        // the same millisecond return the same string.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    // 通过Uri获取图片
    public static Bitmap getBitmapFormUri(Activity ac, Uri uri) throws FileNotFoundException, IOException {
        // The stream is opened twice: this first pass uses inJustDecodeBounds to read only the
        // dimensions, and it consumes the stream, so the real decode reopens the uri.
        InputStream input = ac.getContentResolver().openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        int originalWidth = onlyBoundsOptions.outWidth;
        int originalHeight = onlyBoundsOptions.outHeight;
        if ((originalWidth == -1) || (originalHeight == -1))
            return null;

        //图片分辨率以960 * 640为标准
        float hh = 960f;//这里设置高度为960f
        float ww = 640f;//这里设置宽度为640f
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可

        int be = 1;//be=1表示不缩放
        // Worked example: a 3000x2000 image gives be = (int)(3000/640) = 4 and decodes to about
        // 750x500. A square image matches neither branch and keeps be at 1, whatever its size.
        if (originalWidth > originalHeight && originalWidth > ww) {
            //如果宽度大的话根据宽度固定大小缩放
            be = (int) (originalWidth / ww);
        } else if (originalWidth < originalHeight && originalHeight > hh) {
            //如果高度高的话根据高度固定大小缩放
            be = (int) (originalHeight / hh);
        }
        if (be <= 0)
            be = 1;
        //比例压缩
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = be;//设置缩放比例
        bitmapOptions.inDither = true;//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional

        input = ac.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        // Sampling only shrinks by whole factors, so zoomBitmap finishes fitting the image into
        // 960x640, or 640x960 for portrait.
        return zoomBitmap(bitmap, 960, 640);
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
        if(bitmap == null)
            return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Matrix matrix = new Matrix();
        // Swaps the target box when its orientation differs from the bitmap's; a square bitmap
        // counts as portrait here.
        boolean turn = (width > height) != (w > h);
        if(turn) {
            int t = w;
            w = h;
            h = t;
        }

        float scaleWidht = ((float) w / width);
        float scaleHeight = ((float) h / height);

        // The smaller factor keeps the aspect ratio and fits the whole bitmap inside the box, and
        // smaller images are enlarged. E.g. 500x500 into 960x640 turns the box to 640x960, and the
        // scales 1.28 and 1.92 give 640x640.
        float scale = scaleWidht > scaleHeight? scaleHeight : scaleWidht;
        matrix.postScale(scale, scale);

        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    public static int[] getIntArray(JSONArray array)
    {
        int num = array.length();
        int values[] = new int[num];
        for(int i=0; i<num; i++)
        {
            try {
                // Each element must already be an Integer; any other type throws an uncaught
                // ClassCastException. A JSONException at any index makes the whole result null,
                // not a partial array.
                Integer v = (Integer)array.get(i);
                values[i] = v.intValue();
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return values;
    }

    public static boolean copyFileToPath(File filein, File fileout)
    {
        // Copies in 2 KB chunks until read signals the end. fileout is created or truncated, and
        // an exception such as a missing source gives false, possibly leaving fileout partly
        // written.
        try (FileInputStream in = new FileInputStream(filein);
             FileOutputStream out = new FileOutputStream(fileout)) {
            byte temp[] = new byte[2048];
            while(true)
            {
                int inLen = in.read(temp);
                if(inLen <= 0) break;
                out.write(temp, 0, inLen);
            }
            out.flush();
            return true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isMainProcess(Context context) {
        if(context == null) return false;
        ActivityManager am = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        if (processInfoList == null) return false;

        int pid = android.os.Process.myPid();
        String mainProcessName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo info : processInfoList) {
            // Finds this process's own entry by pid and compares its name with the package name,
            // which is the default name of the main process; if no entry has this pid, the result
            // is false.
            if (info.pid == pid) {
                if (mainProcessName.equals(info.processName)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Unlike getFileBytes, failures here reach the caller as IOException instead of null.
     */
    public static byte[] getAssetsFileBytes(Context context, String configFile) throws IOException
    {
        InputStream is = context.getAssets().open(configFile);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte temp[] = new byte[2048];
        while(true)
        {
            int inLen = is.read(temp);
            if(inLen <= 0) break;
            baos.write(temp, 0, inLen);
        }
        baos.flush();
        baos.close();
        is.close();

        // toByteArray still works after close, because closing a ByteArrayOutputStream has no
        // effect.
        return baos.toByteArray();
    }

    /**
     * Any failure, such as a missing file, gives null, while an empty file gives an empty array.
     */
    public static byte[] getFileBytes(File inputfile) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            FileInputStream fis = new FileInputStream(inputfile);
            byte temp[] = new byte[2048];
            while (true) {
                int inLen = fis.read(temp);
                if (inLen <= 0) break;
                baos.write(temp, 0, inLen);
            }
            baos.flush();
            fis.close();
            return baos.toByteArray();
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Drawable getDrawable(Context context, int id) {
        // From Lollipop the Context overload applies the context's theme; older versions fall back
        // to the Resources call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return context.getDrawable(id);
        else
            return context.getResources().getDrawable(id);
    }

    /**
     * Takes the scheme of the first data element that the app's manifest declares for this
     * activity. Returns null if there is none.
     */
    public static String getScheme(Activity activity) {
        try
        {
            String ns = "http://schemas.android.com/apk/res/android";
            XmlResourceParser parser = activity.getAssets().openXmlResourceParser("AndroidManifest.xml");
            boolean inActivity = false;
            // Data tags match at any depth inside the matching activity, so the first one wins
            // even without a scheme attribute, in which case getAttributeValue gives null.
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next())
            {
                // An activity section matches only when its android:name equals
                // getClass().getName() of the runtime instance.
                if (type == XmlPullParser.START_TAG && "activity".equals(parser.getName()))
                    inActivity = activity.getClass().getName().equals(parser.getAttributeValue(ns, "name"));
                else if (type == XmlPullParser.START_TAG && inActivity && "data".equals(parser.getName()))
                    return parser.getAttributeValue(ns, "scheme");
                else if (type == XmlPullParser.END_TAG && "activity".equals(parser.getName()))
                    inActivity = false;
            }
            return null;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    private static void addFile(ArrayList<File> files, File file)
    {
        if(file.isFile())
            files.add(file);
    }

    /**
     * Walks filedir depth-first and appends non-hidden regular files to files, skipping hidden
     * entries and their whole subtrees. The filter is applied through listFiles, so a directory it
     * rejects is never descended into.
     */
    public static void GetAllFile(File filedir, ArrayList<File> files, FileFilter filter)
    {
        if(filedir == null) return;
        if(filedir.isHidden()) return;
        if(!filedir.isDirectory())
        {
            if(filter == null || filter.accept(filedir))
                addFile(files, filedir);
            return;
        }
        // listFiles gives null when the directory cannot be listed, and addFile then adds nothing,
        // since a directory is not a file.
        File[] fs = filedir.listFiles(filter);
        if(fs == null)
        {
            if(filter == null || filter.accept(filedir))
                addFile(files, filedir);
            return;
        }
        for(int i=0; i<fs.length; i++)
        {
            if(fs[i] == null) continue;
            if(fs[i].isHidden()) continue;
            if(fs[i].isDirectory())
            {
                addFile(files, fs[i]);
                // The same filter decides which entries of each subdirectory are listed; recursion
                // depth follows the directory nesting.
                GetAllFile(fs[i], files, filter);
            }
            else {
                addFile(files, fs[i]);
            }
        }
    }
}
