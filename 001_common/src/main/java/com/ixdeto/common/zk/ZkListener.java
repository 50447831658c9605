/*
 * Turns a node-cache change into a typed dataChanged call. ZkDriver.createListener sets the
 * NodeCache here before starting it. Each change reads the cache's current bytes and passes them
 * on as a String, or parses them with fastjson into the subclass's type argument; a node that is
 * gone passes on null.
 */
package com.ixdeto.common.zk;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.ParameterizedType;

import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.curator.framework.recipes.cache.NodeCache;
import org.apache.curator.framework.recipes.cache.NodeCacheListener;

/**
 * 对于数据节点的监听器，用来监听数据的改变
 *
 */
public abstract class ZkListener<T> implements NodeCacheListener {

    private NodeCache cache;
    
	@Override
	public void nodeChanged() throws Exception {
		ChildData current = cache.getCurrentData();
		// A deleted node, or one not created yet, is passed on as null.
		if (current == null) {
			dataChanged(null);
			return;
		}
		byte[] res = current.getData();
		String data = new String(res);
        if(getClazz().equals(String.class)) {
            dataChanged((T) data);
        } else {
            dataChanged(JSON.parseObject(data,getClazz()));
        }
		
	}
	
	private Class<T> getClazz(){
		// This works only when a subclass names T directly, e.g. extends ZkListener<Config>.
		return (Class<T>) ((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}
	
	public abstract void dataChanged(T data);

    public NodeCache getCache() {
        return cache;
    }

    public void setCache(NodeCache cache) {
        this.cache = cache;
    }
}
