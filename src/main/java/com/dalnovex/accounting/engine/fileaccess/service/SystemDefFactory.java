package com.dalnovex.accounting.engine.fileaccess.service;

import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlAsliprInfoSource;
import com.dalnovex.accounting.dbmodel.GlBusinessSituationSource;
import com.dalnovex.accounting.dbmodel.GlIncomeStatementSource;
import com.dalnovex.accounting.dbmodel.GlProfitsStatementSource;
import com.dalnovex.accounting.dbmodel.GlSourceSystemDef;
import com.dalnovex.accounting.engine.dao.impl.BsGlTranHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlSourceSystemDefDao;
import com.dalnovex.accounting.engine.fileaccess.api.SystemCommentService;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.comet.batch.util.FileUtil;
import com.dalnovex.comet.commons.utils.SpringContextUtil;

import java.util.Date;
import java.util.List;

import org.springframework.beans.BeanUtils;

/**
 * 来源系统流水接入的工厂：按来源系统定义(gl_source_system_def)取得系统的接入
 */
public final class SystemDefFactory {

    private SystemDefFactory() {
    }

    /**
     * @param systemId 来源系统
     * @return 系统的流水接入，未定义的系统返回null
     */
    public static SystemCommentService getFlowByGlSystemDef(String systemId) {
        GlSourceSystemDef key = new GlSourceSystemDef();
        key.setSystemId(systemId);
        GlSourceSystemDef glSourceSystemDef = SpringContextUtil.getBean(GlSourceSystemDefDao.class).selectByPrimaryKey(key);
        if (glSourceSystemDef == null) {
            return null;
        }
        BsGlTranHistDao bsGlTranHistDao = SpringContextUtil.getBean(BsGlTranHistDao.class);
        return new SystemCommentService() {
            @Override
            public String getName() {
                return glSourceSystemDef.getSystemId();
            }

            @Override
            public void insertAddBatch(List<BsGlTranHist> bsGlTranHists) {
                for (BsGlTranHist bsGlTranHist : bsGlTranHists) {
                    bsGlTranHistDao.insert("insertSource", bsGlTranHist);
                }
            }

            @Override
            public void insertSource(List<BsGlTranHist> bsGlTranHists, Date runDate) {
                List<Long> seqs = GlSequences.getGlTranHistSourceSeqs(getName(), bsGlTranHists.size(), runDate);
                for (int i = 0; i < bsGlTranHists.size(); i++) {
                    BsGlTranHist source = new BsGlTranHist();
                    BeanUtils.copyProperties(bsGlTranHists.get(i), source);
                    source.setIndexId(seqs.get(i));
                    bsGlTranHistDao.insert("insertSource", source);
                }
            }

            @Override
            public List<BsGlTranHist> readFileTranHistToList(String path, int offset, int pageSize) {
                return FileUtil.readFileToList(path, BsGlTranHist.class, offset, pageSize);
            }

            @Override
            public List<GlAsliprInfoSource> readAsliprInfo(String path, int offset, int pageSize) {
                return FileUtil.readFileToList(path, GlAsliprInfoSource.class, offset, pageSize);
            }

            @Override
            public List<GlBusinessSituationSource> readBusinessSituation(String path, int offset, int pageSize) {
                return FileUtil.readFileToList(path, GlBusinessSituationSource.class, offset, pageSize);
            }

            @Override
            public List<GlIncomeStatementSource> readIncomeStatement(String path, int offset, int pageSize) {
                return FileUtil.readFileToList(path, GlIncomeStatementSource.class, offset, pageSize);
            }

            @Override
            public List<GlProfitsStatementSource> readProfitStatement(String path, int offset, int pageSize) {
                return FileUtil.readFileToList(path, GlProfitsStatementSource.class, offset, pageSize);
            }
        };
    }
}
