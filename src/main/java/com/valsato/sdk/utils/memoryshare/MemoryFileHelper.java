/*
 * Passes shared memory between processes. One side creates a MemoryFile and dups its descriptor
 * with getParcelFileDescriptor. The other side receives that descriptor and rebuilds a mapped
 * MemoryFile around it with openMemoryFile. Both descriptor methods reach non-public MemoryFile
 * members by reflection and catch every exception.
 */
package com.valsato.sdk.utils.memoryshare;

import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Shares a MemoryFile between processes below API 27, through its hidden descriptor. Failures
 * are printed and give null.
 */
public class MemoryFileHelper {

    public static MemoryFile createMemoryFile(String name, int size) {
        try {
            return new MemoryFile(name, size);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps the shared descriptor of another process's MemoryFile; mode is the mmap protection
     * (1 = PROT_READ).
     */
    public static MemoryFile openMemoryFile(ParcelFileDescriptor fd, int length, int mode) {
        try {
            // a throw-away file whose descriptor and mapping are replaced by the shared ones
            MemoryFile memoryFile = new MemoryFile("share", 1);
            // Closing first releases the throw-away file's own descriptor and mapping, so only the
            // shared ones set below remain in the object.
            memoryFile.close();
            FileDescriptor descriptor = fd.getFileDescriptor();
            setField(memoryFile, "mFD", descriptor);
            // length must match the size the other process created; both the mapping and the
            // stored length use it.
            setField(memoryFile, "mLength", length);
            Method mmap = MemoryFile.class.getDeclaredMethod("native_mmap", FileDescriptor.class, int.class, int.class);
            mmap.setAccessible(true);
            // native_mmap is static, hence the null target; the address it returns is stored as
            // mAddress.
            setField(memoryFile, "mAddress", mmap.invoke(null, descriptor, length, mode));
            return memoryFile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ParcelFileDescriptor getParcelFileDescriptor(MemoryFile memoryFile) {
        try {
            Method method = MemoryFile.class.getDeclaredMethod("getFileDescriptor");
            method.setAccessible(true);
            // dup gives the caller its own descriptor, which stays open after the MemoryFile
            // closes and must be closed by whoever holds it.
            return ParcelFileDescriptor.dup((FileDescriptor) method.invoke(memoryFile));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        Field field = MemoryFile.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
