package com.dalnovex.accounting.job.service.eodfile.error;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * @Description 文件异常明细删除前校验
 */
@Service("fileErrorPreCheck")
public class FileErrorPreCheck extends AbstractTStep {

    @Resource
    private GlSystemDao glSystemDao;

    @Resource
    private BsFileCheckDao bsFileCheckDao;

    @Override
    public void exe(NormalStepContext batchContext) {

        String systemId = (String)batchContext.getParam("systemId");
        if (BusiUtil.isNull(systemId)) {
            String fileError = glSystemDao.getDate().getFileErrorFlag();
            // A null flag is handled like N, so a missing flag also raises SERVICE0037.
            if (fileError==null ||fileError.equals("N")){
                throw Exceptions.createException("SERVICE0037");
            }
        } else {
            BsFileCheck queryParam = new BsFileCheck();
            queryParam.setEndFlag("I");
            queryParam.setRunningFlag("N");
            queryParam.setSystemId(systemId);
            List<BsFileCheck> batchFileCheckList = bsFileCheckDao.selectList("selectBatchFileCheck",queryParam);
            // An empty or null result raises SERVICE0038 with the system id as its argument.
            if (BusiUtil.isNull(batchFileCheckList) || batchFileCheckList.size() <=0) {
                throw Exceptions.createException("SERVICE0038",new Object[]{systemId});
            }
        }
    }
}
