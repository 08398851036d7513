package com.dalnovex.accounting.fm.service;

import com.dalnovex.accounting.fm.api.IFmBaseStor;

import org.springframework.stereotype.Service;

/**
 * 基础参数存取
 */
@Service
public class FmBaseStorImpl implements IFmBaseStor {
}
