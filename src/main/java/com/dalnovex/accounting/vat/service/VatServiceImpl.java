package com.dalnovex.accounting.vat.service;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlTaxPost;
import com.dalnovex.accounting.dbmodel.GlTaxRateDefine;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.vat.api.IVatService;
import com.dalnovex.accounting.vat.dao.impl.BsGlTaxPostDao;
import com.dalnovex.accounting.vat.dao.impl.GlTaxRateDefineDao;
import com.dalnovex.accounting.vat.entity.BsGlTaxPrePostEntity;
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

    @Override
    public VatDbEntity preVatService(List<BsGlPost> bsGlPosts) {
        return preTax(bsGlPosts, taxRates());
    }

    /**
     * 应税分录登记为预处理记录，分录本身不变
     */
    VatDbEntity preTax(List<BsGlPost> bsGlPosts, Map<String, GlTaxRateDefine> rates) {
        VatDbEntity vatDbEntity = new VatDbEntity();
        vatDbEntity.setBsGlPostList(bsGlPosts);
        for (BsGlPost bsGlPost : bsGlPosts) {
            GlTaxRateDefine rate = rates.get(bsGlPost.getGlCode());
            if (rate != null) {
                BsGlTaxPrePostEntity prePost = new BsGlTaxPrePostEntity();
                BeanUtils.copyProperties(bsGlPost, prePost, "indexId");
                prePost.setTaxRate(rate.getTaxRate());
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
            BsGlTaxPost taxPost = taxPost(bsGlPost, rate);
            BigDecimal tax = bsGlPost.getAmount().multiply(rate.getTaxRate())
                    .divide(BigDecimal.ONE.add(rate.getTaxRate()), 2, RoundingMode.HALF_UP);
            taxPost.setTaxAmt(tax);
            bsGlPost.setAmount(bsGlPost.getAmount().subtract(tax));
            BsGlPost taxEntry = new BsGlPost();
            BeanUtils.copyProperties(bsGlPost, taxEntry);
            taxEntry.setIndexId(null);
            taxEntry.setGlCode(rate.getTaxGlCode());
            taxEntry.setAmount(tax);
            result.add(taxEntry);
            ("Y".equals(bsGlPost.getReversal()) ? reversalVatDbEntity : vatDbEntity).getBsGlTaxPostList().add(taxPost);
        }
        vatDb.put("vatDbEntity", vatDbEntity);
        vatDb.put("reversalVatDbEntity", reversalVatDbEntity);
        return result;
    }

    @Override
    public void vatlDbCommotForMq(VatDbEntity vatPreDbEntity, VatDbEntity vatDbEntity, VatDbEntity reversalVatDbEntity, Date runDate) {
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
            List<Long> preSeqs = GlSequences.getBsGlTaxPostSeqs(prePosts.size());
            for (int i = 0; i < prePosts.size(); i++) {
                prePosts.get(i).setIndexId(preSeqs.get(i));
            }
            bsGlTaxPrePostRes.insertPreTaxBatch(prePosts);
        }
    }

    @Override
    public List<BsGlPost> inpTaxService(List<BsGlPost> bsGlPosts) {
        Map<String, VatDbEntity> vatDb = new HashMap<>();
        List<BsGlPost> result = noSaveTaxService(bsGlPosts, vatDb);
        for (BsGlPost bsGlPost : result) {
            if (bsGlPost.getIndexId() == null) {
                bsGlPost.setIndexId(GlSequences.getBsGlPostIndex());
            }
        }
        vatlDbCommotForMq(null, vatDb.get("vatDbEntity"), vatDb.get("reversalVatDbEntity"), null);
        return result;
    }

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
}
