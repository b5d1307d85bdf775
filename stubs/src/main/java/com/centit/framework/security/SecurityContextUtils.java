// Stand-in for the Centit platform's SecurityContextUtils (the platform can't be had here): only the members the plug-ins use.
package com.centit.framework.security;

import com.alibaba.fastjson2.JSONObject;
import com.centit.framework.common.ResponseData;
import com.centit.framework.common.WebOptUtils;
import com.centit.framework.model.adapter.PlatformEnvironment;
import com.centit.framework.model.security.CentitUserDetails;

import javax.servlet.http.HttpServletRequest;

public abstract class SecurityContextUtils {
    public static final String PUBLIC_ROLE_CODE = "public";
    public static final String ANONYMOUS_ROLE_CODE = "anonymous";
    public static final String SPRING_ANONYMOUS_ROLE_CODE = "ROLE_ANONYMOUS";

    /**
     * Records the caller's address on the login; the platform's other local settings don't exist here.
     */
    public static void fetchAndSetLocalParams(CentitUserDetails ud, HttpServletRequest request,
                                              PlatformEnvironment platformEnvironment) {
        ud.setLoginIp(WebOptUtils.getRequestAddr(request));
    }

    /**
     * The session id as accessToken, and the user's JSON.
     */
    public static ResponseData makeLoginSuccessResponse(CentitUserDetails ud, HttpServletRequest request) {
        JSONObject data = new JSONObject();
        data.put("accessToken", request.getSession().getId());
        data.put("userInfo", ud.toJsonWithoutSensitive());
        return new ResponseData(0, "OK", data);
    }
}
