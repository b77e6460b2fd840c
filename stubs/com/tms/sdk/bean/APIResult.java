// Stand-in for the TMS push SDK (com.tms.sdk): a request's result code.
package com.tms.sdk.bean;

public class APIResult {
    public final String code;
    public final String msg;

    public APIResult(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return "000".equals(code);
    }
}
