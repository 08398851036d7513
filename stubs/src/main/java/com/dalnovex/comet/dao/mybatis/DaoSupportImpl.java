// Stand-in for the maker's framework: the MyBatis implementation of DaoSupport. An entity GlFmBranch is
// table gl_fm_branch, a field accountingBranchFlag column accounting_branch_flag; the primary key is read
// from the table. The statements of query by example are built once per entity class and registered in
// the MyBatis configuration under the entity's namespace. An insert that leaves an auto-increment key
// empty gets the generated key back in the entity.
package com.dalnovex.comet.dao.mybatis;

import com.dalnovex.comet.dao.DaoSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.executor.keygen.Jdbc3KeyGenerator;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.apache.ibatis.session.Configuration;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.jdbc.datasource.DataSourceUtils;

public class DaoSupportImpl implements DaoSupport {

    private static final String SELECT = "comet_selectByExample";
    private static final String SELECT_BY_KEY = "comet_selectByPrimaryKey";
    private static final String INSERT = "comet_insert";
    private static final String UPDATE = "comet_updateByPrimaryKey";
    private static final String DELETE = "comet_deleteByExample";

    private SqlSessionTemplate sqlSessionTemplate;

    /** Entity class to its property-to-column map, in field order. */
    private Map<Class<?>, Map<String, String>> propertyColumns;

    public void setSqlSessionTemplate(SqlSessionTemplate sqlSessionTemplate) {
        this.sqlSessionTemplate = sqlSessionTemplate;
    }

    public SqlSessionTemplate getSqlSessionTemplate() {
        return sqlSessionTemplate;
    }

    public void initPropertyColumnMapper() {
        propertyColumns = new ConcurrentHashMap<>();
    }

    @Override
    public <T> T selectOne(String statement, Object param) {
        return sqlSessionTemplate.selectOne(statement, param);
    }

    @Override
    public <T> List<T> selectList(String statement, Object param) {
        return sqlSessionTemplate.selectList(statement, param);
    }

    @Override
    public int insert(String statement, Object param) {
        return sqlSessionTemplate.insert(statement, param);
    }

    @Override
    public int update(String statement, Object param) {
        return sqlSessionTemplate.update(statement, param);
    }

    @Override
    public int delete(String statement, Object param) {
        return sqlSessionTemplate.delete(statement, param);
    }

    @Override
    public <T> T selectOne(T example) {
        return sqlSessionTemplate.selectOne(statement(example.getClass(), SELECT), example);
    }

    @Override
    public <T> List<T> selectList(T example) {
        return sqlSessionTemplate.selectList(statement(example.getClass(), SELECT), example);
    }

    @Override
    public <T> T selectByPrimaryKey(T key) {
        return sqlSessionTemplate.selectOne(statement(key.getClass(), SELECT_BY_KEY), key);
    }

    @Override
    public int insert(Object po) {
        return sqlSessionTemplate.insert(statement(po.getClass(), INSERT), po);
    }

    @Override
    public int update(Object po) {
        return sqlSessionTemplate.update(statement(po.getClass(), UPDATE), po);
    }

    @Override
    public int delete(Object example) {
        return sqlSessionTemplate.delete(statement(example.getClass(), DELETE), example);
    }

    /** The id of one of the entity's statements, built and registered on first use. */
    private String statement(Class<?> type, String name) {
        String id = type.getName() + "." + name;
        Configuration configuration = sqlSessionTemplate.getConfiguration();
        synchronized (configuration) {
            if (!configuration.hasStatement(id, false)) {
                configuration.addMappedStatement(build(configuration, type, id, name));
            }
        }
        return id;
    }

    private MappedStatement build(Configuration configuration, Class<?> type, String id, String name) {
        Map<String, String> columns = propertyColumns.computeIfAbsent(type, DaoSupportImpl::columnsOf);
        String table = underscore(type.getSimpleName());
        StringBuilder sql = new StringBuilder("<script>");
        SqlCommandType commandType;
        switch (name) {
            case SELECT:
                sql.append("SELECT * FROM ").append(table).append(where(columns));
                commandType = SqlCommandType.SELECT;
                break;
            case SELECT_BY_KEY:
                sql.append("SELECT * FROM ").append(table).append(keyCondition(type, table, columns, primaryKey(table)));
                commandType = SqlCommandType.SELECT;
                break;
            case INSERT:
                sql.append("INSERT INTO ").append(table).append("<trim prefix=\"(\" suffix=\")\" suffixOverrides=\",\">");
                columns.forEach((p, c) -> sql.append(ifSet(p)).append(c).append(",</if>"));
                sql.append("</trim> VALUES <trim prefix=\"(\" suffix=\")\" suffixOverrides=\",\">");
                columns.keySet().forEach(p -> sql.append(ifSet(p)).append("#{").append(p).append("},</if>"));
                sql.append("</trim>");
                commandType = SqlCommandType.INSERT;
                break;
            case UPDATE:
                List<String> key = primaryKey(table);
                sql.append("UPDATE ").append(table).append("<set>");
                columns.forEach((p, c) -> {
                    if (!key.contains(c)) {
                        sql.append(ifSet(p)).append(c).append(" = #{").append(p).append("},</if>");
                    }
                });
                sql.append("</set>").append(keyCondition(type, table, columns, key));
                commandType = SqlCommandType.UPDATE;
                break;
            default:
                sql.append("DELETE FROM ").append(table).append(where(columns));
                commandType = SqlCommandType.DELETE;
        }
        SqlSource source = configuration.getDefaultScriptingLanguageInstance()
                .createSqlSource(configuration, sql.append("</script>").toString(), type);
        List<ResultMap> resultMaps = commandType == SqlCommandType.SELECT
                ? Collections.singletonList(new ResultMap.Builder(configuration, id + "-Inline", type, new ArrayList<>()).build())
                : Collections.emptyList();
        MappedStatement.Builder builder = new MappedStatement.Builder(configuration, id, source, commandType).resultMaps(resultMaps);
        if (commandType == SqlCommandType.INSERT) {
            String autoIncrement = autoIncrementColumn(table);
            columns.forEach((p, c) -> {
                if (c.equals(autoIncrement)) {
                    builder.keyGenerator(new EmptyKeyGenerator()).keyProperty(p);
                }
            });
        }
        return builder.build();
    }

    /** Fills the generated key only where the insert left the key empty. */
    private static class EmptyKeyGenerator extends Jdbc3KeyGenerator {
        @Override
        public void processAfter(Executor executor, MappedStatement ms, Statement stmt, Object parameter) {
            if (SystemMetaObject.forObject(parameter).getValue(ms.getKeyProperties()[0]) == null) {
                super.processAfter(executor, ms, stmt, parameter);
            }
        }
    }

    private static String where(Map<String, String> columns) {
        StringBuilder where = new StringBuilder("<where>");
        columns.forEach((p, c) -> where.append(ifSet(p)).append(" AND ").append(c).append(" = #{").append(p).append("}</if>"));
        return where.append("</where>").toString();
    }

    /** WHERE on every primary key column of the table. */
    private static String keyCondition(Class<?> type, String table, Map<String, String> columns, List<String> key) {
        List<String> conditions = new ArrayList<>();
        columns.forEach((p, c) -> {
            if (key.contains(c)) {
                conditions.add(" " + c + " = #{" + p + "}");
            }
        });
        if (conditions.isEmpty()) {
            throw new IllegalStateException("table " + table + " of " + type.getName() + " has no primary key");
        }
        return " WHERE" + String.join(" AND", conditions);
    }

    private List<String> primaryKey(String table) {
        DataSource dataSource = sqlSessionTemplate.getConfiguration().getEnvironment().getDataSource();
        Connection connection = DataSourceUtils.getConnection(dataSource);
        List<String> key = new ArrayList<>();
        try (ResultSet rs = connection.getMetaData().getPrimaryKeys(connection.getCatalog(), null, table)) {
            while (rs.next()) {
                key.add(rs.getString("COLUMN_NAME").toLowerCase());
            }
        } catch (SQLException e) {
            throw new IllegalStateException("primary key of " + table + " unreadable", e);
        } finally {
            DataSourceUtils.releaseConnection(connection, dataSource);
        }
        return key;
    }

    private String autoIncrementColumn(String table) {
        DataSource dataSource = sqlSessionTemplate.getConfiguration().getEnvironment().getDataSource();
        Connection connection = DataSourceUtils.getConnection(dataSource);
        try (ResultSet rs = connection.getMetaData().getColumns(connection.getCatalog(), null, table, null)) {
            while (rs.next()) {
                if ("YES".equals(rs.getString("IS_AUTOINCREMENT"))) {
                    return rs.getString("COLUMN_NAME").toLowerCase();
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("columns of " + table + " unreadable", e);
        } finally {
            DataSourceUtils.releaseConnection(connection, dataSource);
        }
        return null;
    }

    private static String ifSet(String property) {
        return "<if test=\"" + property + " != null\">";
    }

    private static Map<String, String> columnsOf(Class<?> type) {
        Map<String, String> columns = new LinkedHashMap<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    columns.putIfAbsent(field.getName(), underscore(field.getName()));
                }
            }
        }
        return columns;
    }

    /** glFmBranch or GlFmBranch to gl_fm_branch. */
    private static String underscore(String name) {
        StringBuilder sb = new StringBuilder();
        for (char ch : name.toCharArray()) {
            if (Character.isUpperCase(ch) && sb.length() > 0) {
                sb.append('_');
            }
            sb.append(Character.toLowerCase(ch));
        }
        return sb.toString();
    }
}
