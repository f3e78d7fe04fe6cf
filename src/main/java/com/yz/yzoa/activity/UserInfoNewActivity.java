/*
 * Shows one contact's details, taken from the serialized "userBean" extra, through the base
 * screen's hooks: initView sets the toolbar title, initListener wires the back button, and
 * initData fills every field. The department name is found by matching the user's department id
 * against the cached department list.
 */
package com.yz.yzoa.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.yz.yzoa.R;
import com.yz.yzoa.util.ViewUtils;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.model.DepartmentBean;
import com.yz.yzoa.model.UserBean;
import com.yz.yzoa.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 人员详情：显示通讯录中选中人员（extra "userBean"）的头像、姓名、部门、职务和是否兼职
 */
public class UserInfoNewActivity extends BaseActivity {

    private UserBean userBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_info_new;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.toolbar_title_tv)).setText(R.string.user_info);
    }

    @Override
    public void initListener() {
        findViewById(R.id.toolbar_left_layout).setOnClickListener(v -> finish());
    }

    @Override
    public void initData() {
        // initData runs after setContentView in the base onCreate, so the views already exist;
        // without the extra the screen closes before any view is touched.
        userBean = (UserBean) getIntent().getSerializableExtra("userBean");
        if (userBean == null) {
            finish();
            return;
        }
        TextView headNameText = findViewById(R.id.tv_head_name);
        headNameText.setText(CommonUtil.firstChar(userBean.getUserName()));
        // The mid-size picture is preferred: with midPicUrl "" and picUrl "a.png", "a.png" goes to
        // prependBaseUrl. The dp_60 dimension is converted to pixels and truncated to an int.
        ViewUtils.loadHead(this, (ImageView) findViewById(R.id.iv_head), headNameText, CommonUtil.prependBaseUrl(TextUtils.isEmpty(userBean.getMidPicUrl()) ? userBean.getPicUrl() : userBean.getMidPicUrl()), (int) getResources().getDimension(R.dimen.dp_60));
        ((TextView) findViewById(R.id.tv_name)).setText(userBean.getUserName());
        ((TextView) findViewById(R.id.tv_department)).setText(getDepartmentName(userBean.getDeptId()));
        ((TextView) findViewById(R.id.tv_position)).setText(userBean.getPosiName());
        ((TextView) findViewById(R.id.tv_parttime)).setText(TextUtils.equals("1", userBean.getIsParttime()) ? R.string.text_yes : R.string.text_no);
    }

    //从缓存的部门列表中查找部门名称
    private String getDepartmentName(String deptId) {
        List<DepartmentBean> departments = MyApplicationLike.instance.getHawkManager().getList("searchDepartmentBeans", new ArrayList<>(), DepartmentBean.class);
        // Linear scan where the first match wins; TextUtils.equals treats two nulls as equal, so a
        // null deptId matches a department whose id is also null.
        for (DepartmentBean department : departments) {
            if (department != null && TextUtils.equals(deptId, department.getDeptID())) {
                return department.getDeptName();
            }
        }
        // No match or an empty cache leaves the department field blank.
        return "";
    }
}
