/*
 * Stores and queries tax pre-processing records, moving them from status N to status P.
 * insertPreTaxBatch copies each entity into a plain BsGlTaxPrePost and inserts the rows one at a
 * time. selectPending supplies one taxpayer's pending records to the separation step, and
 * updateDone then marks the processed ones. intSplitPreDeal clears records with a named delete
 * before they are imported again.
 */
package com.dalnovex.accounting.vat.repository;

import com.dalnovex.accounting.dbmodel.BsGlTaxPrePost;
import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;
import com.dalnovex.accounting.vat.entity.BsGlTaxPrePostEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Repository;

/**
 * 价税分离预处理记录数据处理类；状态 N 待价税分离，P 已价税分离
 */
@Repository
public class BsGlTaxPrePostRes extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsGlTaxPrePost";

    /**
     * 待价税分离
     */
    public static final String STATUS_PENDING = "N";
    /**
     * 已价税分离
     */
    public static final String STATUS_DONE = "P";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 登记预处理记录，未给状态的为待价税分离
     */
    public void insertPreTaxBatch(List<BsGlTaxPrePostEntity> entities) {
        for (BsGlTaxPrePostEntity entity : entities) {
            BsGlTaxPrePost row = new BsGlTaxPrePost();
            // The entity is copied, so giving the row a default status below does not change the
            // caller's object.
            BeanUtils.copyProperties(entity, row);
            if (row.getStatus() == null) {
                row.setStatus(STATUS_PENDING);
            }
            insert(row);
        }
    }

    /**
     * 回收利息拆分导入前清理：会计日期导入未完成的系统已导入的待处理回收利息记录，以便重新导入
     *
     * @return 删除的记录数
     */
    public int intSplitPreDeal() {
        // No parameter is passed, and the statement's own conditions decide which rows are
        // deleted.
        return delete("intSplitPreDeal", null);
    }

    /**
     * 纳税主体待价税分离的预处理记录
     *
     * @param taxpayerCode 纳税主体
     * @param reversal     Y 冲正记录，否则非冲正记录
     * @param branch       机构，为空不限
     */
    public List<BsGlTaxPrePost> selectPending(String taxpayerCode, String reversal, String branch) {
        // The keys are put even when their values are null, so the statement always receives all
        // three.
        Map<String, Object> param = new HashMap<>();
        param.put("taxpayerCode", taxpayerCode);
        param.put("reversal", reversal);
        param.put("branch", branch);
        return selectList("selectPendingByTaxpayer", param);
    }

    /**
     * 预处理记录置为已价税分离
     */
    public void updateDone(List<? extends BsGlTaxPrePost> rows) {
        for (BsGlTaxPrePost row : rows) {
            // The status is set on the caller's objects before the batch update, so they read P
            // afterwards even if the update then fails.
            row.setStatus(STATUS_DONE);
        }
        updateAddBatch("updateStatus", rows);
    }
}
