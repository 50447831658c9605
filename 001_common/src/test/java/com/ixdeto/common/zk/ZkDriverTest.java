/*
 * Runs ZkDriver against an in-process Curator TestingServer that all tests share. One test writes
 * persistent and ephemeral nodes and reads them back as text, as JSON mapped onto a class, and as
 * child lists. The other registers a data listener and a children listener and collects what they
 * report in a blocking queue, including a deletion made by a separate client.
 */
package com.ixdeto.common.zk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixdeto.common.exception.ZkConnectException;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheEvent;
import org.apache.curator.retry.RetryOneTime;
import org.apache.curator.test.TestingServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ZkDriverTest {

    /**
     * The JSON stored in /app/b and /watch/conf is mapped onto these public fields, which have no
     * setters.
     */
    public static class Config {
        public String name;
        public int size;
    }

    private static TestingServer server;
    private static ZkDriver driver;

    @BeforeClass
    public static void start() throws Exception {
        // true starts the server at once, so its connect string is usable by the driver right
        // away.
        server = new TestingServer(true);
        driver = ZkDriver.drive(server.getConnectString());
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    @Test
    public void writesAndReadsNodes() throws Exception {
        driver.createNode("/app/a", "one");
        // Writing to an existing node replaces its data; on /app/b the same call creates the node,
        // as the later read shows.
        driver.putData2Node("/app/a", "two");
        driver.putData2Node("/app/b", "{\"name\":\"n\",\"size\":3}");
        driver.createEphemeralNode("/app/e", "tmp");
        driver.putData2EphemeralNode("/app/f", "eph");
        assertEquals("two", driver.getNodeDataText("/app/a"));
        assertEquals("tmp", driver.getNodeData("/app/e"));
        assertEquals(3, driver.getNodeData("/app/b", Config.class).size);
        assertTrue(driver.checkExist("/app/f"));
        assertFalse(driver.checkExist("/app/none"));
        // Sorted before comparing, so the assertion does not depend on the order in which the
        // children are listed.
        assertEquals(Arrays.asList("a", "b", "e", "f"), driver.getNodePathList("/app").stream().sorted().collect(java.util.stream.Collectors.toList()));
        try {
            // Reading a missing node fails with ZkConnectException carrying CM0999, rather than
            // returning null.
            driver.getNodeDataText("/app/none");
            fail();
        } catch (ZkConnectException e) {
            assertEquals("CM0999", e.getErrorCode());
        }
    }

    @Test
    public void listenersHearChanges() throws Exception {
        // One queue gathers the output of both listeners; poll with a timeout waits for the
        // asynchronous callbacks and returns null if nothing arrives.
        BlockingQueue<Object> values = new LinkedBlockingQueue<>();
        driver.putData2Node("/watch/conf", "{\"name\":\"first\"}");
        // The listener is expected to get the current value on registration ("first"), then each
        // change, and null once the node is deleted.
        driver.createListener("/watch/conf", new ZkListener<Config>() {
            public void dataChanged(Config data) {
                values.add(data == null ? "gone" : data.name);
            }
        });
        assertEquals("first", values.poll(10, TimeUnit.SECONDS));
        driver.putData2Node("/watch/conf", "{\"name\":\"second\"}");
        assertEquals("second", values.poll(10, TimeUnit.SECONDS));
        // The node is deleted through an independent Curator client, so the "gone" event must come
        // from watching the server, not from the driver's own call.
        try (CuratorFramework client = CuratorFrameworkFactory.newClient(server.getConnectString(), new RetryOneTime(100))) {
            client.start();
            client.delete().forPath("/watch/conf");
        }
        assertEquals("gone", values.poll(10, TimeUnit.SECONDS));

        driver.createNode("/kids/old", "x");
        driver.createChildrenListener("/kids", new ZkChildrenListener<String>() {
            public void childChanged(PathChildrenCacheEvent.Type type, String path, String data) {
                values.add(type + " " + path + " " + data);
            }
        });
        // Children that exist before registration are reported as CHILD_ADDED, followed by the
        // ones created later.
        assertEquals("CHILD_ADDED /kids/old x", values.poll(10, TimeUnit.SECONDS));
        driver.createNode("/kids/new", "y");
        assertEquals("CHILD_ADDED /kids/new y", values.poll(10, TimeUnit.SECONDS));
    }
}
