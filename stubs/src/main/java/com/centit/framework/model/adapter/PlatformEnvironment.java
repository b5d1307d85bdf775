// Stand-in for the Centit platform's PlatformEnvironment (the platform can't be had here): only the members the plug-ins call.
package com.centit.framework.model.adapter;

import com.centit.framework.model.basedata.OsInfo;
import com.centit.framework.model.security.CentitUserDetails;

import java.util.List;

public interface PlatformEnvironment {
    List<OsInfo> listOsInfos(String topUnit);

    CentitUserDetails loadUserDetailsByLoginName(String loginName);

    CentitUserDetails loadUserDetailsByUserCode(String userCode);
}
