/*
 * Separates VAT from tax-inclusive postings on GL codes that have a rate definition. preTax stores
 * taxable postings as pre-post records carrying rate and taxpayer. split then computes each
 * record's tax and produces paired GL entries, tax or exempt records, and the list of processed
 * pre-posts, which vatDbCommit saves before marking those pre-posts done. noSaveTaxService splits
 * a posting list at once instead: it reduces each taxable posting and adds a tax posting beside
 * it. Rate maps are keyed by GL code, so a later definition for the same code replaces an earlier
 * one.
 */
package com.dalnovex.accounting.vat.service;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlTaxPost;
import com.dalnovex.accounting.dbmodel.BsGlTaxPrePost;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlTaxRateDefine;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.tax.Entity.GlTaxCacheEntry;
import com.dalnovex.accounting.vat.api.IVatService;
import com.dalnovex.accounting.vat.dao.impl.BsGlTaxPostDao;
import com.dalnovex.accounting.vat.dao.impl.GlTaxRateDefineDao;
import com.dalnovex.accounting.vat.entity.BsGlTaxPrePostEntity;
import com.dalnovex.accounting.vat.entity.GlTaxRuleEntity;
import com.dalnovex.accounting.vat.entity.VatDbEntity;
import com.dalnovex.accounting.vat.repository.BsGlTaxPrePostRes;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * 增值税价税分离：应税科目及税率取自税率定义(gl_tax_rate_define)，税款 = 含税金额 × 税率 / (1 + 税率)
 */
@Service
public class VatServiceImpl implements IVatService {

    @Resource
    private GlTaxRateDefineDao glTaxRateDefineDao;
    @Resource
    private BsGlTaxPostDao bsGlTaxPostDao;
    @Resource
    private BsGlTaxPrePostRes bsGlTaxPrePostRes;
    @Resource
    private BsGlPostDao bsGlPostDao;
    @Resource
    private GlIndexCommon glIndexCommon;
    @Resource
    private GlStor glStor;

    /**
     * Rate definitions are reloaded on every call.
     */
    @Override
    public VatDbEntity preVatService(List<BsGlPost> bsGlPosts) {
        return preTax(bsGlPosts, taxRates());
    }

    /**
     * 应税分录登记为预处理记录，分录本身不变；纳税主体为分录机构的核算机构(未设置时为机构本身)
     */
    VatDbEntity preTax(List<BsGlPost> bsGlPosts, Map<String, GlTaxRateDefine> rates) {
        VatDbEntity vatDbEntity = new VatDbEntity();
        vatDbEntity.setBsGlPostList(bsGlPosts);
        // The accounting-branch map is fetched only when there are postings to look up.
        Map<String, String> accountingBranch = bsGlPosts.isEmpty() ? new HashMap<>() : glStor.getAccountingBranch();
        for (BsGlPost bsGlPost : bsGlPosts) {
            GlTaxRateDefine rate = rates.get(bsGlPost.getGlCode());
            if (rate != null) {
                BsGlTaxPrePostEntity prePost = new BsGlTaxPrePostEntity();
                // Index id and status are not copied, so the pre-post gets its own id when
                // committed.
                BeanUtils.copyProperties(bsGlPost, prePost, "indexId", "status");
                prePost.setTaxRate(rate.getTaxRate());
                // A branch with no accounting branch mapped is its own taxpayer.
                prePost.setTaxpayerCode(accountingBranch.getOrDefault(bsGlPost.getBranch(), bsGlPost.getBranch()));
                vatDbEntity.getBsGlTaxPrePostEntityList().add(prePost);
            }
        }
        return vatDbEntity;
    }

    @Override
    public List<BsGlPost> noSaveTaxService(List<BsGlPost> bsGlPosts, Map<String, VatDbEntity> vatDb) {
        Map<String, GlTaxRateDefine> rates = taxRates();
        VatDbEntity vatDbEntity = new VatDbEntity();
        VatDbEntity reversalVatDbEntity = new VatDbEntity();
        List<BsGlPost> result = new ArrayList<>();
        for (BsGlPost bsGlPost : bsGlPosts) {
            result.add(bsGlPost);
            GlTaxRateDefine rate = rates.get(bsGlPost.getGlCode());
            if (rate == null) {
                continue;
            }
            // The tax record is built before the amount is reduced, so it keeps the original
            // 113.00 as its tax-inclusive amount; swapping the two steps would record 100.00.
            BsGlTaxPost taxPost = taxPost(bsGlPost, rate);
            BigDecimal tax = bsGlPost.getAmount().multiply(rate.getTaxRate())
                    .divide(BigDecimal.ONE.add(rate.getTaxRate()), 2, RoundingMode.HALF_UP);
            taxPost.setTaxAmt(tax);
            bsGlPost.setAmount(bsGlPost.getAmount().subtract(tax));
            BsGlPost taxEntry = new BsGlPost();
            BeanUtils.copyProperties(bsGlPost, taxEntry);
            // The copied index id is cleared so the tax posting gets a new id instead of sharing
            // the source posting's.
            taxEntry.setIndexId(null);
            taxEntry.setGlCode(rate.getTaxGlCode());
            taxEntry.setAmount(tax);
            result.add(taxEntry);
            ("Y".equals(bsGlPost.getReversal()) ? reversalVatDbEntity : vatDbEntity).getBsGlTaxPostList().add(taxPost);
        }
        // Records of postings with reversal "Y" were collected apart from the rest; inpTaxService
        // reads both entities back under these two keys.
        vatDb.put("vatDbEntity", vatDbEntity);
        vatDb.put("reversalVatDbEntity", reversalVatDbEntity);
        return result;
    }

    @Override
    public void vatlDbCommotForMq(VatDbEntity vatPreDbEntity, VatDbEntity vatDbEntity, VatDbEntity reversalVatDbEntity, Date runDate) {
        // Null entities are skipped. For each remaining one, the method gives the tax records
        // fresh sequence ids and fills missing post dates with runDate (a null runDate leaves them
        // unset), inserts them, and then does the same for its pre-posts.
        for (VatDbEntity entity : new VatDbEntity[]{vatPreDbEntity, vatDbEntity, reversalVatDbEntity}) {
            if (entity == null) {
                continue;
            }
            List<BsGlTaxPost> taxPosts = entity.getBsGlTaxPostList();
            List<Long> seqs = GlSequences.getBsGlTaxPostSeqs(taxPosts.size());
            for (int i = 0; i < taxPosts.size(); i++) {
                taxPosts.get(i).setIndexId(seqs.get(i));
                if (taxPosts.get(i).getPostDate() == null) {
                    taxPosts.get(i).setPostDate(runDate);
                }
            }
            bsGlTaxPostDao.insertAddBatch(taxPosts);
            List<BsGlTaxPrePostEntity> prePosts = entity.getBsGlTaxPrePostEntityList();
            // Unlike preDbCommit, this overwrites any id the pre-posts already carry.
            List<Long> preSeqs = GlSequences.getBsGlTaxPostSeqs(prePosts.size());
            for (int i = 0; i < prePosts.size(); i++) {
                prePosts.get(i).setIndexId(preSeqs.get(i));
            }
            bsGlTaxPrePostRes.insertPreTaxBatch(prePosts);
        }
    }

    @Override
    public List<BsGlPost> inpTaxService(List<BsGlPost> bsGlPosts) {
        // noSaveTaxService fills this map, and it is read back right after.
        Map<String, VatDbEntity> vatDb = new HashMap<>();
        List<BsGlPost> result = noSaveTaxService(bsGlPosts, vatDb);
        for (BsGlPost bsGlPost : result) {
            // Original postings keep their ids; only the tax postings added by the split, whose
            // ids were cleared, get new ones here.
            if (bsGlPost.getIndexId() == null) {
                bsGlPost.setIndexId(GlSequences.getBsGlPostIndex());
            }
        }
        // The run date passed is null, so tax records keep the post date copied from their
        // posting.
        vatlDbCommotForMq(null, vatDb.get("vatDbEntity"), vatDb.get("reversalVatDbEntity"), null);
        return result;
    }

    /**
     * One entry per GL code; when two definitions share a code, the one read last wins.
     */
    Map<String, GlTaxRateDefine> taxRates() {
        Map<String, GlTaxRateDefine> rates = new HashMap<>();
        for (GlTaxRateDefine rate : glTaxRateDefineDao.selectList(new GlTaxRateDefine())) {
            rates.put(rate.getGlCode(), rate);
        }
        return rates;
    }

    /**
     * 分离记录：含税金额为分录原金额
     */
    private static BsGlTaxPost taxPost(BsGlPost bsGlPost, GlTaxRateDefine rate) {
        BsGlTaxPost taxPost = new BsGlTaxPost();
        taxPost.setReference(bsGlPost.getReference());
        taxPost.setBranch(bsGlPost.getBranch());
        taxPost.setCcy(bsGlPost.getCcy());
        taxPost.setGlCode(bsGlPost.getGlCode());
        taxPost.setTaxGlCode(rate.getTaxGlCode());
        taxPost.setCrDrInd(bsGlPost.getCrDrInd());
        taxPost.setAmount(bsGlPost.getAmount());
        taxPost.setTaxRate(rate.getTaxRate());
        taxPost.setPostDate(bsGlPost.getPostDate());
        taxPost.setReversal(bsGlPost.getReversal());
        return taxPost;
    }

    @Override
    public VatDbEntity preVatServiceH(List<GlPost> glPosts) {
        List<BsGlPost> bsGlPosts = new ArrayList<>();
        for (GlPost glPost : glPosts) {
            BsGlPost bsGlPost = new BsGlPost();
            BeanUtils.copyProperties(glPost, bsGlPost);
            bsGlPosts.add(bsGlPost);
        }
        VatDbEntity vatDbEntity = preTax(bsGlPosts, taxRates());
        vatDbEntity.setGlPostList(glPosts);
        return vatDbEntity;
    }

    @Override
    public VatDbEntity preLonaOffVatService(List<BsGlPost> bsGlPosts) {
        return preTax(bsGlPosts, taxRates());
    }

    @Override
    public void preDbCommit(VatDbEntity vatDbEntity) {
        // A null list counts as empty; as many sequence values are drawn as there are rows, even
        // though rows that already have an id keep it.
        List<BsGlTaxPrePostEntity> prePosts = list(vatDbEntity.getBsGlTaxPrePostEntityList());
        List<Long> seqs = GlSequences.getBsGlTaxPostSeqs(prePosts.size());
        for (int i = 0; i < prePosts.size(); i++) {
            if (prePosts.get(i).getIndexId() == null) {
                prePosts.get(i).setIndexId(seqs.get(i));
            }
        }
        bsGlTaxPrePostRes.insertPreTaxBatch(prePosts);
    }

    @Override
    public void preDbCommitH(VatDbEntity vatDbEntity) {
        preDbCommit(vatDbEntity);
    }

    @Override
    public List<GlTaxRuleEntity> getTaxRuleEntity() {
        List<GlTaxRuleEntity> rules = new ArrayList<>();
        for (GlTaxRateDefine define : glTaxRateDefineDao.selectList(new GlTaxRateDefine())) {
            GlTaxRuleEntity rule = new GlTaxRuleEntity();
            // The rules are later stored in rate maps typed as rate definitions, so the properties
            // copied here are what split reads.
            BeanUtils.copyProperties(define, rule);
            rules.add(rule);
        }
        return rules;
    }

    @Override
    public VatDbEntity vatServiceOneTaxPayerCode(String taxpayerCode, List<GlTaxRuleEntity> taxRuleEntities) {
        return vatServiceOneTaxPayerCode(null, taxpayerCode, taxRuleEntities, null);
    }

    @Override
    public VatDbEntity vatServiceOneTaxPayerCode(String sharedNode, String taxpayerCode, List<GlTaxRuleEntity> taxRuleEntities,
                                                 GlTaxCacheEntry glTaxCacheEntry) {
        // A rate map in the cache entry is used as is. Otherwise the map is built from the rules
        // and stored in the entry only when the entry asks for caching.
        Map<String, GlTaxRateDefine> rates = glTaxCacheEntry == null ? null : glTaxCacheEntry.getTaxRateMap();
        if (rates == null) {
            rates = ruleMap(taxRuleEntities);
            if (glTaxCacheEntry != null && glTaxCacheEntry.isUseCache()) {
                glTaxCacheEntry.setTaxRateMap(rates);
            }
        }
        // Only the taxpayer's pending non-reversal pre-posts for the given shared node are split.
        return split(preModelConvert(bsGlTaxPrePostRes.selectPending(taxpayerCode, "N", sharedNode)), rates);
    }

    @Override
    public VatDbEntity reversalVatOneTaxPayerCodeService(String taxpayerCode, List<GlTaxRuleEntity> taxRuleEntities) {
        // Reversal pre-posts ("Y") are read without a shared node, and the rate map is rebuilt on
        // each call.
        return split(preModelConvert(bsGlTaxPrePostRes.selectPending(taxpayerCode, "Y", null)), ruleMap(taxRuleEntities));
    }

    @Override
    public List<BsGlTaxPrePostEntity> preModelConvert(List<BsGlTaxPrePost> bsGlTaxPrePosts) {
        List<BsGlTaxPrePostEntity> entities = new ArrayList<>();
        for (BsGlTaxPrePost row : bsGlTaxPrePosts) {
            BsGlTaxPrePostEntity entity = new BsGlTaxPrePostEntity();
            BeanUtils.copyProperties(row, entity);
            entities.add(entity);
        }
        return entities;
    }

    @Override
    public VatDbEntity reversalVatService(List<BsGlTaxPrePostEntity> bsGlTaxPrePosts, List<GlTaxRuleEntity> taxRuleEntities) {
        return split(bsGlTaxPrePosts, ruleMap(taxRuleEntities));
    }

    @Override
    public void vatDbCommit(VatDbEntity vatDbEntity, Date runDate) {
        // A null run date falls back to the system run date, so the segment services and
        // inpTaxService can pass null.
        Date date = runDate != null ? runDate : glStor.getGlSystem().getRunDate();
        List<BsGlPost> posts = list(vatDbEntity.getBsGlPostList());
        for (BsGlPost post : posts) {
            if (post.getPostDate() == null) {
                post.setPostDate(date);
            }
            if (post.getValueDate() == null) {
                post.setValueDate(date);
            }
        }
        // Postings get index ids and any missing post and value dates before the batch insert.
        bsGlPostDao.insertAddBatch(glIndexCommon.addBatchGlPostIndex(posts));
        // Copying into a new list lets the exempt records be added without changing the entity's
        // own tax list; both share one sequence batch and one insert.
        List<BsGlTaxPost> taxPosts = new ArrayList<>(list(vatDbEntity.getBsGlTaxPostList()));
        taxPosts.addAll(list(vatDbEntity.getBsGlTaxFreePostEntityList()));
        List<Long> seqs = GlSequences.getBsGlTaxPostSeqs(taxPosts.size());
        for (int i = 0; i < taxPosts.size(); i++) {
            taxPosts.get(i).setIndexId(seqs.get(i));
            if (taxPosts.get(i).getPostDate() == null) {
                taxPosts.get(i).setPostDate(date);
            }
        }
        bsGlTaxPostDao.insertAddBatch(taxPosts);
        // Stores any pre-posts the entity carries, such as those built by preTax; entities from
        // split add none.
        preDbCommit(vatDbEntity);
        // Marks the pre-posts that split processed, whether taxed or exempt, as done.
        bsGlTaxPrePostRes.updateDone(list(vatDbEntity.getGlTaxSubjectEntityList()));
    }

    @Override
    public void reversalDbCommit(VatDbEntity vatDbEntity, Date runDate) {
        vatDbCommit(vatDbEntity, runDate);
    }

    /**
     * 预处理记录的价税分离：税款 = 含税金额 × 税率 / (1 + 税率)，由原科目反方向转入销项税科目；税率为0的记为免税。
     * 科目已无税率定义的记录留待处理
     */
    VatDbEntity split(List<BsGlTaxPrePostEntity> prePosts, Map<String, GlTaxRateDefine> rates) {
        // Example: a credit pre-post of 106.00 at 0.06 gives 106.00 × 0.06 / 1.06 = 6.00. That
        // produces a debit of 6.00 on the original GL code and a credit of 6.00 on the tax GL
        // code.
        VatDbEntity vatDbEntity = new VatDbEntity();
        // The default company and the branch map are loaded only when there is something to split.
        String defaultCompany = prePosts.isEmpty() ? null : glStor.getDefaultCompany();
        Map<String, GlFmBranch> branches = prePosts.isEmpty() ? new HashMap<>() : glStor.getAllFmBranchMap();
        for (BsGlTaxPrePostEntity prePost : prePosts) {
            GlTaxRateDefine rule = rates.get(prePost.getGlCode());
            // A pre-post whose GL code has lost its rate definition is not added to the processed
            // list, so it stays pending.
            if (rule == null) {
                continue;
            }
            GlFmBranch branch = branches.get(prePost.getBranch());
            // An unknown branch takes the default company.
            String company = branch == null ? defaultCompany : branch.getCompany();
            // A rate stored on the pre-post takes precedence over the current definition.
            BigDecimal rate = prePost.getTaxRate() != null ? prePost.getTaxRate() : rule.getTaxRate();
            BigDecimal tax = prePost.getAmount().multiply(rate).divide(BigDecimal.ONE.add(rate), 2, RoundingMode.HALF_UP);
            BsGlTaxPost taxPost = new BsGlTaxPost();
            BeanUtils.copyProperties(prePost, taxPost, "indexId");
            taxPost.setTaxGlCode(rule.getTaxGlCode());
            taxPost.setTaxRate(rate);
            taxPost.setTaxAmt(tax);
            // Zero tax makes the record exempt, with no GL entries. This happens at rate 0, and
            // also when rounding wipes out the tax: 0.01 at 0.13 gives 0.00.
            if (tax.signum() == 0) {
                vatDbEntity.getBsGlTaxFreePostEntityList().add(taxPost);
            } else {
                vatDbEntity.getBsGlTaxPostList().add(taxPost);
                String opposite = "D".equals(prePost.getCrDrInd()) ? "C" : "D";
                vatDbEntity.getBsGlPostList().add(taxEntry(prePost, company, prePost.getGlCode(), opposite, tax));
                vatDbEntity.getBsGlPostList().add(taxEntry(prePost, company, rule.getTaxGlCode(), prePost.getCrDrInd(), tax));
            }
            // Taxed and exempt pre-posts are both listed so that the commit marks them done.
            vatDbEntity.getGlTaxSubjectEntityList().add(prePost);
        }
        return vatDbEntity;
    }

    /**
     * 价税分离分录(不再作价税分离)，入账日期在保存时取会计日期
     */
    private static BsGlPost taxEntry(BsGlTaxPrePost prePost, String company, String glCode, String crDrInd, BigDecimal amount) {
        // Both legs share the pre-post's reference and branch (also set as source branch). They
        // carry no post or value date until vatDbCommit fills them in.
        BsGlPost post = new BsGlPost();
        post.setReference(prePost.getReference());
        post.setSystemId(prePost.getSystemId());
        post.setCompany(company);
        post.setBranch(prePost.getBranch());
        post.setSourceBranch(prePost.getBranch());
        post.setCcy(prePost.getCcy());
        post.setGlCode(glCode);
        post.setCrDrInd(crDrInd);
        post.setAmount(amount);
        post.setReversal(prePost.getReversal());
        post.setSourceType("GL");
        post.setSourceModule("GL");
        post.setStatus("O");
        post.setNarrative("价税分离");
        // Tax flag "N" on the entries themselves.
        post.setZzxTaxFlag("N");
        return post;
    }

    private static Map<String, GlTaxRateDefine> ruleMap(List<GlTaxRuleEntity> taxRuleEntities) {
        Map<String, GlTaxRateDefine> rates = new HashMap<>();
        for (GlTaxRuleEntity rule : taxRuleEntities) {
            rates.put(rule.getGlCode(), rule);
        }
        return rates;
    }

    private static <T> List<T> list(List<T> list) {
        // A null list is replaced by a new empty one that is not stored back on the entity, so
        // additions to it are lost.
        return list == null ? new ArrayList<>() : list;
    }
}
