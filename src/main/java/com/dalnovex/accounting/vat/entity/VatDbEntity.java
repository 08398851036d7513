/*
 * Groups the lists that one tax-separation run produces, so they can be saved together. Each list
 * starts empty rather than null, so callers can add to it without a check.
 */
package com.dalnovex.accounting.vat.entity;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlTaxPost;
import com.dalnovex.accounting.dbmodel.GlPost;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 价税分离结果：入账分录及待保存的价税分离记录、预处理记录
 */
@Data
public class VatDbEntity {

    private List<BsGlPost> bsGlPostList = new ArrayList<>();
    private List<BsGlTaxPost> bsGlTaxPostList = new ArrayList<>();
    private List<BsGlTaxPrePostEntity> bsGlTaxPrePostEntityList = new ArrayList<>();
    /**
     * 预处理的来源总账分录(垂直库gl_post)
     */
    private List<GlPost> glPostList = new ArrayList<>();
    /**
     * 本次价税分离已处理的预处理记录(保存时置为已处理)
     */
    private List<BsGlTaxPrePostEntity> glTaxSubjectEntityList = new ArrayList<>();
    /**
     * 免税(税率为0)的价税分离记录，税额为0
     */
    private List<BsGlTaxPost> bsGlTaxFreePostEntityList = new ArrayList<>();

    /**
     * 价税分离记录，即bsGlTaxPostList
     */
    public List<BsGlTaxPost> getBsGlTaxPostEntityList() {
        return bsGlTaxPostList;
    }

    /**
     * This replaces the bsGlTaxPostList reference, so the getters under both names return the new
     * list afterwards.
     */
    public void setBsGlTaxPostEntityList(List<BsGlTaxPost> bsGlTaxPostEntityList) {
        this.bsGlTaxPostList = bsGlTaxPostEntityList;
    }
}
