// Stand-in for the Centit platform's CentitUserDetails (the platform can't be had here): the logged-in user,
// named by its login name, with an authority "R_" + code for each of its roles.
package com.centit.framework.model.security;

import com.alibaba.fastjson2.JSONObject;
import com.centit.framework.model.basedata.UserInfo;
import com.centit.framework.model.basedata.UserRole;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

public class CentitUserDetails implements Authentication {
    private final UserInfo userInfo;
    private List<UserRole> userRoles = new ArrayList<>();
    private String loginIp;

    public CentitUserDetails(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserRoles(List<UserRole> userRoles) {
        this.userRoles = userRoles == null ? new ArrayList<>() : userRoles;
    }

    public void setLoginIp(String loginIp) {
        this.loginIp = loginIp;
    }

    /**
     * The user, its role codes and login address; this UserInfo holds no password to leave out.
     */
    public JSONObject toJsonWithoutSensitive() {
        JSONObject json = new JSONObject();
        json.put("userInfo", JSONObject.from(userInfo));
        json.put("userRoles", roleCodes());
        json.put("loginIp", loginIp);
        return json;
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        List<GrantedAuthority> authorities = new ArrayList<>();
        for (String roleCode : roleCodes()) {
            authorities.add(new SimpleGrantedAuthority("R_" + roleCode));
        }
        return authorities;
    }

    private List<String> roleCodes() {
        List<String> roleCodes = new ArrayList<>();
        for (UserRole role : userRoles) {
            roleCodes.add(role.getId().getRoleCode());
        }
        return roleCodes;
    }

    @Override
    public Object getCredentials() {
        return null;
    }

    @Override
    public Object getDetails() {
        return loginIp;
    }

    @Override
    public Object getPrincipal() {
        return userInfo;
    }

    @Override
    public boolean isAuthenticated() {
        return true;
    }

    @Override
    public void setAuthenticated(boolean isAuthenticated) {
    }

    @Override
    public String getName() {
        return userInfo.getLoginName();
    }
}
