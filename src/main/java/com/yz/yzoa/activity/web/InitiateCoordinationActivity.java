/*
 * Builds the native screen for starting a coordination: the user picks receivers, types up to 4000
 * characters of content, attaches recorded audio, images or files, and submits them all in one
 * network call. selectedUsers holds the receivers and is the only source for the receiver grid,
 * which shows a list derived from it: at most nine users plus one action tile. The file grid's
 * adapter data is itself the attachment list. Uploaded files arrive through handleUploadResult and
 * are appended on the main thread. The full receiver list is exchanged with
 * SelectedUserListActivity through the Hawk key "selectedUserList" and request code 10007: it is
 * saved before the launch and read back in onActivityResult.
 */
package com.yz.yzoa.activity.web;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.yz.yzoa.R;
import com.yz.yzoa.adapter.CoordinationFileListAdapter;
import com.yz.yzoa.adapter.CoordinationReceiveListAdapter;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.dialog.AudioPlayDialog;
import com.yz.yzoa.dialog.UserSelectDialog;
import com.yz.yzoa.popup.FileActionPopup;
import com.yz.yzoa.listener.ApiSerivceStringListener;
import com.yz.yzoa.model.SendNetCallParams;
import com.yz.yzoa.model.UploadFileBean;
import com.yz.yzoa.model.UserBean;
import com.yz.yzoa.retrofit.ApiServiceManager;
import com.yz.yzoa.util.ContactBuilder;
import com.yz.yzoa.util.ToastUtil;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

// 发起协同页面。
@SuppressWarnings("unchecked")
public class InitiateCoordinationActivity extends BaseWebNativeActivity {
    private EditText contentEditText;
    private TextView contentCountView;
    private CoordinationReceiveListAdapter receiverAdapter;
    private CoordinationFileListAdapter fileAdapter;
    private Switch sendMessageSwitch;
    /**
     * Receivers chosen so far. Every change is followed by rebuilding the grid items, so the grid
     * never shows this raw list directly.
     */
    private final List<UserBean> selectedUsers = new ArrayList<>();
    /**
     * File menu popup currently tracked. Its dismiss listener resets it to null, so a non-null
     * value means a menu may still be open.
     */
    private FileActionPopup actionPopup = null;
    /**
     * Passed as the count argument of startFileUpload.
     */
    private final int maxFileCount = 20;

    /**
     * Column count shared by both grids, and also passed to startImageSelect.
     */
    private final int spanCount = 5;

    @Override
    public void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.toolbar_title_tv)).setText(R.string.initiate_coordination);
        findViewById(R.id.toolbar_content_line).setVisibility(View.GONE);

        RecyclerView receiverRecyclerView = findViewById(R.id.rv_receiver);
        receiverRecyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        receiverAdapter = new CoordinationReceiveListAdapter(this);
        receiverRecyclerView.setAdapter(receiverAdapter);
        // With an empty selection this fills the grid with only the add tile, so receivers can be
        // picked from the start.
        showReceivers();
        sendMessageSwitch = findViewById(R.id.s_send_message);

        contentEditText = findViewById(R.id.et_content);
        contentCountView = findViewById(R.id.tv_et_count);

        final RecyclerView fileRecyclerView = findViewById(R.id.rv_file);
        fileRecyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        fileAdapter = new CoordinationFileListAdapter(this);
        fileRecyclerView.setAdapter(fileAdapter);
    }

    /**
     * Character limit enforced by contentWatcher, and inserted into its over-length toast.
     */
    private final int maxContentLength = 4000;

    private void showReceivers() {
        receiverAdapter.setNewData(buildReceiverItems(selectedUsers));
        receiverAdapter.notifyDataSetChanged();
    }

    /**
     * Both values are passed unchanged to startAudioRecord as its two arguments.
     */
    private final int maxAudioDuration = 10000;
    private final int audioInterval = 1000;
    @Override
    public void initListeners() {
        // All registrations share one try block, so an exception on any lookup skips every
        // listener after it.
        try {
            findViewById(R.id.toolbar_left_layout).setOnClickListener(this::onBackClick);
            contentEditText.setOnTouchListener(this::onContentTouch);
            contentEditText.addTextChangedListener(contentWatcher);
            receiverAdapter.setOnItemChildClickListener(this::onReceiverItemClick);
            findViewById(R.id.ll_audio).setOnClickListener(this::onAudioClick);
            findViewById(R.id.ll_photo).setOnClickListener(this::onPhotoClick);
            findViewById(R.id.ll_file).setOnClickListener(this::onFileClick);

            fileAdapter.setOnItemChildClickListener(this::onFileItemClick);
            fileAdapter.setOnItemChildLongClickListener(this::onFileItemLongClick);

            findViewById(R.id.button_cancel).setOnClickListener(this::onCancelClick);
            findViewById(R.id.button_check).setOnClickListener(this::onCheckClick);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On toolbar back, a tap with a file menu open only closes the menu; a tap with no menu
     * showing finishes the screen.
     */
    private void onBackClick(View view) {
        if (!dismissFileMenu()) {
            finish();
        }
    }

    /**
     * While the content box has text to scroll in either direction, asks the parent not to
     * intercept the gesture, so the box scrolls instead of the page. Interception is given back on
     * ACTION_UP. Returning false leaves the touch to the EditText itself.
     */
    private boolean onContentTouch(View view, MotionEvent event) {
        if (contentEditText.canScrollVertically(1) || contentEditText.canScrollVertically(-1)) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                view.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return false;
    }

    private void onReceiverItemClick(BaseQuickAdapter adapter, View view, int position) {
        try {
            if (receiverAdapter == null) return;
            UserBean item = receiverAdapter.getData().get(position);
            if (item == null) return;
            // The grid mixes real users with one action tile from buildReceiverItems. The item
            // type decides whether a tap removes a user (11), opens the picker (31) or opens the
            // full list (21).
            switch (item.getItemType()) {
                case 11:
                    //删除接收人
                    if (selectedUsers.contains(item)) {
                        int index = selectedUsers.indexOf(item);
                        // Removing by equality and then rebuilding keeps the tile correct. For
                        // example, removing one of 10 receivers leaves 9, so the tile switches
                        // from 21 to 31.
                        selectedUsers.remove(item);
                        receiverAdapter.setNewData(buildReceiverItems(selectedUsers));
                        receiverAdapter.notifyDataSetChanged();
                    }
                    break;

                // The dialog receives the current selection, and its callback replaces that
                // selection wholesale through setSelectedUsers.
                case 31:
                    //选择用户
                    new UserSelectDialog(this, selectedUsers, this::onUsersPicked)
                            .show();
                    break;

                // The full list is written to Hawk before launching, because
                // SelectedUserListActivity loads it from that key. The code 10007 is matched again
                // in onActivityResult.
                case 21:
                    //查看所有用户
                    MyApplicationLike.instance.getHawkManager().saveData("selectedUserList", selectedUsers);
                    startActivityForResult(new Intent(this, SelectedUserListActivity.class), 10007);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onUsersPicked(List<UserBean> list) {
        setSelectedUsers(list);
    }

    private void onAudioClick(View view) {
        startAudioRecord(maxAudioDuration,audioInterval);
    }

    private void onPhotoClick(View view) {
        startImageSelect(spanCount);
    }

    private void onFileClick(View view) {
        // The upload kind string and maxFileCount go to the base upload flow. Results come back
        // through handleUploadResult.
        startFileUpload("uploadFileForJC",maxFileCount);
    }

    private void onFileItemClick(BaseQuickAdapter adapter, View view, int position) {
        try {
            // The item is read before the switch, so an out-of-range position throws and is
            // swallowed by the catch.
            UploadFileBean item = fileAdapter.getData().get(position);
            switch (view.getId()) {
                case R.id.iv_close:
                    // Removing from getData() and notifying just that row drops the attachment
                    // from the grid and from what buildSendParams later sends.
                    fileAdapter.getData().remove(position);
                    fileAdapter.notifyItemRemoved(position);
                    break;
                case R.id.ll_content:
                    // Type 21 items open in the image viewer; type 11 items open through openFile.
                    if (item != null && item.getItemType() == 21) {
                        //预览图片
                        previewImages(item);
                    } else if (item != null && item.getItemType() == 11) {
                        //查看文件
                        openFile(item);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean onFileItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        try {
            switch (view.getId()) {
                case R.id.ll_content:
                    showFileMenu(fileAdapter.getData().get(position), view);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Always consumes the long press, whichever child view was pressed.
        return true;
    }

    private void onCancelClick(View view) {
        if (!dismissFileMenu()) {
            finish();
        }
    }

    private void onCheckClick(View view) {
        submitCoordination();
    }

    @Override
    protected synchronized void handleUploadResult(UploadFileBean uploadFileBean) {
        // Posting moves the adapter change onto the main thread, whatever thread calls this.
        // Synchronized only orders the posting calls.
        mainHandler.post(() -> appendFileItem(uploadFileBean));

    }

    // 把上传文件添加到附件区域。
    private void appendFileItem(UploadFileBean uploadFileBean) {
        try {
            if (fileAdapter != null) {
                fileAdapter.getData().add(uploadFileBean);
                // Appends at the end and notifies only the new last index. For example, with 3
                // attachments the new one goes in at index 3.
                fileAdapter.notifyItemInserted(fileAdapter.getData().size() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from request 10007 reloads the receivers. Leaving the list
        // screen through its toolbar back keeps the current selection.
        if (RESULT_OK == resultCode) {
            if (10007 == requestCode) {
                //选择用户界面返回
                setSelectedUsers(MyApplicationLike.instance.getHawkManager().getList("selectedUserList", new ArrayList<UserBean>(), UserBean.class));
            }
        }
    }

    @Override
    protected void onInitData() {

    }

    /**
     * Builds the receiver grid items: up to nine users plus a tile with show type 31, or, above
     * nine, the first nine users plus a tile with show type 21. For example, 3 users give 4 items
     * and 12 users give 10 items. A null list gives an empty list with no tile.
     */
    private List<UserBean> buildReceiverItems(List<UserBean> list) {
        List<UserBean> result = new ArrayList<>();
        if (list != null) {
            if (list.size() <= 9) {
                result.addAll(list);
                UserBean bean1 = new UserBean();
                bean1.setShowType(31);
                result.add(bean1);
            } else {
                result.addAll(list.subList(0, 9));
                UserBean bean2 = new UserBean();
                bean2.setShowType(21);
                result.add(bean2);
            }
        }
        return result;
    }

    // 更新已选接收人并刷新接收者区域。
    private void setSelectedUsers(List<UserBean> users) {
        try {
            // Clears before copying, so the selection is replaced, not merged. A null list leaves
            // no receivers.
            selectedUsers.clear();
            if (users != null) {
                selectedUsers.addAll(users);
            }
            if (receiverAdapter != null) {
                receiverAdapter.setNewData(buildReceiverItems(selectedUsers));
                receiverAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 文件操作菜单。
    private void showFileMenu(UploadFileBean bean, View anchor) {
        if (bean == null || anchor == null) return;
        try {
            // Closes any earlier menu first, so only one popup is tracked at a time.
            if (actionPopup != null) actionPopup.dismiss();
            actionPopup = new FileActionPopup(this, anchor, action -> onFileMenuAction(bean, action));
            // The dismiss listener clears actionPopup, which is the field dismissFileMenu checks.
            actionPopup.setOnDismissListener(this::onFileMenuDismissed);
            actionPopup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onFileMenuAction(UploadFileBean bean, int action) {
        // Action 0 downloads the attachment with parameters built by ContactBuilder. Action 1
        // previews it. Any other value does nothing.
        switch (action) {
            case 0:
                downloadFileAsync(ContactBuilder.buildDownloadParams(bean), "",  "downloadSingleFunction");
                break;
            case 1:
                // 预览文件。
                previewDocument(bean.getPreviewDocPath(), getString(R.string.text_watch_url_empty));
                break;
        }

    }

    private void onFileMenuDismissed() {
        actionPopup = null;
    }

    // 构造图片预览列表。
    private void previewImages(UploadFileBean item) {
        try {
            // Collects only the image items, in grid order, so the viewer can page through them.
            final List<UploadFileBean> images = StreamSupport
                    .stream(fileAdapter.getData())
                    .filter(InitiateCoordinationActivity::isImageFile)
                    .collect(Collectors.toList());
            // Finds the tapped image's place among the images only. For example, data [file,
            // imageA, file, imageB] with imageB tapped gives index 1. An item not in the list
            // falls back to 0.
            int index = images.contains(item) ? images.indexOf(item) : 0;
            showImageViewer(ContactBuilder.buildImagePreviewParams(images,index));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static boolean isImageFile(UploadFileBean bean) {
        return bean != null && bean.getItemType() == 21;
    }


    private void openFile(UploadFileBean bean) {
        try {
            // A missing item or an empty URL stops here with a toast.
            if (bean == null || TextUtils.isEmpty(bean.getLocalUrl())) {
                ToastUtil.showToast(getString(R.string.text_audio_file_fail));
                return;
            }

            // The local copy is keyed only by file name inside the download directory, so a file
            // fetched once opens later without downloading again.
            final String destFile = MyApplicationLike.instance.getWebViewManager().getDownloadDir() + "/" + bean.getFileName();
            File file = new File(destFile);
            if (file.exists()) {
                //打开文件
                postFileDialog(bean.getFileName(), destFile);
            } else {
                showLoadingDialog(getResources().getString(R.string.loading_download));
                // When the download completes, the callback opens the same destination path.
                downloadWebFile(bean.getLocalUrl(), destFile, ()->openLocalFile(bean, destFile));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openLocalFile(UploadFileBean bean, String destFile) {
        postFileDialog(bean.getFileName(), destFile);
    }

    private void postFileDialog(final String name, final String path) {
        // Posts to the main thread, so the dialog is built there whichever thread reaches this,
        // including the download callback.
        mainHandler.post(() -> showFileDialog(name, path));
    }

    // 音频播放弹窗。
    private void showFileDialog(final String name, final String path) {
        try {
            // Every file opened through openFile is shown in the audio player dialog.
            AudioPlayDialog audioDialog = new AudioPlayDialog(this, name, path);
            audioDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 确定按钮：校验输入后提交协同。
    private void submitCoordination() {
        try {
            // Checks receivers first, then content. Each failed check shows its own toast and
            // sends nothing.
            if (selectedUsers.isEmpty()) {
                ToastUtil.showToast(getString(R.string.text_initiate_cooradination_check_data_receive_empty));
                return;
            }

            String content = "";
            if (contentEditText != null) {
                // Trimming means text made only of spaces counts as empty.
                content = contentEditText.getText().toString().trim();
            }
            if (TextUtils.isEmpty(content)) {
                ToastUtil.showToast(getString(R.string.text_initiate_cooradination_check_data_content_empty));
                return;
            }

            showLoadingDialog(getString(R.string.loading_submit));
            ApiServiceManager.sendNetCall(buildSendParams(content), new ApiSerivceStringListener() {
                @Override
                public void onSubscribe(Disposable disposable1) {
                    // Stores the subscription in the inherited disposable field.
                    disposable = disposable1;
                }

                @Override
                public void onResult(int resultCode, String msg) {
                    ToastUtil.showToast(msg);
                    hideLoadingDialog();
                    // The server message is always toasted and the loader hidden. Only result code
                    // 0 closes the screen, so on failure the input stays for another try.
                    if (resultCode == 0) finish();
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 构造发送协同请求参数。
    private SendNetCallParams buildSendParams(String content) {
        SendNetCallParams params = new SendNetCallParams();
        try {
            List<String> ids = new ArrayList<>();
            // Null users are skipped, so the id list can be shorter than the selection.
            for (UserBean user : selectedUsers) {
                if (user == null) continue;
                ids.add(user.getUserID());
            }
            params.setRecipientList(ids);
            params.setSendContent(content);
            // The SMS flag is 1 only when the switch exists and is on; otherwise it is 0.
            params.setCallSms(sendMessageSwitch != null && sendMessageSwitch.isChecked() ? 1 : 0);

            List<SendNetCallParams.SlaveListBean> files = new ArrayList<>();
            if (fileAdapter != null && !fileAdapter.getData().isEmpty()) {
                // Each non-null attachment, in grid order, becomes one SlaveListBean. fileTypeName
                // maps its item type to a type name.
                for (UploadFileBean item : fileAdapter.getData()) {
                    if (item == null) continue;
                    SendNetCallParams.SlaveListBean file = new SendNetCallParams.SlaveListBean();
                    file.setStrfileId(item.getAttachmentId());
                    file.setStrFileType(fileTypeName(item.getItemType()));
                    file.setStrFileValue(item.getLocalUrl());
                    file.setStrFileName(item.getFileName());
                    file.setUploadType("mobileUploadFile");
                    file.setSaveFile("new");
                    files.add(file);
                }
            }
            params.setSlaveList(files);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    // 返回键优先关闭文件菜单。
    private boolean dismissFileMenu() {
        // Returns true only when a showing menu was closed. This lets back, cancel and toolbar
        // back spend their first press on closing the menu.
        if (actionPopup != null && actionPopup.isShowing()) {
            actionPopup.dismiss();
            return true;
        }
        return false;
    }
    @Override
    public void onBackPressed() {
        if (!dismissFileMenu()) super.onBackPressed();
    }
    private TextWatcher contentWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                int textLength = !TextUtils.isEmpty(s) ? s.length() : 0;
                // Over the limit, the watcher detaches itself before setText, so the truncating
                // setText does not re-enter it, and then reattaches.
                if (textLength > maxContentLength) {
                    contentEditText.removeTextChangedListener(contentWatcher);
                    String str = s.subSequence(0, maxContentLength).toString();
                    textLength = str.length();

                    contentEditText.setText(str);
                    // The cursor goes to the end of the inserted text, capped at the limit. For
                    // example, pasting 150 characters at 3900 into 3900 existing characters gives
                    // length 4050, which is truncated to 4000, and the selection is min(4050,
                    // 4000) = 4000.
                    contentEditText.setSelection(Math.min(start + count, maxContentLength));
                    contentEditText.addTextChangedListener(contentWatcher);
                    ToastUtil.showToast(String.format(getString(R.string.text_initiate_coordination_input_over_length), maxContentLength));
                }
                // The counter shows the length after any truncation.
                String hint = String.format(getString(R.string.initiate_coordination_content_length), textLength);
                contentCountView.setText(hint);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    };

    @Override
    protected int getMenuResId() {
        return 0;
    }

    @Override
    public boolean isTitleBarTransparent() {
        return false;
    }

    @Override
    public boolean isNeedToolbar() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_initiate_coordination;
    }

    @Override
    public void onLoadDataAsync() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Maps an item type to the type name sent for each attachment: 21 is image, 11 is voice, and
     * anything else is undefined.
     */
    private String fileTypeName(int type) {
        switch (type) {
            case 21:
                return "image";
            case 11:
                return "voice";
            default:
                return "undefined";
        }

    }

}
