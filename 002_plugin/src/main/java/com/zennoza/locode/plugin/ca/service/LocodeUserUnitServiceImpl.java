package com.zennoza.locode.plugin.ca.service;

import com.centit.framework.model.basedata.UserInfo;
import com.centit.framework.system.dao.UserInfoDao;
import com.centit.support.algorithm.DatetimeOpt;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class LocodeUserUnitServiceImpl implements LocodeUserUnitService {
    @Autowired
    private UserInfoDao userInfoDao;

    @Override
    @Transactional
    public void forbiddenAccount(String userLoginName, String reason) {
        // A login name with no local user has nothing to disable and is skipped.
        UserInfo userInfo = userInfoDao.getUserByLoginName(userLoginName);
        // Only accounts currently marked "T" are changed; calling again on a disabled account
        // keeps the first reason and date.
        if(userInfo != null && "T".equals(userInfo.getIsValid())){
            userInfo.setIsValid("F");
            userInfo.setLastModifyDate(DatetimeOpt.currentUtilDate());
            // Replaces the whole user description, then saves the user through the DAO.
            userInfo.setUserDesc("被禁用，原因为："+reason);
            userInfoDao.updateUser(userInfo);
        }
    }
}
