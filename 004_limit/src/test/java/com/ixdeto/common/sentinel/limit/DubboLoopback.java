package com.ixdeto.common.sentinel.limit;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.ServiceConfig;

import java.net.ServerSocket;

/**
 * Exports a facade on a free port (registry N/A) and gives a consumer that reaches it by direct url.
 */
public class DubboLoopback {

    public static <T> T export(Class<T> facade, T ref, ApplicationConfig application) throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ServiceConfig<T> service = new ServiceConfig<>();
        service.setApplication(application);
        service.setRegistry(new RegistryConfig(RegistryConfig.NO_AVAILABLE));
        ProtocolConfig protocol = new ProtocolConfig("dubbo", port);
        // Dubbo 2.6's default transport is netty 4; its own dependency is netty 3.
        protocol.setServer("netty3");
        service.setProtocol(protocol);
        service.setInterface(facade);
        service.setRef(ref);
        service.export();
        ReferenceConfig<T> reference = new ReferenceConfig<>();
        reference.setApplication(application);
        reference.setInterface(facade);
        reference.setUrl("dubbo://127.0.0.1:" + port);
        // The consumer stands for another application: only the provider side is guarded here.
        reference.setFilter("-sentinel.dubbo.consumer.filter");
        reference.setTimeout(10000);
        reference.setClient("netty3");
        return reference.get();
    }
}
