// Stand-in for the Centit platform's UserUnitDao (the platform can't be had here): the F_USERUNIT table.
package com.centit.framework.system.dao;

import com.centit.framework.jdbc.dao.JdbcBaseDao;
import com.centit.framework.model.basedata.UserUnit;

import java.util.List;
import java.util.UUID;

import javax.sql.DataSource;

import org.springframework.stereotype.Component;

@Component
public class UserUnitDao extends JdbcBaseDao<UserUnit> {
    public UserUnitDao(DataSource dataSource) {
        super(dataSource, UserUnit.class, "F_USERUNIT", "USER_UNIT_ID");
    }

    public List<UserUnit> listUserUnitsByUserCode(String userCode) {
        return listObjectsByFilter(" where USER_CODE = ?", new Object[]{userCode});
    }

    /**
     * Gives the new row its userUnitId.
     */
    @Override
    public void saveNewObject(UserUnit userUnit) {
        userUnit.setUserUnitId(UUID.randomUUID().toString().replace("-", ""));
        super.saveNewObject(userUnit);
    }

    public void updateUserUnit(UserUnit userUnit) {
        updateObject(userUnit);
    }
}
