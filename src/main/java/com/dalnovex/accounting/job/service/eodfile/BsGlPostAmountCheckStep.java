/*
 * Runs a segmented batch step over branch records that checks consolidated posting amounts for
 * each branch. Segments are produced only when the selectByPostEndFlagY file-check query returns
 * rows; otherwise the step gets no segments. Each chunk of branches is written by running the
 * amount check once for the FIN file system code and once for the VIS code.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.fileaccess.api.EodPostConsolidatedAccounts;
import com.dalnovex.accounting.engine.fileaccess.enums.FileSystemEnum;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 合并账账核
 */
@Service("bsGlPostAmountCheckStep")
public class BsGlPostAmountCheckStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {
	private static final Logger log = LoggerFactory.getLogger(BsGlPostAmountCheckStep.class);

	@Resource
	private EodPostConsolidatedAccounts eodPostConsolidatedAccounts;

	@Resource
	private BsFileCheckDao bsFileCheckDao;

	@Override
	public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
		// The query is run with no parameter record, and the rows are used only to decide whether
		// any work is needed.
		List<BsFileCheck> bsFileCheckList = bsFileCheckDao.selectList("selectByPostEndFlagY");
		if (BusiUtil.isNull(bsFileCheckList)){
			// An empty list, rather than null, tells the framework there are no segments to
			// process.
			return new ArrayList<>();
		}
		// When matching rows exist, segmenting falls back to the base step's default behaviour.
		return super.getSegmentList(partitionContext, dataLocation);
	}

	@Override
	public void writeChunk(StepContext stepContext, List<GlFmBranch> item) {
		// 账账核对逻辑实现
		for(GlFmBranch glFmBranch : item){
			// Each branch is checked twice, first for the FIN code and then for the VIS code; an
			// exception from the first call prevents the second.
			eodPostConsolidatedAccounts.amountCheck(glFmBranch.getBranch(), FileSystemEnum.FIN.getCode());
			eodPostConsolidatedAccounts.amountCheck(glFmBranch.getBranch(), FileSystemEnum.VIS.getCode());
		}
	}
}
