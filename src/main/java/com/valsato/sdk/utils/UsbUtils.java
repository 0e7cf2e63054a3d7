/*
 * Small USB helpers over the libusb device API. They locate and claim an endpoint by type,
 * direction and address, release interfaces afterwards, report which of four endpoints are
 * missing, and recognise touchpad report packets.
 */
package com.valsato.sdk.utils;

import com.jwoolston.android.libusb.UsbDevice;
import com.jwoolston.android.libusb.UsbDeviceConnection;
import com.jwoolston.android.libusb.UsbEndpoint;
import com.jwoolston.android.libusb.UsbInterface;

public class UsbUtils {
    /**
     * 用于检测Endpoint是否为null
     */
    public static String checkEndPoint(UsbEndpoint bulkEndpointOut,UsbEndpoint bulkEndpointIn
                                     ,UsbEndpoint intEndpointOut,UsbEndpoint intEndpointIn){
        // An empty string means all four endpoints were given. Otherwise there is one
        // CRLF-terminated line per null argument.
        StringBuffer sb=new StringBuffer();
        if(bulkEndpointOut==null) sb.append("bulkEndpointOut == null ; \r\n");
        if(bulkEndpointIn==null) sb.append("bulkEndpointIn == null ; \r\n");
        if(intEndpointOut==null) sb.append("intEndpointOut == null ; \r\n");
        if(intEndpointIn==null) sb.append("intEndpointIn == null ; \r\n");
        return sb.toString();
    }

    public static UsbEndpoint findEndPoint(UsbDevice device,
            UsbDeviceConnection conn,int type,int direction,int address){
        int count = device.getInterfaceCount();
        for(int i=0;i<count;i++){
            UsbInterface intf = device.getInterface(i);
            int epcount = intf.getEndpointCount();
            for(int j=0;j<epcount;j++){
                UsbEndpoint ep = intf.getEndpoint(j);
                // Returns the first match in interface order, then endpoint order, and claims its
                // interface with the flag set to true before returning. With no match, nothing is
                // claimed and null comes back.
                if(ep.getType()==type
                        && ep.getDirection()==direction
                        && ep.getAddress()==address ){
                    conn.claimInterface(intf,true);
                    return ep;
                }
            }
        }
        return null;
    }

    public static void releaseInterface(UsbDevice device,
            UsbDeviceConnection conn){
        int count = device.getInterfaceCount();
        for(int i=0;i<count;i++){
            UsbInterface intf = device.getInterface(i);
            int epcount = intf.getEndpointCount();
            // Release runs once per endpoint of each interface, so an interface without endpoints
            // gets no release call.
            for(int j=0;j<epcount;j++){
                conn.releaseInterface(intf);
            }
        }
    }

    /**
     * 判断是否是tp的片源
     */
    public static boolean isTpData(byte[] data){
        return (data!=null && data.length>=3
                && data[0]==(byte)0xE2 && (data[1]==0x02|| data[1]==0x00) && data[2]!=0x00);
    }
}
