/*
 * Validates transaction records and turns each one into a balanced pair of postings. It also
 * builds reversal postings by copying the postings found under a record's reference.
 * checkCovertFile fills defaults from the file context and then calls checkCovert, which rejects
 * records missing required fields and resolves the product type. dealGlTranHist needs that product
 * type to find its accounting parameter, so validation has to run first. Parameters come from a
 * batch cache when one is given, and otherwise from the DAO and GlStor on every call. The
 * remaining predicates tell callers whether branch, system or no-generation handling applies to a
 * record or its postings.
 */
package com.dalnovex.accounting.engine;

import com.dalnovex.accounting.business.entry.GenPostCacheEntry;
import com.dalnovex.accounting.business.entry.GenReverSalPostUnit;
import com.dalnovex.accounting.convert.GlTranHistToGlUngenPostConvert;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlProdAccounting;
import com.dalnovex.accounting.dbmodel.GlProdMapping;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlUngenpostHist;
import com.dalnovex.accounting.engine.api.ProdMappingService;
import com.dalnovex.accounting.engine.api.ProdService;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdAccountingDao;
import com.dalnovex.accounting.engine.entity.TranHistMappingEntity;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.model.AcMappingParamOutPut;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.util.OrgaParamUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.stereotype.Component;

/**
 * 交易流水生成会计分录
 */
@Component
public class GenPostComponent {

    /**
     * 核算状态通配值
     */
    private static final String ALL = "ALL";

    @Resource
    private ProdService prodService;
    @Resource
    private ProdMappingService prodMappingService;
    @Resource
    private GlProdAccountingDao glProdAccountingDao;
    @Resource
    private GlStor glStor;

    /**
     * 交易流水必输项校验；未送账务产品类型的，按业务产品映射取得，无映射时即为业务产品
     *
     * @param bsGlTranHist 交易流水
     */
    public void checkCovert(BsGlTranHist bsGlTranHist) {
        // Collects every missing field name so a single exception reports all of them at once.
        StringBuilder missing = new StringBuilder();
        // names and values are parallel arrays, so an entry added to one must be added to the
        // other at the same position.
        String[] names = {"branch", "ccy", "busiProd", "amtType", "accountingStatus", "amount", "tranDate"};
        Object[] values = {bsGlTranHist.getBranch(), bsGlTranHist.getCcy(), bsGlTranHist.getBusiProd(), bsGlTranHist.getAmtType(),
                bsGlTranHist.getAccountingStatus(), bsGlTranHist.getAmount(), bsGlTranHist.getTranDate()};
        // For example, a null branch and a null amount produce " : branch : amount" in the
        // message.
        for (int i = 0; i < names.length; i++) {
            if (BusiUtil.isNull(values[i])) {
                missing.append(" : ").append(names[i]);
            }
        }
        if (missing.length() > 0) {
            throw Exceptions.createException("GENPOST0001", bsGlTranHist.getGlSeqNo(), missing);
        }
        // Product type resolution: with no mapping, prodType becomes busiProd itself; for example,
        // busiProd P01 without a mapping gives prodType P01.
        if (BusiUtil.isNull(bsGlTranHist.getProdType())) {
            GlProdMapping prodMapping = prodService.fetchProdMapping(bsGlTranHist.getBusiProd());
            bsGlTranHist.setProdType(prodMapping == null ? bsGlTranHist.getBusiProd() : prodMapping.getProdType());
        }
    }

    /**
     * 文件导入的交易流水校验转换：未送来源系统的记为文件所属系统，未送交易日期的记为会计日期(给出时)，
     * 未送账务产品类型的按文件所属系统的产品映射(交易类别ALL)取得，再按{@link #checkCovert(BsGlTranHist)}校验
     *
     * @param params         分录生成参数
     * @param runDate        会计日期，可为空
     * @param systemId       文件所属系统
     * @param prodMappingMap 系统的产品映射(ProdMappingService.getProdMappingMap)
     */
    public void checkCovertFile(BsGlTranHist bsGlTranHist, AcMappingParamOutPut params, Date runDate, String systemId, Object prodMappingMap) {
        // The record's own systemId wins, and the file's system fills it only when it is absent.
        bsGlTranHist.setSystemId(BusiUtil.nvl(bsGlTranHist.getSystemId(), systemId));
        // This must come before checkCovert, because tranDate is a required field there; when
        // runDate is null a missing tranDate still fails validation.
        if (runDate != null && bsGlTranHist.getTranDate() == null) {
            bsGlTranHist.setTranDate(runDate);
        }
        // The lookup is keyed on the file's systemId, not the record's. If no mapping is found,
        // prodType stays null and checkCovert applies its own fallback.
        if (BusiUtil.isNull(bsGlTranHist.getProdType()) && BusiUtil.isNotNull(bsGlTranHist.getBusiProd())) {
            TranHistMappingEntity key = new TranHistMappingEntity();
            key.setSystemId(systemId);
            key.setBusiProd(bsGlTranHist.getBusiProd());
            key.setTranCategory(ALL);
            GlProdMapping prodMapping = prodMappingService.getProdMapping(systemId, key, prodMappingMap);
            if (prodMapping != null) {
                bsGlTranHist.setProdType(prodMapping.getProdType());
            }
        }
        // Validation runs last so that the defaults filled above count as present.
        checkCovert(bsGlTranHist);
    }

    /**
     * 按账务产品核算参数(产品类型+核算状态，无则取核算状态ALL)生成一借一贷：产品科目记交易方向(未送为借)，
     * 对方科目记相反方向；冲正(X)流水金额取负。无核算参数时抛出GENPOST0002
     *
     * @param bsGlTranHist      已校验转换的交易流水
     * @param genPostCacheEntry 批量缓存，为null时从库中取参数
     * @param businessUnit      分录所属业务单元
     * @return 分录
     */
    public List<BsGlPost> dealGlTranHist(BsGlTranHist bsGlTranHist, String businessUnit) {
        // Passing a null cache means both the accounting parameter and the system parameters are
        // read fresh on this call.
        return dealGlTranHist(bsGlTranHist, null, businessUnit);
    }

    /**
     * 按账务产品核算参数生成分录，参数取自批量缓存(为null时从库中取)
     */
    public List<BsGlPost> dealGlTranHist(BsGlTranHist bsGlTranHist, GenPostCacheEntry genPostCacheEntry, String businessUnit) {
        AcMappingParamOutPut params = genPostCacheEntry == null ? null : genPostCacheEntry.getAcMappingParamOutPut();
        // The exact status is tried first and then ALL; for product P1 with status NORMAL the
        // cache keys tried are "P1|NORMAL" and then "P1|ALL".
        GlProdAccounting accounting = getProdAccounting(params, bsGlTranHist.getProdType(), bsGlTranHist.getAccountingStatus());
        if (accounting == null) {
            accounting = getProdAccounting(params, bsGlTranHist.getProdType(), ALL);
        }
        if (accounting == null) {
            throw Exceptions.createException("GENPOST0002", bsGlTranHist.getProdType(), bsGlTranHist.getAccountingStatus());
        }
        GlSystem glSystem = genPostCacheEntry == null ? glStor.getGlSystem() : genPostCacheEntry.getGlSystem();
        // Any value other than "C", including null, is treated as debit.
        String crDrInd = BusiUtil.isEquals(bsGlTranHist.getCrDrInd(), "C") ? "C" : "D";
        // A reversal X record keeps its directions and negates the amount, so 100 becomes -100 on
        // both postings.
        BigDecimal amount = BusiUtil.isEquals(bsGlTranHist.getReversal(), "X") ? bsGlTranHist.getAmount().negate() : bsGlTranHist.getAmount();
        List<BsGlPost> posts = new ArrayList<>();
        // The product subject takes the record's direction and the settle subject the opposite; a
        // credit of 100 yields glCode C 100 and settleGlCode D 100, so the pair always balances.
        posts.add(post(bsGlTranHist, accounting.getGlCode(), crDrInd, amount));
        posts.add(post(bsGlTranHist, accounting.getSettleGlCode(), "C".equals(crDrInd) ? "D" : "C", amount));
        // businessUnit may be null, as it is for intraday generation; the period number comes from
        // whichever system parameters were chosen above.
        for (BsGlPost post : posts) {
            post.setBusinessUnit(businessUnit);
            post.setPeriodNo(glSystem.getPeriodNo());
        }
        return posts;
    }

    /**
     * 分录涉及多个机构时需生成内部往来
     */
    public boolean isGenMultilSettle(List<BsGlPost> bsGlPosts, AcMappingParamOutPut params) {
        // True when the postings hold more than one distinct branch; null counts as one value. The
        // two postings from dealGlTranHist share the record's branch.
        return bsGlPosts.stream().map(BsGlPost::getBranch).distinct().count() > 1;
    }

    /**
     * 有科目归属其他来源系统的分录时需生成系统间往来
     */
    public boolean isGenMultilSystemSettle(List<BsGlPost> bsGlPosts, AcMappingParamOutPut params) {
        for (BsGlPost bsGlPost : bsGlPosts) {
            // params must be non-null here; subjects missing from the map, or with no systemId,
            // never trigger settlement.
            GlSubject glSubject = params.getSubjectMap().get(bsGlPost.getGlCode());
            if (glSubject != null && BusiUtil.isNotNull(glSubject.getSystemId())
                    && BusiUtil.isNotEquals(glSubject.getSystemId(), bsGlPost.getSystemId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 交易流水是否符合任一免生成规则：规则为 字段=值 的条件以&连接，条件全部成立即符合
     */
    public boolean isNogenRule(BsGlTranHist bsGlTranHist, List<String> rules) {
        // Null or empty rules never match. Rules combine with OR, and the conditions inside one
        // rule combine with AND.
        if (BusiUtil.isNull(rules)) {
            return false;
        }
        BeanWrapper tranHist = PropertyAccessorFactory.forBeanPropertyAccess(bsGlTranHist);
        for (String rule : rules) {
            boolean matched = true;
            // For example, the rule "ccy=CNY&amtType=BAL" matches a record whose ccy is CNY and
            // whose amtType is BAL.
            for (String condition : OrgaParamUnit.dealExp(rule).split("&")) {
                // The split limit of 2 lets the value itself contain '='.
                String[] pair = condition.split("=", 2);
                // A condition fails when it has no '=' or names an unreadable property; a null
                // property compares as the text "null".
                if (pair.length < 2 || !tranHist.isReadableProperty(pair[0])
                        || !pair[1].equals(String.valueOf(tranHist.getPropertyValue(pair[0])))) {
                    matched = false;
                    break;
                }
            }
            if (matched) {
                return true;
            }
        }
        return false;
    }

    private GlProdAccounting getProdAccounting(AcMappingParamOutPut params, String prodType, String accountingStatus) {
        if (params != null) {
            // The cache key is prodType and status joined by '|', the same form used on both
            // lookup attempts in dealGlTranHist.
            return params.getProdAccountingMap().get(prodType + "|" + accountingStatus);
        }
        GlProdAccounting key = new GlProdAccounting();
        key.setProdType(prodType);
        key.setAccountingStatus(accountingStatus);
        return glProdAccountingDao.selectByPrimaryKey(key);
    }

    private static BsGlPost post(BsGlTranHist tranHist, String glCode, String crDrInd, BigDecimal amount) {
        BsGlPost post = new BsGlPost();
        // Each posting draws its own index from the sequence, so the two postings of a pair never
        // share one.
        post.setIndexId(GlSequences.getBsGlPostIndex());
        post.setReference(tranHist.getReference());
        post.setGlSeqNo(tranHist.getGlSeqNo());
        post.setSystemId(tranHist.getSystemId());
        post.setCompany(tranHist.getCompany());
        post.setBranch(tranHist.getBranch());
        post.setSourceBranch(tranHist.getBranch());
        post.setCcy(tranHist.getCcy());
        post.setGlCode(glCode);
        post.setCrDrInd(crDrInd);
        post.setAmount(amount);
        // Both post date and value date take the transaction date; reversal copies later replace
        // only the post date.
        post.setPostDate(tranHist.getTranDate());
        post.setValueDate(tranHist.getTranDate());
        post.setStatus("O");
        post.setReversal(tranHist.getReversal());
        post.setTranType(tranHist.getTranType());
        post.setNarrative(tranHist.getNarrative());
        post.setSourceType(tranHist.getSourceType());
        post.setProdType(tranHist.getProdType());
        post.setBusiProd(tranHist.getBusiProd());
        post.setMarketingProd(tranHist.getMarketingProd());
        post.setAmtType(tranHist.getAmtType());
        post.setAccountingStatus(tranHist.getAccountingStatus());
        post.setClientNo(tranHist.getClientNo());
        post.setProfitCenter(tranHist.getProfitCenter());
        post.setBaseAcctNo(tranHist.getBaseAcctNo());
        post.setDataFlag(tranHist.getDataFlag());
        // Every generated posting is marked as transaction data, with the balance flag N and
        // status O.
        post.setDataType("TRAN");
        post.setBalanceDealFlag("N");
        return post;
    }

    @Resource
    private BsGlPostDao bsGlPostDao;

    /**
     * 冲正流水(按参考号)的冲正分录：原分录(非冲正分录)逐笔复制，表外科目(subjectMap所列)借贷反向，其他科目金额取负；
     * 冲正分录状态O、冲正标志Y、记账日为会计日期，流水入账标志置为S。参考号下无原分录的，流水记为未生成分录
     *
     * @param bsGlTranHist 冲正流水
     * @param subjectMap   表外(C、M)科目
     * @param runDate      会计日期
     * @return 冲正分录及未生成分录的流水
     */
    public GenReverSalPostUnit genReverSalPost(BsGlTranHist bsGlTranHist, Map<String, GlSubject> subjectMap, Date runDate) {
        GenReverSalPostUnit unit = new GenReverSalPostUnit();
        Map<String, Object> param = new HashMap<>();
        param.put("reference", bsGlTranHist.getReference());
        param.put("reversal", "Y");
        // A missing reference skips the query and is handled like a reference with no original
        // postings.
        List<BsGlPost> originals = BusiUtil.isNull(bsGlTranHist.getReference()) ? new ArrayList<>()
                : bsGlPostDao.selectList("selectRevalPost", param);
        // Without originals, an ungenerated record carrying the reference in its error description
        // is added, and the record is marked F.
        if (BusiUtil.isNull(originals)) {
            GlUngenpostHist glUngenpostHist = GlTranHistToGlUngenPostConvert.INSTANCE.to(bsGlTranHist);
            glUngenpostHist.setErrorDesc("冲正未找到原交易信息" + bsGlTranHist.getReference());
            unit.getBlUngenpostHistPoList().add(glUngenpostHist);
            bsGlTranHist.setPostFlag("F");
            return unit;
        }
        for (BsGlPost original : originals) {
            BsGlPost reversal = new BsGlPost();
            // Spring's copyProperties copies matching properties, so the reversal starts with
            // every field of the original.
            BeanUtils.copyProperties(original, reversal);
            // The index is cleared so the copy does not carry the original's identity.
            reversal.setIndexId(null);
            // For a subject in subjectMap the direction flips and the amount is kept, so D 100
            // becomes C 100; any other subject keeps D and becomes -100.
            if (subjectMap.containsKey(original.getGlCode())) {
                reversal.setCrDrInd("D".equals(original.getCrDrInd()) ? "C" : "D");
            } else {
                reversal.setAmount(original.getAmount().negate());
            }
            reversal.setStatus("O");
            reversal.setReversal("Y");
            reversal.setPostDate(runDate);
            reversal.setTranType(bsGlTranHist.getTranType());
            reversal.setNarrative(bsGlTranHist.getNarrative());
            unit.getBsGlPostList().add(reversal);
        }
        // S is set only after every original has been copied.
        bsGlTranHist.setPostFlag("S");
        return unit;
    }
}
