/*
 * Accrues interest on the system run date for each intra account in a chunk. For every account it
 * looks up the product type's "INT_CALC_TYPE" setting and converts the account to an entity. It
 * then chooses the accrual path: the single-entry accrual when there is no setting or the value is
 * "1", and the double-direction accrual for any other value. The run date is read once per chunk
 * from GlStor, so every account in a chunk accrues on the same date.
 */
package com.dalnovex.accounting.job.glintra;

import com.dalnovex.accounting.dbmodel.GlIntraAcct;
import com.dalnovex.accounting.dbmodel.GlProdDefine;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.intra.glintra.convert.GlIntraAcctEntityToGlIntraAcctConvert;
import com.dalnovex.accounting.intra.glintra.dao.IGlIntraAcctDao;
import com.dalnovex.accounting.intra.glintra.entity.GlIntraAcctEntity;
import com.dalnovex.accounting.intra.glintra.inter.IAcctBatchService;
import com.dalnovex.accounting.intra.glprod.dao.IProdDefineDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 自营账户计息交易
 */
@Service("glIntraAccrStep")
public class GlIntraAccrStep extends BaseSegmentStep<GlIntraAcct,GlIntraAcct> {
    private static final Logger logger = LoggerFactory.getLogger(GlIntraAccrStep.class);

    @Autowired
    private IAcctBatchService acctBatchService;

    @Resource
    private GlStor glStor;

    @Resource
    private IGlIntraAcctDao iGlIntraAcctDao;

    @Resource
    private IProdDefineDao iProdDefineDao;


    @Override
    public void writeChunk(StepContext batchContext, List<GlIntraAcct> glIntraAcctList) {
        GlSystem glSystem = glStor.getGlSystem();
        Date runDate = glSystem.getRunDate();
        logger.debug("The time is {}",runDate);

        // This starting object is replaced by the lookup on the first pass, so only each account's
        // own lookup result decides its branch.
        GlProdDefine glProdDefine= new GlProdDefine();

        for(GlIntraAcct intraAcct:glIntraAcctList){
            // A lookup is made for every account, even when several accounts share a product type.
            // A product type with no setting gives null and takes the single-entry path.
            glProdDefine = iProdDefineDao.getProdDefine("INT_CALC_TYPE",intraAcct.getProdType());
            GlIntraAcctEntity glIntraAcctEntity = GlIntraAcctEntityToGlIntraAcctConvert.INSTANCE.from(intraAcct);
            if(BusiUtil.isNull(glProdDefine)){
                acctBatchService.acctAccr(runDate,glIntraAcctEntity);
            }
            else if(BusiUtil.isNotNull(glProdDefine) && "1".compareTo(glProdDefine.getAttrValue())==0  ){ //如果满足单笔入账
                acctBatchService.acctAccr(runDate,glIntraAcctEntity);
            } else {
                acctBatchService.doubleDirectAcctAccr(runDate,glIntraAcctEntity);
            }
        }
    }
}
