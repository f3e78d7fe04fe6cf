/*
 * Generic tree-list node holding identity fields, display state and an attached data object. It is
 * linked both down, through its children list, and up, through parent. Level and root status are
 * computed by walking parent links rather than stored, so they follow every setParent change.
 * Collapsing a node collapses its whole subtree. Leafness is either forced through setLeaf or
 * inferred from an empty child list.
 */
package com.yz.yzoa.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表的节点：id、上级id（pId）、显示名称、层级、展开/选中状态、图标（-1 为无图标）、子节点和所属数据（mData）
 */
public class Node<T> {

    private String id;
    private String pId;
    private String name;
    private int icon = -1;
    private boolean isExpand = false;
    private boolean isSelected = false;
    /** 是否叶子节点；未设置时没有子节点即为叶子 */
    private Boolean leaf;
    private Node<T> parent;
    /**
     * Starts as an empty list, so isLeaf and setExpand see null only if setChildren passes null.
     */
    private List<Node<T>> children = new ArrayList<>();
    private T mData;

    public Node() {
    }

    public Node(String id, String pId, String name, T data) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.mData = data;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** 图标资源ID，-1 为无图标 */
    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /** 设置展开状态，收起时其所有子节点一并收起 */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        if (!isExpand) {
            for (Node<T> child : children) {
                // Expanding leaves the children's own states alone, so after a collapse, reopening
                // a parent shows its children still collapsed.
                child.setExpand(false);
            }
        }
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isLeaf() {
        // An explicit setLeaf value wins even when children exist. Once set, it cannot go back to
        // null, because setLeaf takes a primitive.
        return leaf != null ? leaf : children.isEmpty();
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public Node<T> getParent() {
        return parent;
    }

    public void setParent(Node<T> parent) {
        this.parent = parent;
    }

    public List<Node<T>> getChildren() {
        return children;
    }

    public void setChildren(List<Node<T>> children) {
        // Replaces the list reference; this does not set parent links on the new children.
        this.children = children;
    }

    public boolean isRoot() {
        return parent == null;
    }

    /** 上级节点是否展开（根节点视为展开） */
    public boolean isParentExpand() {
        return parent == null || parent.isExpand();
    }

    /** 层级：根节点为 0 */
    public int getLevel() {
        // Example: a node whose grandparent has no parent gets 0+1+1 = 2. The cost grows with
        // depth, since nothing is cached.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public T getmData() {
        return mData;
    }

    public void setmData(T mData) {
        this.mData = mData;
    }
}
