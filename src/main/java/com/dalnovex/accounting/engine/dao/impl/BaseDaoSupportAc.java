/*
 * Base for the accounting DAOs, where every call delegates to the injected DaoSupport. Calls
 * either build a statement id as namespace plus "." plus sqlId, or pass an entity through as an
 * example. Subclasses supply only the namespace and add typed wrappers that build parameter maps.
 * The batch helpers loop over a list and add up the per-row counts, so they issue one statement
 * per element rather than one batched statement.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.comet.dao.DaoSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

/**
 * 会计数据处理基类：命名语句取自子类命名空间的映射文件，按样例的增删改查由实体类推得
 */
public abstract class BaseDaoSupportAc {

    /**
     * Injected by the container. Every method here delegates to it.
     */
    @Resource
    private DaoSupport daoSupport;

    /**
     * 映射文件命名空间，即实体类全名
     */
    protected abstract String getNameSpace();

    /**
     * 账户要素(机构、币种、客户号、利润中心、分表号、集团客户、来源系统、法人)的语句参数
     */
    protected static Map<String, Object> acctKeys(String branch, String ccy, String clientNo, String profitCenter, String seqNo,
                                                  String groupClient, String systemId, String company) {
        // All eight keys are always put, even with null values, so a statement can test any of
        // them for null.
        Map<String, Object> param = new HashMap<>();
        param.put("branch", branch);
        param.put("ccy", ccy);
        param.put("clientNo", clientNo);
        param.put("profitCenter", profitCenter);
        param.put("seqNo", seqNo);
        param.put("groupClient", groupClient);
        param.put("systemId", systemId);
        param.put("company", company);
        return param;
    }

    /**
     * For example, in GlPostAttachDao, "selectByReference" becomes
     * "com.dalnovex.accounting.dbmodel.GlPostAttach.selectByReference".
     */
    private String statement(String sqlId) {
        return getNameSpace() + "." + sqlId;
    }

    public <T> T selectOne(String sqlId) {
        // Statements that take no parameter receive null.
        return daoSupport.selectOne(statement(sqlId), null);
    }

    public <T> T selectOne(String sqlId, Object param) {
        return daoSupport.selectOne(statement(sqlId), param);
    }

    public <T> List<T> selectList(String sqlId) {
        return daoSupport.selectList(statement(sqlId), null);
    }

    public <T> List<T> selectList(String sqlId, Object param) {
        return daoSupport.selectList(statement(sqlId), param);
    }

    public int insert(String sqlId, Object param) {
        return daoSupport.insert(statement(sqlId), param);
    }

    public int update(String sqlId, Object param) {
        return daoSupport.update(statement(sqlId), param);
    }

    public int delete(String sqlId, Object param) {
        return daoSupport.delete(statement(sqlId), param);
    }

    /**
     * The example-based overloads from here on pass the entity straight through, without building
     * a statement id.
     */
    public <T> T selectOne(T po) {
        return daoSupport.selectOne(po);
    }

    public <T> List<T> selectList(T po) {
        return daoSupport.selectList(po);
    }

    public <T> T selectByPrimaryKey(T po) {
        return daoSupport.selectByPrimaryKey(po);
    }

    public int insert(Object po) {
        return daoSupport.insert(po);
    }

    public int update(Object po) {
        return daoSupport.update(po);
    }

    public int updateByPrimaryKey(Object po) {
        return daoSupport.update(po);
    }

    public int delete(Object po) {
        return daoSupport.delete(po);
    }

    /**
     * 逐条插入，实体为空列表时不操作
     */
    public int insertAddBatch(List<?> pos) {
        // One insert per element, counts summed. A null list throws NullPointerException in the
        // for-each. Rows inserted before a failing row are not undone here; whether they are
        // rolled back depends on any surrounding transaction.
        int count = 0;
        for (Object po : pos) {
            count += insert(po);
        }
        return count;
    }

    /**
     * 以命名语句逐条更新
     */
    public int updateAddBatch(String sqlId, List<?> params) {
        // The result is rows affected, not parameters processed. For example, three params that
        // each update 2 rows return 6.
        int count = 0;
        for (Object param : params) {
            count += update(sqlId, param);
        }
        return count;
    }

    /**
     * 按主键逐条更新非空字段
     */
    public int updateAddBatch(List<?> pos) {
        // Each entity goes through update(Object), so the total is the sum of that call's counts.
        int count = 0;
        for (Object po : pos) {
            count += update(po);
        }
        return count;
    }

    /**
     * 以命名语句逐条删除
     */
    public int deleteAddBatch(String sqlId, List<?> params) {
        // Rows deleted are summed. For example, deleting with params that match 1, 0 and 4 rows
        // returns 5.
        int count = 0;
        for (Object param : params) {
            count += delete(sqlId, param);
        }
        return count;
    }

    /**
     * 按样例(非空字段)逐条删除
     */
    public int deleteAddBatch(List<?> pos) {
        // Each entity is passed to delete(Object) in turn, and the counts are summed.
        int count = 0;
        for (Object po : pos) {
            count += delete(po);
        }
        return count;
    }
}
