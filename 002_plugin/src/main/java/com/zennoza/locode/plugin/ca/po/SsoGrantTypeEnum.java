/*
 * Pairs each SSO grant mode code with a type label; the callback compares an incoming mode string
 * only against the authorization-code constant's mode code.
 */
package com.zennoza.locode.plugin.ca.po;

public enum SsoGrantTypeEnum {

    /**
     * 授权码
     */
    AUTHORIZATION_CODE("2","AUTHORIZATION_CODE"),

    /**
     * 密码
     */
    PASSWORD("3","password");

    /**
     * The code compared with a callback's mode parameter.
     */
    private final String modeCode;
    private final String type;

    SsoGrantTypeEnum(String modeCode,String type){
        this.modeCode=modeCode;
        this.type=type;
    }

    public String getModeCode() {
        return modeCode;
    }

    public String getType() {
        return type;
    }
}
