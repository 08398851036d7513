package com.dalnovex.accounting.vat.api;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlTaxPrePost;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.tax.Entity.GlTaxCacheEntry;
import com.dalnovex.accounting.vat.entity.BsGlTaxPrePostEntity;
import com.dalnovex.accounting.vat.entity.GlTaxRuleEntity;
import com.dalnovex.accounting.vat.entity.VatDbEntity;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 增值税价税分离
 */
public interface IVatService {

    /**
     * 价税分离预处理：登记应税分录，待日终价税分离；分录本身不变
     */
    VatDbEntity preVatService(List<BsGlPost> bsGlPosts);

    /**
     * 即时价税分离：应税分录拆为价款与税款分录；分离记录放入vatDb的vatDbEntity，冲正分录的放入reversalVatDbEntity
     *
     * @return 分离后的分录
     */
    List<BsGlPost> noSaveTaxService(List<BsGlPost> bsGlPosts, Map<String, VatDbEntity> vatDb);

    /**
     * 保存价税分离记录，无日期的记入会计日期；参数可为null
     */
    void vatlDbCommotForMq(VatDbEntity vatPreDbEntity, VatDbEntity vatDbEntity, VatDbEntity reversalVatDbEntity, Date runDate);

    /**
     * 补录分录的即时价税分离并保存分离记录，拆出的税款分录取新序号
     *
     * @return 分离后的分录
     */
    List<BsGlPost> inpTaxService(List<BsGlPost> bsGlPosts);

    /**
     * 垂直库(gl_post)分录的价税分离预处理：应税分录登记为预处理记录
     */
    VatDbEntity preVatServiceH(List<GlPost> glPosts);

    /**
     * 表外贷款利息分录的价税分离预处理：应税分录登记为预处理记录
     */
    VatDbEntity preLonaOffVatService(List<BsGlPost> bsGlPosts);

    /**
     * 保存预处理记录，无序号的取新序号
     */
    void preDbCommit(VatDbEntity vatDbEntity);

    /**
     * 保存垂直库分录的预处理记录
     */
    void preDbCommitH(VatDbEntity vatDbEntity);

    /**
     * 价税分离规则(税率定义)
     */
    List<GlTaxRuleEntity> getTaxRuleEntity();

    /**
     * 一个纳税主体待处理的(非冲正)预处理记录的价税分离
     */
    VatDbEntity vatServiceOneTaxPayerCode(String taxpayerCode, List<GlTaxRuleEntity> taxRuleEntities);

    /**
     * 一个纳税主体待处理的(非冲正)预处理记录的价税分离；给定分片节点(机构)时只处理该机构的记录，税率取自缓存
     */
    VatDbEntity vatServiceOneTaxPayerCode(String sharedNode, String taxpayerCode, List<GlTaxRuleEntity> taxRuleEntities,
                                          GlTaxCacheEntry glTaxCacheEntry);

    /**
     * 一个纳税主体待处理的冲正预处理记录的价税分离(红字冲回原分离)
     */
    VatDbEntity reversalVatOneTaxPayerCodeService(String taxpayerCode, List<GlTaxRuleEntity> taxRuleEntities);

    /**
     * 预处理记录转为价税分离处理中的记录
     */
    List<BsGlTaxPrePostEntity> preModelConvert(List<BsGlTaxPrePost> bsGlTaxPrePosts);

    /**
     * 给定预处理记录(冲正)的价税分离
     */
    VatDbEntity reversalVatService(List<BsGlTaxPrePostEntity> bsGlTaxPrePosts, List<GlTaxRuleEntity> taxRuleEntities);

    /**
     * 保存价税分离结果：分录、价税分离记录(含免税)，已处理的预处理记录置为已处理；会计日期为空时取系统会计日期
     */
    void vatDbCommit(VatDbEntity vatDbEntity, Date runDate);

    /**
     * 保存冲正的价税分离结果
     */
    void reversalDbCommit(VatDbEntity vatDbEntity, Date runDate);
}
