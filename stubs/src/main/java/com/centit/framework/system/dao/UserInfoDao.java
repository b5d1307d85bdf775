// Stand-in for the Centit platform's UserInfoDao (the platform can't be had here): the F_USERINFO table.
package com.centit.framework.system.dao;

import com.centit.framework.jdbc.dao.JdbcBaseDao;
import com.centit.framework.model.basedata.UserInfo;

import javax.sql.DataSource;

import org.springframework.stereotype.Component;

@Component
public class UserInfoDao extends JdbcBaseDao<UserInfo> {
    public UserInfoDao(DataSource dataSource) {
        super(dataSource, UserInfo.class, "F_USERINFO", "USER_CODE");
    }

    public UserInfo getUserByLoginName(String loginName) {
        return getObjectByFilter(" where LOGIN_NAME = ?", loginName);
    }

    public void updateUser(UserInfo userInfo) {
        updateObject(userInfo);
    }
}
