package com.dalnovex.accounting.vat.api;

import com.dalnovex.accounting.dbmodel.BsGlPost;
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
}
