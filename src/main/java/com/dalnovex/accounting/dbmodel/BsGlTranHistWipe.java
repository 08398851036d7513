/*
 * Adds wipeFlag to BsGlTranHist. A wipe record never equals a plain BsGlTranHist, even when every
 * shared field matches.
 */
package com.dalnovex.accounting.dbmodel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 未找到原交易的冲正(X)流水，待原交易到达后处理
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BsGlTranHistWipe extends BsGlTranHist {

    private static final long serialVersionUID = 1L;

    private String wipeFlag;
}
