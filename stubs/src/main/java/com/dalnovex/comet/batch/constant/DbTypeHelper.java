// Stand-in for the maker's batch engine: the type of the database, as MyBatis names it ("mysql" for MariaDB here).
package com.dalnovex.comet.batch.constant;

import com.dalnovex.comet.batch.holder.SpringContextHolder;

import org.apache.ibatis.session.SqlSessionFactory;

public final class DbTypeHelper {

    private DbTypeHelper() {
    }

    public static String DbType() {
        return SpringContextHolder.getBean(SqlSessionFactory.class).getConfiguration().getDatabaseId();
    }
}
