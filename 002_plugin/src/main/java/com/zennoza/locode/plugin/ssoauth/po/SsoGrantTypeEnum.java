/*
 * Pairs each sign-in mode with the code compared against a request's mode string and a separate
 * type label; codes match only as exact strings, so "02" matches neither mode.
 */
package com.zennoza.locode.plugin.ssoauth.po;

public enum SsoGrantTypeEnum {
    /**
     * 2表示使用授权码模式
     */
    AUTHORIZATION_CODE("2","AUTHORIZATION_CODE"),

    /**
     * 3表示使用密码模式
     */
    PASSWORD("3","password");

    private final String modeCode;
    private final String type;
    SsoGrantTypeEnum(String modeCode, String type) {
        this.modeCode = modeCode;
        this.type = type;
    }

    public String getModeCode() {
        return modeCode;
    }

    public String getType() {
        return type;
    }
}
