/*
 * Declares four lookups against the remote authorization service, all limited to the application
 * symbols: a user's roles, all roles, all resources, and role-to-resource grants.
 */
package com.zennoza.locode.plugin.ca.auth;

import com.centit.framework.model.basedata.OptMethod;
import com.centit.framework.model.basedata.RoleInfo;
import com.centit.framework.model.basedata.RolePower;
import com.centit.framework.model.basedata.UserRole;

import java.util.List;

public interface ObtainAuthData {
    List<UserRole> getRoleByLoginUserNameAndAppSymbols(String loginUserName);

    List<RoleInfo> getRolesByAppSymbols();

    List<OptMethod> getResourcesByAppSymbols();

    List<RolePower> getRoleResourceByAppSymbols();
}
