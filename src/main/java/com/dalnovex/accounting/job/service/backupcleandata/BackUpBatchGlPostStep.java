/*
 * Moves each chunk of posting records into the history table, stamps each copy with the system run
 * date, and then deletes the originals from the live table. Before each segment, stepInit prepares
 * the context and the full market parameter map is stored under "marketMap". writeChunk reads that
 * map back, so beforeSegment must run first for the same context. While converting, each post is
 * also passed to autoUpdMarketParam. Any non-null result is inserted after the history copy and
 * the delete, and a duplicate-key failure on one of those inserts is only logged.
 */
package com.dalnovex.accounting.job.service.backupcleandata;

import com.dalnovex.accounting.convert.BsGlPostToBsGlPostHistConvert;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlPostHist;
import com.dalnovex.accounting.dbmodel.GlMarketingProdType;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlMarketingProdTypeDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.job.base.StepInit;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.param.GlInitParam;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;

@Service("backUpBatchGlPostStep")
public class BackUpBatchGlPostStep extends BaseSegmentStep<BsGlPost, BsGlPost> {
    private static final Logger log = LoggerFactory.getLogger(BackUpBatchGlPostStep.class);
    @Resource private GlStor glStor;
    @Resource private BsGlPostDao bsGlPostDao;
    @Resource private BsGlPostHistDao bsGlPostHistDao;
    @Resource private GlMarketingProdTypeDao glMarketingProdTypeDao;
    @Resource private StepInit stepInit;
    @Resource private GlInitParam glInitParam;

    @Override
    public void beforeSegment(StepContext batchContext) {
        stepInit.init(batchContext);
        // The map is loaded once per segment and is shared through the context by every chunk of
        // that segment.
        batchContext.setParam("marketMap", glInitParam.getAllMarketParamAsMap()); 
    }
    
    public void writeChunk(StepContext batchContext, List<BsGlPost> bsGlPosts) {
        // A null or empty chunk writes nothing and deletes nothing.
        if (BusiUtil.isNull(bsGlPosts)) {
            return;
        }
        Date runDate = glStor.getGlSystem().getRunDate();
        // This is an unchecked cast of the map stored in beforeSegment. The same map object is
        // handed to autoUpdMarketParam for every post in the chunk.
        Map<String, String> marketMap = (Map<String, String>)batchContext.getParam("marketMap");
        List<BsGlPostHist> bsGlPostHists=new ArrayList<>();
        List<GlMarketingProdType> newMarketingList = new ArrayList<>();
        bsGlPosts.forEach(post ->{
            BsGlPostHist bsGlPostHist = BsGlPostToBsGlPostHistConvert.INSTANCE.to(post);
            bsGlPostHist.setBackupDate(runDate);
            bsGlPostHists.add(bsGlPostHist);
            // Only non-null results are kept, and they are inserted after the posts have been
            // moved.
            GlMarketingProdType marketTmp = glInitParam.autoUpdMarketParam(post, marketMap);
            if(BusiUtil.isNotNull(marketTmp)){
                newMarketingList.add(marketTmp);
            }
        });
        //插入历史文件
        if(BusiUtil.isNotNull(bsGlPostHists)){
            // The history insert runs before the delete, so if the insert throws, the live rows
            // are never removed.
            bsGlPostHistDao.insertAddBatch(bsGlPostHists);
            //删除入账表
            List<Long> indexIdList = bsGlPosts.stream().map(BsGlPost::getIndexId).collect(Collectors.toList());
            Map<String, Object> param = new HashMap<>(1);
            param.put("indexIdList", indexIdList);
            bsGlPostDao.delete("deleteByIndexId", param);
        }
        if(BusiUtil.isNotNull(newMarketingList)){//存在新的主码和用途的关系，新增一条记录
            newMarketingList.forEach(marketProd ->{
                // Each insert has its own try, so a duplicate on one record does not stop the
                // rest. Exceptions other than DuplicateKeyException still propagate.
                try {
                    glMarketingProdTypeDao.insert(marketProd);
                }catch(DuplicateKeyException e){//插入失败表明项值已存在
                    log.info("营销产品类型参数码值已存在:" + marketProd.getMarketingProd());
                }
            });
        }
    }
}
