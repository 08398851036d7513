/*
 * Runs a scheduled transfer batch step that works branch by branch. getSegmentList hands out
 * segments only once the day before the system's next run date has reached the transfer type's
 * next transfer date. writeChunk turns each branch in a chunk into transfer postings and transfer
 * logs, one per matching transfer definition. afterStep then moves the transfer type's next
 * transfer date forward. All three methods look up the transfer type by this class's simple name,
 * so they share one configuration row. For each branch, the definitions are resolved to concrete
 * branches and handed to GlTransferRepository.glTransferEntrySec, which fills the posting and log
 * lists inserted at the end of that branch.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTransferDef;
import com.dalnovex.accounting.dbmodel.GlTransferLog;
import com.dalnovex.accounting.dbmodel.GlTransferType;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dao.impl.GlTransferDefDao;
import com.dalnovex.accounting.engine.dao.impl.GlTransferLogDao;
import com.dalnovex.accounting.engine.dao.impl.GlTransferTypeDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.transfer.repository.GlTransferRepository;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.PostPositionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * BASE_CCY_UP-内部机构归集
 * <br/>
 * BaseCcyUpStep
 */
@Service("baseCcyUpStep")
public class BaseCcyUpStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {
	/**
	 * 日志
	 */
	private static final Logger log = LoggerFactory.getLogger(BaseCcyUpStep.class);

	/**
	 * 日终SYSTEM表操作类
	 */
	@Resource
	private GlSystemDao glSystemDao;

	/**
	 * 归集类型表操作类
	 */
	@Resource
	private GlTransferTypeDao glTransferTypeDao;

	/**
	 * 归集向上静态表
	 */
	@Resource
	private GlTransferDefDao glTransferDefDao;

	/**
	 * 归集接口类
	 */
	@Resource
	private GlTransferRepository glTransferRepository;

	/**
	 * GlPost表操作类
	 */
	@Resource
	private GlPostDao glPostDao;

	/**
	 * 归集日志表操作类
	 */
	@Resource
	private GlTransferLogDao glTransfefLogDao;

	/**
	 * GL_INDEX序列操作类
	 */
	@Resource
	private GlIndexCommon glIndexCommon;

	/**
	 * 静态表缓存池类
	 */
	@Resource
	private GlStor glStor;

	/**
	 * 代码功能描述：<br>
	 * 每个分段进行处理的方法，由子类来实现。
	 * @param stepContext stepContext
	 * @param item item
	 */
	public void writeChunk(StepContext stepContext, List<GlFmBranch> item) {
		// 获取业务日期
		GlSystem glSystem = glSystemDao.getDate();
		// 变更下系统时间与运行时间
		Date nextRunDate = glSystem.getNextRunDate();
		// The run date is the calendar day before the next run date. If the next run date is day
		// N, postings are dated day N-1.
		Date lastNextRunDate = DateUtils.getLastDay(nextRunDate);
		// The derived date replaces the run date on this GlSystem object. That object later goes
		// to glTransferEntrySec and also supplies dealDate.
		glSystem.setRunDate(lastNextRunDate);

		Date runDate = glSystem.getRunDate();

		// The date string is appended to the reference text, so every branch processed for the
		// same day gets the same reference.
		String runDateStr = BusiUtil.convertDate2Str(runDate);
		// 获取归集静态表key
		GlTransferType glTransferType = getGlTransferType();

		// Each branch in the chunk is handled separately, and its postings and logs are inserted
		// before the next branch starts.
		for (GlFmBranch glFmBranch : item) {
			// 获取账务交易参数
			String reference = "BC TRANSFER" + runDateStr;
			// Extra posting parameters for the repository: the reference, the transfer type
			// description as narrative, a fixed blue red/blue indicator and the derived run date
			// as deal date.
			Map<String, Object> otherParam = new HashMap<>();
			otherParam.put("reference", reference);
			otherParam.put("narrative", glTransferType.getTransferDesc());
			otherParam.put("redBlueInd", "blue");
			otherParam.put("dealDate", glSystem.getRunDate());


			// 获取归集综合静态表信息
			List<GlTransferDef> glTransferDefList = glTransferDefDao.getAllDefByType(glTransferType.getSeqNo());
			// Definitions are reloaded for every branch. If there are none, return leaves the
			// whole method, so no remaining branch in this chunk gets postings.
			if (BusiUtil.isNull(glTransferDefList)) {
				return;
			}

			// Fresh lists per branch; glTransferEntrySec appends to them and they are inserted
			// once after all definitions of this branch.
			List<GlPost> glPostList = new ArrayList<>();
			List<GlTransferLog> logList = new ArrayList<>();

			String outBranch = glFmBranch.getBranch();
			for (GlTransferDef def : glTransferDefList) {
				// A definition applies when its out-branch is the wildcard BRANCH or equals this
				// branch's code. For example, out-branch 0101 is skipped while processing branch
				// 0102.
				if (BusiUtil.isNotEquals(def.getOutBranch(), "BRANCH") &&
						BusiUtil.isNotEquals(def.getOutBranch(), glFmBranch.getBranch())) {
					continue;
				}
				String inBranch = null;
				// The definition's in-branch holds a role name that is resolved against this
				// branch's record, with BRANCH meaning the branch itself. An unrecognised role
				// leaves inBranch null.
				switch (def.getInBranch()) {
					case "BRANCH":
						inBranch = outBranch;
						break;
					case "TAXRPTBRANCH":
						inBranch = glFmBranch.getTaxRptBranch();
						break;
					case "FOREIGN_EARNINGS_BRANCH":
						inBranch = glFmBranch.getForeignEarningsBranch();
						break;
					case "BASE_EARNINGS_BRANCH":
						inBranch = glFmBranch.getBaseEarningsBranch();
						break;
					case "CCY_CTRL_BRACH":
						inBranch = glFmBranch.getCcyCtrlBranch();
						break;
					case "FT_FOREIGN_EARNINGS_BRANCH":
						inBranch = glFmBranch.getFtForeignEarningsBranch();
						break;
					case "FT_BASE_EARNINGS_BRANCH":
						inBranch = glFmBranch.getFtBaseEarningsBranch();
						break;
					default:break;
				}
				// A definition is skipped when its role resolves to no branch, either because the
				// role is unknown or because the branch record has that field empty.
				if (BusiUtil.isNull(inBranch)) {
					continue;
				}

				// 根据归集类型获取归集静态表，并且根据归集静态表获取相应的归集综合静态表，执行归集方法
				GlTransferDef inParam = new GlTransferDef();
				// A per-branch copy of the definition with real branch codes in place of role
				// names, so the loaded definition object is not altered.
				inParam.setSeqNo(def.getSeqNo());
				inParam.setOutBranch(outBranch);
				inParam.setOutSubjectCode(def.getOutSubjectCode());
				if (BusiUtil.isNotNull(inBranch)) {
					inParam.setInBranch(inBranch);
				}
				inParam.setInSubjectCode(def.getInSubjectCode());
				inParam.setTransferProp(def.getTransferProp());
				inParam.setTransferWay(def.getTransferWay());

				// The repository appends the generated postings and transfer log rows to
				// glPostList and logList.
				glTransferRepository.glTransferEntrySec(glTransferType, inParam, glSystem, otherParam, glPostList, logList);
			}

			// 执行流水插入等日终相关操作
            if (BusiUtil.isNotNull(glPostList)) {
                // The list returned by addGlPostIndex is what gets batch-inserted.
                glPostDao.insertAddBatch(glIndexCommon.addGlPostIndex(glPostList));
            }
            if (BusiUtil.isNotNull(logList)) {
                glTransfefLogDao.insertAddBatch(logList);

            }

		}
	}

	/**
	 * 获取归集类型
	 * @return
	 */
	public GlTransferType getGlTransferType(){
		// The transfer type is keyed by this class's simple name. Only the first matching row is
		// used, and no match yields null.
		List<GlTransferType> glTransferTypeList = glTransferTypeDao.getTransferTypeList(this.getClass().getSimpleName());
		if (BusiUtil.isNull(glTransferTypeList)) {
			return null;
		}
		return glTransferTypeList.get(0);
	}

	/**
	 * 代码功能描述: 根据参数和数据节点对象获取要处理的分段信息，未到归集日期时不返回分段
	 * @param partitionContext partitionContext
	 * @param dataLocation dataLocation
	 * @return Segment
	 */
	@Override
	public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
		GlSystem glSystem = glSystemDao.getDate();
		glSystem.getRunDate();
		// 变更下系统时间与运行时间
		Date nextRunDate = glSystem.getNextRunDate();
		Date lastNextRunDate = DateUtils.getLastDay(nextRunDate);
		GlTransferType transferType = getGlTransferType();
		// Segments are produced only when a transfer type exists and the derived run date is on or
		// after its next transfer date. When both are the same day, compareTo returns 0 and the
		// step runs.
		if(!BusiUtil.isNull(transferType)  && (lastNextRunDate.compareTo(transferType.getNextTransferDate())>=0)){
			return super.getSegmentList(partitionContext, dataLocation);
		}

		// An empty segment list means writeChunk is not called for this partition, so no transfer
		// happens that day.
		return Collections.EMPTY_LIST;
	}

	/**
	 * 代码功能描述：
	 * afterStep
	 * @param postPositionContext postPositionContext
	 */
	public void afterStep(PostPositionContext postPositionContext){
		GlSystem glSystem = glSystemDao.getDate();
		GlTransferType glTransferType = getGlTransferType();
		if (BusiUtil.isNull(glTransferType)) {
			return;
		}
		//计算下一个执行日期
		int transferDay = Integer.valueOf((String)BusiUtil.nvl(glTransferType.getTransferDay(),"0")).intValue();
		// The transfer day defaults to "0" when null and must be numeric text. The next date is
		// computed from the run date stored in GlSystem, not the derived date used in writeChunk,
		// together with the transfer frequency.
		Date nextTransferDate = glStor.calcNextDate(glSystem.getRunDate(), glTransferType.getTransferFreq(), transferDay);
		// Saves the new next transfer date with the run date on the transfer type row;
		// getSegmentList compares against this date on the next run.
		glTransferTypeDao.updateTransferDate(glTransferType.getSeqNo(),nextTransferDate,glSystem.getRunDate());
	}


}
