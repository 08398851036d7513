// Stand-in for the maker's framework: the proxy behind the "daoSupport" bean. It hands every call to the
// target DaoSupportImpl; the parameter tables share its database here (see ParamSupportImpl).
package com.dalnovex.comet.dao;

import com.dalnovex.comet.dao.mybatis.DaoSupportImpl;
import com.dalnovex.comet.dao.param.ParamSupportImpl;

import org.springframework.aop.framework.ProxyFactory;

public class DaoCglibProxy {

    public Object getProxyObject(DaoSupportImpl target, ParamSupportImpl paramSupport) {
        ProxyFactory factory = new ProxyFactory(target);
        factory.setProxyTargetClass(true);
        return factory.getProxy();
    }
}
