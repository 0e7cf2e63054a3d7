/*
 * Wraps a block of shared memory for byte-level writing and reading, backed by SharedMemory from
 * API 27 and by MemoryFile below it. Each instance holds only one of the two backings. Every read,
 * write and close picks its branch from the running API level, so the backing must match the
 * device the code runs on. On API 27 and up, the first write and the first read each map the
 * memory once and keep that mapping until close.
 */
package com.valsato.sdk.utils.memoryshare;

import android.os.Build;
import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.os.SharedMemory;
import android.system.ErrnoException;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class DeepVueMemory {
    private SharedMemory mHightLevelMemoryFile;
    private MemoryFile mLowLevelMemoryFile;
    /**
     * These are the cached read-write and read-only mappings, created on the first write and the
     * first read and unmapped in close. A failed map leaves them null, so the next call tries
     * again.
     */
    private ByteBuffer mWriterMapping;
    private ByteBuffer mReadMapping;

    public DeepVueMemory(SharedMemory memoryFile) {
        this.mHightLevelMemoryFile = memoryFile;
    }

    public DeepVueMemory(MemoryFile memoryFile) {
        mLowLevelMemoryFile = memoryFile;
    }

    public static DeepVueMemory openMemoryFile(ParcelFileDescriptor fd, String name, int len){
        // 1 = PROT_READ
        return new DeepVueMemory(MemoryFileHelper.openMemoryFile(fd, len, 1));
    }

    public static DeepVueMemory openMemoryFile(SharedMemory sharedMemory){
        return new DeepVueMemory(sharedMemory);
    }

    public static DeepVueMemory creatMemoryFile(String name, int size){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){
            try {
                return new DeepVueMemory(SharedMemory.create(name, size));
            } catch (ErrnoException e) {
                e.printStackTrace();
            }
            // Failure to create the SharedMemory is only printed, and the caller gets null.
            return null;
        }else {
            return new DeepVueMemory(MemoryFileHelper.createMemoryFile(name, size));
        }
    }

    public ParcelFileDescriptor getLowLevelMemoryFile(){
        return MemoryFileHelper.getParcelFileDescriptor(mLowLevelMemoryFile);
    }

    public SharedMemory getHightLevelMemoryFile(){
        return mHightLevelMemoryFile;
    }

    public void writeBytes(byte[] buffer, int srcOffset, int destOffset, int count){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){
            // 只做一次映射
            if (mWriterMapping==null){
                try {
                    mWriterMapping = mHightLevelMemoryFile.mapReadWrite();
                } catch (ErrnoException e) {
                    e.printStackTrace();
                }
            }
            // If mapping failed, the write is skipped and nothing reports it to the caller.
            // Otherwise position is reset on each call because the mapping is reused. put throws
            // BufferOverflowException when count exceeds the bytes from destOffset to the end,
            // e.g. 20 bytes at offset 90 in a 100-byte block.
            if (mWriterMapping == null) return;
            ((Buffer) mWriterMapping).position(destOffset);
            mWriterMapping.put(buffer, srcOffset, count);
        }else {
            try {
                mLowLevelMemoryFile.writeBytes(buffer, srcOffset, destOffset, count);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies count bytes from shared memory at srcOffset into buffer[destOffset]. Returns count on
     * API 27+ and the MemoryFile count below it, or -1 when the mapping or read fails.
     */
    public int readBytes(byte[] buffer, int srcOffset, int destOffset, int count){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){
            // 只做一次映射
            if (mReadMapping==null) {
                try {
                    mReadMapping = mHightLevelMemoryFile.mapReadOnly();
                } catch (ErrnoException e) {
                    e.printStackTrace();
                }
            }
            if (mReadMapping==null) return -1;
            ((Buffer) mReadMapping).position(srcOffset);
            // get throws BufferUnderflowException when count runs past the end of the block,
            // measured from srcOffset.
            mReadMapping.get(buffer, destOffset, count);
        }else {
            try {
                return mLowLevelMemoryFile.readBytes(buffer, srcOffset, destOffset, count);
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
        }
        return count;
    }

    public void close(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){
            // The cached mappings are unmapped and dropped.
            mHightLevelMemoryFile.close();
            if (mReadMapping != null) {
                SharedMemory.unmap(mReadMapping);
                mReadMapping = null;
            }
            if (mWriterMapping != null) {
                SharedMemory.unmap(mWriterMapping);
                mWriterMapping = null;
            }
        } else {
            mLowLevelMemoryFile.close();
        }
    }
}
