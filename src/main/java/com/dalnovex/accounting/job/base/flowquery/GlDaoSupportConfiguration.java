/*
 * Builds the MyBatis data-access beans for the job module when MyBatis and mybatis-spring are on
 * the classpath, ordered after MyBatis auto-configuration. Each DAO bean gets the shared
 * SqlSessionTemplate and then has initPropertyColumnMapper called. The daoSupport bean joins a
 * DaoSupportImpl and a ParamSupportImpl through DaoCglibProxy. The parameter support is built on
 * the separate ParamDaoSupport bean.
 */
package com.dalnovex.accounting.job.base.flowquery;

import com.dalnovex.accounting.engine.flowquery.DaoSupportAcFlow;
import com.dalnovex.comet.dao.CometDataBaseIdProvider;
import com.dalnovex.comet.dao.DaoCglibProxy;
import com.dalnovex.comet.dao.DaoSupport;
import com.dalnovex.comet.dao.mybatis.DaoSupportImpl;
import com.dalnovex.comet.dao.param.ParamDaoSupport;
import com.dalnovex.comet.dao.param.ParamSupportImpl;

import java.util.Properties;

import org.apache.ibatis.mapping.VendorDatabaseIdProvider;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.SqlSessionTemplate;
import org.mybatis.spring.boot.autoconfigure.MybatisAutoConfiguration;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass({SqlSessionFactory.class, SqlSessionFactoryBean.class})
@AutoConfigureAfter({MybatisAutoConfiguration.class})
public class GlDaoSupportConfiguration {

	// Created only when no other VendorDatabaseIdProvider bean is defined; the properties map a
	// JDBC database product name to the databaseId that MyBatis uses to pick vendor-specific
	// statements, for example MySQL to mysql.
	@Bean
	@ConditionalOnMissingBean(VendorDatabaseIdProvider.class)
	public VendorDatabaseIdProvider databaseIdProvider() {
		CometDataBaseIdProvider vendorDatabaseIdProvider = new CometDataBaseIdProvider();
		Properties properties = new Properties();
		properties.setProperty("Oracle", "oracle");
		properties.setProperty("MySQL", "mysql");
		properties.setProperty("DB2", "db2");
		properties.setProperty("SQL Server", "sqlserver");
		properties.setProperty("SQLite", "sqlite");
		properties.setProperty("Zenith", "zenith");
		vendorDatabaseIdProvider.setProperties(properties);
		return vendorDatabaseIdProvider;
	}

	@Bean
	public ParamDaoSupport getParamDaoSupport(@Autowired SqlSessionTemplate sqlSessionTemplate) {
		ParamDaoSupport paramDaoSupport = new ParamDaoSupport();
		paramDaoSupport.setSqlSessionTemplate(sqlSessionTemplate);
		return paramDaoSupport;
	}
	
	@Bean(name = "daoSupport")
	public DaoSupport getDaoSupport(@Autowired SqlSessionTemplate sqlSessionTemplate,ParamDaoSupport paramDaoSupport) {
		DaoSupportImpl daoSupport = new DaoSupportImpl();
		daoSupport.setSqlSessionTemplate(sqlSessionTemplate);
		// Called after the template is set, the same order used for every DAO bean in this class.
		daoSupport.initPropertyColumnMapper();
		
		// The parameter support receives both the ParamDaoSupport bean and the plain
		// DaoSupportImpl, and then gets its own template and mapper setup.
		ParamSupportImpl paramSupport=new ParamSupportImpl(paramDaoSupport, daoSupport);
		paramSupport.setSqlSessionTemplate(sqlSessionTemplate);
		paramSupport.initPropertyColumnMapper();
		
        // The bean registered as daoSupport is the proxy built from both objects, not the
        // DaoSupportImpl itself.
        return (DaoSupport) new DaoCglibProxy().getProxyObject(daoSupport,paramSupport);
	}
	
	@Bean(name = "daoSupportAcFlow")
	public DaoSupportAcFlow getDaoTest(@Autowired SqlSessionTemplate sqlSessionTemplate) {
		DaoSupportAcFlow daoSupport = new DaoSupportAcFlow();
		daoSupport.setSqlSessionTemplate(sqlSessionTemplate);
		daoSupport.initPropertyColumnMapper();
		return daoSupport;
	}
	
	
}
