/*
 * Posts a JSON message with head and body entries to the configured URL for a target system and
 * service, and reports success as a boolean. The bean registers itself in a static field for
 * callers outside Spring. Its HTTP client is built lazily by getInit, which must run before any
 * send.
 */
package com.dalnovex.accounting.http;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * 向来源系统发送报文：以JSON {"head": 报文头, "body": 明细} POST到设置gl.send.url的地址，其中{systemId}为目标系统、
 * {service}为服务名；对方应答2xx即发送成功
 */
@Component
public class SendServiceFactory {

    private static final Logger log = LoggerFactory.getLogger(SendServiceFactory.class);

    /**
     * Set at bean start-up; getInstance returns null before that.
     */
    private static SendServiceFactory instance;

    @Value("${gl.send.url}")
    private String url;

    private RestTemplate restTemplate;

    @PostConstruct
    void register() {
        instance = this;
    }

    public static SendServiceFactory getInstance() {
        return instance;
    }

    /**
     * 初始化发送服务：建立HTTP客户端
     */
    public synchronized void getInit() {
        // The synchronized check keeps a single client however many callers initialise at once.
        if (restTemplate == null) {
            restTemplate = new RestTemplate();
        }
    }

    /**
     * 发送报文，成功返回true；对方拒绝或不可达返回false
     */
    public boolean sendMessageHttp(String systemId, String service, List<Map> body, Map head) {
        Map<String, Object> message = new HashMap<>();
        message.put("head", head);
        message.put("body", body);
        try {
            // systemId and service fill the URL's placeholders in that order. A non-2xx reply or a
            // connection failure raises RestClientException, which becomes false below.
            restTemplate.postForEntity(url, message, String.class, systemId, service);
            log.info("向{}发送{}报文{}笔成功", systemId, service, body.size());
            return true;
        } catch (RestClientException e) {
            log.error("向{}发送{}报文失败：{}", systemId, service, e.getMessage());
            return false;
        }
    }
}
