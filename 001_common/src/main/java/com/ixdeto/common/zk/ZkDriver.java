/*
 * Keeps one Curator client connected to ZooKeeper and offers reads, writes, node creation and
 * watches by path. drive(address) lazily builds a shared instance that drive() later returns. The
 * constructor starts the client, so every call on an instance uses that one connection. Most
 * methods call validate() first and rethrow any failure as an unchecked ZkConnectException. Writes
 * check whether the node exists, then either create it with any missing parents or overwrite its
 * data. Watches attach Curator caches that call back listener objects.
 */
package com.ixdeto.common.zk;

import com.alibaba.fastjson.JSON;
import com.ixdeto.common.exception.ZkConnectException;
import com.ixdeto.common.exception.ZkConnectionNotInitException;

import java.util.List;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.api.ACLBackgroundPathAndBytesable;
import org.apache.curator.framework.recipes.cache.NodeCache;
import org.apache.curator.framework.recipes.cache.PathChildrenCache;
import org.apache.curator.retry.RetryNTimes;
import org.apache.zookeeper.CreateMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * zk curator客户端工具，用来驱动zk的连接和操作
 */
public class ZkDriver {
	
	private static Logger log = LoggerFactory.getLogger(ZkDriver.class);
	
	/**
	 * Shared instance; it is null until drive(address) runs, and drive() returns whatever is here,
	 * including null.
	 */
	private static ZkDriver zkDriver;
	
	/**
	 * 获取zk工具的唯一实例
	 * @param zkAddress ip:port形式,多台服务器则用逗号隔开; eg: 127.0.0.1:5601,127.0.0.1:5602
	 * @return
	 */
	public static ZkDriver drive(String zkAddress){
		// The address only matters on the first call; later calls return the existing instance,
		// even for a different address.
		if(zkDriver==null){
			zkDriver = new ZkDriver(zkAddress);
		}
		return zkDriver;
	}
	
	/**
	 * 获取已经初始化好的zk工具实例
	 * @return
	 */
	public static ZkDriver drive() {
		return zkDriver;
	}
	
	/**
	 * 验证curator是否被初始化
	 */
	private void validate() {
		if (curatorClient == null) {
			throw new ZkConnectionNotInitException("请先初始化zk连接");
		}
	}
	
	/**
	 * 检验节点是否存在
	 * @param nodePath
	 * @return
	 */
	public boolean checkExist(String nodePath){
		try {
			validate();
			// Curator returns a Stat for an existing node and null otherwise, so this is true
			// exactly when the node exists.
			return curatorClient.checkExists().forPath(nodePath)!=null;
		} catch (Exception e) {
			throw new ZkConnectException("zk连接异常", e);
		}
	}
	
	public List<String> getNodePathList(String parentPath) throws Exception{
		// Unlike the other reads, this skips validate() and wrapping, so Curator's checked
		// exception reaches the caller directly.
		return curatorClient.getChildren().forPath(parentPath);
	}
	
	/**
	 * 获取数据
	 * @param nodePath
	 * @return
	 */
	public String getNodeDataText(String nodePath){
		try {
			validate();
			byte[] data = curatorClient.getData().forPath(nodePath);
			// A missing or empty payload is reported as null rather than as an empty string.
			if(data==null||data.length==0){
				return null;
			}
			// Decodes with the platform default charset, the same one getBytes() uses on the write
			// paths.
			return new String(data);
		} catch (Exception e) {
			throw new ZkConnectException("zk连接异常", e);
		}
	}
	
	/**
	 * 获取结构化数据
	 * @param nodePath
	 * @param clazz
	 * @return
	 */
	public <T> T getNodeData(String nodePath, Class<T> clazz){
		try {
			String data = getNodeDataText(nodePath);
			// The text comes through getNodeDataText, so the empty-to-null rule applies before
			// parsing into clazz. A parse failure is also wrapped as ZkConnectException.
			return JSON.parseObject(data, clazz);
		} catch (Exception e) {
			throw new ZkConnectException("zk连接异常", e);
		}
	}
	
	/**
	 * 获取数据
	 * @param nodePath
	 * @return
	 */
	public String getNodeData(String nodePath){
		try {
			// A ZkConnectException thrown by getNodeDataText is caught below and wrapped a second
			// time.
			return getNodeDataText(nodePath);
		} catch (Exception e) {
			throw new ZkConnectException("zk连接异常", e);
		}
	}
	
	/**
	 * 扔数据到临时节点上,当临时节点不存在时，自动创建所有父节点
	 * @param nodePath
	 * @param data
	 */
	public void putData2EphemeralNode(String nodePath, String data) {
		try {
			validate();
			// An existing node only has its data replaced and keeps its original mode, so a
			// persistent node stays persistent here.
			if (!checkExist(nodePath)) {
				createEphemeralNode(nodePath, data);
			} else {
				curatorClient.setData().forPath(nodePath, data.getBytes());
			}
			
		} catch (Exception e) {
			throw new ZkConnectException("zk连接异常", e);
		}
	}
	
	/**
	 * 扔数据到持久节点上,当持久节点不存在时，自动创建所有父节点
	 * @param nodePath
	 * @param data
	 */
	public void putData2Node(String nodePath, String data) {
		try {
			validate();
			// An existing ephemeral node likewise stays ephemeral after the overwrite.
			if (!checkExist(nodePath)) {
				createNode(nodePath, data);
			} else {
				curatorClient.setData().forPath(nodePath, data.getBytes());
			}
			
		} catch (Exception e) {
			throw new ZkConnectException("zk连接异常", e);
		}
	}
	
	/**
	 * 创建临时节点并写入数据，自动创建所有父节点
	 * @param nodePath
	 * @param data
	 */
	public void createEphemeralNode(String nodePath, String data) {
		try {
			validate();
			// The node lives only as long as this client's session. The parents created on the way
			// are persistent, since ephemeral nodes cannot have children.
			curatorClient.create().creatingParentsIfNeeded().withMode(CreateMode.EPHEMERAL).forPath(nodePath, data.getBytes());
		} catch (Exception e) {
			throw new ZkConnectException("zk连接异常", e);
		}
	}
	
	/**
	 * 创建持久节点并写入数据，自动创建所有父节点
	 * @param nodePath
	 * @param data
	 */
	public void createNode(String nodePath, String data) {
		try {
			validate();
			// No mode is given, so the node is persistent. If the node already exists, create
			// fails and the error is wrapped.
			curatorClient.create().creatingParentsIfNeeded().forPath(nodePath, data.getBytes());
		} catch (Exception e) {
			throw new ZkConnectException("zk连接异常", e);
		}
	}

	/**
	 * 创建对数据节点的监听器
	 * @param nodePath not null
	 * @param listener not null
	 * @param executeOnStart 是否在监听开始时就执行一次回调
	 */
	public void createListener(String nodePath, ZkListener listener, boolean executeOnStart){
	    try {
			NodeCache cache = new NodeCache(curatorClient, nodePath);
			listener.setCache(cache);  // 将cache的引用放到ZkListener里面，用于在回调中读取当前数据
			// start(true) loads the data before returning, so the current value does not fire.
			// start(false) reports the first load as a change, which is how executeOnStart takes
			// effect; the listener is added first so that change is not missed.
			cache.getListenable().addListener(listener);
			cache.start(!executeOnStart);
        } catch (Exception e) {
        	throw new ZkConnectException("zk连接异常", e);
        }
	}
	
	
	
	/**
	 * 创建对数据节点的监听器
	 * @param path
	 * @param listener
	 * @throws Exception
	 */
	public void createListener(String path, ZkListener listener) throws Exception{
		// Defaults to firing the callback once at start.
		createListener(path,listener,true);
	}
	
	/**
     * 创建子节点的数据状态监听器
     *
     * @param path
     * @param listener
     * @throws Exception
     */
    public void createChildrenListener(String path, ZkChildrenListener listener) throws Exception {
        // Passing true keeps each child's data in the cache, so events carry the payload. This
        // method neither validates nor wraps exceptions.
        PathChildrenCache pCache = new PathChildrenCache(curatorClient, path, true);
        pCache.getListenable().addListener(listener);
        pCache.start();
    }
    
	/**
	 * 创建curator客户端并启动连接
	 * @param zkAddress 格式为"127.0.0.1:2183"
	 */
	public ZkDriver(String zkAddress){
		// Retries up to 10 times, 5000 ms apart. start() begins connecting and returns without
		// waiting for the connection.
		curatorClient = CuratorFrameworkFactory.newClient(zkAddress, new RetryNTimes(10, 5000));
		curatorClient.start();
	}
	

	/**
	 * curator的客户端
	 */
	private CuratorFramework  curatorClient;


	

	
}
