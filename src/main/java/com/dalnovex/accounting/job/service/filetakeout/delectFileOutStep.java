/*
 * Batch step that clears the end-of-day unload-table output for the current run date. It first
 * deletes the check-detail records of busi type UNLOAD_TABLE dated at the run date. It then looks
 * up every outbound EOD file definition for that busi type and the EDW file system, resolves each
 * definition's date-patterned path for the run date and deletes the resulting file. The run date
 * for the record delete comes from glSystemDao, while the one used for path resolution comes from
 * the GlSystem held by glStor.
 */
package com.dalnovex.accounting.job.service.filetakeout;

import com.dalnovex.accounting.dbmodel.BsFileCheckDetailOut;
import com.dalnovex.accounting.dbmodel.GlFileDefine;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailOutDao;
import com.dalnovex.accounting.engine.dao.impl.GlFileDefineDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.fileaccess.enums.FileSystemEnum;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.batch.util.FileUtil;

import java.io.File;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @Description:   批量系统拆分文件生成后，自动删除存放业务数据的文件
 *
 **/


@Service("delectFileOutStep")
public class delectFileOutStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(delectFileOutStep.class);

    @Resource
    private BsFileCheckDetailOutDao bsFileCheckDetailOutDao;
    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private GlFileDefineDao glFileDefineDao;
    @Resource
    private GlStor glStor;

    @Override
    public void exe(NormalStepContext normalStepContext) {
        // Only busi type and tran date are set on the record handed to delete, so those two fields
        // are the only values it carries.
        BsFileCheckDetailOut bsFileCheckDetailOut = new BsFileCheckDetailOut();
        bsFileCheckDetailOut.setBusiType("UNLOAD_TABLE");
        bsFileCheckDetailOut.setTranDate(glSystemDao.getDate().getRunDate());
        bsFileCheckDetailOutDao.delete(bsFileCheckDetailOut);
        GlSystem glSystem = glStor.getGlSystem();
        List<GlFileDefine> glFileDefines = glFileDefineDao.getcolList("EOD", "UNLOAD_TABLE", FileSystemEnum.EDW.getCode(), "OUT");
        for (GlFileDefine glFileDefine : glFileDefines){
            //1.根据交易日期和文件样本配置表，转出文件的【文件名】，【文件存放路径】，【文件存放名称】
            GlFileDefine glFileDefine1 = glFileDefineDao.forDateChange(glFileDefine, glSystem.getRunDate());
            // The File is built from the resolved outside path alone; no file name is appended
            // here.
            File deleteFile = new File(glFileDefine1.getOutsidePathFormat());
            // When the parent directory is missing, the definition is skipped without deleting or
            // logging anything.
            if(deleteFile.getParentFile().exists()){
                FileUtil.deleteFile(deleteFile);
            }
        }
    }

}
