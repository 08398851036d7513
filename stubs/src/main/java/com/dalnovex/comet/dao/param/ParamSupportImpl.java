// Stand-in for the maker's framework: the parameter-table side of the proxied DaoSupport. Parameter tables
// live in the application's own database here, so it works as the DaoSupportImpl it extends, over the
// session of the ParamDaoSupport.
package com.dalnovex.comet.dao.param;

import com.dalnovex.comet.dao.mybatis.DaoSupportImpl;

public class ParamSupportImpl extends DaoSupportImpl {

    public ParamSupportImpl(ParamDaoSupport paramDaoSupport, DaoSupportImpl daoSupport) {
        setSqlSessionTemplate(paramDaoSupport.getSqlSessionTemplate());
    }
}
