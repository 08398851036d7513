/*
 * Carries BsGlTaxPrePost data as its own type. With callSuper set, Lombok equals and hashCode also
 * use the parent's.
 */
package com.dalnovex.accounting.vat.entity;

import com.dalnovex.accounting.dbmodel.BsGlTaxPrePost;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 价税分离预处理记录(增值税处理中的记录，入库为bs_gl_tax_pre_post)
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BsGlTaxPrePostEntity extends BsGlTaxPrePost {

    private static final long serialVersionUID = 1L;
}
