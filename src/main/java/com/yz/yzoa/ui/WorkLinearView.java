/*
 * Builds a vertical stack of portal modules from a list of portal entries. Each entry's template
 * type picks the module: a banner, a line chart, one of two grid styles, one of two list styles,
 * or a tabbed list. Every module is inflated detached, wired to an adapter, and appended with
 * addView. Its data is filled in later: the data source is fetched on the application thread pool
 * through getTabDataFromServer and getChannelData, and the result is posted through the Handler
 * given to setHandler. Tabbed modules cache fetched lists in a shared map keyed by module index
 * and tab position. Banners are tracked so lifecycle calls can start, stop and destroy them.
 */
package com.yz.yzoa.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.material.tabs.TabLayout;
import com.loper7.tab_expand.indicator.BaseIndicator;
import com.loper7.tab_expand.indicator.LinearIndicator;
import com.youth.banner.Banner;
import com.youth.banner.indicator.RectangleIndicator;
import com.yz.yzoa.R;
import com.yz.yzoa.adapter.BannerImageAdapter;
import com.yz.yzoa.adapter.WorkBusinessGride2Adapter;
import com.yz.yzoa.adapter.WorkBusinessGrideAdapter;
import com.yz.yzoa.adapter.WorkBusinessLinear2Adapter;
import com.yz.yzoa.adapter.WorkBusinessLinearAdapter;
import com.yz.yzoa.adapter.WorkNewTwoTabAdapter;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.chart.MyMarkerView;
import com.yz.yzoa.chart.XAxisValueFormatter;
import com.yz.yzoa.listener.ApiSerivceGetChannelData2Listener;
import com.yz.yzoa.listener.WorkNewTwoListener;
import com.yz.yzoa.model.GetChannelDataBean;
import com.yz.yzoa.model.GetMyPortalBean;
import com.yz.yzoa.model.MinMaxBean;
import com.yz.yzoa.retrofit.ApiServiceManager;
import com.yz.yzoa.util.CommonUtil;
import com.yz.yzoa.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 工作业务线性布局
 */
public class WorkLinearView extends LinearLayout {

    /** 轮播模块 */
    private List<Banner> banners = new ArrayList<>();

    /** tab切换缓存数据 */
    private Map<Integer, HashMap<Integer, List<GetChannelDataBean>>> map = new HashMap<>();

    /** Handler */
    protected Handler handler = null;
    /** 监听器 */
    protected WorkNewTwoListener workNewTwoListener = null;

    /**
     * No constructor sets the handler or the listener, so setHandler must be called before
     * updateView; otherwise every fetched result is discarded when it arrives.
     */
    public WorkLinearView(Context context) {
        super(context);
    }

    public WorkLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkLinearView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WorkLinearView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 设置 Handler
     */
    public void setHandler(Handler handler) {
        // Every module's fetch callback reads this field when its result arrives and posts the
        // adapter or chart update to it. When it is null, because it was never set or
        // onDestroyView cleared it, the result is dropped silently.
        this.handler = handler;
    }

    public void setWorkNewTwoListener(WorkNewTwoListener workNewTwoListener) {
        // Receives the GetChannelDataBean behind any clicked list, grid or banner item, and gets
        // tokenExpired when a channel request answers with code 401. Both callers check for null,
        // so leaving it unset only disables those callbacks.
        this.workNewTwoListener = workNewTwoListener;
    }

    /**
     * 更新页面显示
     */
    public void updateView(FragmentManager fragmentManager, LifecycleOwner lifecycleOwner, List<GetMyPortalBean> list) {
        // A null list leaves the current modules in place; a non-null list, even an empty one,
        // first clears everything.
        if (list == null) return;
        try {
            // Clearing first makes each call a full rebuild: old children, cached tab lists and
            // tracked banners are dropped before the new modules are appended in list order.
            clearView();
            for (int i = 0;i < list.size();i++) {
                GetMyPortalBean data = list.get(i);
                // Entries without a type or without any data source produce no module, so the
                // number of children can be smaller than the list size.
                if (data == null || data.getTemptype() == null || data.getDsList() == null || data.getDsList().isEmpty()) {
                    continue;
                }
                // The type string is matched exactly; column, pie and video templates and any
                // unknown type add nothing. Every branch except the tabbed one reads only the
                // first data source of the entry.
                switch (data.getTemptype()) {
                    case "imgTemplate":
                        Banner banner = addBannerLayout(lifecycleOwner, data.getDsList());
                        // The banner is kept so the lifecycle methods below can reach it later.
                        banners.add(banner);
                        break;
                    case "lineTemplate":
                        addChartsBusinessLayout(data);
                        break;
                    case "columnTemplate":// 柱状图
                        break;
                    case "pieTemplate":// 饼状图
                        break;
                    case "videoTemplate":
                        break;
                    case "statisticsTemplate":
                        addRecyclerViewGrideBusinessLayout(data.getDsList());
                        break;
                    case "statisticsTemplate2":
                        addRecyclerViewGride2BusinessLayout(data.getDsList());
                        break;
                    case "textTemplate":
                        // A text entry with two or more data sources becomes a tabbed module, one
                        // tab per source, and passes its position i as the cache key. With exactly
                        // one source it becomes a plain list instead.
                        if (data.getDsList().size() > 1) {
                            addTabBusinessLayout(fragmentManager, data, i);
                            break;
                        }
                        addRecyclerViewLinearBusinessLayout(data);
                        break;
                    case "textTemplate1":
                        addRecyclerViewLinear2BusinessLayout(data, true);
                        break;
                    case "textTemplate2":
                        addRecyclerViewLinear2BusinessLayout(data, false);
                        break;
                }
            }
            // The layout is re-requested once, after all modules are appended, rather than once
            // per module.
            refreshView();
        } catch (Exception e) {
            // The try covers the whole loop, so an exception in one entry also skips every entry
            // after it.
            e.printStackTrace();
        }
    }

    /**
     * 添加工作线性业务布局
     */
    public void addRecyclerViewLinearBusinessLayout(GetMyPortalBean data) {
        try {
            // The view is inflated with attachToRoot false and added only at the end, so a failure
            // during setup leaves no half-configured module in the layout.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_main_work_business_rv_linear, this, false);
            TextView title = view.findViewById(R.id.tv_name);
            RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // Only this list style gets a dp_5 spacing decoration; the second list style below has
            // none.
            recyclerView.addItemDecoration(new RecyclerViewLinearSpacesItemDecoration((int) getContext().getResources().getDimension(R.dimen.dp_5)));
            WorkBusinessLinearAdapter adapter = new WorkBusinessLinearAdapter(getContext());
            // The empty view shows until the fetched list arrives, and stays if the fetch returns
            // an empty list.
            adapter.setEmptyView(LayoutInflater.from(getContext()).inflate(R.layout.layout_empty_view, null, false));
            adapter.setOnItemClickListener((adapter1, view1, position) -> {
                try {
                    if (workNewTwoListener != null) {
                        // The clicked item is read from the adapter's current data by position, so
                        // it reflects the most recent setNewData call.
                        GetChannelDataBean data1 = (GetChannelDataBean) adapter1.getData().get(position);
                        workNewTwoListener.onItemClickListener(data1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            recyclerView.setAdapter(adapter);
            title.setText(TextUtils.isEmpty(data.getName()) ? "" : data.getName());
            // The network fetch runs on the shared thread pool, and only the first data source of
            // the entry is requested.
            MyApplicationLike.instance.getThreadPool().execute(() -> {
                getTabDataFromServer(data.getDsList().get(0), list -> {
                    if (list == null) return;
                    // Copying the field into a local keeps the null check and the post on the same
                    // reference, even if onDestroyView clears the field in the meantime.
                    Handler handler = this.handler;
                    if (handler == null) return;
                    handler.post(() -> {
                        try {
                            // Replacing the data here, on the handler's thread, keeps every
                            // adapter change on one thread; a null result never gets this far.
                            adapter.setNewData(list);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                });
            });
            addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加工作线性2业务布局
     */
    public void addRecyclerViewLinear2BusinessLayout(GetMyPortalBean data, boolean isshowimg) {
        try {
            // Uses the same layout and fetch flow as the plain list, without an item decoration.
            // The isshowimg flag is passed straight to the adapter: true for textTemplate1 and
            // false for textTemplate2.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_main_work_business_rv_linear, this, false);
            TextView title = view.findViewById(R.id.tv_name);
            RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            WorkBusinessLinear2Adapter adapter = new WorkBusinessLinear2Adapter(getContext(), isshowimg);
            adapter.setEmptyView(LayoutInflater.from(getContext()).inflate(R.layout.layout_empty_view, null, false));
            adapter.setOnItemClickListener((adapter1, view1, position) -> {
                try {
                    if (workNewTwoListener != null) {
                        GetChannelDataBean data1 = (GetChannelDataBean) adapter1.getData().get(position);
                        workNewTwoListener.onItemClickListener(data1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            recyclerView.setAdapter(adapter);
            title.setText(TextUtils.isEmpty(data.getName()) ? "" : data.getName());
            MyApplicationLike.instance.getThreadPool().execute(() -> {
                getTabDataFromServer(data.getDsList().get(0), list -> {
                    if (list == null) return;
                    Handler handler = this.handler;
                    if (handler == null) return;
                    handler.post(() -> {
                        try {
                            adapter.setNewData(list);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                });
            });
            addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加工作九宫格业务布局
     */
    public void addRecyclerViewGrideBusinessLayout(List<GetMyPortalBean.DsListBean> dsList) {
        try {
            // Statistics grid: two columns with a dp_9 spacing decoration, filled from the first
            // data source.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_main_work_business_rv_gride, this, false);
            RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            recyclerView.addItemDecoration(new RecyclerViewGrideSpacesItemDecoration(2, (int) getContext().getResources().getDimension(R.dimen.dp_9), false));
            WorkBusinessGrideAdapter adapter = new WorkBusinessGrideAdapter(getContext());
            adapter.setEmptyView(LayoutInflater.from(getContext()).inflate(R.layout.layout_empty_view, null, false));
            adapter.setOnItemClickListener((adapter1, view1, position) -> {
                try {
                    if (workNewTwoListener != null) {
                        GetChannelDataBean data = (GetChannelDataBean) adapter1.getData().get(position);
                        workNewTwoListener.onItemClickListener(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            recyclerView.setAdapter(adapter);
            MyApplicationLike.instance.getThreadPool().execute(() -> {
                getTabDataFromServer(dsList.get(0), list -> {
                    if (list == null) return;
                    Handler handler = this.handler;
                    if (handler == null) return;
                    handler.post(() -> {
                        try {
                            adapter.setNewData(list);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                });
            });
            addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加工作九宫格2业务布局
     */
    public void addRecyclerViewGride2BusinessLayout(List<GetMyPortalBean.DsListBean> dsList) {
        try {
            // Second statistics grid: four columns, no decoration, 10dp vertical padding and a
            // rounded white background set in code on the shared grid layout.
            View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_main_work_business_rv_gride, this, false);
            RecyclerView recyclerView = layout.findViewById(R.id.recycler_view);
            // The dp value is converted to pixels at runtime because setPadding takes pixels.
            int dp_10 = ScreenUtils.dip2px(getContext(), 10.0F);
            recyclerView.setPadding(0, dp_10, 0, dp_10);
            recyclerView.setBackground(getContext().getResources().getDrawable(R.drawable.bg_white_round_6));
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
            WorkBusinessGride2Adapter adapter = new WorkBusinessGride2Adapter(getContext());
            adapter.setEmptyView(LayoutInflater.from(getContext()).inflate(R.layout.layout_empty_view, null, false));
            adapter.setOnItemClickListener((adapter1, view, position) -> {
                try {
                    if (workNewTwoListener != null) {
                        GetChannelDataBean data = (GetChannelDataBean) adapter1.getData().get(position);
                        workNewTwoListener.onItemClickListener(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            recyclerView.setAdapter(adapter);
            MyApplicationLike.instance.getThreadPool().execute(() -> {
                getTabDataFromServer(dsList.get(0), list -> {
                    if (list == null) return;
                    Handler handler = this.handler;
                    if (handler == null) return;
                    handler.post(() -> {
                        try {
                            adapter.setNewData(list);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                });
            });
            addView(layout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加轮播图布局
     */
    public Banner addBannerLayout(LifecycleOwner lifecycleOwner, List<GetMyPortalBean.DsListBean> dsList) {
        try {
            // Returns the banner so updateView can track it. If setup throws, nothing is added and
            // the method returns null.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_main_work_business_banner, this, false);
            Banner banner = view.findViewById(R.id.banner);
            // Binding to the lifecycle owner lets the banner follow that owner's lifecycle, in
            // addition to the explicit start/stop/destroy calls below.
            banner.addBannerLifecycleObserver(lifecycleOwner);
            banner.setIndicator(new RectangleIndicator(getContext()));
            MyApplicationLike.instance.getThreadPool().execute(() -> {
                getTabDataFromServer(dsList.get(0), list -> {
                    if (list == null) return;
                    Handler handler = this.handler;
                    if (handler == null) return;
                    handler.post(() -> {
                        try {
                            // The adapter and the click listener are created only once data
                            // arrives, so the banner stays empty until then.
                            BannerImageAdapter adapter = new BannerImageAdapter(list);
                            banner.setAdapter(adapter);
                            banner.setOnBannerListener((data, position) -> {
                                try {
                                    if (workNewTwoListener != null) {
                                        // The clicked item is looked up from the banner's own
                                        // adapter by position, not taken from the listener's data
                                        // argument.
                                        GetChannelDataBean data1 = (GetChannelDataBean) banner.getAdapter().getData(position);
                                        workNewTwoListener.onItemClickListener(data1);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                });
            });
            addView(view);
            return banner;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 添加折线图布局
     */
    public void addChartsBusinessLayout(GetMyPortalBean data) {
        try {
            // Line chart module: the styling is applied at once, while the points and axis labels
            // are applied when the first data source's list arrives.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_main_work_business_charts, this, false);
            TextView title = view.findViewById(R.id.tv_name);
            LineChart lineChart = view.findViewById(R.id.line_chart);
            initLineChartParams(lineChart);
            title.setText(TextUtils.isEmpty(data.getName()) ? "" : data.getName());
            MyApplicationLike.instance.getThreadPool().execute(() -> {
                getTabDataFromServer(data.getDsList().get(0), list -> {
                    if (list == null) return;
                    // Points are built inside the fetch callback, before posting, so the handler
                    // only has to apply ready lists to the chart.
                    List<Entry> values = new ArrayList<>();
                    List<String> titles = new ArrayList<>();
                    for (int i = 0;i < list.size();i++) {
                        GetChannelDataBean bean = list.get(i);
                        // Beans missing a title or a topic are skipped. The topic holds the y
                        // value and the title the x-axis label.
                        if (bean == null || TextUtils.isEmpty(bean.getTitle()) || TextUtils.isEmpty(bean.getTopic())) {
                            continue;
                        }
                        // The x value is the count of points already kept, so skipped beans leave
                        // no gaps. For beans A("3"), B(no topic), C("5"), the points are (0,3) and
                        // (1,5) and the titles are [A, C].
                        values.add(new Entry(values.size(), CommonUtil.parseFloat(bean.getTopic())));
                        titles.add(bean.getTitle());
                    }
                    Handler handler = this.handler;
                    if (handler == null) return;
                    handler.post(() -> {
                        try {
                            // The axis setup must see the same titles list the entries were
                            // numbered against, so that x index n maps to titles[n].
                            initXYChartParams(lineChart, titles, values);
                            lineChart.setData(setLineData(getContext(), lineChart, values));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                });
            });
            addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加Tab分类布局
     */
    public void addTabBusinessLayout(FragmentManager fragmentManager, GetMyPortalBean data, int index) {
        // Unlike the other builders, this one guards against a null entry itself.
        if (data == null) return;
        try {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_main_work_business_tab, this, false);
            TextView title = view.findViewById(R.id.tv_name);
            TabLayout tabLayout = view.findViewById(R.id.tab_layout);
            RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            WorkNewTwoTabAdapter adapter = new WorkNewTwoTabAdapter(getContext());
            adapter.setEmptyView(LayoutInflater.from(getContext()).inflate(R.layout.layout_empty_view, null, false));
            // Tabs are built before the click listener and adapter are attached, and building them
            // selects the first tab, which starts the first data fetch into this adapter.
            initTabLayout(tabLayout, adapter, data, index);
            adapter.setOnItemClickListener((adapter1, view1, position) -> {
                try {
                    if (workNewTwoListener != null) {
                        GetChannelDataBean data1 = (GetChannelDataBean) adapter1.getData().get(position);
                        workNewTwoListener.onItemClickListener(data1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            recyclerView.setAdapter(adapter);
            title.setText(TextUtils.isEmpty(data.getName()) ? "" : data.getName());
            // The portal index passed from updateView becomes both the view id and the tag of this
            // module's root view.
            view.setId(index);
            view.setTag(index);
            addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化TabLayout
     */
    private void initTabLayout(TabLayout tabLayout, WorkNewTwoTabAdapter adapter, GetMyPortalBean data, int index) throws Exception {
        // 1.Tab 切换监听
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    // Each tab is given a custom view below, and requireNonNull turns a missing
                    // one into an exception that the catch swallows. The data load after the catch
                    // still runs.
                    Objects.requireNonNull(tab.getCustomView());
                    View customView = tab.getCustomView();
                    TextView textView = customView.findViewById(R.id.title);
                    textView.setTextColor(getContext().getResources().getColor(R.color.blue));
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                    textView.invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The tag holds the tab's position in the data-source list, set when the tab is
                // created; that position selects the data source and the cache slot.
                int position = (int) tab.getTag();
                MyApplicationLike.instance.getThreadPool().execute(() -> {
                    // The lookup runs on the thread pool. A cache hit calls back at once on that
                    // thread, and a miss goes to the server.
                    getTabDataByTabAndIndex(index, position, data.getDsList().get(position), list -> {
                        // The slot map is read before the null check. It already exists because
                        // getTabDataByTabAndIndex creates it before making any request.
                        HashMap<Integer, List<GetChannelDataBean>> map1 = map.get(index);
                        // A null result is not cached, so selecting the same tab again requests it
                        // anew.
                        if (list == null) return;
                        map1.put(position, list);
                        map.put(index, map1);
                        Handler handler = WorkLinearView.this.handler;
                        if (handler == null) return;
                        handler.post(() -> {
                            try {
                                // The label and colour index follow the selected position, and the
                                // list replaces whatever the previously selected tab showed.
                                adapter.setLabelText(data.getDsList().get(position).getDsname());
                                adapter.setColorIndex(position);
                                adapter.setNewData(list);
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    });
                });
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                try {
                    // Undoes the selected styling: grey text and normal weight.
                    Objects.requireNonNull(tab.getCustomView());
                    View customView = tab.getCustomView();
                    TextView textView = customView.findViewById(R.id.title);
                    textView.setTextColor(getContext().getResources().getColor(R.color.gray_5f));
                    textView.setTypeface(Typeface.DEFAULT);
                    textView.invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // 2.添加Tab
        for (int i = 0;i < data.getDsList().size();i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            // The custom view is inflated without a parent so it can be handed to the tab, which
            // attaches it.
            View customView = LayoutInflater.from(getContext()).inflate(R.layout.layout_main_work_business_tab_view, null, false);
            TextView title = customView.findViewById(R.id.title);
            title.setText(data.getDsList().get(i).getDsname());
            tab.setCustomView(customView);// 将自定义布局设置给Tab
            tab.setTag(Integer.valueOf(i));
            tabLayout.addTab(tab);
        }
        // 3.下划线
        setTabLinearIndicator(tabLayout);
        // The listener is attached before the tabs are added, so selecting tab 0 here, or
        // TabLayout selecting its first added tab, styles that tab and loads its list. The caller
        // guarantees at least two sources, so tab 0 exists.
        tabLayout.getTabAt(0).select();// 默认选中
    }

    /**
     * 设置Tab类型 下划线指示器
     */
    private void setTabLinearIndicator(TabLayout tabLayout) {
        try {
            // The indicator spans the full tab width, uses the button corner radius and the dp_40
            // height, is centred, and takes effect on bind(). Failures are caught, so the tabs
            // still work without it.
            LinearIndicator tab_indicator = new LinearIndicator();
            tab_indicator.bindTabLayout(tabLayout);
            tab_indicator.setAngle((int) getContext().getResources().getDimension(R.dimen.button_round_radius));
            tab_indicator.setWidth(BaseIndicator.MATCH);
            tab_indicator.setHeight((int) getContext().getResources().getDimension(R.dimen.dp_40));
            tab_indicator.setGravity(TabLayout.INDICATOR_GRAVITY_CENTER);
            tab_indicator.bind();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据Tab选择切换，获取数据
     */
    private void getTabDataByTabAndIndex(int index, int position, GetMyPortalBean.DsListBean dataBean, ApiSerivceGetChannelData2Listener listener) {
        // Two-level cache: the outer key is the module's position in the portal list, the inner
        // key is the tab position. For index 3 and position 1 the first call stores {3: {}} and
        // goes to the server; once the callback stores the list, the map is {3: {1: list}}, and a
        // later call returns that list through listener.onResult without a request.
        HashMap<Integer, List<GetChannelDataBean>> map1 = null;
        if (!this.map.containsKey(index)) {
            this.map.put(index, map1 = new HashMap<>());
        } else {
            map1 = this.map.get(index);
        }
        // Only a missing key triggers a request. A stored list, even an empty one, is returned as
        // is.
        if (!map1.containsKey(position)) {
            getTabDataFromServer(dataBean, listener);
        } else if (listener != null) {
            listener.onResult(map1.get(position));
        }
    }

    /**
     * 根据Tab，获取数据
     */
    private void getTabDataFromServer(GetMyPortalBean.DsListBean data, ApiSerivceGetChannelData2Listener listener) {
        // A null data source answers at once with an empty list and makes no request, so callers
        // still reach their empty-data path.
        List<GetChannelDataBean> list = new ArrayList<>();
        if (data == null) {
            if (listener != null) listener.onResult(list);
            return;
        }
        getChannelData(data.getChannelId(), data.getDsid(), listener);
    }

    /**
     * 获取频道信息
     */
    private void getChannelData(String channelId, String dsid, ApiSerivceGetChannelData2Listener listener) {
        // The listener gets the list before the status code is checked, so callers receive
        // whatever list came back even on a 401 and must handle a null list themselves, as every
        // caller here does.
        ApiServiceManager.getChannelData(channelId, dsid, (code, msg, list) -> {
            try {
                if (listener != null) {
                    listener.onResult(list);
                }
                // A 401 response is also reported to the screen's listener as an expired login,
                // after the data callback has run.
                if (code == 401) {
                    if (workNewTwoListener != null) {
                        workNewTwoListener.tokenExpired();// 登陆超时
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /** 添加空数据布局 */
    public void addEmptyView() {
        try {
            // The placeholder is added only when the layout has no children, so repeated calls add
            // at most one, and a later updateView removes it through clearView.
            if (getChildCount() <= 0) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_main_work_business_empty_view, this, false);
                addView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化LineChart参数
     */
    private void initLineChartParams(LineChart mLineChart) throws Exception {
        // 是否在折线图上添加边框
        mLineChart.setDrawBorders(false);
        //设置是否显示表格颜色
        mLineChart.setDrawGridBackground(false);
        // The chart is drawn plainly: no border, no grid background, no description, no right axis
        // and no legend. The empty-chart text shows until setData is called with the fetched
        // points.
        mLineChart.setGridBackgroundColor(getContext().getResources().getColor(R.color.white));
        //空数据 描述
        mLineChart.setNoDataText(getContext().getResources().getString(R.string.text_empty));
        mLineChart.setNoDataTextColor(getContext().getResources().getColor(R.color.text_gray_hint));
        //设置是否绘制背景颜色，如果为假，则不绘制图表背景
        mLineChart.setDrawGridBackground(false);
        mLineChart.getDescription().setEnabled(false);
        mLineChart.setExtraBottomOffset((int) getContext().getResources().getDimension(R.dimen.dp_3));
        // Dragging is enabled while scaling is disabled, so a series longer than the visible range
        // is browsed by scrolling sideways.
        mLineChart.setTouchEnabled(true);
        mLineChart.setDragEnabled(true);
        mLineChart.setScaleEnabled(false);//设置是否可以缩放
        mLineChart.setPinchZoom(false);//如果为 true，缩放为x和y轴上的手指捏，否则x和y方向是单独考虑的。
        mLineChart.getAxisRight().setEnabled(false);
        // X轴样式
        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(getContext().getResources().getColor(R.color.gray_75));
        xAxis.setTextSize(getContext().getResources().getDimension(R.dimen.px_12));
        xAxis.setAxisLineColor(getContext().getResources().getColor(R.color.gray_ed));
        xAxis.setAxisLineWidth(getContext().getResources().getDimension(R.dimen.dp_half_one));
        // The x axis line uses 15-unit dashes with 15-unit gaps, the same pattern as the y-axis
        // grid and axis lines below.
        xAxis.enableAxisLineDashedLine(15f, 15f, 0f);
        // Keeps the first and last x labels inside the chart instead of clipping them at the
        // edges.
        xAxis.setAvoidFirstLastClipping(true);

        // Y轴样式
        YAxis leftAxis = mLineChart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawLabels(true);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setTextColor(getContext().getResources().getColor(R.color.gray_75));
        leftAxis.setTextSize(getContext().getResources().getDimension(R.dimen.px_12));
        leftAxis.setGridLineWidth(getContext().getResources().getDimension(R.dimen.dp_half_one));
        leftAxis.setGridColor(getContext().getResources().getColor(R.color.gray_ed));
        leftAxis.enableGridDashedLine(15f, 15f, 0f);
        leftAxis.setAxisLineColor(getContext().getResources().getColor(R.color.gray_ed));
        leftAxis.setAxisLineWidth(getContext().getResources().getDimension(R.dimen.dp_half_one));
        leftAxis.enableAxisLineDashedLine(15f, 15f, 0f);
        // The left axis draws dashed grid lines and labels but no solid axis line and no zero
        // line.
        leftAxis.setDrawZeroLine(false);

        // 图例
        mLineChart.getLegend().setEnabled(false);
        // The entry animation runs 500 ms along X and 1000 ms along Y; it is configured before any
        // data is set.
        mLineChart.animateXY(500, 1000);
    }

    /**
     * 设置XY轴自定义数据
     */
    private void initXYChartParams(LineChart lineChart, List<String> titles, List<Entry> values) throws Exception {
        /***XY轴的设置***/
        XAxis xAxis = lineChart.getXAxis();
        // The formatter receives the same titles list used to number the entries, so x labels show
        // bean titles instead of index numbers.
        xAxis.setValueFormatter(new XAxisValueFormatter(titles));
        xAxis.setAxisMinimum(0f);
        // The x range runs from 0 to the title count. With 5 titles the axis spans 0..5 while the
        // points sit at 0..4, leaving one unit of space after the last point.
        xAxis.setAxisMaximum((float) titles.size());
        YAxis leftAxis = lineChart.getAxisLeft();
        // The y axis minimum is pinned to the smallest computed value, so the line starts at the
        // bottom of the plot. When no min/max is computed, the library picks the minimum.
        MinMaxBean minMax = CommonUtil.computeMinMax(values);
        if (values != null && minMax != null) {
            leftAxis.setAxisMinimum((float) minMax.getMin());
        }
        // At most 24 x units are visible at once. With 30 titles the visible width is min(29, 24)
        // = 24 units and the rest is reached by dragging; with 5 titles it is 4 units.
        lineChart.setVisibleXRange(0f, Math.min(titles.size() - 1, 24));
        // The marker also gets the titles, so a highlighted point can show its label.
        MyMarkerView mv = new MyMarkerView(getContext(), R.layout.layout_chart_marker_view, titles);
        mv.setChartView(lineChart); // For bounds control
        lineChart.setMarker(mv); // Set the marker to the chart
    }

    /**
     * 设置折线的显示内容（即Y轴的内容）
     */
    private static LineData setLineData(Context context, LineChart lineChart, List<Entry> values) {
        // A single data set on the left axis; its label is never shown because the legend is
        // disabled.
        LineDataSet lineDataSet = new LineDataSet(values, "chartdata");
        int color = context.getApplicationContext().getResources().getColor(R.color.blue);
        int circleColor = context.getApplicationContext().getResources().getColor(R.color.white);
        // 折线样式
        lineDataSet.setLineWidth(1f);
        lineDataSet.setColor(color);
        lineDataSet.setFillDrawable(ContextCompat.getDrawable(context, R.drawable.chart_fill_fade_blue));//设置渐变色
        lineDataSet.setDrawFilled(true);
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        // Cubic Bezier mode with intensity 0.2 smooths the line between points without changing
        // their values.
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setCubicIntensity(0.2f);
        lineDataSet.enableDashedHighlightLine(15f, 15f, 0f);
        lineDataSet.setDrawValues(false);
        // Point labels and circles are turned off. The circle settings below only take effect if
        // circles are re-enabled.
        lineDataSet.setDrawCircles(false);
        // 圆点与填充样式
        lineDataSet.setCircleRadius(4f);
        lineDataSet.setCircleColor(circleColor);
        lineDataSet.setCircleHoleColor(color);
        lineDataSet.setCircleHoleRadius(2f);
        lineDataSet.setDrawCircleHole(true);
        lineDataSet.setHighlightEnabled(true);
        lineDataSet.setFillColor(context.getApplicationContext().getResources().getColor(R.color.blue_60));//设置填充颜色
        lineDataSet.setDrawHighlightIndicators(true);
        return new LineData(lineDataSet);
    }

    /**
     * 页面切换事件
     */
    public void onResumeView() {
        try {
            // Restarts autoplay for every banner created by the last updateView; other module
            // types have nothing to resume.
            for (Banner banner : banners) {
                banner.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止 banner
     */
    public void onStopView() {
        try {
            // Stops autoplay for every tracked banner; the banners stay in the list, so
            // onResumeView can restart them.
            for (Banner banner : banners) {
                banner.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 页面切换事件
     */
    public void onDestroyView() {
        try {
            // The handler is cleared first so that fetches still running discard their results
            // instead of updating views that are being torn down.
            handler = null;
            for (Banner banner : banners) {
                banner.destroy();
            }
            // The banners are destroyed before clearView empties the list, because after that they
            // can no longer be reached from here.
            clearView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新页面 布局高度
     */
    public void refreshView() {
        try {
            // Asks for a new layout pass so the parent can measure the height of the modules just
            // added.
            requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空页面数据
     */
    public void clearView() {
        try {
            // Children, the tab cache and the banner list are reset together, so a cached tab list
            // never outlives the module whose index keys it.
            removeAllViews();
            map.clear();
            banners.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetTabHeight(int colorIndex, int width, int height) {
    }

}
