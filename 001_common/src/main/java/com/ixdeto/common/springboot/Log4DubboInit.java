/*
 * Sets the dubbo.application.logger system property to slf4j once Spring has finished setting this
 * bean's properties.
 */
package com.ixdeto.common.springboot;

import org.springframework.beans.factory.InitializingBean;

public class Log4DubboInit implements InitializingBean {
    @Override
    public void afterPropertiesSet() throws Exception {
        System.setProperty("dubbo.application.logger", "slf4j");
    }
}
