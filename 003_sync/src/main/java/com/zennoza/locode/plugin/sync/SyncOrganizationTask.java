/*
 * Copies external organization data into the platform's unit, user and user-unit tables through
 * the DAOs on a schedule. When the sync switch is on, syncData runs syncUnits and then syncUsers
 * inside one transaction, so units are written before users refer to them as primary units. Each
 * method fetches its list through ObtainOrganizationData and stops quietly when the list is null.
 * For each record it either updates the matching stored row or saves a new one, and users with no
 * user-unit row are given a default one.
 */
package com.zennoza.locode.plugin.sync;

import com.centit.framework.model.basedata.UnitInfo;
import com.centit.framework.model.basedata.UserInfo;
import com.centit.framework.model.basedata.UserUnit;
import com.centit.framework.system.dao.UnitInfoDao;
import com.centit.framework.system.dao.UserInfoDao;
import com.centit.framework.system.dao.UserUnitDao;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class SyncOrganizationTask {
    private static Logger logger = LoggerFactory.getLogger(SyncOrganizationTask.class);

    @Value("${focus.locode.topunit}")
    protected String topUnitId;

    /**
     * Off unless the property is set; the schedule still fires but does nothing.
     */
    @Value("${focus.userunit.sync.open:false}")
    protected boolean syncTurnOn;

    /**
     * These defaults apply only to newly created users and user-unit rows, never to existing ones.
     */
    @Value("${focus.userunit.sync.default.usertype:U}")
    protected String defaultUserType;
    @Value("${focus.userunit.sync.default.rank:YG}")
    protected String defaultUserRank;
    @Value("${focus.userunit.sync.default.station:PT}")
    protected String defaultUserStation;
    @Value("${focus.userunit.sync.default.postrank:GCS}")
    protected String defaultUserPostRank;

    @Autowired
    private UserInfoDao userInfoDao;
    @Autowired
    private UserUnitDao userUnitDao;
    @Autowired
    private UnitInfoDao unitInfoDao;
    @Autowired
    private ObtainOrganizationData obtainOrganizationData;

    public void syncUnits() {
        List<UnitInfo> unitInfoList = obtainOrganizationData.getDepartments();
        if (unitInfoList == null) {
            return;
        }
        // Units are matched by unit code only; an existing row has just its parent, name, path and
        // manager overwritten and keeps its validity and other fields.
        for(UnitInfo unitInfo : unitInfoList){
            UnitInfo dbUnitInfo = unitInfoDao.getObjectById(unitInfo.getUnitCode());
            if(dbUnitInfo != null) {
                dbUnitInfo.setParentUnit(unitInfo.getParentUnit());
                dbUnitInfo.setUnitName(unitInfo.getUnitName());
                dbUnitInfo.setUnitPath(unitInfo.getUnitPath());
                dbUnitInfo.setUnitManager(unitInfo.getUnitManager());
                unitInfoDao.updateUnit(dbUnitInfo);
            } else {
                unitInfoDao.saveNewObject(unitInfo);
            }
        }
        logger.info("同步"+unitInfoList.size()+"机构");
    }

    public void syncUsers() {
        List<UserInfo> userInfos = obtainOrganizationData.getUsers();
        if (userInfos == null) {
            return;
        }
        for(UserInfo userInfo : userInfos){
            boolean needUpdate = false;
            // Lookup is by code first and then by login name; a row found by login name keeps its
            // own user code, which is then used for the user-unit lookup and the update.
            UserInfo dbUserInfo = userInfoDao.getObjectById(userInfo.getUserCode());
            if(dbUserInfo == null) {
                dbUserInfo = userInfoDao.getUserByLoginName(userInfo.getLoginName());
            }
            if(dbUserInfo != null) {
                dbUserInfo.setLoginName(userInfo.getLoginName());
                dbUserInfo.setUserName(userInfo.getUserName());
                dbUserInfo.setUserWord(userInfo.getUserWord());
                dbUserInfo.setRegEmail(userInfo.getRegEmail());
                dbUserInfo.setRegCellPhone(userInfo.getRegCellPhone());
                dbUserInfo.setPrimaryUnit(userInfo.getPrimaryUnit());
                dbUserInfo.setIsValid(userInfo.getIsValid());
                userInfo = dbUserInfo;
                needUpdate = true;
            } else {
                // New users are saved with all mapped fields plus the configured default type.
                userInfo.setUserType(defaultUserType);
            }

            List<UserUnit> userUnits = userUnitDao.listUserUnitsByUserCode(userInfo.getUserCode());
            // With no user-unit rows, one is created in the primary unit with default station,
            // rank and post rank and made the current station.
            if(userUnits == null || userUnits.size() == 0) {
                UserUnit uu = new UserUnit();
                uu.setUserCode(userInfo.getUserCode());
                uu.setUnitCode(userInfo.getPrimaryUnit());
                uu.setUserStation(defaultUserStation);
                uu.setUserRank(defaultUserRank);
                uu.setPostRank(defaultUserPostRank);
                uu.setTopUnit(topUnitId);
                userUnitDao.saveNewObject(uu);
                userInfo.setCurrentStationId(uu.getUserUnitId());
            } else if (userUnits.size() == 1) {
                UserUnit uu = userUnits.get(0);
                if(!StringUtils.equals(uu.getUnitCode(),userInfo.getPrimaryUnit()) ) {
                    uu.setUnitCode(userInfo.getPrimaryUnit());
                    userUnitDao.updateUserUnit(uu);
                    userInfo.setCurrentStationId(uu.getUserUnitId());
                }
            }

            // needUpdate is true only when a stored row was found, so each new user is inserted
            // exactly once.
            if(needUpdate) {
                userInfoDao.updateUser(userInfo);
            } else {
                userInfoDao.saveNewObject(userInfo);
            }
        }
        logger.info("同步"+ userInfos.size()+"用户");
    }

    /**
     * Spring cron with a seconds field: fires at second 50 of minutes 1 through 59, hours 8 to 18
     * inclusive, every day.
     */
    @Scheduled(cron = "50 1/1 8-18 * * ?")
    @Transactional
    public void syncData() {
        if(syncTurnOn) {
            logger.info("开始同步用户和机构");
            syncUnits();
            syncUsers();
            logger.info("完成同步用户和机构");
        }
    }

}
