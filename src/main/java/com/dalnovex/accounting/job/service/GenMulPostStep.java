/*
 * Builds multi-layer posting groups from the posting groups recorded for the system run date. exe
 * passes the system record to GenMulPost, which needs at least one reduce-diff code and drops
 * business units whose convert type is "02". It then indexes the remaining units by code and loads
 * all unit info and the posting groups for the run date. genMulGlPostCommon turns these into
 * multi-layer rows, which are inserted in one batch. GenMulPost returns without writing anything
 * when no units, unit info or posting groups are found.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.common.GenMulGlPostCommon;
import com.dalnovex.accounting.dbmodel.GlBusinessUnit;
import com.dalnovex.accounting.dbmodel.GlBusinessUnitInfo;
import com.dalnovex.accounting.dbmodel.GlPostGroup;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.MulGlPostGroup;
import com.dalnovex.accounting.engine.dao.impl.GlBusinessUnitDao;
import com.dalnovex.accounting.engine.dao.impl.GlBusinessUnitInfoDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostGroupDao;
import com.dalnovex.accounting.engine.dao.impl.MulGlPostGroupDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("genMulPostStep")
public class GenMulPostStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(GenMulPostStep.class);

    @Resource
    private GlStor glStor;

    @Resource
    private GenMulGlPostCommon genMulGlPostCommon;

    @Resource
    private MulGlPostGroupDao mulGlPostGroupDao;

    @Resource
    private GlBusinessUnitDao glBusinessUnitDao;

    @Resource
    private GlBusinessUnitInfoDao glBusinessUnitInfoDao;

    @Resource
    private GlPostGroupDao glPostGroupDao;

    
    public void exe(NormalStepContext batchContext) {
        //取出系统表记录
        GlSystem glSystem = glStor.getGlSystem();
        // 生成多层帐分录
        GenMulPost(glSystem);
    }

    /**
     * 生成多层账凭证库
     * @param glSystem
     */
    public void GenMulPost(GlSystem glSystem){
        // 检查余额转换差异会科代码
        String reduceDiffBalance = glSystem.getReduceDiffCode();
        String reduceDiffOffBalance = glSystem.getReduceDiffOffCode();
        // SERVICE0001 is thrown only when BusiUtil.isNullAll reports both codes missing; one code
        // is enough to continue.
        if (BusiUtil.isNullAll(reduceDiffBalance,reduceDiffOffBalance)) {
            throw Exceptions.createException("SERVICE0001");
        }
        // 查询业务单元
        List<GlBusinessUnit> glBusinessUnitList = glBusinessUnitDao.selectList(new GlBusinessUnit());
        // 过滤不需转换的业务单元
        if (BusiUtil.isNotNull(glBusinessUnitList)) {
            // removeIf changes the list returned by the DAO, so the index below sees only units
            // that need conversion.
            glBusinessUnitList.removeIf(item -> BusiUtil.isEquals("02", item.getConvertType()));
        }
        if (BusiUtil.isNull(glBusinessUnitList)) {
            return ;
        }
        // Guava's uniqueIndex throws IllegalArgumentException if two units share a code, and fails
        // on a null code.
        Map<String, GlBusinessUnit> businessUnitMap = Maps.uniqueIndex(glBusinessUnitList, GlBusinessUnit::getBusinessUnit);

        //查找业务单元明细
        List<GlBusinessUnitInfo> glBusinessUnitInfoList = glBusinessUnitInfoDao.selectList(new GlBusinessUnitInfo());
        if (BusiUtil.isNull(glBusinessUnitInfoList)) {
            return ;
        }
        //查询日终挂账表记录
        Map<String,Object> param = new HashMap<>(1);
        // Only the run date filters the posting groups, so a subclass can set a different run date
        // on the record before calling GenMulPost.
        param.put("runDate",glSystem.getRunDate());
        List<GlPostGroup> groupPostList = glPostGroupDao.getGlPostGroupForMul(param);
        if (BusiUtil.isNull(groupPostList)) {
            return ;
        }

        List<MulGlPostGroup> mulGlPostList = genMulGlPostCommon.calcMulGlPostList(businessUnitMap, glBusinessUnitInfoList, groupPostList, glSystem);
        if (BusiUtil.isNotNull(mulGlPostList)){
            mulGlPostGroupDao.insertAddBatch(mulGlPostList);
        }

    }
}
