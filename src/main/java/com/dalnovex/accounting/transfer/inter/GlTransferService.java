package com.dalnovex.accounting.transfer.inter;

import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTransferType;

import java.util.Map;

/**
 * 科目结转服务
 */
public interface GlTransferService {

    /**
     * 按结转类型把转出科目各账户的余额转入转入科目并记账，登记下一结转日
     *
     * @param glTransferType 结转类型
     * @param glSystem       系统参数(期号)
     * @param otherParam     reference参考号、narrative摘要、redBlueInd红蓝字(blue蓝字)、dealDate记账日期
     */
    void glTransferEntry(GlTransferType glTransferType, GlSystem glSystem, Map<String, Object> otherParam);

    /**
     * 多账套结转：按结转类型把转出科目各多账套账户的余额转入转入科目，记多账套分录，登记下一结转日
     *
     * @param glTransferType 结转类型
     * @param glSystem       系统参数(期号)
     * @param otherParam     reference参考号、narrative摘要、channelSeqNo渠道流水号、dealDate记账日期
     */
    void glTransferEntryMul(GlTransferType glTransferType, GlSystem glSystem, Map<String, Object> otherParam);
}
