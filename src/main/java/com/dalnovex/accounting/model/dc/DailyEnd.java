/*
 * Sends a group of postings as JSON in a single POST to the URL configured under gl.core.debt-url,
 * then logs the reference and the count of postings.
 */
package com.dalnovex.accounting.model.dc;

import com.dalnovex.accounting.dbmodel.BsGlPost;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * 日终送核心记账：一借一贷的一组分录以JSON送核心系统的记账地址(gl.core.debt-url)，核心拒绝时抛出异常
 */
@Component
public class DailyEnd {

    private static final Logger log = LoggerFactory.getLogger(DailyEnd.class);

    /**
     * The RestTemplate is built here with default settings rather than injected, and its default
     * error handler throws on 4xx and 5xx responses.
     */
    private final RestTemplate restTemplate = new RestTemplate();

    @Value("${gl.core.debt-url}")
    private String debtUrl;

    /**
     * 一组分录送核心记账
     */
    public void debtTransactionBTE(List<BsGlPost> glPosts) {
        restTemplate.postForEntity(debtUrl, glPosts, String.class);
        // The reference comes from the first posting, so an empty list fails here after the POST
        // has already been sent.
        log.info("参考号{}的{}笔分录已送核心记账", glPosts.get(0).getReference(), glPosts.size());
    }
}
