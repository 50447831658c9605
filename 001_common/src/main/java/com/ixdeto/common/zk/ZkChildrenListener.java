/*
 * Turns a children-cache event into a typed childChanged call. For a child that was added, updated
 * or removed, the child's bytes are passed on as a String, or parsed with fastjson into the
 * subclass's type argument; other events (connection changes, initialisation) are ignored.
 */
package com.ixdeto.common.zk;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.ParameterizedType;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheEvent;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheListener;

/**
 * 对于子节点的监听器，用来监听子节点的增加、修改和删除
 */
public abstract class ZkChildrenListener<T> implements PathChildrenCacheListener {

    @Override
    public void childEvent(CuratorFramework client, PathChildrenCacheEvent event) throws Exception {
        ChildData child = event.getData();
        if (child == null) {
            return;
        }
        byte[] res = child.getData();
        T data = null;
        if (res != null && res.length > 0) {
            String text = new String(res);
            data = getClazz().equals(String.class) ? (T) text : JSON.parseObject(text, getClazz());
        }
        childChanged(event.getType(), child.getPath(), data);
    }

    private Class<T> getClazz() {
        // As in ZkListener, a subclass names T directly, e.g. extends ZkChildrenListener<Config>.
        return (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public abstract void childChanged(PathChildrenCacheEvent.Type type, String path, T data);
}
