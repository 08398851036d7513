/*
 * Posts netted balance updates to intra accounts from the transaction history records in a chunk,
 * grouping the records by internal key as they are read. The first record for a key is only
 * remembered. Each later record for that key is paired with the record stored before it: the
 * credit and debit amounts are netted, and the later record is rewritten with the net direction
 * and the absolute amount. That record is converted and passed to glIntraUpdBal together with the
 * account loaded by its key. Pairing happens only inside one chunk, because the map is local to
 * writeChunk.
 */
package com.dalnovex.accounting.job.glintra;

import com.dalnovex.accounting.convert.GlTranHistToTranHistEntityConvert;
import com.dalnovex.accounting.dbmodel.GlIntraAcct;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTranHist;
import com.dalnovex.accounting.engine.dao.impl.GlTranHistDao;
import com.dalnovex.accounting.intra.glintra.dao.IGlIntraAcctDao;
import com.dalnovex.accounting.intra.glintra.entity.TranHistEntity;
import com.dalnovex.accounting.intra.glintra.repository.GlIntraAcctRepository;
import com.dalnovex.accounting.intra.glintra.service.IntraAcctTransactionImpl;
import com.dalnovex.accounting.intra.glprod.dao.IProdDefineDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.StepContext;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 批量充抵账处理
 */
@Service("glIntraBatchUpdBalStep")
public class GlIntraBatchUpdBalStep extends BaseSegmentStep<GlTranHist,GlTranHist> {
    private static final Logger log = LoggerFactory.getLogger(GlIntraBatchUpdBalStep.class);
    private static final String BAL_UPD_TYPE = "BAL_UPD_TYPE";

    @Resource
    private GlStor glStor;

    @Resource
    private IGlIntraAcctDao iGlIntraAcctDao;

    @Resource
    private IProdDefineDao iProdDefineDao;

    @Resource
    private IntraAcctTransactionImpl intraAcctTransaction;

    @Resource
    private GlIntraAcctRepository glIntraAcctRepository;

    @Resource
    private GlTranHistDao glTranHistDao;

    @Resource
    private GlIntraAcctRepository acctRepository;

    @Override
    public void writeChunk(StepContext batchContext, List<GlTranHist> glTranHistList) {

        // These amounts are reset for each account. A net is computed from the C amount and the
        // D amount recorded for that account.
        BigDecimal crTranAmt = BigDecimal.ZERO;
        BigDecimal drTranAmt = BigDecimal.ZERO;
        GlSystem glSystem = glStor.getGlSystem();
        glSystem.getRunDate();
        BigDecimal calcTranAmt = BigDecimal.ZERO;
        Long internalKey = null;
        GlTranHist glTranHists = new GlTranHist();

        // Tracks internal keys. Each key maps to the earlier record seen for it. Only records
        // whose key is already present are netted and posted.
        Map<Long,GlTranHist> map = new HashMap<>();

        //充抵账
        for(GlTranHist glTranHist : glTranHistList){
            Long key = glTranHist.getInternalKey();
            // The first record for a key skips this block and posts nothing. A third record for
            // the same key is paired with the second one, which has already been rewritten to the
            // net amount.
            if(map.containsKey(key)){
                crTranAmt = BigDecimal.ZERO;
                drTranAmt = BigDecimal.ZERO;
                GlTranHist prior = map.get(key);
                // When both records have the same direction, the later amount overwrites the
                // earlier and the other side stays zero. For example, C 40 followed by C 60 gives
                // C 60 and D 0, a net of -60, posted as C 60.
                if (BusiUtil.isEquals(prior.getCrDrInd(),"C")){
                    crTranAmt=prior.getTranAmt();
                }else{
                    drTranAmt=prior.getTranAmt();
                }
                if (BusiUtil.isEquals(glTranHist.getCrDrInd(),"C")){
                    crTranAmt=glTranHist.getTranAmt();
                }else{
                    drTranAmt=glTranHist.getTranAmt();
                }
                // If either amount is null, calcTranAmt is not recalculated. It keeps the value
                // from the previous pair in this chunk, or zero if there was none.
                if (BusiUtil.isNotNullAll(crTranAmt,drTranAmt)){
                    // The net is debit minus credit. For example, D 100 and C 30 give 70, marked
                    // "D". D 30 and C 100 give -70, marked "C", and the amount is posted as 70.
                    calcTranAmt=drTranAmt.subtract(crTranAmt);
                }
                //设置充抵账标志
                if (calcTranAmt.compareTo(BigDecimal.ZERO) > 0){
                    glTranHist.setCrDrInd("D");
                }else{
                    // A net of exactly zero falls here and is marked "C" with an amount of 0.
                    glTranHist.setCrDrInd("C");
                }

                //找到对应账号
                internalKey = glTranHist.getInternalKey();
                // glTranHists refers to the current record, not a copy. The amount set next
                // therefore changes the record that is later put in the map.
                glTranHists = glTranHist;
                //充抵账金额
                glTranHists.setTranAmt(calcTranAmt.abs());

                // The account is loaded by the record's internal key through the unaccrued-account
                // query and is passed with the converted record.
                GlIntraAcct glIntraAcct = iGlIntraAcctDao.selectUnAccrAcctByPrimaryKey(internalKey);
                TranHistEntity tranHistEntity = GlTranHistToTranHistEntityConvert.INSTANCE.to(glTranHists);
                intraAcctTransaction.glIntraUpdBal(glIntraAcct,tranHistEntity);
            }
            // The record is put in the map after any rewrite, so a later record for the same key
            // pairs with the netted version.
            map.put(key,glTranHist);
        }
    }
}
