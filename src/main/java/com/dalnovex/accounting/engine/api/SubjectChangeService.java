package com.dalnovex.accounting.engine.api;

import com.dalnovex.accounting.dbmodel.GlSubjectChange;
import com.dalnovex.accounting.subjectChange.entity.DbCommitEntity;

import java.util.List;

/**
 * 科目变更
 */
public interface SubjectChangeService {

    /**
     * 生效日期已到(不晚于会计日期)、未处理的科目变更
     */
    List<GlSubjectChange> getDealData();

    /**
     * 原科目有余额的总账账户转入新科目的分录，变更置为已处理
     */
    DbCommitEntity excute(List<GlSubjectChange> glSubjectChanges);

    /**
     * 保存转账分录与变更状态
     */
    void dbCommit(DbCommitEntity dbCommitEntity);
}
