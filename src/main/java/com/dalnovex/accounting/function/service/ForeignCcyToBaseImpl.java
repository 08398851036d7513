/*
 * Exposes the foreign-currency profit-and-loss conversion as a service by handing straight to
 * ForeignCcyToBase.exe with a null argument; all work happens there.
 */
package com.dalnovex.accounting.function.service;

import com.dalnovex.accounting.function.api.IForeignCcyToBase;
import com.dalnovex.accounting.job.service.ForeignCcyToBase;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 外币损益转本币：即外币损益转本币步骤(foreignCcyToBase)的处理
 */
@Service
public class ForeignCcyToBaseImpl implements IForeignCcyToBase {

    @Resource
    private ForeignCcyToBase foreignCcyToBase;

    @Override
    public void foreignCcyToBase() {
        foreignCcyToBase.exe(null);
    }
}
