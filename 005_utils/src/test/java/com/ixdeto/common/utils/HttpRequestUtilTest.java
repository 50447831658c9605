/*
 * Tests HttpRequestUtil against an in-process HTTP server that is started once for the class on a
 * free loopback port. The server echoes the request method, Content-Type, query string and
 * URL-decoded body as JSON, so each test can check what the client actually sent. The request path
 * picks variant answers: an array, plain text, or status 404. The tests check JSON and form posts,
 * GETs, array answers and a post given an SSLContext, and expect null when the status is not 200
 * or the body is not JSON.
 */
package com.ixdeto.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpRequestUtilTest {

    private static HttpServer server;
    private static String base;

    /**
     * Copies the stream until read returns zero or less, then decodes the bytes as UTF-8.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Echoes what it was sent as JSON; /array answers with an array, /text with plain text, /missing with 404. */
    @BeforeClass
    public static void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = read(exchange.getRequestBody());
            JSONObject answer = new JSONObject();
            answer.put("method", exchange.getRequestMethod());
            answer.put("type", exchange.getRequestHeaders().getFirst("Content-Type"));
            answer.put("query", exchange.getRequestURI().getQuery());
            // Decodes the form-encoded body so tests can compare it with plain text such as
            // "name=张三&age=3". JSON bodies pass through the same decoding.
            answer.put("body", URLDecoder.decode(body, "UTF-8"));
            String path = exchange.getRequestURI().getPath();
            // For /array the echo object is followed by {"n":2}, so index 1 of the array holds n =
            // 2.
            String text = path.equals("/array") ? "[" + answer + ",{\"n\":2}]" : path.equals("/text") ? "not json" : answer.toJSONString();
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            // The JSON Content-Type is sent for every path, including /text, so the null expected
            // from /text comes from its body, not from its header.
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            // /missing still sends the echo JSON, so a null result there comes from the 404 status
            // alone.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    /**
     * The expected body "name=张三&age=3" keeps this pair order.
     */
    private final List<NameValuePair> form = Arrays.asList(new BasicNameValuePair("name", "张三"), new BasicNameValuePair("age", "3"));

    @Test
    public void postsJsonAndFormsAndGets() throws Exception {
        JSONObject param = new JSONObject();
        param.put("name", "张三");
        JSONObject json = HttpRequestUtil.httpPost(base + "/json", param);
        assertEquals("POST", json.getString("method"));
        assertEquals("application/json", json.getString("type"));
        assertEquals("张三", JSONObject.parseObject(json.getString("body")).getString("name"));
        // With true as the third argument, the same call is expected to return null from this
        // server.
        assertNull(HttpRequestUtil.httpPost(base + "/json", param, true));

        JSONObject formAnswer = HttpRequestUtil.httpPost(base + "/form", form, false);
        assertEquals("name=张三&age=3", formAnswer.getString("body"));

        assertEquals("a=1", HttpRequestUtil.httpGet(base + "/get?a=1").getString("query"));

        assertEquals(2, HttpRequestUtil.httpPostJSONArray(base + "/array", form, false).getJSONObject(1).getIntValue("n"));
        // A default SSLContext is passed even though the URL is plain http.
        assertEquals("name=张三&age=3", HttpRequestUtil.httpPostNew(base + "/new", form, false, SSLContext.getDefault()).getString("body"));
    }

    @Test
    public void statusOtherThan200GivesNull() {
        // Each call is expected to return null instead of throwing. /text answers with status 200
        // but with a body that is not JSON.
        assertNull(HttpRequestUtil.httpPost(base + "/missing", new JSONObject()));
        assertNull(HttpRequestUtil.httpPost(base + "/missing", form, false));
        assertNull(HttpRequestUtil.httpGet(base + "/missing"));
        assertNull(HttpRequestUtil.httpGet(base + "/text"));
        assertNull(HttpRequestUtil.httpPostJSONArray(base + "/missing", form, false));
    }
}
