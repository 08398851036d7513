/*
 * Writes export files of transaction-history or posting records for a fixed list of source systems
 * on one date. tranType chooses the branch. "TRAN" queries BsGlTranHist by date, sending system
 * and data flag. "POST" queries BsGlPost by post date and sending system. Systems with no rows are
 * skipped, and each non-empty list is written with FileUtil.write to a path built from the system,
 * file type and date.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlTranHistDao;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.batch.util.FileUtil;
import com.dalnovex.comet.commons.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 文件传输 导出 交易表 和 记账表
 */
@Service("fileTranPOCStep")
public class FileTranPOCStep extends AbstractTStep {
	
    private static final Logger log = LoggerFactory.getLogger(FileTranPOCStep.class);
	
    @Resource
    private BsGlTranHistDao bsGlTranHistDao;
    
    @Resource
    private BsGlPostDao bsGlPostDao;
	
	@Override
	public void exe(NormalStepContext batchContext) {
		// With batchNo null, the batch-number filter is never set, so every batch for the date is
		// exported.
		String batchNo = null;
		Date tranDate = DateUtil.parseDate("20200202", "yyyyMMdd");
		String date = "20200202";
		String tranType = "TRAN";//TRAN 或 POST
		// Used as the data-flag filter only in the TRAN query, but appears in the file names of
		// both branches.
		String fileType = "INP";//INP OT BAK
		
		//来源系统
		List<String> system = new ArrayList<String>();
		
		system.add("OB");
		system.add("RB");
		system.add("CL");
		system.add("FAM");
		system.add("ICM");
		system.add("EBS");
		
		
		if(BusiUtil.isNotNull(tranType)){
			
			for (String s : system) {
				// The switch runs inside the loop, so a continue in either case moves on to the
				// next system, while break only leaves the switch.
				switch (tranType) 
				{
				case "TRAN":
					BsGlTranHist batchTranParam = new BsGlTranHist();
					if(BusiUtil.isNotNull(batchNo)){
						batchTranParam.setBatchNo(batchNo);
					}
					batchTranParam.setTranDate(tranDate);
					batchTranParam.setSendSystem(s);//传输系统类型
					batchTranParam.setDataFlag(fileType);//INP OT BAK
					
					List<BsGlTranHist> glBatchTrans = bsGlTranHistDao.selectList("selectList", batchTranParam);
					if(BusiUtil.isNull(glBatchTrans)){
						//此系统无交易记录 跳过
						continue;
					}
					// For system RB the path is "D:/poc/trantest/RB/\RB_INP_TRAN_HIST" followed by
					// the date and the fixed suffix.
					String backlocalFilename = "D:/poc/trantest/" + s + "/\\" + s + "_" + fileType + "_" + "TRAN_HIST" + date + "f067370104d6483a9a283392fa54fc7a.txt" ;
	                log.error("返回文件名称: {}",backlocalFilename);
	                //写文件
	                FileUtil.write(backlocalFilename,glBatchTrans,true);
					log.error("文件传输开始>>>>>>>>>>>>>>>>>>>");
					
					break;
				case "POST"://记账文件
					
					BsGlPost bsPostParam = new BsGlPost();
					// The POST query ignores fileType and batchNo; only the post date and sending
					// system filter it.
					bsPostParam.setPostDate(tranDate);
					bsPostParam.setSendSystem(s);
					List<BsGlPost> glBatchPosts = bsGlPostDao.selectList("selectList", bsPostParam);
					if(BusiUtil.isNull(glBatchPosts)){
						//此系统无记账记录 跳过
						continue;
					}
					//写文件
					backlocalFilename = "D:/poc/post/" + s + fileType + "POST_HIST" + date + "f067370104d6483a9a283392fa54fc7a.txt" ;
					log.error("返回文件名称: {}",backlocalFilename);
	                FileUtil.write(backlocalFilename,glBatchPosts,true);
					
					log.error("文件传输开始>>>>>>>>>>>>>>>>>>>");
					
					break;
				// Any other tranType writes nothing for any system.
				default:
					break;
				}
			}			
		}
		
	}

}
