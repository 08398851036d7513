/*
 * Holds the output of one reversal entry-generation pass: the reversal entries built and the
 * history rows that could not be reversed. Prototype scope makes each injection or bean lookup
 * receive a new instance whose lists start empty, so results from separate runs are not mixed.
 */
package com.dalnovex.accounting.business.entry;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.GlUngenpostHist;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * 冲正分录生成结果：冲正分录及未能冲正的流水；每次注入为新实例
 */
@Data
@Component
@Scope("prototype")
public class GenReverSalPostUnit {

    private List<BsGlPost> bsGlPostList = new ArrayList<>();
    private List<GlUngenpostHist> blUngenpostHistPoList = new ArrayList<>();
}
