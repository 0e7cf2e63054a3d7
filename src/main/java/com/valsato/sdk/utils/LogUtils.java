package com.valsato.sdk.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogUtils {
    public static boolean isDebug=false;
    public static boolean isWriterFile=false;
    public static void log(String tag ,String msg){
        // Nothing is logged unless isDebug is set. isWriterFile then chooses between logcat and
        // the file.
        if(!isDebug){
            return;
        }
        if(!isWriterFile){
            Log.e(tag,msg);
        }else{
            String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            try {
                // Appends "tag, tab, millis, tab, msg, CRLF" to valsatoGlass/log.txt on external
                // storage. The file is opened and closed on every call, and IOException is only
                // printed.
                File f = new File(sdPath + File.separator + "valsatoGlass", "log.txt");
                if(!f.exists()){
                    f.getParentFile().mkdirs();
                    f.createNewFile();
                }
                String fileContent = tag+"\t"+ System.currentTimeMillis()+"\t" +msg + "\r\n";
                try (FileOutputStream outStream = new FileOutputStream(f,true)) {
                    outStream.write(fileContent.getBytes());
                    outStream.flush();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }
}
