// Stand-in for the maker's framework: the DAO of the parameter (reference-data) tables, over the same MyBatis session.
package com.dalnovex.comet.dao.param;

import org.mybatis.spring.SqlSessionTemplate;

public class ParamDaoSupport {

    private SqlSessionTemplate sqlSessionTemplate;

    public void setSqlSessionTemplate(SqlSessionTemplate sqlSessionTemplate) {
        this.sqlSessionTemplate = sqlSessionTemplate;
    }

    public SqlSessionTemplate getSqlSessionTemplate() {
        return sqlSessionTemplate;
    }
}
