// Stand-in for the Centit platform's UnitInfoDao (the platform can't be had here): the F_UNITINFO table.
package com.centit.framework.system.dao;

import com.centit.framework.jdbc.dao.JdbcBaseDao;
import com.centit.framework.model.basedata.UnitInfo;

import javax.sql.DataSource;

import org.springframework.stereotype.Component;

@Component
public class UnitInfoDao extends JdbcBaseDao<UnitInfo> {
    public UnitInfoDao(DataSource dataSource) {
        super(dataSource, UnitInfo.class, "F_UNITINFO", "UNIT_CODE");
    }

    public void updateUnit(UnitInfo unitInfo) {
        updateObject(unitInfo);
    }
}
