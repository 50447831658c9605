/*
 * Stand-in (stubs/) for the CAT client's DefaultClientConfigManager, whose refreshWithUrl the
 * served cat-client 3.1.0 lacks. Written from CatOverride's use of it: refreshWithUrl fetches the
 * client configuration from a URL and keeps its text; CatOverride replaces that body so the method
 * returns at once.
 */
package com.dianping.cat.configuration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class DefaultClientConfigManager {

    private String config;

    public void refreshWithUrl(String url) {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            config = new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("refresh client config from " + url + " failed", e);
        }
    }

    public String getConfig() {
        return config;
    }
}
