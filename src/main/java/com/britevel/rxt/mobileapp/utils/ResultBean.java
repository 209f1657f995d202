/*
 * Serializable result holders that travel back from the scanner activity and are passed to JS
 * callbacks.
 */
package com.britevel.rxt.mobileapp.utils;

import java.io.Serializable;

public class ResultBean implements Serializable {
    private String errMsg;
    private String result;
    private ResultFileBean resultFileBean;

        @Override
    public String toString() {
        // Only errMsg and result are printed; resultFileBean is left out.
        return "ResultBean{" +
                ", errMsg='"+errMsg + '\'' +
                ", result='" + result + '\'' + '}';
    }



    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    /**
     * Static, so getVolumeAvailableCapacity can create it without an outer instance; it carries a
     * numeric long result, where ResultBean carries a String.
     */
    public static  class  ResultFileBean implements Serializable{
        private String errMsg;
        private long result;


        public String getErrMsg() {
            return errMsg;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

        public long getResult() {
            return result;
        }

        public void setResult(long result) {
            this.result = result;
        }
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
