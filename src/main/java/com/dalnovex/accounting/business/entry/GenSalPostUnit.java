/*
 * Holds the outputs of generating entries for transaction rows: entries, transaction rows to
 * store, error rows, multi-business-unit entries and system settle entries. Lombok @Data supplies
 * accessors, and each instance starts with its own empty mutable lists that callers append to.
 */
package com.dalnovex.accounting.business.entry;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlErrorTranHist;
import com.dalnovex.accounting.dbmodel.GlSystemSettlePost;
import com.dalnovex.accounting.dbmodel.MulBuPost;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 一笔交易流水生成分录的结果：分录、入库的流水、失败流水及待清算分录
 */
@Data
public class GenSalPostUnit {

    private List<BsGlPost> bsGlPostList = new ArrayList<>();
    private List<BsGlTranHist> bsGlTranHistList = new ArrayList<>();
    private List<GlErrorTranHist> glErrorTranHistList = new ArrayList<>();
    private List<MulBuPost> mulBuPostList = new ArrayList<>();
    private List<GlSystemSettlePost> glSystemSettlePostList = new ArrayList<>();
}
