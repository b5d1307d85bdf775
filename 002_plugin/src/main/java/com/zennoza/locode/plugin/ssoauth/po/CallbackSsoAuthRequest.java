/*
 * Holds the SSO callback's query values as plain strings, with Lombok generating accessors, both
 * constructors and a builder.
 */
package com.zennoza.locode.plugin.ssoauth.po;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 认证回调接口参数
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class CallbackSsoAuthRequest {
    private String mode;            //模式
    private String code;
    private String tempCode;
    private String mickey;
    private String uc;
    private String refer;

}
