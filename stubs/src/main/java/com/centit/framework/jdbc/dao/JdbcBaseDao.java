// Base of the stand-ins for the Centit platform's DAOs (the platform can't be had here): rows of one
// table through Spring's JdbcTemplate, columns matched to the bean's properties in camel case.
package com.centit.framework.jdbc.dao;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.support.JdbcUtils;

public abstract class JdbcBaseDao<T> extends JdbcDaoSupport {
    private final Class<T> type;
    private final String table;
    private final String key;
    private final SimpleJdbcInsert insert;
    private String updateSql;

    protected JdbcBaseDao(DataSource dataSource, Class<T> type, String table, String key) {
        setDataSource(dataSource);
        this.type = type;
        this.table = table;
        this.key = key;
        this.insert = new SimpleJdbcInsert(getJdbcTemplate()).withTableName(table);
    }

    public List<T> listObjectsByFilter(String whereSql, Object[] params) {
        return getJdbcTemplate().query("select * from " + table + whereSql, new BeanPropertyRowMapper<>(type), params);
    }

    protected T getObjectByFilter(String whereSql, Object... params) {
        List<T> objects = listObjectsByFilter(whereSql, params);
        return objects.isEmpty() ? null : objects.get(0);
    }

    public T getObjectById(Object id) {
        return getObjectByFilter(" where " + key + " = ?", id);
    }

    public void saveNewObject(T object) {
        insert.execute(new BeanPropertySqlParameterSource(object));
    }

    /**
     * Writes every column of the row from the bean's property of the same name.
     */
    protected void updateObject(T object) {
        if (updateSql == null) {
            StringBuilder sql = new StringBuilder("update ").append(table).append(" set ");
            String[] columns = getJdbcTemplate().queryForRowSet("select * from " + table + " where 1 = 0")
                .getMetaData().getColumnNames();
            for (int i = 0; i < columns.length; i++) {
                sql.append(i > 0 ? ", " : "").append(columns[i]).append(" = :")
                    .append(JdbcUtils.convertUnderscoreNameToPropertyName(columns[i]));
            }
            updateSql = sql.append(" where ").append(key).append(" = :")
                .append(JdbcUtils.convertUnderscoreNameToPropertyName(key)).toString();
        }
        new NamedParameterJdbcTemplate(getJdbcTemplate()).update(updateSql, new BeanPropertySqlParameterSource(object));
    }
}
