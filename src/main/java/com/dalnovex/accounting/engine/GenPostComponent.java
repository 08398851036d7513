package com.dalnovex.accounting.engine;

import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlProdMapping;
import com.dalnovex.accounting.engine.api.ProdService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 交易流水生成分录前的公共处理
 */
@Component
public class GenPostComponent {

    @Resource
    private ProdService prodService;

    /**
     * 交易流水必输项校验；未送账务产品类型的，按业务产品映射取得，无映射时即为业务产品
     *
     * @param bsGlTranHist 交易流水
     */
    public void checkCovert(BsGlTranHist bsGlTranHist) {
        StringBuilder missing = new StringBuilder();
        String[] names = {"branch", "ccy", "busiProd", "amtType", "accountingStatus", "amount", "tranDate"};
        Object[] values = {bsGlTranHist.getBranch(), bsGlTranHist.getCcy(), bsGlTranHist.getBusiProd(), bsGlTranHist.getAmtType(),
                bsGlTranHist.getAccountingStatus(), bsGlTranHist.getAmount(), bsGlTranHist.getTranDate()};
        for (int i = 0; i < names.length; i++) {
            if (BusiUtil.isNull(values[i])) {
                missing.append(" : ").append(names[i]);
            }
        }
        if (missing.length() > 0) {
            throw Exceptions.createException("GENPOST0001", bsGlTranHist.getGlSeqNo(), missing);
        }
        if (BusiUtil.isNull(bsGlTranHist.getProdType())) {
            GlProdMapping prodMapping = prodService.fetchProdMapping(bsGlTranHist.getBusiProd());
            bsGlTranHist.setProdType(prodMapping == null ? bsGlTranHist.getBusiProd() : prodMapping.getProdType());
        }
    }
}
