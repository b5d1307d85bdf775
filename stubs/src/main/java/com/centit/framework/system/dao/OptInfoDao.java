// Stand-in for the Centit platform's OptInfoDao (the platform can't be had here): the F_OPTINFO table.
package com.centit.framework.system.dao;

import com.centit.framework.jdbc.dao.JdbcBaseDao;
import com.centit.framework.model.basedata.OptInfo;

import javax.sql.DataSource;

import org.springframework.stereotype.Component;

@Component
public class OptInfoDao extends JdbcBaseDao<OptInfo> {
    public OptInfoDao(DataSource dataSource) {
        super(dataSource, OptInfo.class, "F_OPTINFO", "OPT_ID");
    }
}
