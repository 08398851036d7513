/*
 * Hands out the single injected GlFileTakeOutService whatever flag is given. The flag is not read,
 * so every kind of data goes through the same service.
 */
package com.dalnovex.accounting.engine.filetakeout.factory;

import com.dalnovex.accounting.engine.filetakeout.api.GlFileTakeOutService;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 卸数文件服务：各种类的数据语句以种类为名，由同一服务写出
 */
@Component
public class GlFileTakeOutFactory {

    @Resource
    private GlFileTakeOutService glFileTakeOutService;

    public GlFileTakeOutService getInstance(String flag) {
        return glFileTakeOutService;
    }
}
