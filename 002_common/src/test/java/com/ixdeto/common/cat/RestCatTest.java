/*
 * Checks RestCat, which passes CAT trace ids over HTTP. On the client side it builds HttpCall
 * transactions with cross-call events and copies the context properties into request headers. On
 * the server side it reads those headers into a context kept per thread and records events about
 * the caller. Because the context lives on the thread, every test ends with removeContext.
 */
package com.ixdeto.common.cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Event;
import com.dianping.cat.message.Message;
import com.dianping.cat.message.Transaction;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.methods.GetMethod;
import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class RestCatTest {

    @After
    public void clear() {
        RestCat.removeContext();
    }

    /**
     * Lists a transaction's children as Type=Name and checks that each one is a completed Event;
     * the expected strings also fix the order in which RestCat adds them.
     */
    private static List<String> events(Transaction transaction) {
        List<String> names = new ArrayList<>();
        for (Message child : transaction.getChildren()) {
            assertTrue(child instanceof Event && child.isCompleted());
            names.add(child.getType() + "=" + child.getName());
        }
        return names;
    }

    @Test
    public void clientSideTransactionCarriesCrossEventsAndHeaders() {
        Transaction transaction = RestCat.newClientTransaction("/orders");
        assertEquals("HttpCall", transaction.getType());
        RestCat.createClientCross("10.0.0.9", "8080", transaction, "order-service");
        assertEquals("[HttpCall.app=order-service, HttpCall.port=8080, HttpCall.server=10.0.0.9]", events(transaction).toString());
        transaction.complete();

        // The client-side context is a RestCatContext whose root, parent and child properties
        // become the three trace headers.
        Cat.Context context = RestCat.getClientSideContext();
        assertTrue(context instanceof RestCatContext);
        context.addProperty(RestCat.CAT_ROOT, "root-1");
        context.addProperty(RestCat.CAT_PARENT, "parent-1");
        context.addProperty(RestCat.CAT_CHILD, "child-1");
        GetMethod method = new GetMethod("http://127.0.0.1/orders");
        RestCat.setClientHeader(method, context);
        assertEquals("root-1", method.getRequestHeader(RestCat.HEADER_ROOT).getValue());
        assertEquals("parent-1", method.getRequestHeader(RestCat.HEADER_PARENT).getValue());
        assertEquals("child-1", method.getRequestHeader(RestCat.HEADER_CHILD).getValue());
    }

    @Test
    public void serverSideContextComesFromHeadersOncePerThread() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader(RestCat.HEADER_ROOT, "r");
        request.addHeader(RestCat.HEADER_PARENT, "p");
        request.addHeader(RestCat.HEADER_CHILD, "c");
        request.addHeader("other", "o");
        Cat.Context context = RestCat.getServerSideContext(request);
        assertEquals("r", context.getProperty(RestCat.CAT_ROOT));
        assertEquals("p", context.getProperty(RestCat.CAT_PARENT));
        assertEquals("c", context.getProperty(RestCat.CAT_CHILD));
        // Once this thread has a context, later calls return it unchanged and ignore the new
        // request's headers, and the client side shares that same context.
        assertSame(context, RestCat.getServerSideContext(new MockHttpServletRequest()));
        assertSame(context, RestCat.getClientSideContext());
        RestCat.removeContext();
        // Only removeContext lets the next request build a fresh context.
        assertNotSame(context, RestCat.getServerSideContext(new MockHttpServletRequest()));

        Transaction transaction = Cat.newTransaction("URL", "/orders");
        // A request without an _application header adds no events at all.
        RestCat.createServerCross(new MockHttpServletRequest(), transaction);
        assertTrue(transaction.getChildren().isEmpty());
        request.addHeader("_application", "web-shop");
        request.setRemoteHost("client-host");
        RestCat.createServerCross(request, transaction);
        // With that header present, the caller's app name and remote host are recorded as
        // HttpServer events.
        assertEquals("[HttpServer.app=web-shop, HttpServer.client=client-host]", events(transaction).toString());
        transaction.complete();
    }
}
