/*
 * Gives a source system its flow-access service, built from its source system definition.
 * getFlowByGlSystemDef reads the definition, then returns an anonymous SystemCommentService bound
 * to that system id and to the transaction-history DAO. Its read methods page through a file with
 * FileUtil. Transaction-history rows go to the "insertSource" statement. Ledger balances are
 * written to a per-system source table, which sourceLedgerDao chooses from the system id.
 */
package com.dalnovex.accounting.engine.fileaccess.service;

import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlAsliprInfoSource;
import com.dalnovex.accounting.dbmodel.GlBusinessSituationSource;
import com.dalnovex.accounting.dbmodel.GlIncomeStatementSource;
import com.dalnovex.accounting.dbmodel.GlProfitsStatementSource;
import com.dalnovex.accounting.dbmodel.GlLedgerAcctBal;
import com.dalnovex.accounting.dbmodel.GlSourceSystemDef;
import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;
import com.dalnovex.accounting.engine.dao.impl.BsGlTranHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlSourceSystemDefDao;
import com.dalnovex.accounting.engine.fileaccess.api.SystemCommentService;
import com.dalnovex.accounting.engine.fileaccess.dao.GlLedgerAcctBalCbiDao;
import com.dalnovex.accounting.engine.fileaccess.dao.GlLedgerAcctBalIfbmDao;
import com.dalnovex.accounting.engine.fileaccess.dao.GlLedgerAcctBalRlcsDao;
import com.dalnovex.accounting.engine.fileaccess.dao.GlLedgerAcctBalT24Dao;
import com.dalnovex.accounting.ledger.entity.GlLedgerModuleEntity;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.batch.util.FileUtil;
import com.dalnovex.comet.commons.utils.BeanUtil;
import com.dalnovex.comet.commons.utils.SpringContextUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;

/**
 * 来源系统流水接入的工厂：按来源系统定义(gl_source_system_def)取得系统的接入
 */
public final class SystemDefFactory {

    /**
     * Holds only static members and is not meant to be instantiated.
     */
    private SystemDefFactory() {
    }

    /**
     * 有分户余额源表的来源系统的源表：CBS、T24记入T24源表，CBIB、CBI记入CBI源表，IFBM、RLCS各有源表；其他系统不登记源分户
     */
    private static BaseDaoSupportAc sourceLedgerDao(String systemId) {
        // A switch on a String throws NullPointerException when systemId is null. Ids are matched
        // case-sensitively.
        switch (systemId) {
            case "CBS":
            case "T24":
                return SpringContextUtil.getBean(GlLedgerAcctBalT24Dao.class);
            case "CBIB":
            case "CBI":
                return SpringContextUtil.getBean(GlLedgerAcctBalCbiDao.class);
            case "IFBM":
                return SpringContextUtil.getBean(GlLedgerAcctBalIfbmDao.class);
            case "RLCS":
                return SpringContextUtil.getBean(GlLedgerAcctBalRlcsDao.class);
            default:
                return null;
        }
    }

    /**
     * @param systemId 来源系统
     * @return 系统的流水接入，未定义的系统返回null
     */
    public static SystemCommentService getFlowByGlSystemDef(String systemId) {
        GlSourceSystemDef key = new GlSourceSystemDef();
        key.setSystemId(systemId);
        // Each call reads the definition again and returns a new service instance.
        GlSourceSystemDef glSourceSystemDef = SpringContextUtil.getBean(GlSourceSystemDefDao.class).selectByPrimaryKey(key);
        if (glSourceSystemDef == null) {
            return null;
        }
        BsGlTranHistDao bsGlTranHistDao = SpringContextUtil.getBean(BsGlTranHistDao.class);
        // The anonymous service captures the loaded definition and the DAO, so getName always
        // returns the system id stored in that definition.
        return new SystemCommentService() {
            @Override
            public String getName() {
                return glSourceSystemDef.getSystemId();
            }

            @Override
            public void insertAddBatch(List<BsGlTranHist> bsGlTranHists) {
                // Inserts the rows as given, with no new index id, one statement per row.
                for (BsGlTranHist bsGlTranHist : bsGlTranHists) {
                    bsGlTranHistDao.insert("insertSource", bsGlTranHist);
                }
            }

            @Override
            public void insertSource(List<BsGlTranHist> bsGlTranHists, Date runDate) {
                // One call reserves as many sequence numbers as there are rows, and the i-th
                // number goes to the i-th copy. The copy leaves the caller's objects without an
                // index id, and seqs must hold at least that many entries.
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

            @Override
            public List<GlLedgerModuleEntity> readFileLedgerToList(String path, int offset, int pageSize, StepContext stepContext) {
                // The node id of the step's data location serves as the file name on both the
                // ledgers and their balances.
                String fileName = stepContext.getDataLocation().getNodeId();
                Map<String, GlLedgerModuleEntity> ledgers = new LinkedHashMap<>();
                for (GlLedgerModuleEntity line : FileUtil.readFileToList(path, GlLedgerModuleEntity.class, offset, pageSize)) {
                    // The first line for a system|product|account key becomes the ledger entity,
                    // and later lines with that key only add a balance. For example, three lines
                    // where two share a key give two ledgers, the first with two balances. The map
                    // is local to one page, so one key split across pages yields two ledgers.
                    // LinkedHashMap keeps the order of the file.
                    GlLedgerModuleEntity ledger = ledgers.computeIfAbsent(line.getSystemId() + "|" + line.getBusiProd() + "|" + line.getAcctInternalKey(), key -> {
                        line.setFileName(fileName);
                        line.setBusiBranchKey(line.getBusiProd() + "-" + line.getBranch());
                        return line;
                    });
                    GlLedgerAcctBal balance = new GlLedgerAcctBal();
                    BeanUtils.copyProperties(line, balance);
                    balance.setFileName(fileName);
                    // getBalanceArrayList must return a list that can be added to.
                    ledger.getBalanceArrayList().add(balance);
                }
                return new ArrayList<>(ledgers.values());
            }

            @Override
            public void insertSourceLedgerByGroup(List<Map<String, List<GlLedgerModuleEntity>>> ledgerGroups) {
                // Systems that sourceLedgerDao does not map have no source table, and they are
                // skipped without error.
                BaseDaoSupportAc sourceDao = sourceLedgerDao(getName());
                if (sourceDao == null) {
                    return;
                }
                for (Map<String, List<GlLedgerModuleEntity>> group : ledgerGroups) {
                    for (List<GlLedgerModuleEntity> ledgers : group.values()) {
                        for (GlLedgerModuleEntity ledger : ledgers) {
                            for (GlLedgerAcctBal balance : ledger.getBalanceArrayList()) {
                                // Each balance is inserted as a map of its fields plus the owning
                                // ledger's seqNo, which ties the balance row to its ledger.
                                Map<String, Object> source = new HashMap<>(BeanUtil.beanToMap(balance));
                                source.put("seqNo", ledger.getSeqNo());
                                sourceDao.insert("insertSource", source);
                            }
                        }
                    }
                }
            }

            @Override
            public void updateByCompleteFlag(BsGlTranHist bsGlTranHist, String completeFlag) {
                // The update is keyed on system, GL sequence number and transaction date.
                Map<String, Object> param = new HashMap<>();
                param.put("systemId", bsGlTranHist.getSystemId());
                param.put("glSeqNo", bsGlTranHist.getGlSeqNo());
                param.put("tranDate", bsGlTranHist.getTranDate());
                param.put("completeFlag", completeFlag);
                bsGlTranHistDao.update("updateSourceCompleteFlag", param);
            }
        };
    }
}
