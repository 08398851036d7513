package com.dalnovex.accounting.common;

import org.springframework.stereotype.Component;

/**
 * 来源系统检查公共组件；会计分录接收(MqGlPostComponent)持有它，尚未调用其检查
 */
@Component
public class AcSystemCheckCommon {
}
