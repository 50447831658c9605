/*
 * Carries CAT tracing across HTTP calls. The client side opens an "HttpCall" transaction, attaches
 * completed events for the target app, host and port, and copies the root, parent and child
 * message ids from a Cat.Context into request headers. The server side reads those same headers
 * back into a context and records which consumer app and remote host called it. One ThreadLocal
 * context is shared by getServerSideContext and getClientSideContext, so whichever runs first on a
 * thread fixes the context. That context stays bound to the thread until removeContext is called.
 */
package com.ixdeto.common.cat;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Event;
import com.dianping.cat.message.Transaction;
import com.dianping.cat.message.internal.AbstractMessage;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.lang.StringUtils;

/**
 * 定义了通用常量
 */
public class RestCat {

    /**
     * HTTP header names for the message ids; setClientHeader writes these and
     * initServerSideContext matches them exactly and case-sensitively.
     */
    public static final String HEADER_ROOT = "cat-root-message-id";
    public static final String HEADER_PARENT = "cat-parent-message-id";
    public static final String HEADER_CHILD = "cat-child-message-id";

    /**
     * Property keys under which the same ids are stored inside a Cat.Context.
     */
    public static final String CAT_ROOT = "_catRootMessageId";
    public static final String CAT_PARENT = "_catParentMessageId";
    public static final String CAT_CHILD = "_catChildMessageId";

    // 消费方传递此头信息用于服务端获取消费方名称
    private static final String APPLICATION_KEY = "_application";
    // httpCall server
    private static final String HTTP_CALL_SERVER_APP = "HttpServer.app";
    /**
     * Event type for the calling client's host on the server side; it is paired with
     * HTTP_CALL_SERVER_APP.
     */
    public static final String HTTP_CALL_SERVER_CLIENT = "HttpServer.client";

    // constants of cat call
    private static final String CAT_TYPE_HTTP_CALL = "HttpCall";
    /**
     * These build the event types "HttpCall.app", "HttpCall.server" and "HttpCall.port" used by
     * createClientCross.
     */
    private static final String CAT_TYPE_HTTP_CALL_APP = CAT_TYPE_HTTP_CALL + ".app";
    private static final String CAT_TYPE_HTTP_CALL_SERVER = CAT_TYPE_HTTP_CALL + ".server";
    private static final String CAT_TYPE_HTTP_CALL_PORT = CAT_TYPE_HTTP_CALL + ".port";

    /**
     * Holds a single context per thread, shared by the server-side and client-side getters.
     */
    private static final ThreadLocal<Cat.Context> CAT_CONTEXT = new ThreadLocal<>();

    /**
     * The caller owns the returned transaction and is responsible for completing it.
     */
    public static Transaction newClientTransaction(String name) {
        return Cat.newTransaction(CAT_TYPE_HTTP_CALL, name);
    }

    /**
     * 创建客户端事件
     *
     * @param host
     * @param port
     * @param transaction
     * @param serverAppId
     */
    public static void createClientCross(String host, String port, Transaction transaction, String serverAppId) {

        // The server app id, host and port each become their own event, all under the "HttpCall"
        // type family.
        Event crossAppEvent = Cat.newEvent(CAT_TYPE_HTTP_CALL_APP, serverAppId);
        Event crossServerEvent = Cat.newEvent(CAT_TYPE_HTTP_CALL_SERVER, host);
        Event crossPortEvent = Cat.newEvent(CAT_TYPE_HTTP_CALL_PORT, port);

        // Status "0" is CAT's success status.
        crossAppEvent.setStatus("0");
        crossServerEvent.setStatus("0");
        crossPortEvent.setStatus("0");

        // Each event is marked completed before it is attached, so it is recorded as finished
        // under the given transaction.
        completeEvent(crossAppEvent);
        completeEvent(crossPortEvent);
        completeEvent(crossServerEvent);

        transaction.addChild(crossAppEvent);
        transaction.addChild(crossPortEvent);
        transaction.addChild(crossServerEvent);
    }

    /**
     * 创建服务端事件
     *
     * @param request
     * @param transaction
     */
    public static void createServerCross(HttpServletRequest request, Transaction transaction) {
        // A consumer names itself in the "_application" header. When that header is missing or
        // empty, no server events are recorded at all.
        String consumerAppName = request.getHeader(APPLICATION_KEY);
        if (StringUtils.isEmpty(consumerAppName)) {
            return;
        }

        Event crossAppEvent = Cat.newEvent(HTTP_CALL_SERVER_APP, consumerAppName);
        // The client is identified by request.getRemoteHost(), which may be an IP address when the
        // container does not resolve names.
        Event crossServerEvent = Cat.newEvent(HTTP_CALL_SERVER_CLIENT, request.getRemoteHost());

        crossAppEvent.setStatus("0");
        crossServerEvent.setStatus("0");

        completeEvent(crossAppEvent);
        completeEvent(crossServerEvent);

        transaction.addChild(crossAppEvent);
        transaction.addChild(crossServerEvent);
    }

    /**
     * Casts to AbstractMessage to set the completed flag directly. An Event of any other
     * implementation would throw ClassCastException here.
     */
    private static void completeEvent(Event event) {
        AbstractMessage message = (AbstractMessage) event;
        message.setCompleted(true);
    }

    /**
     * 将CatContext中的信息写入HTTP头中
     *
     * @param httpMethod
     * @param context
     */
    public static void setClientHeader(HttpMethodBase httpMethod, Cat.Context context) {
        // These header names are the ones initServerSideContext reads back on the receiving side.
        httpMethod.addRequestHeader(HEADER_ROOT, context.getProperty(CAT_ROOT));
        httpMethod.addRequestHeader(HEADER_CHILD, context.getProperty(CAT_CHILD));
        httpMethod.addRequestHeader(HEADER_PARENT, context.getProperty(CAT_PARENT));
    }

    /**
     * 获取服务端CAT信息, 单线程多次调用不会产生新CatContext
     *
     * @param request
     * @return
     */
    public static Cat.Context getServerSideContext(HttpServletRequest request) {
        // Only the first call on a thread reads the request. Later calls return the cached context
        // and ignore their argument.
        Cat.Context context = CAT_CONTEXT.get();
        if (context == null) {
            context = initServerSideContext(request);
            CAT_CONTEXT.set(context);
        }
        return context;
    }

    /**
     * 删除threadlocal中的Context, 注意使用
     */
    public static void removeContext() {
        // Without this call, a reused thread would keep returning the earlier request's context
        // from both getters.
        CAT_CONTEXT.remove();
    }

    /**
     * CatContext 临时替代
     *
     * @return
     */
    public static Cat.Context getClientSideContext() {

        // This returns whatever context is already bound to the thread, which may be one built
        // from server request headers, and only creates an empty one when none exists.
        Cat.Context context = CAT_CONTEXT.get();
        if (context == null) {
            context = new RestCatContext();
            CAT_CONTEXT.set(context);
        }

        return context;
    }

    private static Cat.Context initServerSideContext(HttpServletRequest request) {
        Cat.Context context = new RestCatContext();
        Enumeration<String> headerNames = request.getHeaderNames();

        // A null header enumeration, or one with no names, yields an empty context.
        if (headerNames != null && headerNames.hasMoreElements()) {
            while (headerNames.hasMoreElements()) {
                String headerName = headerNames.nextElement();
                String headerValue = request.getHeader(headerName);

                // Header names are compared with equals, so a header reported in another letter
                // case is not matched.
                if (HEADER_CHILD.equals(headerName)) {
                    context.addProperty(CAT_CHILD, headerValue);
                    continue;
                }

                if (HEADER_ROOT.equals(headerName)) {
                    context.addProperty(CAT_ROOT, headerValue);
                    continue;
                }

                if (HEADER_PARENT.equals(headerName)) {
                    context.addProperty(CAT_PARENT, headerValue);
                }
            }
        }

        return context;
    }

}
