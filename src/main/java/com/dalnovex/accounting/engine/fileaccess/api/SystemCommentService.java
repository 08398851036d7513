package com.dalnovex.accounting.engine.fileaccess.api;

import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlAsliprInfoSource;
import com.dalnovex.accounting.dbmodel.GlBusinessSituationSource;
import com.dalnovex.accounting.dbmodel.GlIncomeStatementSource;
import com.dalnovex.accounting.dbmodel.GlProfitsStatementSource;
import com.dalnovex.accounting.ledger.entity.GlLedgerModuleEntity;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 一个来源系统的流水接入
 */
public interface SystemCommentService {

    /**
     * 来源系统名(系统号)
     */
    String getName();

    /**
     * 登记来源系统原始流水
     */
    void insertAddBatch(List<BsGlTranHist> bsGlTranHists);

    /**
     * 登记来源系统原始流水，源流水序号按会计日期取(不改动传入的流水)
     */
    void insertSource(List<BsGlTranHist> bsGlTranHists, Date runDate);

    /**
     * 读来源系统流水文件的一页：自offset行起pageSize行
     */
    List<BsGlTranHist> readFileTranHistToList(String path, int offset, int pageSize);

    /**
     * 读原总账资产负债报表文件的一页：自offset行起pageSize行
     */
    List<GlAsliprInfoSource> readAsliprInfo(String path, int offset, int pageSize);

    /**
     * 读原总账业务状况表文件的一页：自offset行起pageSize行
     */
    List<GlBusinessSituationSource> readBusinessSituation(String path, int offset, int pageSize);

    /**
     * 读原总账利润明细表文件的一页：自offset行起pageSize行
     */
    List<GlIncomeStatementSource> readIncomeStatement(String path, int offset, int pageSize);

    /**
     * 读原总账利润表文件的一页：自offset行起pageSize行
     */
    List<GlProfitsStatementSource> readProfitStatement(String path, int offset, int pageSize);

    /**
     * 读来源系统分户余额文件的一页：自offset行起pageSize行，一行为分户的一笔余额，同一分户的余额合为一个分户
     *
     * @param stepContext 步骤上下文，其数据位置(节点)为本地文件名
     */
    List<GlLedgerModuleEntity> readFileLedgerToList(String path, int offset, int pageSize, StepContext stepContext);

    /**
     * 登记来源系统原始分户余额(系统有源表时)
     *
     * @param ledgerGroups 按核算要素分组的分户
     */
    void insertSourceLedgerByGroup(List<Map<String, List<GlLedgerModuleEntity>>> ledgerGroups);

    /**
     * 更新来源系统原始流水的处理完成标志
     */
    void updateByCompleteFlag(BsGlTranHist bsGlTranHist, String completeFlag);
}
