package com.dalnovex.accounting.engine.api;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlPostSource;
import com.dalnovex.accounting.dbmodel.BsGlPostVat;
import com.dalnovex.accounting.dbmodel.GlErrorPostHist;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSystem;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 会计分录登记：原始分录、入账分录与失败分录的保存及原始分录的校验转换
 */
public interface EntryService {

    void saveSourceEntry(List<BsGlPostSource> bsGlPostSources);

    /**
     * 校验原始分录并转为入账分录，校验不过抛出业务异常
     */
    BsGlPost convertEntry(BsGlPostSource bsGlPostSource, Map<String, GlFmBranch> fmBranchMap);

    /**
     * 校验CST送来的拆分后分录(bs_gl_post_vat)并转为入账分录：渠道流水号为参考号，币种为本位币，未送法人的取系统法人
     */
    BsGlPost convertEntry(BsGlPostVat bsGlPostVat, Map<String, GlFmBranch> fmBranchMap, GlSystem glSystem);

    void saveEntry(List<BsGlPost> bsGlPosts, Date runDate);

    void saveErrorEntry(List<GlErrorPostHist> glErrorPostHists);
}
