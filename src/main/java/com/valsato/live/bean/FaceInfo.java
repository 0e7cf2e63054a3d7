/*
 * Collects the age and gender found for one detection as they arrive separately.
 */
package com.valsato.live.bean;

/**
 * Age and gender of the face found by one detection (code). The result is complete once age is
 * not -1 and gender is not null.
 */
public class FaceInfo {
    private int code;
    /**
     * Starts at -1 rather than 0, so an unknown age differs from a real age of 0.
     */
    private int age = -1;
    private String gender;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
