package com.dalnovex.accounting.standardacct.inter;

import com.dalnovex.comet.commons.tuple.TwoTuple;

/**
 * 标准科目服务
 */
public interface IGlStandardAcctService {

    /**
     * 标准代码对应的科目与内部账序号；未登记标准科目的代码即科目本身，无序号
     *
     * @param standardCode 标准代码(科目)
     * @return first科目、second序号
     */
    TwoTuple<String, String> findSubjectCodAndSeqNo(String standardCode);

    /**
     * 标准代码与序号对应的科目与内部账序号；标准科目未登记序号时沿用给定序号
     *
     * @param standardCode 标准代码(科目)
     * @param seqNo        序号
     * @return first科目、second序号
     */
    TwoTuple<String, String> findSubjectCodAndSeqNo(String standardCode, String seqNo);
}
