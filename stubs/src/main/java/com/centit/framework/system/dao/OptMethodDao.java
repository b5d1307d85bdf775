// Stand-in for the Centit platform's OptMethodDao (the platform can't be had here): only its connection is used.
package com.centit.framework.system.dao;

import javax.sql.DataSource;

import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Component;

@Component
public class OptMethodDao extends JdbcDaoSupport {
    public OptMethodDao(DataSource dataSource) {
        setDataSource(dataSource);
    }
}
