// Stand-in for the Centit platform's OsInfoDao (the platform can't be had here): the F_OS_INFO table.
package com.centit.framework.system.dao;

import com.centit.framework.jdbc.dao.JdbcBaseDao;
import com.centit.framework.model.basedata.OsInfo;

import javax.sql.DataSource;

import org.springframework.stereotype.Component;

@Component
public class OsInfoDao extends JdbcBaseDao<OsInfo> {
    public OsInfoDao(DataSource dataSource) {
        super(dataSource, OsInfo.class, "F_OS_INFO", "OS_ID");
    }
}
