// Stand-in for the Centit platform's DatabaseOptUtils (the platform can't be had here): only the members the plug-ins call.
package com.centit.framework.jdbc.dao;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.util.Map;

import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.support.JdbcUtils;

public abstract class DatabaseOptUtils {
    /**
     * Runs the SQL with its parameters on the DAO's connection; each row keyed by its columns in camel case.
     */
    public static JSONArray listObjectsBySqlAsJson(JdbcDaoSupport dao, String sql, Object[] params) {
        JSONArray rows = new JSONArray();
        for (Map<String, Object> row : dao.getJdbcTemplate().queryForList(sql, params)) {
            JSONObject json = new JSONObject();
            row.forEach((column, value) -> json.put(JdbcUtils.convertUnderscoreNameToPropertyName(column), value));
            rows.add(json);
        }
        return rows;
    }
}
