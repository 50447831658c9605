/*
 * One field-level change in an object diff: where it sits (path, name, parent path and name), old
 * and new values as display strings, the kind of change and the depth. Raw values are kept
 * transient beside the strings. toDiffString renders one readable line, while equality and hashing
 * use only the path and change type.
 */
package com.ixdeto.common.logDiff.core;

import com.alibaba.fastjson.annotation.JSONType;

import java.util.Objects;

/**
 * Description:差异结果
 */
@JSONType(orders = {"parentFieldPath", "parentName", "ChangeType", "fieldName"})
public class DiffResult {

    // Kinds of change; equality compares these by identity together with fieldPath.
    public enum ChangeType {
        ADD,    // 新增
        UPDATE, // 修改
        DELETE  // 删除
    }

    /**
     * 父节点字段路径（如 user.faceLibraries[2]）
     */
    private String parentFieldPath;

    /**
     * 字段路径（如 user.faceLibraries[2].name）
     */
    private String fieldPath;

    /**
     * 字段名称
     */
    private String fieldName;

    /**
     * 父节点名称
     */
    private String parentName;

    /**
     * 旧值
     */
    private String oldValue;

    /**
     * 新值
     */
    private String newValue;

    /**
     * 变更类型
     */
    private ChangeType changeType;

    /**
     * 当前深度
     */
    private Integer currentDepth;

    /**
     * 原始旧值对象
     */
    private transient Object oldRawValue;
    
    /**
     * 原始新值对象
     */
    private transient Object newRawValue;


    // No-argument constructor leaves every field null; setters fill them in.
    public DiffResult() {
    }

    // Leaves parent path and name, values, depth and raw values null until set.
    public DiffResult(String fieldPath, String fieldName, ChangeType changeType) {
        this.fieldPath = fieldPath;
        this.fieldName = fieldName;
        this.changeType = changeType;
    }

    // Getters and Setters
    public String getParentFieldPath() {
        return parentFieldPath;
    }

    public void setParentFieldPath(String parentFieldPath) {
        this.parentFieldPath = parentFieldPath;
    }

    public String getFieldPath() {
        return fieldPath;
    }

    public void setFieldPath(String fieldPath) {
        this.fieldPath = fieldPath;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getOldValue() {
        return oldValue;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    public ChangeType getChangeType() {
        return changeType;
    }

    public void setChangeType(ChangeType changeType) {
        this.changeType = changeType;
    }

    public Integer getCurrentDepth() {
        return currentDepth;
    }

    public void setCurrentDepth(Integer currentDepth) {
        this.currentDepth = currentDepth;
    }

    public Object getOldRawValue() {
        return oldRawValue;
    }

    public void setOldRawValue(Object oldRawValue) {
        this.oldRawValue = oldRawValue;
    }

    public Object getNewRawValue() {
        return newRawValue;
    }

    public void setNewRawValue(Object newRawValue) {
        this.newRawValue = newRawValue;
    }




    /**
     * 格式化输出差异描述
     */
    public String toDiffString() {
        // Example: parentName "order", fieldName "status", UPDATE from "1" to "2" gives
        // "order的status由[1]改为[2]".
        StringBuilder sb = new StringBuilder();
        // A null or empty parent name adds no prefix.
        if (parentName != null && !parentName.isEmpty()) {
            sb.append(parentName).append("的");
        }
        if (fieldName != null && !fieldName.isEmpty()) {
            sb.append(fieldName);
        } else {
            // With no field name the path is shown, such as "user.faceLibraries[2].name"; a null
            // path prints "null".
            sb.append(fieldPath);
        }
        // A null changeType makes this switch throw NullPointerException, so it must be set before
        // rendering.
        switch (changeType) {
            case ADD:
                // Null values are appended as the text "null".
                sb.append("新增为[").append(newValue).append("]");
                break;
            case DELETE:
                sb.append("删除原值[").append(oldValue).append("]");
                break;
            case UPDATE:
            default:
                sb.append("由[").append(oldValue).append("]改为[").append(newValue).append("]");
                break;
        }
        return sb.toString();
    }


    @Override
    public String toString() {
        // Omits parent fields, depth and raw values.
        return "DiffResult{" +
                "fieldPath='" + fieldPath + '\'' +
                ", fieldName='" + fieldName + '\'' +
                ", changeType=" + changeType +
                ", oldValue='" + oldValue + '\'' +
                ", newValue='" + newValue + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DiffResult that = (DiffResult) o;
        // Values are not compared: two results for the same path and change type are equal even if
        // their old and new values differ, so a HashSet keeps only the first.
        return Objects.equals(fieldPath, that.fieldPath) && changeType == that.changeType;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals so equal results share a hash code.
        return Objects.hash(fieldPath, changeType);
    }
}
