/*
 * Collects the GL posts, subject rows and subject-change records produced by subject demotion so
 * they can be saved together; all three lists start empty rather than null.
 */
package com.dalnovex.accounting.subjectDemote.entity;

import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.GlSubjectChange;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 科目降级待保存的数据：转账分录、科目层级的调整与已处理的降级
 */
@Data
public class DbCommitEntity {

    private List<GlPost> glPosts = new ArrayList<>();
    private List<GlSubject> glSubjects = new ArrayList<>();
    private List<GlSubjectChange> glSubjectChanges = new ArrayList<>();
}
