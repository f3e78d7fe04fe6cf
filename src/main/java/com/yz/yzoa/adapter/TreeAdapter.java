/*
 * Turns contact records into a tree of Node objects kept in two lists. The first holds every node
 * in preorder; the second holds only nodes whose ancestors are all expanded, and RecyclerView
 * positions refer to that second list. Subclasses create and bind the holders. A tap on a
 * department toggles its expansion and rebuilds the visible list. A tap on a person toggles
 * selection when selectable is on. Selection is also copied into the ContactsBean, so callers
 * reading their own data see it.
 */
package com.yz.yzoa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.yz.yzoa.R;
import com.yz.yzoa.model.ContactsBean;
import com.yz.yzoa.tree.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 树形列表适配器：由通讯录数据（ContactsBean：mId、mPid、mName）构建节点树，
 * 只显示上级已展开的节点；点击部门展开/收起，可选模式下点击人员切换选中
 */
public abstract class TreeAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only to turn dp_20 into pixels for row indentation.
     */
    protected Context context;
    /** 是否可选择人员 */
    protected boolean selectable = false;

    /** 全部节点（按树的先序排列） */
    private List<Node<T>> allNodes = new ArrayList<>();
    /** 显示的节点 */
    private List<Node<T>> visibleNodes = new ArrayList<>();

    private OnNodeClickListener onNodeClickListener;

    public interface OnNodeClickListener {
        void onNodeClick(Node node, int position);
    }

    public TreeAdapter(RecyclerView rv, Context context) {
        this.context = context;
    }

    /**
     * Runs setData immediately, so the visible list is ready before the first getItemCount call.
     */
    public TreeAdapter(RecyclerView rv, Context context, List datas, int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
        this(rv, context);
        setData(datas, defaultExpandLevel);
    }

    public abstract RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType);

    public abstract void bindItemHolder(Node node, int position, RecyclerView.ViewHolder holder);

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setOnNodeClickListener(OnNodeClickListener onNodeClickListener) {
        this.onNodeClickListener = onNodeClickListener;
    }

    /**
     * 设置数据（不刷新列表，由调用方在主线程刷新）
     *
     * @param datas              通讯录数据
     * @param defaultExpandLevel 默认展开的层级数
     */
    public void setData(List datas, int defaultExpandLevel) {
        List<Node<T>> nodes = new ArrayList<>();
        // Only non-leaf records with a non-empty id are indexed. For a duplicate id the first
        // record wins, and later ones still appear but cannot receive children.
        Map<String, Node<T>> parents = new HashMap<>();
        if (datas != null) {
            for (Object data : datas) {
                // Items that are not ContactsBean are skipped silently, so they never become rows.
                if (!(data instanceof ContactsBean)) {
                    continue;
                }
                ContactsBean bean = (ContactsBean) data;
                Node<T> node = new Node<>(bean.getmId(), bean.getmPid(), bean.getmName(), (T) data);
                node.setLeaf(bean.isLeaf());
                node.setSelected(bean.isSelected());
                nodes.add(node);
                if (!bean.isLeaf() && !TextUtils.isEmpty(bean.getmId()) && !parents.containsKey(bean.getmId())) {
                    parents.put(bean.getmId(), node);
                }
            }
        }

        //建立上下级关系
        List<Node<T>> roots = new ArrayList<>();
        for (Node<T> node : nodes) {
            // A node whose pid is empty or names no indexed department becomes a root. The
            // self-check keeps a department that names itself as parent from becoming its own
            // child, which would make addNode and isVisible loop forever.
            Node<T> parent = TextUtils.isEmpty(node.getpId()) ? null : parents.get(node.getpId());
            if (parent != null && parent != node) {
                node.setParent(parent);
                // Children keep the order in which they appeared in the input.
                parent.getChildren().add(node);
            } else {
                roots.add(node);
            }
        }

        // Only nodes reachable from a root are added, so records whose parent chain never reaches
        // a root are left out of both lists.
        List<Node<T>> sorted = new ArrayList<>();
        for (Node<T> root : roots) {
            // Roots start at level 1. With defaultExpandLevel 1 the roots are expanded, so they
            // and their children show. With 0, only the roots show.
            addNode(sorted, root, defaultExpandLevel, 1);
        }
        allNodes = sorted;
        visibleNodes = filterVisibleNodes(sorted);
    }

    private void addNode(List<Node<T>> result, Node<T> node, int defaultExpandLevel, int currentLevel) {
        result.add(node);
        if (defaultExpandLevel >= currentLevel) {
            node.setExpand(true);
        }
        setNodeIcon(node);
        // Leaves never receive children, because only non-leaf records are indexed as parents.
        if (node.isLeaf()) {
            return;
        }
        for (Node<T> child : node.getChildren()) {
            addNode(result, child, defaultExpandLevel, currentLevel + 1);
        }
    }

    private void setNodeIcon(Node<T> node) {
        if (node.isLeaf()) {
            // Leaves get -1 in place of a drawable. Departments get the down arrow when expanded
            // and the right arrow when collapsed.
            node.setIcon(-1);
        } else {
            node.setIcon(node.isExpand() ? R.drawable.icon_arrow_down : R.drawable.icon_arrow_right);
        }
    }

    private List<Node<T>> filterVisibleNodes(List<Node<T>> nodes) {
        List<Node<T>> result = new ArrayList<>();
        for (Node<T> node : nodes) {
            if (isVisible(node)) {
                // The icon is refreshed here because expansion may have changed since addNode, for
                // example after a tap.
                setNodeIcon(node);
                result.add(node);
            }
        }
        return result;
    }

    /**
     * Checks every ancestor, not just the direct parent. A child of an expanded department inside
     * a collapsed one therefore stays hidden.
     */
    private boolean isVisible(Node<T> node) {
        Node<T> parent = node.getParent();
        while (parent != null) {
            if (!parent.isExpand()) {
                return false;
            }
            parent = parent.getParent();
        }
        return true;
    }

    /**
     * 取消人员的选中状态
     *
     * @param id       人员id
     * @param clearAll true 取消全部选中
     */
    public void setSelectionById(String id, boolean clearAll) {
        // Only leaves are touched, and clearAll ignores id. Hidden nodes are updated too. The
        // whole list is refreshed because the affected positions are not tracked.
        for (Node<T> node : allNodes) {
            if (node.isLeaf() && (clearAll || TextUtils.equals(id, node.getId()))) {
                node.setSelected(false);
                if (node.getmData() instanceof ContactsBean) {
                    ((ContactsBean) node.getmData()).setSelected(false);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 节点在显示列表中的位置，没有时为0
     */
    public int getPositionById(String id) {
        // Searches only visible rows. A person under a collapsed department also yields 0, which
        // looks the same as a match on the first row.
        for (int i = 0; i < visibleNodes.size(); i++) {
            if (TextUtils.equals(id, visibleNodes.get(i).getId())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 根部门节点
     */
    public Node<T> getRootNode() {
        // Among nodes whose isRoot is true, the first department in preorder wins. Otherwise the
        // first root leaf is returned, or null when the list is empty.
        Node<T> first = null;
        for (Node<T> node : allNodes) {
            if (!node.isRoot()) {
                continue;
            }
            if (!node.isLeaf()) {
                return node;
            }
            if (first == null) {
                first = node;
            }
        }
        return first;
    }

    private void onItemClick(int position) {
        // The bounds check drops RecyclerView.NO_POSITION (-1), which getAdapterPosition returns
        // while the layout is changing.
        if (position < 0 || position >= visibleNodes.size()) {
            return;
        }
        Node<T> node = visibleNodes.get(position);
        if (node.isLeaf()) {
            if (selectable) {
                node.setSelected(!node.isSelected());
                if (node.getmData() instanceof ContactsBean) {
                    ((ContactsBean) node.getmData()).setSelected(node.isSelected());
                }
                // A selection change affects only this row. A change of expansion inserts or
                // removes rows, so the visible list is rebuilt and fully refreshed.
                notifyItemChanged(position);
            }
        } else {
            node.setExpand(!node.isExpand());
            visibleNodes = filterVisibleNodes(allNodes);
            notifyDataSetChanged();
        }

        // The listener is called even when selection is off. It receives the position as it was
        // before any expansion change.
        if (onNodeClickListener != null) {
            onNodeClickListener.onNodeClick(node, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Node<T> node = visibleNodes.get(position);
        //按层级缩进
        holder.itemView.setPadding((int) (node.getLevel() * context.getResources().getDimension(R.dimen.dp_20)), 0, 0, 0);
        // The position is read when the tap happens, not captured here, because rows shift after
        // expansion changes.
        holder.itemView.setOnClickListener(v -> onItemClick(holder.getAdapterPosition()));
        bindItemHolder(node, position, holder);
    }

    @Override
    public int getItemCount() {
        return visibleNodes.size();
    }
}
