/*
 * Runs a segmented batch step over general-ledger post rows whose segment query is filtered by
 * system id, transaction type, event type and a list of off-subject codes read from GlStor
 * parameters. Each chunk is passed whole to preLonaOffVatService, and the resulting VatDbEntity is
 * committed with preDbCommit. Without a systemId parameter the base segmenting always runs; with
 * one, it runs only when bsFileCheckDao.allStatusIsI is true, and otherwise the partition gets no
 * segments.
 */
package com.dalnovex.accounting.job.service.zzs;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.vat.api.IVatService;
import com.dalnovex.accounting.vat.entity.VatDbEntity;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("preTaxProcessLonaOffPostStep")
public class PreTaxProcessLonaOffPostStep extends BaseSegmentStep<BsGlPost,BsGlPost>{

	private static Logger logger = LoggerFactory.getLogger(PreTaxProcessLonaOffPostStep.class);

    @Resource
    private IVatService iVatService;
    @Resource
    private BsFileCheckDao bsFileCheckDao;
	@Resource
	private GlStor glStor;

	@Override
	public void getSegmentCondMap(PartitionContext partitionContext, Map<String, Object> map) {
		String systemId=(String)partitionContext.getParam("systemId");
		// Transaction type, event type and off-subject codes come from GlStor parameters, not from
		// the partition.
		String tranType = glStor.getParamterValue("TRAN_TYPE");
		String eventType = glStor.getParamterValue("EVENT_TYPE");
		String offSubjectCode = glStor.getParamterValue("OFF_SUBJECT_CODE");
		List<String> offSubjectCodeList = new ArrayList<>();
		// OFF_SUBJECT_CODE may hold several codes: "A,B" gives [A, B] and "A" gives [A]. split
		// keeps blanks inside pieces and drops trailing empty pieces, so "A,B," also gives [A, B].
		if (offSubjectCode.contains(",")){
			offSubjectCodeList.addAll(Arrays.asList(offSubjectCode.split(",")));
		}else {
			offSubjectCodeList.add(offSubjectCode);
		}
		// systemId is put only when present, so a run without it is not limited to one system.
		if(BusiUtil.isNotNull(systemId)){
			map.put("systemId", systemId);
		}
		map.put("tranType",tranType);
		map.put("eventType",eventType);
		map.put("offSubjectCodeList",offSubjectCodeList);
		super.getSegmentCondMap(partitionContext, map);
	}


	@Override
	public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
		String systemId=(String)partitionContext.getParam("systemId");
		// With no system id the base segmenting runs without a file-check gate.
		if(BusiUtil.isNull(systemId)){
			return super.getSegmentList(partitionContext, dataLocation);
		}else{
			if(bsFileCheckDao.allStatusIsI(systemId)){//对应传过来的系统编号状态全部都为I
				return super.getSegmentList(partitionContext, dataLocation);
			}else {
				// An empty list means this partition writes nothing.
				return new ArrayList<>();
			}
		}
	}

    @Override
    public void writeChunk(StepContext stepContext, List<BsGlPost> bsGlPostList){
        logger.info("preTaxProcessLonaOffPostStep begin and bsGlPostList size is [{}]",bsGlPostList.size());
		// The whole chunk becomes one VatDbEntity and is committed with a single preDbCommit call.
		VatDbEntity vatDbEntity = iVatService.preLonaOffVatService(bsGlPostList);
        iVatService.preDbCommit(vatDbEntity);
    }

}
