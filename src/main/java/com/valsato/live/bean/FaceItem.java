/*
 * Pairs a detected AFD_FSDKFace with an index and a size value so that faces can be sorted by
 * size.
 */
package com.valsato.live.bean;

import com.arcsoft.facedetection.AFD_FSDKFace;

public class FaceItem implements Comparable<FaceItem> {
    private int faceIndex;
    private int faceSize;
    private AFD_FSDKFace face;

    public FaceItem(int index, int size, AFD_FSDKFace face) {
        this.faceIndex = index;
        this.faceSize = size;
        this.face = face;
    }

    public int getFaceIndex() {
        return faceIndex;
    }

    public void setFaceIndex(int faceIndex) {
        this.faceIndex = faceIndex;
    }

    public int getFaceSize() {
        return faceSize;
    }

    public void setFaceSize(int faceSize) {
        this.faceSize = faceSize;
    }

    public AFD_FSDKFace getFace() {
        return face;
    }

    public void setFace(AFD_FSDKFace face) {
        this.face = face;
    }

    @Override
    public int compareTo(FaceItem another) {
        if(this.faceSize > another.getFaceSize()) {
            return 1;
        } else if (this.faceSize < another.getFaceSize()) {
            return -1;
        }
        return 0;
    }
}
