/*
 * Lombok bean with accessors, equals and both constructors; the all-args one takes error,
 * errorDescription and userinfo in that order.
 */
package com.zennoza.locode.plugin.ca.po;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * token/accessToken 的返回：出错时有 error 和 errorDescription，否则有 userinfo
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class CallbackSsoAuthResponse {
    private String error;

    private String errorDescription;

    private AccessTokenUserInfo userinfo;
}
