/*
 * Loads four property sets once, in the static initializer, and serves lookups from them. Two sets
 * come from the classpath: META-INF/service.properties and META-INF/app.properties. The other two
 * come from server files whose paths depend on the OS and on app.id, so app.properties must load
 * first. Each set is created even when its source is missing, so the getters return null only for
 * an absent key.
 */
package com.ixdeto.common.prop;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ServiceUtil {
    private static final Logger log = LoggerFactory.getLogger(ServiceUtil.class);

    /**
     * The {app.id} token is replaced by the application id; app.id demo gives
     * /data/appdatas/demo/server.properties.
     */
    private static final String UNIX_SERVER_SIDE_APP_CONFIG_PATH = "/data/appdatas/{app.id}/server.properties";
    private static final String WIN_SERVER_SIDE_APP_CONFIG_PATH = "C:/data/appdatas/{app.id}/server.properties";

    // 服务器中配置的server公共配置文件
    private static final String UNIX_SERVER_SIDE_CONFIG_PATH = "/data/appdatas/server.properties";
    private static final String WIN_SERVER_SIDE_CONFIG_PATH = "C:/data/appdatas/server.properties";


    // 服务器端配置文件路径
    private static String serverSideAppConfigPath;
    /**
     * Both paths stay null when app.id is absent, which skips both server-side files.
     */
    private static String serverSideConfigPath;


    private static Properties serviceProps;

    // 应用配置文件
    private static Properties appProps;

    // 服务器端所配置的应用配置文件
    private static Properties serverSideAppProps;

    // 服务器端公共配置文件
    private static Properties serverSideProps;

    private static final String appId;

    private static final String appName;

    static {
        initServiceProperties();
        initAppProperties();
        // Needs appProps loaded by the call above; a missing file or key gives null.
        appId = getAppProperty("app.id");
        appName = getAppProperty("app.name");

        String os = System.getProperty("os.name");
        log.info("OS Name: " + os);
        // Any os.name whose lower-case form starts with win, such as Windows 10, selects the C:
        // paths; every other name selects the Unix paths.
        if (os.toLowerCase().startsWith("win")) {
            log.info("read windows server side config file");
            // The shared server file path is set only inside this check, so without app.id that
            // file is not read either.
            if (appId != null) {
                serverSideAppConfigPath = WIN_SERVER_SIDE_APP_CONFIG_PATH.replaceAll("\\{app\\.id\\}", appId);
                serverSideConfigPath = WIN_SERVER_SIDE_CONFIG_PATH;
            }
        } else {
            log.info("read unix server side config file");
            if (appId != null) {
                serverSideAppConfigPath = UNIX_SERVER_SIDE_APP_CONFIG_PATH.replaceAll("\\{app\\.id\\}", appId);
                serverSideConfigPath = UNIX_SERVER_SIDE_CONFIG_PATH;
            }
        }

        // Must run after the paths are chosen above, because each of these inits reads its path
        // field.
        initServerSideAppConfProperties();
        initServerSideConfProperties();

    }

    private static void initServiceProperties(){
        String file = "/META-INF/service.properties";
        URL fileURL = ServiceUtil.class.getResource(file);
        serviceProps = new Properties();
        // Checking the URL first avoids passing a null stream to load when the resource is absent.
        if (fileURL != null) {
            try (InputStream in = ServiceUtil.class.getResourceAsStream(file)) {
                serviceProps.load(in);
            } catch (IOException e) {
                // The stack trace is printed and startup goes on with this set as loaded so far.
                e.printStackTrace();
            }
        }
    }

    private static void initAppProperties(){
        String file = "/META-INF/app.properties";
        URL fileURL = ServiceUtil.class.getResource(file);
        appProps = new Properties();
        if (fileURL != null) {
            try (InputStream in = ServiceUtil.class.getResourceAsStream(file)) {
                appProps.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void initServerSideAppConfProperties(){
        serverSideAppProps = new Properties();
        if (serverSideAppConfigPath == null){
            return;
        }
        File file = new File(serverSideAppConfigPath);
        // A missing path or a directory leaves the set empty, and read errors are ignored.
        if (file.exists() && file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                serverSideAppProps.load(in);
                log.info("server side app config properties size: " + serverSideAppProps.stringPropertyNames().size());
            } catch (IOException ignore) {}
        }
    }

    private static void initServerSideConfProperties(){
        serverSideProps = new Properties();
        if (serverSideConfigPath == null){
            return;
        }
        File file = new File(serverSideConfigPath);
        if (file.exists() && file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                serverSideProps.load(in);
                log.info("server side config properties size: " + serverSideProps.stringPropertyNames().size());
            } catch (IOException ignore) {}
        }

    }

    public static String getAppId(){
        return appId;
    }

    public static String getAppName(){
        return appName;
    }

    public static String getServiceProperty(String name) {
        return serviceProps.getProperty(name);
    }

    public static String getAppProperty(String name) {
        return appProps.getProperty(name);
    }

    public static String getServerSideAppProperty(String name){
        return serverSideAppProps.getProperty(name);
    }

    public static String getServerSideProperty(String name) {
        return serverSideProps.getProperty(name);
    }
}
