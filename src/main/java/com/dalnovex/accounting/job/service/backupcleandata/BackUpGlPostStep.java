/*
 * Moves GlPost rows into GlPostHist chunk by chunk and registers marketing product types along the
 * way. beforeSegment runs the shared step initialisation and puts the map from
 * getAllMarketParamAsMap into the context as marketMap. writeChunk reads that map back for every
 * post it converts, inserts the history batch and deletes the source rows by primary key. It then
 * inserts any new GlMarketingProdType records one at a time.
 */
package com.dalnovex.accounting.job.service.backupcleandata;

import com.dalnovex.accounting.convert.GlPostToGLPostHistConvert;
import com.dalnovex.accounting.dbmodel.GlMarketingProdType;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlPostHist;
import com.dalnovex.accounting.engine.dao.impl.GlMarketingProdTypeDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostHistDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.job.base.StepInit;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.param.GlInitParam;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;

@Service("backUpGlPostStep")
public class BackUpGlPostStep extends BaseSegmentStep<GlPost, GlPost> {


    private static final Logger log = LoggerFactory.getLogger(BackUpGlPostStep.class);


    @Resource
    private GlStor glStor;
    @Resource
    private GlPostDao glPostDao;
    @Resource
    private GlPostHistDao glPostHistDao;

    @Resource
    private GlMarketingProdTypeDao glMarketingProdTypeDao;

    @Resource
    private StepInit stepInit;
    @Resource
    private GlInitParam glInitParam;

    @Override
    public void beforeSegment(StepContext batchContext) {
        stepInit.init(batchContext);
        // writeChunk casts this parameter to Map<String, String>, so it depends on beforeSegment
        // having run first.
        batchContext.setParam("marketMap", glInitParam.getAllMarketParamAsMap());
    }

    @Override
    public void writeChunk(StepContext batchContext, List<GlPost> glPosts) {
        if (BusiUtil.isNull(glPosts)) {
            return;
        }
        Date runDate = glStor.getGlSystem().getRunDate();
        Map<String, String> marketMap = (Map<String, String>) batchContext.getParam("marketMap");
        List<GlPostHist> glPostHists = new ArrayList<>();

        List<GlMarketingProdType> newMarketingList = new ArrayList<>();
        glPosts.forEach(post -> {
            GlPostHist glPostHist = GlPostToGLPostHistConvert.INSTANCE.to(post);
            glPostHist.setBackupDate(runDate);
            glPostHists.add(glPostHist);

            // autoUpdMarketParam receives the post and the shared map, and only its non-null
            // results are kept for insertion.
            GlMarketingProdType marketTmp = glInitParam.autoUpdMarketParam(post, marketMap);
            if (BusiUtil.isNotNull(marketTmp)){
                newMarketingList.add(marketTmp);
            }

        });
        if (BusiUtil.isNotNull(glPostHists)) {
            glPostHistDao.insertAddBatch(glPostHists);
            // The delete follows the history insert and uses the same chunk list that was
            // converted, so every removed post has a history copy.
            glPostDao.deleteAddBatch("deleteByPrimaryKey", glPosts);
        }
        if (BusiUtil.isNotNull(newMarketingList)) {
            newMarketingList.forEach(marketProd-> {
                try {
                    // Each type is inserted on its own, so a duplicate key skips only that record:
                    // the exception is logged and the loop goes on with the rest.
                    glMarketingProdTypeDao.insert ( marketProd );
                }catch (DuplicateKeyException e){
                    log.info ( "营销产品类型参数码值已存在:"+marketProd.getMarketingProd () );
                }
            } );
        }

    }
}
