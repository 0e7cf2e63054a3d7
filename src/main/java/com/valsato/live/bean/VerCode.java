/*
 * Holds a suc and an err string; each stays null until it is set.
 */
package com.valsato.live.bean;

public class VerCode {
    private String suc;
    private String err;

    public String getSuc() {
        return suc;
    }

    public void setSuc(String suc) {
        this.suc = suc;
    }

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }
}
