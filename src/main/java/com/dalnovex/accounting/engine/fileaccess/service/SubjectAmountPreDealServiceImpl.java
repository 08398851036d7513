/*
 * Deletes what an earlier subject-amount load left behind so that the file can be loaded again.
 * The source and error tables are cleared one fund code at a time, matched on access date and file
 * deal flag. Posted entries are cleared for each pair of system and narrative, matched on post
 * date. Each delete passes an example entity that has only the match fields set.
 */
package com.dalnovex.accounting.engine.fileaccess.service;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.GlSubjectAmountError;
import com.dalnovex.accounting.dbmodel.GlSubjectAmountSource;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlSubjectAmountErrorDao;
import com.dalnovex.accounting.engine.dao.impl.GlSubjectAmountSourceDao;
import com.dalnovex.accounting.engine.fileaccess.api.SubjectAmountPreDealService;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 科目金额文件重新接入前清理接入数据(gl_subject_amount_source)、错误数据(gl_subject_amount_error)与入账分录(bs_gl_post)
 */
@Service
public class SubjectAmountPreDealServiceImpl implements SubjectAmountPreDealService {

    @Resource
    private GlSubjectAmountSourceDao glSubjectAmountSourceDao;
    @Resource
    private GlSubjectAmountErrorDao glSubjectAmountErrorDao;
    @Resource
    private BsGlPostDao bsGlPostDao;

    @Override
    public void deleteSource(Date accessDate, List<String> fundCodes, String fileDealFlag) {
        // There is one delete per fund code, all sharing the same access date and deal flag. An
        // empty list deletes nothing.
        for (String fundCode : fundCodes) {
            GlSubjectAmountSource example = new GlSubjectAmountSource();
            example.setAccessDate(accessDate);
            example.setFundCode(fundCode);
            example.setFileDealFlag(fileDealFlag);
            glSubjectAmountSourceDao.delete(example);
        }
    }

    @Override
    public void deleteError(Date accessDate, List<String> fundCodes, String fileDealFlag) {
        // Same loop as deleteSource, but against the error table.
        for (String fundCode : fundCodes) {
            GlSubjectAmountError example = new GlSubjectAmountError();
            example.setAccessDate(accessDate);
            example.setFundCode(fundCode);
            example.setFileDealFlag(fileDealFlag);
            glSubjectAmountErrorDao.delete(example);
        }
    }

    @Override
    public void deletePost(Date postDate, List<String> narratives, List<String> systemIds) {
        // Issues one delete per system and narrative pair, so 2 systems and 3 narratives make 6
        // delete calls. If either list is empty, nothing is deleted.
        for (String systemId : systemIds) {
            for (String narrative : narratives) {
                BsGlPost example = new BsGlPost();
                example.setPostDate(postDate);
                example.setSystemId(systemId);
                example.setNarrative(narrative);
                bsGlPostDao.delete(example);
            }
        }
    }
}
