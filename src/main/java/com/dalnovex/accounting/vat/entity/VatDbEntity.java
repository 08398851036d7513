package com.dalnovex.accounting.vat.entity;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlTaxPost;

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
}
