// Stand-in for ArcSoft ArcFace v1's ASAE_FSDKAge (stubs/android): the estimated age of one face.
package com.arcsoft.ageestimation;

public class ASAE_FSDKAge {

    private int age;

    public int getAge() {
        return age;
    }
}
