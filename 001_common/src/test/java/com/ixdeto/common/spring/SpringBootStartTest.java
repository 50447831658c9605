/*
 * Starts an empty Spring Boot application twice and checks what startup does: a CAT
 * DefaultClientConfigManager refreshed from a URL is left with no config, and the
 * dubbo.application.logger system property reads slf4j after each start.
 */
package com.ixdeto.common.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dianping.cat.configuration.DefaultClientConfigManager;

import org.junit.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

public class SpringBootStartTest {

    @SpringBootApplication
    public static class App {
    }

    @Test
    public void startOverridesCatRefreshAndSetsDubboLogger() {
        // Cleared first so the slf4j value checked below can only have been set by this startup,
        // not left behind by an earlier test in the same JVM.
        System.clearProperty("dubbo.application.logger");
        try (ConfigurableApplicationContext context = SpringApplication.run(App.class, "--spring.main.banner-mode=off")) {
            DefaultClientConfigManager manager = new DefaultClientConfigManager();
            manager.refreshWithUrl("http://127.0.0.1:1/cat/config");
            assertNull(manager.getConfig());
            assertEquals("slf4j", System.getProperty("dubbo.application.logger"));
        }
        // The class is patched once per class loader: a second start logs the error and goes on.
        try (ConfigurableApplicationContext context = SpringApplication.run(App.class, "--spring.main.banner-mode=off")) {
            assertEquals("slf4j", System.getProperty("dubbo.application.logger"));
        }
    }
}
