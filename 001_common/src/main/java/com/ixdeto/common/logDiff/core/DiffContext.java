/*
 * Where the differ stands while it walks two objects: the path of the current value and of its
 * parent, the parent's display name (the heading its changes are grouped under), the field and its
 * display name, and the depth. enterNested and enterCollectionItem make child contexts that share
 * the custom converters with their parent and take a copy of its visited marks, so only an object
 * that leads back to one of its own ancestors counts as a loop. The field, the converters and the
 * visited objects are left out when the context is printed as JSON.
 */
package com.ixdeto.common.logDiff.core;

import com.alibaba.fastjson.annotation.JSONField;
import com.ixdeto.common.logDiff.annotation.DiffField;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Description:差异比较上下文
 */
public class DiffContext {

    /**
     * 当前字段路径（如 user.faceLibraries[id=2].name）
     */
    private String currentPath = "";

    /**
     * 父节点字段路径
     */
    private String parentPath = "";

    /**
     * 父节点名称
     */
    private String parentName;

    /**
     * 字段显示名称
     */
    private String fieldName;

    /**
     * 当前字段
     */
    private Field field;

    /**
     * 当前深度
     */
    private int currentDepth;

    private Map<String, DiffField.DiffValueConverter> customConverters = new HashMap<>();

    /**
     * 当前路径上已比较过的对象（按引用），用于检查循环引用
     */
    private Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * 进入下一层：路径加上 name，父路径为当前路径。Map 的键和数组下标（"[key]" 形式）直接接在路径后面，
     * 父路径不变，这些值的变化与所在字段归为同一组。
     */
    public DiffContext enterNested(String name, String parentName, Field field) {
        if (name.startsWith("[")) {
            return child(currentPath + name, parentPath, parentName, field);
        }
        return child(currentPath.isEmpty() ? name : currentPath + "." + name, currentPath, parentName, field);
    }

    /**
     * 进入集合中的一个元素：路径为集合路径加上元素标识。整体新增或删除的元素（whole 为 true）
     * 挂在集合下，同一集合的新增和删除归为一组；修改的元素的字段变化以元素自身为父节点分组。
     */
    public DiffContext enterCollectionItem(String operation, String identifier, String parentName, boolean whole) {
        String path = operation + currentPath + "[" + identifier + "]";
        return child(path, whole ? currentPath : path, parentName, field);
    }

    private DiffContext child(String path, String parentPath, String parentName, Field field) {
        DiffContext child = new DiffContext();
        child.currentPath = path;
        child.parentPath = parentPath;
        child.parentName = parentName;
        child.field = field;
        child.currentDepth = currentDepth + 1;
        child.customConverters = customConverters;
        child.visited.addAll(visited);
        return child;
    }

    /**
     * 自定义转换器：先按字段路径查找，再按字段名查找
     */
    public DiffField.DiffValueConverter getCustomConverter(String fieldPath, String name) {
        DiffField.DiffValueConverter converter = customConverters.get(fieldPath);
        return converter != null ? converter : customConverters.get(name);
    }

    public boolean isVisited(Object obj) {
        return visited.contains(obj);
    }

    public void markVisited(Object obj) {
        visited.add(obj);
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public String getParentPath() {
        return parentPath;
    }

    public String getParentName() {
        return parentName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    @JSONField(serialize = false)
    public Field getField() {
        return field;
    }

    public int getCurrentDepth() {
        return currentDepth;
    }

    public void setCustomConverters(Map<String, DiffField.DiffValueConverter> customConverters) {
        this.customConverters = customConverters;
    }
}
