/*
 * Mutable holder bundling a ParcelFileDescriptor with a file name and a byte length. All three are
 * set by the constructor and exposed as public fields.
 */
package com.valsato.sdk.utils.memoryshare;

import android.os.ParcelFileDescriptor;

public class LowMemoryFileDescriptor {
    public ParcelFileDescriptor parcelFileDescriptor;
    public String fileName;
    public int fileLength;
    public LowMemoryFileDescriptor(ParcelFileDescriptor parcelFileDescriptor, String fileName, int fileLength) {
        this.parcelFileDescriptor = parcelFileDescriptor;
        this.fileName = fileName;
        this.fileLength = fileLength;
    }
}
