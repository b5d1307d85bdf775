// Stand-in for the Centit platform's WebOptUtils (the platform can't be had here): only the members the plug-ins use.
package com.centit.framework.common;

import javax.servlet.http.HttpServletRequest;

public abstract class WebOptUtils {
    public static String getRequestAddr(HttpServletRequest request) {
        return request.getRemoteAddr();
    }
}
