/*
 * User identity from the SSO accessToken answer, a login name and an employee id, as a Lombok
 * bean.
 */
package com.zennoza.locode.plugin.ca.po;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * token/accessToken 返回的用户信息
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class AccessTokenUserInfo {
    private String username;

    private String employeeId;
}
