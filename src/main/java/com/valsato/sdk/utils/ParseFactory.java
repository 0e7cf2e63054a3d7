/*
 * Maps a raw USB report to a typed data object by its leading bytes. The first byte picks the
 * family and, for most families, the second byte picks the kind; the chosen object then parses the
 * full array itself. Unrecognised or null input yields null. parseKey turns a remote-control key
 * byte into a readable label for logging.
 */
package com.valsato.sdk.utils;

import com.valsato.sdk.bean.AudioVolumeData;
import com.valsato.sdk.bean.IUsbData;
import com.valsato.sdk.bean.LightStatusData;
import com.valsato.sdk.bean.TPEnableData;
import com.valsato.sdk.bean.TPQueryData;
import com.valsato.sdk.bean.factoy.FlagData;
import com.valsato.sdk.bean.factoy.SNData;
import com.valsato.sdk.bean.factoy.VersionData;
import com.valsato.sdk.tp.ITouchPadListener;

public class ParseFactory {
    /**
     * 解析Usb数据
     */
    public static  IUsbData parse(byte[] data){
        // Every branch tests null and length before reading bytes, so a short array fails its
        // branch instead of throwing. The minimum is 2 bytes for E1 and E5 and 3 bytes for the
        // rest.
        if(data!=null && data.length>=3
                && data[0]==(byte)0xE0 && data[1]==0x01){ //音量
            AudioVolumeData audioVolumeData=new AudioVolumeData();
            audioVolumeData.parseUsbData(data);
            return audioVolumeData;
        }else if(data!=null && data.length>=2
                && data[0]==(byte)0xE1 ){ //灯光
            LightStatusData lightStatusData=new LightStatusData();
            lightStatusData.parseUsbData(data);
            return lightStatusData;
        }else if(data!=null && data.length>=3
                && data[0]==(byte)0xE2 && (data[1]==0x02|| data[1]==0x00) && data[2]!=0x00){ //Tp使能开关
            // Uses the same test as UsbUtils.isTpData. A zero third byte fails it, and the Tp
            // status branch needs 0x01 as the second byte, so {E2, 00, 00} returns null.
            TPEnableData tpEnableData=new TPEnableData();
            tpEnableData.parseUsbData(data);
            return tpEnableData;
        }else if(data!=null && data.length>=3
                && data[0]==(byte)0xE2 && data[1]==0x01){ //Tp状态
            TPQueryData tpQueryData=new TPQueryData();
            tpQueryData.parseUsbData(data);
            return tpQueryData;
        }else if(data!=null && data.length>2
                && data[0]==(byte)0xE4 && data[1]==0x01){ //Flag结果
            FlagData flagData=new FlagData();
            flagData.parseUsbData(data);
            return flagData;
        }else if(data!=null && data.length>2
                && data[0]==(byte)0xE4 && data[1]==0x00){ //SN
            SNData snData=new SNData();
            snData.parseUsbData(data);
            return snData;
        }else if(data!=null && data.length>1
                && data[0]==(byte)0xE5){ //Version
            VersionData versionData=new VersionData();
            versionData.parseUsbData(data);
            return versionData;
        }
        return null;
    }

    /**
     * 解析遥控器Key
     */
    public static String parseKey(byte keycode){
        //0x1c=28,0x1d=29,0x1a=26,0x1b=27,0x1e=30
        if(keycode==ITouchPadListener.KEY_UP) return "KEY_UP";
        if(keycode==ITouchPadListener.KEY_DOWN) return "KEY_DOWN";
        if(keycode==ITouchPadListener.KEY_LEFT) return "KEY_LEFT";
        if(keycode==ITouchPadListener.KEY_RIGHT) return "KEY_RIGHT";
        if(keycode==ITouchPadListener.KEY_CLICK) return "KEY_CLICK";
        // Keycode is a signed byte, so 0x80 prints as -128. The current millis are appended, which
        // makes this label differ on every call.
        return "其他:"+keycode+", "+System.currentTimeMillis();
    }
}
