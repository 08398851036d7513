/*
 * Clears run-date data before subject total check files are parsed again, and only when some
 * systems' checks are not OK. The list from selectStcNotOk is widened with paired system codes.
 * deleteSource, deleteError and deleteBalance then receive that list, and deleteCheck receives the
 * run date alone.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.fileaccess.api.SubjectTotalCheckPreDealService;
import com.dalnovex.accounting.engine.fileaccess.enums.FileSystemEnum;
import com.dalnovex.accounting.engine.repository.SubjectTotalCheckRepo;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 合计余额表对账文件解析前数据清理步骤
 *
 */
@Service("subjectTotalCheckFileAccessPreDealStep")
public class SubjectTotalCheckFileAccessPreDealStep extends AbstractTStep {

	@Resource
    private GlStor glStor;
	@Resource
	private SubjectTotalCheckPreDealService subjectTotalCheckPreDealService;
	@Resource
	private SubjectTotalCheckRepo subjectTotalCheckRepo;
	
	@Override
	public void exe(NormalStepContext normalStepContext) {
		//只有在有系统对账不平的时候需要重新解析系统的前一天的文件,所以本步骤先判断是否存在对账不平的情况
		List<String> systemList = subjectTotalCheckRepo.selectStcNotOk();
		// A null or empty list means every system balanced, so nothing is deleted.
		if(BusiUtil.isNull(systemList)) {
			//均不需要重解析直接返回
			return;
		}
		//此处特殊处理需要特殊处理资金系统，其中资金系统包含 FMS,FIN
		if(systemList.contains(FileSystemEnum.FMS.getCode())) {
			// Each pairing appends its partner code to the returned list in place. For example,
			// [FMS] becomes [FMS, FIN], so both systems' data is cleared together.
			systemList.add(FileSystemEnum.FIN.getCode());
		}
		//此处对于CBI系统需要特殊处理，包含CBI,CBIB
		if(systemList.contains(FileSystemEnum.CBIB.getCode())) {
			systemList.add(FileSystemEnum.CBI.getCode());
		}
		//对于CBS系统需要特殊处理，包含CBS,T24
		if(systemList.contains(FileSystemEnum.CBS.getCode())) {
			systemList.add(FileSystemEnum.T24.getCode());
		}
		//获取系统日期
		GlSystem glSystem = glStor.getGlSystem();
		
		//根据系统日期和需要重新处理文件的系统列表进行待解析文件及解析后文件的删除
        subjectTotalCheckPreDealService.deleteSource(glSystem.getRunDate(),systemList);
        //需要对错误表也进行清理，防止重解析后因为已经存在同一日期清理条件及系统能清理且有对账不平的记录而导致对账不平
        //此处也无需判断错误表中是错误为那种错误类别直接清理即可完成
        subjectTotalCheckPreDealService.deleteError(glSystem.getRunDate(),systemList);
        //此处也需要对汇总后的余额表数据进行清理
        subjectTotalCheckPreDealService.deleteBalance(glSystem.getRunDate(), systemList);
        //系统余额表数据清理完成后，本此对账的对账结果表也需要清理防止重解析后因为已经存在对账结果表及对账结果一致的数据记录而导致本次对账不平
        subjectTotalCheckPreDealService.deleteCheck(glSystem.getRunDate());
       
	}
}
