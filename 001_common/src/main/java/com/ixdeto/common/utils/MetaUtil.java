/*
 * At class load, sets APP_NAME to the last segment of the working directory, so /srv/shop-api
 * gives shop-api.
 */
package com.ixdeto.common.utils;

import java.io.File;

public class MetaUtil {
    /**
     * 应用名称
     */
    public static String APP_NAME;

    static {
        String userDir = System.getProperty("user.dir");
        APP_NAME = userDir.substring(userDir.lastIndexOf(File.separator) + 1);
    }

    public static void main(String[] args) {
        System.out.println(MetaUtil.APP_NAME);
    }
}
