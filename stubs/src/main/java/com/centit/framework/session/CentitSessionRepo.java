// Stand-in for the Centit platform's CentitSessionRepo (the platform can't be had here): only the members the plug-ins call.
package com.centit.framework.session;

public interface CentitSessionRepo {
    void kickSessionByName(String loginName);
}
