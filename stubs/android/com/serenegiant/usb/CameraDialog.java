// Stand-in for saki4510t UVCCamera's CameraDialog (stubs/android): only the interface of its parent, which the app implements; the dialog is never shown.
package com.serenegiant.usb;

public class CameraDialog {

    public interface CameraDialogParent {

        USBMonitor getUSBMonitor();

        void onDialogResult(boolean canceled);
    }
}
