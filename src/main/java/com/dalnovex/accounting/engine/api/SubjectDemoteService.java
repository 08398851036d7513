package com.dalnovex.accounting.engine.api;

import com.dalnovex.accounting.dbmodel.GlSubjectChange;
import com.dalnovex.accounting.subjectDemote.entity.DbCommitEntity;

import java.util.List;

/**
 * 科目降级：原科目降为新科目的上级(统驭)科目，其账户余额转入新科目
 */
public interface SubjectDemoteService {

    /**
     * 生效日期已到(不晚于会计日期)、未处理的科目降级(变更类型DEMOTE)
     */
    List<GlSubjectChange> getDemoteDealData();

    /**
     * 原科目有余额的总账账户转入新科目的分录，新科目的上级科目置为原科目，降级置为已处理
     */
    DbCommitEntity excute(List<GlSubjectChange> glSubjectChanges);

    /**
     * 保存转账分录、科目层级与降级状态
     */
    void dbCommit(DbCommitEntity dbCommitEntity);
}
