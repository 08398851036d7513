package com.dalnovex.accounting.engine;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlFlatPlateTran;
import com.dalnovex.accounting.dbmodel.GlSystemSettlePost;
import com.dalnovex.accounting.dbmodel.MulBuPost;
import com.dalnovex.accounting.engine.dao.MulBuPostDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlTranHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemSettlePostDao;
import com.dalnovex.accounting.foreign.exchange.dao.GlFlatPlateTranDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.vat.api.IVatService;
import com.dalnovex.accounting.vat.entity.VatDbEntity;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * 日间交易入账结果提交
 */
@Component
public class GroupInpBsGlPostComponent {

    @Resource
    private BsGlTranHistDao bsGlTranHistDao;
    @Resource
    private BsGlPostDao bsGlPostDao;
    @Resource
    private MulBuPostDao mulBuPostDao;
    @Resource
    private GlFlatPlateTranDao glFlatPlateTranDao;
    @Resource
    private GlSystemSettlePostDao glSystemSettlePostDao;
    @Resource
    private GlIndexCommon glIndexCommon;
    @Resource
    private IVatService iVatService;
    @Resource
    private GlStor glStor;

    /**
     * 在一个事务中保存交易流水、会计分录、跨业务单元分录、平盘交易、价税分离记录及系统间清算分录
     */
    @Transactional(rollbackFor = Exception.class)
    public void dbCommit(List<BsGlTranHist> bsGlTranHists, List<BsGlPost> bsGlPosts, List<MulBuPost> mulBuPosts,
                         List<GlFlatPlateTran> glFlatPlateTrans, VatDbEntity vatPreDbEntity, VatDbEntity vatDbEntity,
                         VatDbEntity reversalVatDbEntity, List<GlSystemSettlePost> glSystemSettlePosts) {
        bsGlTranHistDao.insertAddBatch(bsGlTranHists);
        bsGlPostDao.insertAddBatch(glIndexCommon.addBatchGlPostIndex(bsGlPosts));
        mulBuPostDao.insertAddBatch(mulBuPosts);
        List<Long> seqs = GlSequences.getGlFlatPlateTranSeqs(glFlatPlateTrans.size());
        for (int i = 0; i < glFlatPlateTrans.size(); i++) {
            glFlatPlateTrans.get(i).setSeqNo(seqs.get(i));
        }
        glFlatPlateTranDao.insertAddBatch(glFlatPlateTrans);
        glSystemSettlePostDao.insertAddBatch(glSystemSettlePosts);
        iVatService.vatlDbCommotForMq(vatPreDbEntity, vatDbEntity, reversalVatDbEntity, glStor.getGlSystem().getRunDate());
    }
}
