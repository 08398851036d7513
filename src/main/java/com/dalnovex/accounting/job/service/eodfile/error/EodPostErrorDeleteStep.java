/*
 * Deletes EOD posting history for a system on the run date wherever an EOD_POST_HIST file check is
 * still at end flag I. Each matching check becomes a BsGlPost key of send system, post date and
 * data flag EOD. That list drives a batch delete of posting history and, after conversion, of
 * pending error posting history.
 */
package com.dalnovex.accounting.job.service.eodfile.error;

import com.dalnovex.accounting.convert.BsGlPostToGlErrorPostHistConvert;
import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorPostHistDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * EOD历史流水，虚假交易更新
 *
 */
@Service("eodPostErrorDeleteStep")
public class EodPostErrorDeleteStep extends AbstractTStep {

    private final static Logger log = LoggerFactory.getLogger(EodPostErrorDeleteStep.class);

    @Resource
    private BsFileCheckDao bsFileCheckDao;

    @Resource
    private BsGlPostDao bsGlPostDao;

    @Resource
    private GlErrorPostHistDao glErrorPostHistDao;

    @Resource
    private GlStor glStor;


    @Override
    public void exe(NormalStepContext batchContext) {
        Date runDate = glStor.getGlSystem().getRunDate();
        String systemId = (String) batchContext.getParam("systemId");
        // The query template selects file checks for this system, run date and file type
        // EOD_POST_HIST that are still at end flag I.
        BsFileCheck bsFileCheck = new BsFileCheck();
        bsFileCheck.setFileType("EOD_POST_HIST");
        bsFileCheck.setTranDate(runDate);
        bsFileCheck.setEndFlag("I");
        bsFileCheck.setSystemId(systemId);
        List<BsFileCheck> bsFileCheckPos = bsFileCheckDao.selectList("selectBatchFileCheck", bsFileCheck);
        if (BusiUtil.isNotNull(bsFileCheckPos)) {
            List<BsGlPost> bsGlPosts = new ArrayList<>();
            for (BsFileCheck bsFileCheckPo : bsFileCheckPos) {
                BsGlPost  bsGlPost = new BsGlPost();
                bsGlPost.setSendSystem(bsFileCheckPo.getSystemId());
                // The file check's tranDate is used as the posting key's post date.
                bsGlPost.setPostDate(bsFileCheckPo.getTranDate());
                // The key carries data flag EOD, distinct from the INP flag used when INP posting
                // totals are summed.
                bsGlPost.setDataFlag("EOD");
                bsGlPosts.add(bsGlPost);
            }
            // 删除历史流水表
            bsGlPostDao.deleteAddBatch("delete", bsGlPosts);
            //删除待处理错误流水表
            glErrorPostHistDao.deleteAddBatch("delete",BsGlPostToGlErrorPostHistConvert.INSTANCE.to(bsGlPosts));
        }
    }
}
