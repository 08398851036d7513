/*
 * Collects the GL posts and subject-change records produced by subject-change processing so they
 * can be saved together; both lists start empty.
 */
package com.dalnovex.accounting.subjectChange.entity;

import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSubjectChange;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 科目变更待保存的数据：转账分录与已处理的变更
 */
@Data
public class DbCommitEntity {

    private List<GlPost> glPosts = new ArrayList<>();
    private List<GlSubjectChange> glSubjectChanges = new ArrayList<>();
}
