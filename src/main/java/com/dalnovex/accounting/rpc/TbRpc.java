/*
 * Static client that posts a start and end date to a URL taken from the Spring Environment and
 * parses the JSON reply into TbBranchInfoOut. Dates go out through BusiUtil.convertDate2Str and
 * are read back with BusiUtil.DATE_FORMAT in the JVM default time zone. Transport or parsing
 * failures surface as a TBRPC0001 exception that carries the URL and the cause message.
 */
package com.dalnovex.accounting.rpc;

import com.dalnovex.accounting.restful.TbBranchInfoOut;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.commons.utils.SpringContextUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.springframework.core.env.Environment;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * 机构管理系统的调用：以JSON {"startDate", "endDate"}(yyyyMMdd) POST到设置gl.tb.branch-url的地址，
 * 应答为TbBranchInfoOut的JSON，日期为yyyyMMdd
 */
public final class TbRpc {

    private static final String URL_KEY = "gl.tb.branch-url";

    private TbRpc() {
    }

    /**
     * 查询期间内的机构变更
     */
    public static TbBranchInfoOut getBranchInfo(Date startDate, Date endDate) {
        // The URL is looked up on each call rather than cached.
        String url = SpringContextUtil.getBean(Environment.class).getProperty(URL_KEY);
        Map<String, String> request = new HashMap<>();
        request.put("startDate", BusiUtil.convertDate2Str(startDate));
        request.put("endDate", BusiUtil.convertDate2Str(endDate));
        // Unknown properties are ignored, so extra fields in the reply do not fail parsing; a new
        // mapper is built on each call.
        ObjectMapper mapper = new ObjectMapper().setTimeZone(TimeZone.getDefault())
                .setDateFormat(new SimpleDateFormat(BusiUtil.DATE_FORMAT))
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            // The reply is fetched as a raw String and parsed by the mapper above rather than by
            // RestTemplate's converters, so the date format and time zone set there apply.
            String reply = new RestTemplate().postForObject(url, request, String.class);
            return mapper.readValue(reply, TbBranchInfoOut.class);
        } catch (RestClientException | JsonProcessingException e) {
            throw Exceptions.createException("TBRPC0001", url, e.getMessage());
        }
    }
}
