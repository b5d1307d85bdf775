// Stand-in for the Centit platform's PlatformEnvironment that it hands in to the plug-ins (the platform
// can't be had here): reads the OS rows and users from the platform tables.
package com.centit.framework.model.adapter;

import com.centit.framework.model.basedata.OsInfo;
import com.centit.framework.model.basedata.UserInfo;
import com.centit.framework.model.security.CentitUserDetails;
import com.centit.framework.system.dao.OsInfoDao;
import com.centit.framework.system.dao.UserInfoDao;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class JdbcPlatformEnvironment implements PlatformEnvironment {
    private final OsInfoDao osInfoDao;
    private final UserInfoDao userInfoDao;

    public JdbcPlatformEnvironment(OsInfoDao osInfoDao, UserInfoDao userInfoDao) {
        this.osInfoDao = osInfoDao;
        this.userInfoDao = userInfoDao;
    }

    @Override
    public List<OsInfo> listOsInfos(String topUnit) {
        return osInfoDao.listObjectsByFilter(" where TOP_UNIT = ?", new Object[]{topUnit});
    }

    @Override
    public CentitUserDetails loadUserDetailsByLoginName(String loginName) {
        return toDetails(userInfoDao.getUserByLoginName(loginName));
    }

    @Override
    public CentitUserDetails loadUserDetailsByUserCode(String userCode) {
        return toDetails(userInfoDao.getObjectById(userCode));
    }

    private static CentitUserDetails toDetails(UserInfo userInfo) {
        return userInfo == null ? null : new CentitUserDetails(userInfo);
    }
}
