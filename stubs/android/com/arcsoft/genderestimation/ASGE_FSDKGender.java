// Stand-in for ArcSoft ArcFace v1's ASGE_FSDKGender (stubs/android): the estimated gender (0 male, 1 female, -1 unknown) of one face.
package com.arcsoft.genderestimation;

public class ASGE_FSDKGender {

    private int gender;

    public int getGender() {
        return gender;
    }
}
