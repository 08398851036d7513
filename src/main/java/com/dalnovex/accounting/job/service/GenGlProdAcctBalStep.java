/*
 * Loads end-of-day product account balance files for one sending system and adds each record's
 * amount into a stored balance row. The batch entry exe finds pending check rows for the run date,
 * then lists, downloads and parses each row's files into balance models and hands each file's
 * records to storeData. onlineStoreData applies the same posting rules to a list supplied by a
 * caller. Both posting methods first copy every record into a source table, then resolve a
 * general-ledger code, update or insert the balance row, and collect unpostable records into an
 * error table. Check and detail rows are held in memory and written only after every check row has
 * been handled.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.common.GlErrorCommon;
import com.dalnovex.accounting.convert.GlProdAcctBalModelToGlProdAcctBalErrorConvert;
import com.dalnovex.accounting.convert.GlProdAcctBalModelToGlProdAcctBalSourceConvert;
import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsFileCheckDetail;
import com.dalnovex.accounting.dbmodel.GlProdAccounting;
import com.dalnovex.accounting.dbmodel.GlProdAcctBal;
import com.dalnovex.accounting.dbmodel.GlProdAcctBalError;
import com.dalnovex.accounting.dbmodel.GlProdAcctBalSource;
import com.dalnovex.accounting.dbmodel.GlProdCodeMapping;
import com.dalnovex.accounting.dbmodel.GlProdCodePostMapping;
import com.dalnovex.accounting.dbmodel.GlProdMapping;
import com.dalnovex.accounting.engine.api.ProdService;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdAccountingDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdAcctBalDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdAcctBalErrorDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdAcctBalSourceDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdCodeMappingDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdCodePostMappingDao;
import com.dalnovex.accounting.job.base.GenGlProdAcctBalComponent;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.model.GlProdAcctBalModel;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.util.FileSystemServiceImpl;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.batch.util.FileUtil;
import com.dalnovex.comet.commons.utils.BeanUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Registered under an explicit bean name, so anything that looks the step up by that name must use
 * this exact string.
 */
@Service("genGlProdAcctBalStep")
public class GenGlProdAcctBalStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(GenGlProdAcctBalStep.class);
    /**
     * Injected by the bean name "fileSystemService"; exe uses it both to list a check row's remote
     * files and to download each one.
     */
    @Resource(name ="fileSystemService")
    private FileSystemServiceImpl fileSystemServiceImpl;
    @Resource
    private BsFileCheckDao bsFileCheckDao;
    @Resource
    private BsFileCheckDetailDao bsFileCheckDetailDao;
    @Resource
    private GlProdCodeMappingDao glProdCodeMappingDao;
    @Resource
    private GlProdAccountingDao glProdAccountingDao;
    @Resource
    private GlProdAcctBalDao glProdAcctBalDao;
    @Resource
    private GlProdAcctBalSourceDao glProdAcctBalSourceDao;
    @Resource
    private GlProdCodePostMappingDao glProdCodePostMappingDao;
    /**
     * Shared holder that supplies the current run date and the branch-to-accounting-branch map
     * used by both posting methods.
     */
    @Resource
    private GlStor glStor;
    @Resource
    private GlProdAcctBalErrorDao glProdAcctBalErrorDao;
    /**
     * Supplies checkCovert, the per-record validation that runs before any general-ledger lookup;
     * an exception from it sends the record to the error list.
     */
    @Resource
    private GenGlProdAcctBalComponent genGlProdAcctBalComponent;
    /**
     * Turns a caught exception into the text stored as the error description of a failed record.
     */
    @Resource
    private GlErrorCommon glErrorCommon;
    @Resource
    private ProdService prodService;

    /**
     * Runs one batch pass: each pending file-check row gets its batch number raised by one, its
     * files are listed and downloaded, and each file's records are posted. A detail row per file
     * and an updated check row per check are built along the way and saved in two batch writes at
     * the end.
     */
    @Override
    public void exe(NormalStepContext batchContext) {
        if (log.isDebugEnabled()) {
            log.debug("GenGlProdAcctBalStep Start!");
        }
        // The system id comes from the batch parameters, not from the check rows, and narrows the
        // query below to that system's files.
        String systemId =(String) batchContext.getParam("systemId");
        Date runDate = glStor.getGlSystem().getRunDate();
        BsFileCheck queryParam = new BsFileCheck();
        queryParam.setEndFlag("I");
        queryParam.setFileType("EOD_PROD_ACCT_BAL");
        // Only check rows whose transaction date equals the general-ledger run date are selected,
        // together with end flag "I" and the balance file type.
        queryParam.setTranDate(runDate);
        queryParam.setSystemId(systemId);
        List<BsFileCheckDetail> bsFileCheckDetailList = new ArrayList<>();
        List<BsFileCheck> bsFileCheckList = bsFileCheckDao.selectList("selectErrorFileCheck",queryParam);
        List<BsFileCheck> bsFileChecks = new ArrayList<>();
        if(BusiUtil.isNotNull(bsFileCheckList)){
            for(BsFileCheck checkPo : bsFileCheckList){
                // Each retry gets the next batch number, for example "3" becomes "4"; the stored
                // value must be numeric text, or Integer.valueOf throws and stops the whole step
                // before anything is saved.
                checkPo.setBatchNo(String.valueOf(Integer.valueOf(checkPo.getBatchNo()) + 1));
                // The returned object replaces checkPo, so all later changes go to the instance
                // that forDateChange hands back.
                checkPo = bsFileCheckDao.forDateChange(checkPo);
                checkPo.setStartDate(new Date());
                List<String> files;
                try {
                    files = fileSystemServiceImpl.listFiles(checkPo.getFileName(),checkPo.getFileType(),checkPo.getSystemId());
                }catch (Exception e){
                    // A listing failure marks the check "F" and skips its files; it is the only
                    // path that keeps "F", because the end-of-row step below is never reached for
                    // it.
                    checkPo.setEndFlag("F");
                    log.error(e.toString());
                    bsFileChecks.add(checkPo);
                    continue;
                }

                // isOk drops to false on the first file that fails to download, fails to parse or
                // has a record that cannot be stored; sumNum counts records only from fully stored
                // files.
                boolean isOk = true;
                int sumNum = 0;

                for(String file : files){
                    boolean fileStatus = true;
                    //文件作详细记录
                    BsFileCheckDetail bsFileCheckDetail = new BsFileCheckDetail();
                    bsFileCheckDetail.setGlIndexId(GlSequences.getBsFileCheckDetailSeq());
                    bsFileCheckDetail.setStartDate(new Date());
                    bsFileCheckDetail.setSeqNo(checkPo.getSeqNo());
                    bsFileCheckDetail.setFileName(file);
                    bsFileCheckDetail.setBatchNo(checkPo.getBatchNo());
                    String fileName = "";
                    // A path with no slash leaves fileName empty, so the local path becomes the
                    // check row's local folder value alone.
                    if(file.contains("/")){
                        fileName = file.substring(file.lastIndexOf('/') + 1);
                    }
                    String localDownPath = checkPo.getLocalFileName() + fileName;
                    bsFileCheckDetail.setLocalFileName(localDownPath);
                    int realNum ;
                    try{
                        // Downloads into the check row's local folder; the file is then read back
                        // from localDownPath, so the two must point at the same place.
                        fileSystemServiceImpl.isDownloadFile(file,checkPo.getLocalFileName(),checkPo.getSystemId());
                        bsFileCheckDetail.setStatus("Y");
                        realNum = 0;
                    }catch(Exception e){
                        isOk = false;
                        bsFileCheckDetail.setStatus("N");
                        bsFileCheckDetail.setErrorDesc(file + "文件下载失败");
                        // This "F" and the "E" set after a parse failure are later overwritten,
                        // since isOk is false and the end-of-row step sets "E".
                        checkPo.setEndFlag("F");
                        // Failed files are added to the detail list here and the loop continues,
                        // so the add at the end of the loop body runs only for files that got past
                        // parsing.
                        bsFileCheckDetailList.add(bsFileCheckDetail);
                        log.error(e.toString());
                        continue;
                    }
                    try{
                        // Reads every line of the downloaded file into models, from index 0 up to
                        // Integer.MAX_VALUE, so the whole file is loaded in one list.
                        List<GlProdAcctBalModel> mbProdBals = FileUtil.readFileToList(localDownPath,GlProdAcctBalModel.class,0,Integer.MAX_VALUE);
                        realNum = mbProdBals.size();
                        if(BusiUtil.isNotNull(mbProdBals)){
                            //真正去入库
                            fileStatus = storeData(mbProdBals,checkPo.getSystemId(),runDate,checkPo.getBatchNo());
                        }
                    }catch(Exception e){
                        isOk = false;
                        log.error(e.toString());
                        bsFileCheckDetail.setStatus("E");
                        bsFileCheckDetail.setErrorDesc(file + "文件解析失败");
                        checkPo.setEndFlag("E");
                        bsFileCheckDetailList.add(bsFileCheckDetail);
                        continue;
                    }

                    // Num records the parsed record count even when storage later failed, while
                    // the check row totals only successful files.
                    bsFileCheckDetail.setNum(realNum);
                    //如果该文件的所有流水存储成功，将status设置为Y，Y代表可记入统计账
                    //因此，如果该文件流水插入成功，就将已存入表中的记录数量加至sumNum
                    //如果某条流水插入失败，就将status设置为E
                    if(fileStatus){
                        // Example: files of 40 and 25 records that both store cleanly give sumNum
                        // 65; if the second returns false, sumNum stays 40.
                        sumNum += realNum;
                    }else {
                        bsFileCheckDetail.setStatus("E");
                        isOk = fileStatus;
                    }
                    bsFileCheckDetail.setEndDate(new Date());
                    bsFileCheckDetailList.add(bsFileCheckDetail);
                }
                //根据接收文件是否成功设置结束状态
                if(isOk){
                    // "I" is the same end flag the query selects on, so a fully successful check
                    // row is still picked up by the next run for the same date.
                    checkPo.setEndFlag("I");
                }else {
                    checkPo.setEndFlag("E");
                }
                // Both the real and the expected count are set to the same stored total.
                checkPo.setRealNum(sumNum);
                checkPo.setNum(sumNum);
                bsFileChecks.add(checkPo);
            }
            if(!bsFileChecks.isEmpty()){
                // Check rows are updated in one batch, then details inserted in one batch; an
                // exception escaping earlier in the loop leaves both unsaved.
                bsFileCheckDao.updateAddBatch("updateBySystemAndFileType",bsFileChecks);
            }
            if(!bsFileCheckDetailList.isEmpty()){
                bsFileCheckDetailDao.insertAddBatch(bsFileCheckDetailList);
            }
        }

    }


    /**
     * Posts one file's records. Every record is first copied to the source table, then each
     * record's general-ledger code is resolved and its amount is added to a matching balance row
     * or inserted as a new one. Records that cannot be matched or that throw are queued as error
     * rows and saved together at the end. Returns false only when at least one record threw;
     * unmatched records still leave the result true.
     */
    public boolean storeData(List<GlProdAcctBalModel> mbProdBals,String system,Date runDate,String batchNo){
        boolean isError = true;
        // Reused buffer for the not-found message; it is cleared with setLength(0) before each
        // use.
        StringBuilder sbuff = new StringBuilder();
        //定义error List
        List<GlProdAcctBalError> glProdAcctBalErrors = new ArrayList<>();
        // Maps a record's branch to its accounting branch; a branch missing from the map keeps its
        // own value, so branch "0101" with no entry stays "0101".
        Map<String,String> accountingBranchMap = glStor.getAccountingBranch();

        //总分核对流水模型转化
        List<GlProdAcctBalSource> glProdAcctBalSources = GlProdAcctBalModelToGlProdAcctBalSourceConvert.INSTANCE.to(mbProdBals);
        // Each source row draws its own sequence id and is stamped with the sending system before
        // the whole list is inserted at once.
        glProdAcctBalSources.stream().forEach(e -> {
                    e.setGlIndexId(GlSequences.getGlProdAcctBalSourceSeq());
                    e.setSendSystem(system);
                    String accountingBranch = accountingBranchMap.get(e.getBranch());
                    e.setAccountingBranch((String)BusiUtil.nvl(accountingBranch,e.getBranch()));
                }
        );
        // This insert happens before any validation, so every input record lands in the source
        // table whatever its later outcome.
        glProdAcctBalSourceDao.insertAddBatch(glProdAcctBalSources);
        for(GlProdAcctBalModel mbProdBal : mbProdBals){
            Boolean isNeed = false;
            try {
                //入库前check流水
                genGlProdAcctBalComponent.checkCovert(mbProdBal,system);
                String glcode = mbProdBal.getGlCode();
                
                // A record that arrives without a general-ledger code has one derived from its
                // business product; a record that carries one only has it confirmed against the
                // post mapping.
                if(BusiUtil.isNull(glcode)){
                    String busiProd = mbProdBal.getBusiProd();
                    GlProdMapping prodMapping = prodService.fetchProdMapping(busiProd);
                    if(BusiUtil.isNull(prodMapping)){
                        sbuff.setLength(0);
                        sbuff.append(" prodMapping for busiProd[")
                                .append(busiProd)
                                .append("] not found");
                        // A missing product mapping throws, so the record goes through the catch
                        // below and the method will return false.
                        throw Exceptions.createException("SERVICE0007",new Object[] {sbuff.toString()});
                    }
                    //TotalCheckType 标识该笔流水是否参加总分核对
                    if(BusiUtil.isEquals(prodMapping.getTotalCheckType(),"N")){
                        log.error("prodMapping for busiProd[" + busiProd +"] is found, but the totalCheckType is N");
                        log.error("不参加总分核对流水:".concat(mbProdBal.toString()));
                        isNeed = false;
                    }else {
                        GlProdCodeMapping glProdCodeMapping1 = new GlProdCodeMapping();
                        glProdCodeMapping1.setAmtType(mbProdBal.getAmtType());
                        glProdCodeMapping1.setTotalCheckType(prodMapping.getTotalCheckType());
                        glProdCodeMapping1.setAccountingStatus(mbProdBal.getAccountingStatus());
                        // The code mapping is looked up by amount type, total check type and
                        // accounting status; when none matches, isNeed stays false and the record
                        // becomes an error row.
                        GlProdCodeMapping glProdCodeMappings = (GlProdCodeMapping) glProdCodeMappingDao.selectOne("selectProdCodeMappingData",glProdCodeMapping1);
                        //未找到该笔流水对应的核算状态资金性质核对标准的账户，则该笔流水不参加总分核对
                        if(BusiUtil.isNotNull(glProdCodeMappings)){
                            isNeed = true;
                            // When the mapping names a column instead of a fixed code, the code is
                            // read from that property of the product accounting row; a fixed code
                            // is used directly otherwise.
                            if(BusiUtil.isNotNull(glProdCodeMappings.getGlCodeCol())){
                                GlProdAccounting prodAccounting = new GlProdAccounting();
                                prodAccounting.setAccountingStatus(glProdCodeMappings.getAccountingStatus());
                                prodAccounting.setProdType(mbProdBal.getProdType());
                                GlProdAccounting glProdAccount = (GlProdAccounting) glProdAccountingDao.selectOne("selectProdAccountingMappingData",prodAccounting);
                                if(BusiUtil.isNotNull(glProdAccount)){
                                    // The accounting row is turned into a property map so the
                                    // column name stored in the mapping can pick the property
                                    // holding the code; if that property is absent or null, glcode
                                    // stays null and the record is routed to the error branch.
                                    Map glProdAccountMap = BeanUtil.beanToMap(glProdAccount);
                                    Object glCodeObj = glProdAccountMap.get(glProdCodeMappings.getGlCodeCol());
                                    if(BusiUtil.isNotNull(glCodeObj)){
                                        glcode = glCodeObj.toString();
                                    }
                                }else{
                                    GlProdAcctBalError glProdAcctBalError = GlProdAcctBalModelToGlProdAcctBalErrorConvert.INSTANCE.to(mbProdBal);
                                    glProdAcctBalError.setErrorDesc("不参加总分核对流水,未在gl_prod_accounting中找到相关配置");
                                    glProdAcctBalError.setBatchNo(batchNo);
                                    glProdAcctBalError.setSystemId((String)BusiUtil.nvl(mbProdBal.getSystemId(),system));
                                    glProdAcctBalError.setSendSystem(system);
                                    glProdAcctBalError.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
                                    glProdAcctBalErrors.add(glProdAcctBalError);
                                    log.error("glProdAccounting not match: prodType["+mbProdBal.getProdType()+"], accountingStatus[" + glProdCodeMappings.getAccountingStatus()+"]");
                                    log.error("不参加总分核对流水:".concat(mbProdBal.toString()));
                                    isNeed = false;
                                    // Skips the balance update for this record; the error row
                                    // built just above is its only trace besides the source row.
                                    continue;
                                }
                            }else {
                                glcode = glProdCodeMappings.getGlCode();
                            }
                        }
                    }
                }else {

                    GlProdCodePostMapping glProdCodeMapping1 = new GlProdCodePostMapping();
                    glProdCodeMapping1.setBusiProd(mbProdBal.getBusiProd());
                    glProdCodeMapping1.setGlCode(glcode);
                    // A supplied code is kept unchanged and counts as postable only when a post
                    // mapping exists for this business product and code pair.
                    GlProdCodePostMapping glProdCodeMappings = glProdCodePostMappingDao.selectProdCodePostMappingData(glProdCodeMapping1);
                    if(BusiUtil.isNotNull(glProdCodeMappings)){
                        isNeed = true;
                    }
                }
                
                
                //查询表中是否已存在
                GlProdAcctBal glProdAcctBal = new GlProdAcctBal();
                glProdAcctBal.setSystemId(mbProdBal.getSystemId());
                String accountingBranch = accountingBranchMap.get(mbProdBal.getBranch());
                glProdAcctBal.setBranch((String)BusiUtil.nvl(accountingBranch,mbProdBal.getBranch()));
                glProdAcctBal.setCcy(mbProdBal.getCcy());
                glProdAcctBal.setProdType(mbProdBal.getProdType());
                glProdAcctBal.setBusiProd(mbProdBal.getBusiProd());
                glProdAcctBal.setProfitCenter((String)BusiUtil.nvl(mbProdBal.getProfitCenter(),"99"));
                glProdAcctBal.setAmtType(mbProdBal.getAmtType());
                glProdAcctBal.setCompany(mbProdBal.getCompany());
                glProdAcctBal.setSendSystem(system);
                // Logged at error level for every record, matched or not.
                log.error("\nbalance:"+mbProdBal.getBalance()+"\nglcode:"+glcode+"\nmbProdBal"+mbProdBal.toString()+"\nglprodacctbal:"+glProdAcctBal.toString());
                // Both a code and a confirmed mapping are needed; a code from the post-mapping
                // path without a mapping, or a mapping that yields no code, falls to the error
                // branch.
                if(BusiUtil.isNotNull(glcode) && isNeed){
                    glProdAcctBal.setGlCode(glcode);
                    GlProdAcctBal glProdAcctBalSelect = (GlProdAcctBal)glProdAcctBalDao.selectOne("selectOne",glProdAcctBal);
                    if(BusiUtil.isNotNull(glProdAcctBalSelect)){
                        // Adds the incoming amount to the stored balance, for example 100.00 plus
                        // 25.50 gives 125.50, and stamps the run date as the last change date.
                        glProdAcctBalSelect.setBalance(glProdAcctBalSelect.getBalance().add(mbProdBal.getBalance()));
                        glProdAcctBalSelect.setLastChangeDate(runDate);
                        glProdAcctBalDao.update(glProdAcctBalSelect);
                    } else {
                        // A new row starts with the incoming amount as its balance.
                        glProdAcctBal.setBalance(mbProdBal.getBalance());
                        glProdAcctBal.setLastChangeDate(runDate);
                        glProdAcctBalDao.insert(glProdAcctBal);
                    }
                } else {
                    log.error("不参加总分核对流水:".concat(mbProdBal.toString()));
                    GlProdAcctBalError glProdAcctBalError = GlProdAcctBalModelToGlProdAcctBalErrorConvert.INSTANCE.to(mbProdBal);
                    glProdAcctBalError.setErrorDesc("不参加总分核对流水,无匹配科目");
                    glProdAcctBalError.setBatchNo(batchNo);
                    glProdAcctBalError.setSystemId((String)BusiUtil.nvl(mbProdBal.getSystemId(),system));
                    glProdAcctBalError.setSendSystem(system);
                    glProdAcctBalError.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
                    glProdAcctBalErrors.add(glProdAcctBalError);
                }
            }catch (Exception e){
                log.error("总分核对流水错误:".concat(e.toString()));
                GlProdAcctBalError glProdAcctBalError = GlProdAcctBalModelToGlProdAcctBalErrorConvert.INSTANCE.to(mbProdBal);
                // The error text comes from the caught exception, so an error row records why
                // posting failed, not just that it did.
                glProdAcctBalError.setErrorDesc(glErrorCommon.getErrorMessage(e));
                glProdAcctBalError.setBatchNo(batchNo);
                glProdAcctBalError.setSystemId((String)BusiUtil.nvl(mbProdBal.getSystemId(),system));
                glProdAcctBalError.setSendSystem(system);
                glProdAcctBalError.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
                glProdAcctBalErrors.add(glProdAcctBalError);
                // Only this path makes the method return false.
                isError = false;
            }
        }
        if(BusiUtil.isNotNull(glProdAcctBalErrors) && !glProdAcctBalErrors.isEmpty()){
            // Sequence ids are reserved in one call sized to the list and assigned by position, so
            // three errors get the first three returned ids in order.
            List<Long> glProdAcctBalErrorSeq = GlSequences.getGlProdAcctBalErrorSeq(glProdAcctBalErrors.size());
            for(int i = 0;i<glProdAcctBalErrors.size();i++){
                glProdAcctBalErrors.get(i).setGlIndexId(glProdAcctBalErrorSeq.get(i));
            }
            glProdAcctBalErrorDao.insertAddBatch(glProdAcctBalErrors);
        }
        return isError;
    }

    /**
     * Same posting flow as storeData with four differences: a missing product mapping is not
     * checked for, a supplied code is first treated as a transaction category and replaced by its
     * mapped code, the balance row is read with the "selectForUpdate" query, and a failed insert
     * is retried as an update.
     */
    public boolean onlineStoreData(List<GlProdAcctBalModel> mbProdBals,String system,Date runDate,String batchNo){
        boolean isError = true;
        //定义error List
        List<GlProdAcctBalError> glProdAcctBalErrors = new ArrayList<>();
        Map<String,String> accountingBranchMap = glStor.getAccountingBranch();

        //总分核对流水模型转化
        List<GlProdAcctBalSource> glProdAcctBalSources = GlProdAcctBalModelToGlProdAcctBalSourceConvert.INSTANCE.to(mbProdBals);
        glProdAcctBalSources.stream().forEach(e -> {
                    e.setGlIndexId(GlSequences.getGlProdAcctBalSourceSeq());
                    e.setSendSystem(system);
                    String accountingBranch = accountingBranchMap.get(e.getBranch());
                    e.setAccountingBranch((String)BusiUtil.nvl(accountingBranch,e.getBranch()));
                }
        );
        glProdAcctBalSourceDao.insertAddBatch(glProdAcctBalSources);

        for(GlProdAcctBalModel mbProdBal : mbProdBals){
            Boolean isNeed = false;
            // Placeholder replaced by a converted record in both failure branches, so its initial
            // empty state is never stored.
            GlProdAcctBalError glProdAcctBalError = new GlProdAcctBalError();
            try {
                //入库前check流水
                genGlProdAcctBalComponent.checkCovert(mbProdBal,system);
                String glcode = mbProdBal.getGlCode();
                //通过业务品种获得TotalCheckType,查找该笔流水对应的科目
                if(BusiUtil.isNull(glcode)){
                    String busiProd = mbProdBal.getBusiProd();
                    GlProdMapping prodMapping = prodService.fetchProdMapping(busiProd);

                    GlProdCodeMapping glProdCodeMapping1 = new GlProdCodeMapping();
                    glProdCodeMapping1.setAmtType(mbProdBal.getAmtType());
                    // The mapping is used without a null check, so a product with no mapping
                    // throws here and ends up in the catch as an error row.
                    glProdCodeMapping1.setTotalCheckType(prodMapping.getTotalCheckType());
                    glProdCodeMapping1.setAccountingStatus(mbProdBal.getAccountingStatus());
                    GlProdCodeMapping glProdCodeMappings = (GlProdCodeMapping) glProdCodeMappingDao.selectOne("selectProdCodeMappingData",glProdCodeMapping1);
                    if(BusiUtil.isNotNull(glProdCodeMappings)){
                        isNeed = true;
                        if(BusiUtil.isNotNull(glProdCodeMappings.getGlCodeCol())){
                            GlProdAccounting prodAccounting = new GlProdAccounting();
                            prodAccounting.setAccountingStatus(glProdCodeMappings.getAccountingStatus());
                            prodAccounting.setProdType(mbProdBal.getProdType());
                            GlProdAccounting glProdAccount = (GlProdAccounting) glProdAccountingDao.selectOne("selectProdAccountingMappingData",prodAccounting);
                            if(BusiUtil.isNotNull(glProdAccount)){
                                Map glProdAccountMap = BeanUtil.beanToMap(glProdAccount);
                                Object glCodeObj = glProdAccountMap.get(glProdCodeMappings.getGlCodeCol());
                                if(BusiUtil.isNotNull(glCodeObj)){
                                    glcode = glCodeObj.toString();
                                }
                            }
                        }else {
                            glcode = glProdCodeMappings.getGlCode();
                        }
                    }
                }else {

                    GlProdCodePostMapping glProdCodeMapping1 = new GlProdCodePostMapping();
                    glProdCodeMapping1.setBusiProd(mbProdBal.getBusiProd());
                    // The supplied code is first matched as a transaction category; when a mapping
                    // is found, its general-ledger code replaces the incoming one.
                    glProdCodeMapping1.setTranCategory(glcode);
                    GlProdCodePostMapping glProdCodeMappings = glProdCodePostMappingDao.selectProdCodePostMappingData(glProdCodeMapping1);
                    if(BusiUtil.isNotNull(glProdCodeMappings)){
                        glcode = glProdCodeMappings.getGlCode();
                        isNeed = true;
                    }else {
                        // Fallback: the supplied code is accepted unchanged if a post mapping
                        // exists with it as the general-ledger code itself.
                        GlProdCodePostMapping glProdCodeMappingNew = new GlProdCodePostMapping();
                        glProdCodeMappingNew.setBusiProd(mbProdBal.getBusiProd());
                        glProdCodeMappingNew.setGlCode(glcode);
                        GlProdCodePostMapping theGlProdCodeMapping = glProdCodePostMappingDao.selectProdCodePostMappingData(glProdCodeMappingNew);
                        if(BusiUtil.isNotNull(theGlProdCodeMapping)){
                            isNeed = true;
                        }
                    }
                }

                //查询表中是否已存在
                GlProdAcctBal glProdAcctBal = new GlProdAcctBal();
                glProdAcctBal.setSystemId(mbProdBal.getSystemId());
                String accountingBranch = accountingBranchMap.get(mbProdBal.getBranch());
                glProdAcctBal.setBranch((String)BusiUtil.nvl(accountingBranch,mbProdBal.getBranch()));
                glProdAcctBal.setCcy(mbProdBal.getCcy());
                glProdAcctBal.setProdType(mbProdBal.getProdType());
                glProdAcctBal.setBusiProd(mbProdBal.getBusiProd());
                glProdAcctBal.setProfitCenter((String)BusiUtil.nvl(mbProdBal.getProfitCenter(),"99"));
                glProdAcctBal.setAmtType(mbProdBal.getAmtType());
                glProdAcctBal.setCompany(mbProdBal.getCompany());
                glProdAcctBal.setSendSystem(system);
                if(BusiUtil.isNotNull(glcode) && isNeed){
                    glProdAcctBal.setGlCode(glcode);
                    GlProdAcctBal glProdAcctBalSelect = (GlProdAcctBal)glProdAcctBalDao.selectOne("selectForUpdate",glProdAcctBal);
                    if(BusiUtil.isNotNull(glProdAcctBalSelect)){
                        glProdAcctBalSelect.setBalance(glProdAcctBalSelect.getBalance().add(mbProdBal.getBalance()));
                        // The record's own last change date wins; the run date is used only when
                        // the record has none.
                        glProdAcctBalSelect.setLastChangeDate((Date) BusiUtil.nvl(mbProdBal.getLastChangeDate(),runDate));
                        glProdAcctBalDao.update(glProdAcctBalSelect);
                    } else {
                        try{
                            glProdAcctBal.setBalance(mbProdBal.getBalance());
                            glProdAcctBal.setLastChangeDate((Date) BusiUtil.nvl(mbProdBal.getLastChangeDate(),runDate));
                            // If the insert fails, for example because a matching row now exists,
                            // the row is read again and the amount added to it; if it is still
                            // missing, the original exception is rethrown to the outer catch.
                            glProdAcctBalDao.insert(glProdAcctBal);
                        }catch (Exception e){
                            GlProdAcctBal glProdAcctBalSelectUP = (GlProdAcctBal)glProdAcctBalDao.selectOne("selectForUpdate",glProdAcctBal);
                            if(BusiUtil.isNotNull(glProdAcctBalSelectUP)){
                                glProdAcctBalSelectUP.setBalance(glProdAcctBalSelectUP.getBalance().add(mbProdBal.getBalance()));
                                glProdAcctBalSelectUP.setLastChangeDate((Date) BusiUtil.nvl(mbProdBal.getLastChangeDate(),runDate));
                                glProdAcctBalDao.update(glProdAcctBalSelectUP);
                            }else {
                                throw e;
                            }
                        }
                    }
                } else {
                    log.error("不参加总分核对流水:".concat(mbProdBal.toString()));
                    glProdAcctBalError = GlProdAcctBalModelToGlProdAcctBalErrorConvert.INSTANCE.to(mbProdBal);
                    glProdAcctBalError.setErrorDesc("不参加总分核对流水,无匹配科目");
                    glProdAcctBalError.setBatchNo(batchNo);
                    // Unlike the catch branch, the record's system id is stored as is, with no
                    // fallback to the system argument.
                    glProdAcctBalError.setSystemId(mbProdBal.getSystemId());
                    glProdAcctBalError.setSendSystem(system);
                    glProdAcctBalError.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
                    // Error rows here keep the raw branch, not the accounting branch used on the
                    // balance row.
                    glProdAcctBalError.setBranch(mbProdBal.getBranch());
                    glProdAcctBalErrors.add(glProdAcctBalError);
                }
            }catch (Exception e){
                log.error("总分核对流水错误:".concat(e.toString()));
                glProdAcctBalError = GlProdAcctBalModelToGlProdAcctBalErrorConvert.INSTANCE.to(mbProdBal);
                glProdAcctBalError.setErrorDesc(glErrorCommon.getErrorMessage(e));
                glProdAcctBalError.setBatchNo(batchNo);
                glProdAcctBalError.setSystemId((String)BusiUtil.nvl(mbProdBal.getSystemId(),system));
                glProdAcctBalError.setSendSystem(system);
                glProdAcctBalError.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
                glProdAcctBalError.setBranch(mbProdBal.getBranch());
                glProdAcctBalErrors.add(glProdAcctBalError);
                // As in storeData, only an exception makes the method return false; unmatched
                // records are stored as errors without changing the result.
                isError = false;
            }
        }
        if(BusiUtil.isNotNull(glProdAcctBalErrors) && !glProdAcctBalErrors.isEmpty()){
            List<Long> glProdAcctBalErrorSeq = GlSequences.getGlProdAcctBalErrorSeq(glProdAcctBalErrors.size());
            for(int i = 0;i<glProdAcctBalErrors.size();i++){
                glProdAcctBalErrors.get(i).setGlIndexId(glProdAcctBalErrorSeq.get(i));
            }
            // Error rows are saved in one batch after every record has been handled, with sequence
            // ids assigned by position.
            glProdAcctBalErrorDao.insertAddBatch(glProdAcctBalErrors);
        }
        return isError;
    }


}
