/*
 * Runs as a batch step that loads post records through MulGlPostDao.backUpMulConvert for the GL
 * system's run date. GenMulGlPostCommon derives difference records from them, using every business
 * unit keyed by its code. The step batch-inserts those results after giving each one that lacks an
 * index id a new sequence value. It returns early when the business units or the post records come
 * back empty.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.common.GenMulGlPostCommon;
import com.dalnovex.accounting.dbmodel.GlBusinessUnit;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.MulGlPost;
import com.dalnovex.accounting.engine.dao.impl.GlBusinessUnitDao;
import com.dalnovex.accounting.engine.dao.impl.MulGlPostDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 多人民币-本币转换日终任务
 */
@Service("genMulConvertStep")
public class GenMulConvertStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(GenMulConvertStep.class);

    @Resource
    private GlBusinessUnitDao glBusinessUnitDao;
    @Resource
    private MulGlPostDao mulGlPostDao;

    @Resource
    private GlStor glStor;
    @Resource
    private GenMulGlPostCommon genMulGlPostCommon;

    @Override
    public void exe(NormalStepContext batchContext) {

        //系统运行日期

        GlSystem glSystem = glStor.getGlSystem();
        Date runDate = glSystem.getRunDate();
        // All business units are loaded with an empty example object. Guava's Maps.uniqueIndex
        // then keys them by business unit code and throws IllegalArgumentException if two share a
        // code.
        List<GlBusinessUnit> glBusinessUnitList = glBusinessUnitDao.selectList(new GlBusinessUnit());
        if (BusiUtil.isNull(glBusinessUnitList)) {
            return;
        }
        // 对glBusinessUnitList进行主键唯一聚合
        Map<String, GlBusinessUnit> businessUnitMap =
                Maps.uniqueIndex(glBusinessUnitList, GlBusinessUnit::getBusinessUnit);
        Map<String, Object> param = new HashMap<>();
        param.put("runDate", runDate);
        // The run date is the only query parameter for the records handed to the difference
        // calculation.
        List<MulGlPost> mulGlPostList = mulGlPostDao.backUpMulConvert(param);
        if (BusiUtil.isNull(mulGlPostList)) {
            return;
        }
        List<MulGlPost> mulGlPostListDiff = genMulGlPostCommon.calcMulGlPostDiffList(mulGlPostList, glSystem, businessUnitMap);
        if (BusiUtil.isNotNull(mulGlPostListDiff)) {
            for (MulGlPost mulGlPost : mulGlPostListDiff) {
                // Only records that arrive without an index id draw a new sequence value, so ids
                // already set are kept in the insert.
                if (Objects.isNull(mulGlPost.getIndexId()))
                    mulGlPost.setIndexId(GlSequences.getMulGlPostIndex());
            }
            mulGlPostDao.insertAddBatch(mulGlPostListDiff);
        }

    }
}
