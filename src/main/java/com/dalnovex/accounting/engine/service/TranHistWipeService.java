/*
 * Keeps a reversal transaction whose original has not arrived yet, as a wipe record carrying the
 * processing flag given by the caller.
 */
package com.dalnovex.accounting.engine.service;

import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.BsGlTranHistWipe;
import com.dalnovex.accounting.engine.dao.impl.BsGlTranHistWipeDao;

import javax.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * 冲正(X)流水登记：原交易尚未到达的冲正流水暂存，待原交易到达后处理
 */
@Service
public class TranHistWipeService {

    @Resource
    private BsGlTranHistWipeDao bsGlTranHistWipeDao;

    /**
     * @param bsGlTranHist 冲正流水
     * @param wipeFlag     处理标志，N为未处理
     */
    public void insertBsGlTranHistWipe(BsGlTranHist bsGlTranHist, String wipeFlag) {
        BsGlTranHistWipe bsGlTranHistWipe = new BsGlTranHistWipe();
        // Copies the properties that have matching names and compatible types. Properties the
        // history record lacks stay unset, and the flag set next overrides any copied value of the
        // same name.
        BeanUtils.copyProperties(bsGlTranHist, bsGlTranHistWipe);
        bsGlTranHistWipe.setWipeFlag(wipeFlag);
        bsGlTranHistWipeDao.insert(bsGlTranHistWipe);
    }
}
