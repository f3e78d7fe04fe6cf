/*
 * Bridges web-page requests to native features: picking images, recording audio, choosing files,
 * uploading them and downloading attachments. Each start method stores a function bean holding an
 * upload URL built from the stored base URL and access token, then runs a permission check that
 * opens the picker, recorder or file selector. onActivityResult matches request codes 10002, 10003
 * and 10004 and uploads the returned files on the application thread pool. Upload callbacks are
 * routed by codes 20000 to 20002 into finish methods that fill an UploadFileBean and pass it to
 * the subclass through handleUploadResult. Downloads reuse a cached file inside the download
 * directory, or else ask the user through a prompt and keep the running OkHttp Call in
 * downloadCall so a back press or destruction can cancel it.
 */
package com.yz.yzoa.activity.web;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.orhanobut.hawk.Hawk;
import com.martian.fileselector.util.FileProviderUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yz.audiorecoder.model.AudioFunctionBean;
import com.yz.audiorecoder.recorder.AudioRecorder;
import com.yz.yzoa.R;
import com.yz.yzoa.activity.BaseActivity;
import com.yz.yzoa.activity.FileSelectorActivity;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.dialog.PromptDialog;
import com.yz.yzoa.engine.GlideImageEngine;
import com.yz.yzoa.listener.ApiSerivceDownLoadWebFileListener;
import com.yz.yzoa.listener.DownLoadFileCompleteListener;
import com.yz.yzoa.listener.DownLoadFileListener;
import com.yz.yzoa.listener.RxPermissionsResultListener;
import com.yz.yzoa.manager.LogManager;
import com.yz.yzoa.model.DownLoadFileFunctionBean;
import com.yz.yzoa.model.FileInfo;
import com.yz.yzoa.model.SelectImgFunctionBean;
import com.yz.yzoa.model.UploadFileBean;
import com.yz.yzoa.model.UploadFileForBlockBean;
import com.yz.yzoa.model.UploadFileFunctionBean;
import com.yz.yzoa.retrofit.ApiServiceManager;
import com.yz.yzoa.util.CommonUtil;
import com.yz.yzoa.util.ContactBuilder;
import com.yz.yzoa.util.FileUtil;
import com.yz.yzoa.util.PermissionUtil;
import com.yz.yzoa.util.ToastUtil;
import com.yz.yzoa.util.UriPathUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * The web native interaction base activity.
 */
public abstract class BaseWebNativeActivity extends BaseActivity {

    /**
     * Stays null until startImageSelect runs. openImagePicker reads the selection limit from it,
     * handleImageResult reads the upload URL, and finishImageUpload reads the tag.
     * onActivityResult drops picker results while it is null.
     */
    private SelectImgFunctionBean selectImgFunctionBean;
    /**
     * Set by startAudioRecord before the permission request, because openAudioRecorder reads the
     * min and max lengths from it and uploadAudio reads the voice upload URL from it.
     */
    private AudioFunctionBean audioFunctionBean;
    /**
     * Set by startFileUpload. Its type decides which upload path handleFileResult takes, and
     * onActivityResult ignores file-selector results while it is null.
     */
    private UploadFileFunctionBean uploadFileFunctionBean;

    /**
     * The download call of webview.
     */
    private Call downloadCall;

    /**
     * Asynchronous download of files.
     * @param downLoadFileFunctionBean The download data.
     * @param url The download url.
     * @param functionName The function name.
     */
    protected void downloadFileAsync(final DownLoadFileFunctionBean downLoadFileFunctionBean,
                                     final String url, final String functionName) {
        // The download itself runs on the application thread pool. Anything thrown while
        // submitting the task is only printed, so the caller gets no result callback in that case.
        try {
            MyApplicationLike.instance.getThreadPool().execute(() ->
                    handleDownloadFunction(functionName, downLoadFileFunctionBean, url));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only two function names are handled: "downloadSingleFunction" downloads by attachment data
     * and "simpleDownload" downloads by a full URL. Any other name does nothing, so no result
     * callback fires.
     */
    private void handleDownloadFunction(String functionName, DownLoadFileFunctionBean downLoadFileFunctionBean, String url) {
        // Both download paths report to onDownloadResult, which hides the loading dialog and then
        // either opens the file or shows the failure message.
        DownLoadFileListener listener = this::onDownloadResult;
        if (TextUtils.equals(functionName, "downloadSingleFunction")) {
            downloadFile(downLoadFileFunctionBean, listener);
        } else if (TextUtils.equals(functionName, "simpleDownload")) {
            downloadFileByUrl(url, listener);
        }
    }

    private void onDownloadResult(int code, String message, String filePath) {
        hideLoadingDialog();
        // Status 0 means success, whether the file was already cached or has just been downloaded.
        // The path passed in is then the local file to open.
        if (code == 0) {
            openFile(filePath);
        } else {
            ToastUtil.showToast(message);
        }
    }

    /**
     * Start audio recording.
     * @param maxSecond The maximum recording time.
     * @param minSecond The minimum recording time.
     */
    protected void startAudioRecord(int maxSecond, int minSecond) {
        try {
            // Initialize.
            AudioFunctionBean audioFunctionBean = new AudioFunctionBean();
            // Both lengths are forwarded unchanged to the AudioRecorder builder in
            // openAudioRecorder.
            audioFunctionBean.setMaxLength(maxSecond);
            audioFunctionBean.setMinLength(minSecond);
            // Audio, images and files all upload to the same endpoint. The access token is read
            // when this method runs, so a later token change is not seen by a bean that already
            // exists.
            audioFunctionBean.setVoiceUploadUrl(buildUploadUrl());
            audioFunctionBean.setTag("netCall");//default network interface call.

            // The bean must be stored before requesting permission, because a grant can open the
            // recorder straight away and the recorder reads this field.
            this.audioFunctionBean = audioFunctionBean;

            requestAudioPermission();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Start image select.
     * @param selectImgNumber The maximum number of selections.
     */
    protected void startImageSelect(int selectImgNumber) {
        try {
            // Initialize.
            SelectImgFunctionBean selectImgFunctionBean = new SelectImgFunctionBean();
            // Used as Matisse's maxSelectable. For example, 3 lets the user pick at most three
            // images, and each picked image is then uploaded separately.
            selectImgFunctionBean.setMaxSelectNum(selectImgNumber);
            selectImgFunctionBean.setPicUploadUrl(buildUploadUrl());
            selectImgFunctionBean.setIsSuppoerDelete(false);
            selectImgFunctionBean.setImgType(0);
            selectImgFunctionBean.setTag("netCall");//default network interface call.

            // As with audio, the field is set before the permission flow, because openImagePicker
            // reads it as soon as permission is granted.
            this.selectImgFunctionBean = selectImgFunctionBean;

            requestCameraPermission();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upload the file.
     * @param type The upload file type.
     * @param fileNumber The allowed number of files.
     */
    protected void startFileUpload(String type, int fileNumber) {
        try {
            // Initialize.
            UploadFileFunctionBean uploadFileFunctionBean = new UploadFileFunctionBean();
            uploadFileFunctionBean.setSwitchModule("favorite");//Default return module.
            // The count is stored as a string here and parsed back to an int with
            // CommonUtil.parseInt when the file selector is launched.
            uploadFileFunctionBean.setAllowUploadFileNumber(String.valueOf(fileNumber));
            uploadFileFunctionBean.setSingleFileSize("30");
            uploadFileFunctionBean.setTag("929");
            uploadFileFunctionBean.setUploadURL(buildUploadUrl());
            // The type decides the upload method later: "uploadFileForJC" uses the plain upload
            // and "uploadFileForBlock" uses the block upload. Any other value leaves selected
            // files un-uploaded.
            uploadFileFunctionBean.setType(type);

            this.uploadFileFunctionBean = uploadFileFunctionBean;

            requestFilePermission();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String buildUploadUrl() {
        String baseURL = Hawk.get("baseUrl", "");
        // The base URL comes from Hawk storage and the endpoint path is appended directly, so the
        // stored base URL needs its trailing separator.
        String url = baseURL + "OASoft/Attachment/UploadFile";
        Map<String, String> params = new HashMap<>();
        params.put("access_token", MyApplicationLike.instance.getHawkManager().getAccessToken());
        params.put("attachmentId", "");
        params.put("fileSetKey", "ForCall");

        // The token, an attachment id and the file-set key are appended as query parameters by
        // CommonUtil.appendQueryParams.
        return CommonUtil.appendQueryParams(url, params);
    }

    /**
     * Request permission to open audio recorder.
     */
    public void requestAudioPermission() {
        try {
            // blockingSubscribe holds the calling thread until the rationale check emits. Every
            // later branch ends in either openAudioRecorder or onAudioPermissionRequested.
            RxPermissions rxPermissions = new RxPermissions(this);
            //Apply for permissions.
            rxPermissions
                    .shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .blockingSubscribe(aBoolean -> onAudioPermissionResult(rxPermissions, aBoolean));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onAudioPermissionResult(RxPermissions rxPermissions, Boolean aBoolean) throws Exception {
        // The rationale flag chooses only whether a toast comes before the request. If both
        // permissions already hold, the recorder opens without asking again. Otherwise both
        // permissions are requested once more.
        if (aBoolean) {
            //Verify that permissions are granted and opened.
            if (rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO) &&
                    rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                openAudioRecorder();
            } else {
                ToastUtil.showToast(getResources().getString(
                        R.string.permission_deny_record_audio_write_external_storage));
                //Refused before: ask again.
                rxPermissions.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(this::onAudioPermissionRequested);
            }
        } else {
            //Request permission.
            rxPermissions.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(this::onAudioPermissionRequested);
        }
    }

    private void onAudioPermissionRequested(Boolean aBoolean) throws Exception {
        // Only a full grant of both permissions opens the recorder. Any denial shows the denied
        // dialog listing both permissions.
        if (aBoolean) {
            openAudioRecorder();
        } else {
            //The user does not grant permission and requests permission directly.
            String[] permissionList = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            showPermissionDeniedDialog(false, permissionList);
        }
    }

    private void openAudioRecorder() {
        try {
            int color = getResources().getColor(R.color.colorPrimaryDark);
            // Request code 10004 links this recorder to the onActivityResult branch, which reads
            // the "path" and "time" extras and uploads the recording.
            AudioRecorder.with(this)
                    .setCacheDirectory(MyApplicationLike.instance.getWebViewManager().getAudioRecordDir())
                    .setThemeColor(color)
                    .setRequestCode(10004)
                    .setAutoPlay(false)
                    .setCancelable(false)
                    .setMinLength(audioFunctionBean.getMinLength())
                    .setMaxLength(audioFunctionBean.getMaxLength())
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request permission to open image picker.
     */
    public void requestCameraPermission() {
        try {
            RxPermissions rxPermissions = new RxPermissions(this);
            //Apply for permissions.
            rxPermissions
                    .shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                    .blockingSubscribe(aBoolean -> onCameraPermissionResult(rxPermissions, aBoolean));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same decision path as the audio flow, but for camera and read-storage, and ends
     * in openImagePicker.
     */
    private void onCameraPermissionResult(RxPermissions rxPermissions, Boolean aBoolean) throws Exception {
        if (aBoolean) {
            //Verify that permissions are granted and opened.
            if (rxPermissions.isGranted(Manifest.permission.CAMERA) &&
                    rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                openImagePicker();
            } else {
                ToastUtil.showToast(getResources().getString(
                        R.string.permission_deny_camera_read_external_storage));
                //Refused before: ask again.
                rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(this::onCameraPermissionRequested);
            }
        } else {
            //Request permission.
            rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(this::onCameraPermissionRequested);
        }
    }

    private void onCameraPermissionRequested(Boolean aBoolean) throws Exception {
        if (aBoolean) {
            openImagePicker();
        } else {
            //The user does not grant permission and requests permission directly.
            String[] permissionList = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
            showPermissionDeniedDialog(false, permissionList);
        }
    }

    private void openImagePicker() {
        try {
            // Only images are offered, with camera capture enabled. The FileProvider authority
            // lets captured photos be returned as content Uris, and forResult 10002 routes the
            // selection back to onActivityResult.
            Matisse.from(this)
                    .choose(MimeType.ofImage())
                    .countable(true)
                    .maxSelectable(selectImgFunctionBean.getMaxSelectNum())
                    .capture(true)
                    .captureStrategy(new CaptureStrategy(true,
                            FileProviderUtil.getAuthority(this)))
                    .imageEngine(new GlideImageEngine())
                    .forResult(10002);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Open file selector.
     */
    public void requestFilePermission() {
        try {
            //Check permissions.
            PermissionUtil.requestPermission(BaseWebNativeActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    new RxPermissionsResultListener() {
                        @Override
                        public void isGranted() {
                            // The allowed file count was stored as a string in startFileUpload, so
                            // it is parsed here before being passed to FileSelectorActivity as the
                            // selection limit.
                            int selectorFileMaxSize = CommonUtil.parseInt(uploadFileFunctionBean.getAllowUploadFileNumber());
                            Intent intent = new Intent(BaseWebNativeActivity.this, FileSelectorActivity.class);
                            intent.putExtra("selectorFileMaxSize", selectorFileMaxSize);
                            // Request code 10003 matches the onActivityResult branch that reads
                            // the "selectorFileResult" list.
                            startActivityForResult(intent, 10003);
                        }

                        @Override
                        public void isDenied() {
                            //The user does not grant permission and requests permission directly.
                            String[] permissionList = {Manifest.permission.READ_EXTERNAL_STORAGE};
                            showPermissionDeniedDialog(false, permissionList);
                        }

                        @Override
                        public void showToast() {
                            ToastUtil.showToast(getResources().getString(
                                    R.string.permission_deny_read_external_storage));
                        }

                        @Override
                        public void nothing() {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Image and file results are handled only on RESULT_OK and are uploaded off the UI thread
        // through the thread pool.
        if (requestCode == 10002 && resultCode == Activity.RESULT_OK) {
            if (selectImgFunctionBean == null) {
                return;
            }
            MyApplicationLike.instance.getThreadPool().execute(() -> handleImageResult(data));
        } else if (requestCode == 10003 && resultCode == Activity.RESULT_OK) {
            if (uploadFileFunctionBean == null) {
                return;
            }
            MyApplicationLike.instance.getThreadPool().execute(() -> handleFileResult(data));
        } else if (requestCode == 10004) {
            // A recording with an empty path is dropped without any upload or message.
            if (resultCode == Activity.RESULT_OK) {
                String audioFilePath = data.getStringExtra("path");
                int length = data.getIntExtra("time", 0);
                if (!TextUtils.isEmpty(audioFilePath)) {
                    MyApplicationLike.instance.getThreadPool().execute(() -> uploadAudio(audioFilePath, length));
                }
            }
        } else if (requestCode == REQUEST_CODE_OFFICE) {
            if (data != null) {
                LogManager.logTaggedDebug("BaseWebNativeActivity",
                        "通过永中office打开文档后的关闭--status:" + data.getIntExtra("FileStatus", 3));
            }
        }

        // The superclass always receives the result after the branches above, including for
        // request codes this class does not recognise.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleImageResult(Intent data) {
        try {
            // All picked images share the upload URL captured when startImageSelect ran.
            String url = selectImgFunctionBean.getPicUploadUrl();
            List<Uri> mSelected = Matisse.obtainResult(data);
            if (mSelected != null && !mSelected.isEmpty()) {
                for (int i = 0; i < mSelected.size(); i++) {
                    Uri uri = mSelected.get(i);
                    if (uri == null) {
                        continue;
                    }
                    String filePath = UriPathUtil.getFilePath(BaseWebNativeActivity.this, uri);
                    // Each image gets its own upload call with request code 20000, so
                    // handleUploadResult runs once for each image that uploads successfully, in
                    // whatever order the uploads finish.
                    uploadFile(20000, url, filePath, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleFileResult(Intent data) {
        String uploadURL = uploadFileFunctionBean.getUploadURL();

        List<String> mSelected = data.getStringArrayListExtra("selectorFileResult");
        if (mSelected != null && !mSelected.isEmpty()) {
            for (int i = 0; i < mSelected.size(); i++) {
                // The type is checked for each file. For example, with type "uploadFileForBlock"
                // and two selected files, uploadBlockFile runs twice, each with code 20002.
                if (TextUtils.equals(uploadFileFunctionBean.getType(), "uploadFileForJC")) {
                    uploadFile(20002,
                            uploadURL, mSelected.get(i), 0);
                } else if (TextUtils.equals(uploadFileFunctionBean.getType(), "uploadFileForBlock")) {
                    uploadBlockFile(20002,
                            uploadURL, mSelected.get(i));
                }
            }
        }
    }

    private void uploadAudio(String audioFilePath, int length) {
        // Request code 20001 sends the callback to finishAudioUpload, carrying the recorded length
        // from the "time" extra.
        uploadFile(20001, audioFunctionBean.getVoiceUploadUrl(),
                audioFilePath, length);
    }

    private void uploadFile(int requestCode, String url, String filePath, int length) {
        ApiServiceManager.uploadFile(requestCode, url, filePath, (reqCode, resultCode, response, uploadFileBean) -> {
            // The switch reads the requestCode captured from this method's argument, not the
            // reqCode passed back to the callback, so the branch is fixed when the upload starts.
            // Unknown codes are ignored.
            switch (requestCode) {
                case 20001:
                    finishAudioUpload(resultCode, uploadFileBean, filePath, length);
                    break;

                case 20002:
                    finishFileUpload(resultCode, uploadFileBean, filePath);
                    break;

                case 20000:
                    finishImageUpload(resultCode, uploadFileBean, filePath);
                    break;

                default:
                    break;
            }
        });
    }

    private void uploadBlockFile(int requestCode, String url, String filePath) {
        ApiServiceManager.uploadFileForBlock(requestCode, url, filePath,
                (reqCode, resultCode, response, uploadFileForBlockBean, result) -> {
                    // Block uploads are only started with 20002 in the code shown here; any other
                    // code would make the result vanish without a message.
                    if (requestCode == 20002) {
                        finishBlockUpload(resultCode, uploadFileForBlockBean, result, filePath);
                    }
                });
    }

    /**
     * Download file.
     * @param downLoadFileFunctionBean The download data.
     * @param downLoadFileListener The download listener.
     */
    public void downloadFile(DownLoadFileFunctionBean downLoadFileFunctionBean,
                             DownLoadFileListener downLoadFileListener) {
        try {
            // A null bean does nothing: no prompt and no listener callback.
            if (downLoadFileFunctionBean != null) {
                //Get the baseurl.
                String baseURL = Hawk.get("baseUrl", "");
                //Stitching files to download the interface.
                String url = baseURL + "download/download.action?attachmentId=" + downLoadFileFunctionBean.getFileID()
                        + "&fileName=" + ContactBuilder.encode(downLoadFileFunctionBean.getFileName());
                String downloadPath = MyApplicationLike.instance.getWebViewManager().getDownloadDir();
                //Check whether the folder exists.
                File dirFile = new File(downloadPath);
                if (!dirFile.exists()) {
                    //Create folders.
                    dirFile.mkdir();
                }
                // The local name combines the attachment id and the file name through
                // CommonUtil.appendBeforeExtension, so the cache lookup below depends on both
                // values.
                String fileName = CommonUtil.appendBeforeExtension(downLoadFileFunctionBean.getFileID(),
                        downLoadFileFunctionBean.getFileName());
                final String filePath = downloadPath + "/" + fileName;
                //File exists.
                File file = new File(filePath);
                // The canonical-path check rejects names that resolve outside the download
                // directory. In that case the method returns without any listener callback, so a
                // caller's loading dialog is not hidden here.
                if (!isInsideDirectory(dirFile, file)) {
                    return;
                }
                // A file already on disk counts as a finished download and is reported with status
                // 0, with no prompt and no network request.
                if (file.exists()) {
                    if (downLoadFileListener != null) {
                        //Callback success, path, etc.
                        downLoadFileListener.onResult(0, "下载成功", filePath);
                    }
                    return;
                }

                String content = TextUtils.isEmpty(downLoadFileFunctionBean.getFileName())
                        ? getString(R.string.download_prompt_content_no_name)
                        : String.format(getString(R.string.download_prompt_content),
                            downLoadFileFunctionBean.getFileName());

                // The prompt is handed to mainHandler, because downloadFileAsync reaches this
                // method from a pool thread.
                postDownloadPrompt(url, filePath, downLoadFileListener, content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Download file.
     * @param url The download url.
     * @param downLoadFileListener The download listener.
     */
    public void downloadFileByUrl(String url, DownLoadFileListener downLoadFileListener) {
        try {
            if (!TextUtils.isEmpty(url)) {
                String downloadPath = MyApplicationLike.instance.getWebViewManager().getDownloadDir();
                //Check whether the folder exists.
                File dirFile = new File(downloadPath);
                if (!dirFile.exists()) {
                    //Create folders.
                    dirFile.mkdir();
                }
                // The attachment id and name are taken from the URL's own query parameters, so a
                // URL shaped like the one downloadFile builds gives the same cache path.
                Uri uri = Uri.parse(url);
                String fileId = uri.getQueryParameter("attachmentId");
                String fileName = uri.getQueryParameter("fileName");
                String fileFullName = CommonUtil.appendBeforeExtension(fileId, fileName);
                final String filePath = downloadPath + "/" + fileFullName;
                //File exists.
                File file = new File(filePath);
                if (!isInsideDirectory(dirFile, file)) {
                    return;
                }
                if (file.exists()) {
                    if (downLoadFileListener != null) {
                        //Callback success, path, etc.
                        downLoadFileListener.onResult(0, "下载成功", filePath);
                    }
                    return;
                }

                String content = TextUtils.isEmpty(fileName)
                        ? getString(R.string.download_prompt_content_no_name)
                        : String.format(getString(R.string.download_prompt_content), fileName);

                postDownloadPrompt(url, filePath, downLoadFileListener, content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Download web file.
     * @param downloadFileUrl The download file url.
     * @param filePath The file path.
     * @param completeListener The download listener.
     */
    public void downloadWebFile(String downloadFileUrl, String filePath, DownLoadFileCompleteListener completeListener) {
        try {
            // Both the URL and the target path are required. If either is empty, a toast is shown
            // and the completion listener is never called.
            if (TextUtils.isEmpty(downloadFileUrl) || TextUtils.isEmpty(filePath)) {
                ToastUtil.showToast(getString(R.string.text_download_file_info_fail));
                return;
            }

            ApiServiceManager.downloadWebFile(downloadFileUrl, filePath, new ApiSerivceDownLoadWebFileListener() {
                @Override
                public void onProgress(float progress) {

                }

                @Override
                public void onDownStatus(int status, String message) {
                    // The loading dialog is hidden for every status. The completion listener runs
                    // only on status 0, and a failure shows the server message instead.
                    BaseWebNativeActivity.this.hideLoadingDialog();
                    if (status == 0) {
                        if (completeListener != null) {
                            completeListener.onComplete();
                        }
                    } else {
                        ToastUtil.showToast(message);
                    }
                    // Clearing the call once it has finished lets cancelDownloadCall return false
                    // later, so a back press does not try to cancel a completed request.
                    downloadCall = null;
                }

                @Override
                public void call(Call call) {
                    // The Call is stored as soon as the request starts, so onBackPressed and
                    // onDestroy can cancel this download.
                    downloadCall = call;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        // The separator suffix stops a sibling directory from matching by prefix. With the
        // directory /d/dl, the file /d/dl2/x is not accepted as inside, and /d/dl/../x resolves to
        // /d/x and fails too.
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        // getCanonicalPath can throw IOException. Both download callers catch it, and they then
        // give no listener callback.
        return file.getCanonicalPath().startsWith(prefix);
    }

    private void postDownloadPrompt(final String url, final String filePath, DownLoadFileListener downLoadFileListener, String content) {
        mainHandler.post(() -> showDownloadPrompt(url, filePath, downLoadFileListener, content));
    }

    private void showDownloadPrompt(final String url, final String filePath, DownLoadFileListener downLoadFileListener, String content) {
        try {
            PromptDialog promptDialog = new PromptDialog(this,
                    new PromptDialog.OnButtonClickListener() {
                @Override
                public void onPositive(Dialog dialog) {
                    // Only the positive button starts the download. Cancelling the prompt leaves
                    // the listener uncalled, so no result is reported.
                    doDownload(url, filePath, downLoadFileListener);
                }

                @Override
                public void onNegative() {

                }
            });
            promptDialog.setTitle(getString(R.string.download_prompt))
                    .setMessage(content).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doDownload(final String url, final String filePath, DownLoadFileListener downLoadFileListener) {
        try {
            // The dialog shown here is hidden by the caller's listener. For downloads started
            // through downloadFileAsync, that is onDownloadResult.
            showLoadingDialog(getString(R.string.loading_download));

            //Download file.
            ApiServiceManager.downloadWebFile(url, filePath, new ApiSerivceDownLoadWebFileListener() {
                @Override
                public void onProgress(float progress) {
                }

                @Override
                public void onDownStatus(int status, String message) {
                    if (downLoadFileListener != null) {
                        //Callback success, path, etc.
                        downLoadFileListener.onResult(status, message, filePath);
                    }
                }

                @Override
                public void call(Call call) {
                    // The stored Call is not cleared after this download ends, so a later back
                    // press can still cancel it and return true.
                    downloadCall = call;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void finishImageUpload(int status, UploadFileBean uploadFileBean, String filePath) {
        try {
            // Success needs status 0, a non-null response bean and a still-set selection bean.
            // Anything else shows the generic upload-failure toast.
            if (status == 0 && selectImgFunctionBean != null && uploadFileBean != null) {
                // For images, the URL given to the web page is the server's local URL, and the
                // displayed name is the file name taken from the local path.
                uploadFileBean.setWebUrl(uploadFileBean.getLocalUrl());
                uploadFileBean.setFileName(ContactBuilder.getFileName(filePath));
                uploadFileBean.setTag(selectImgFunctionBean.getTag());
                uploadFileBean.setFileType(21);//Image.

                handleUploadResult(uploadFileBean);
            } else {
                ToastUtil.showToast(getString(R.string.text_upload_fail));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void finishAudioUpload(int status, UploadFileBean uploadFileBean, String filePath, int length) {
        try {
            if (status == 0 && audioFunctionBean != null && uploadFileBean != null) {
                // The audio FileInfo pairs the local file name with the server's local URL and
                // attachment id, and the recorded length is attached as the audio time.
                FileInfo fileInfo = new FileInfo(ContactBuilder.getFileName(filePath),
                        uploadFileBean.getLocalUrl(), uploadFileBean.getAttachmentId());
                uploadFileBean.setFileInfo(fileInfo);
                uploadFileBean.setFileName(fileInfo.getFileName());
                uploadFileBean.setAudioTime(length);
                uploadFileBean.setTag(audioFunctionBean.getTag());
                uploadFileBean.setFileType(11);//Audio.

                handleUploadResult(uploadFileBean);
            } else {
                ToastUtil.showToast(getString(R.string.text_upload_fail));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void finishFileUpload(int status, UploadFileBean uploadFileBean, String filePath) {
        try {
            if (status == 0 && uploadFileFunctionBean != null && uploadFileBean != null) {
                uploadFileBean.setWebUrl(uploadFileBean.getLocalUrl());
                uploadFileBean.setFileName(ContactBuilder.getFileName(filePath));
                uploadFileBean.setFileRealName(ContactBuilder.getFileNameWithoutExtension(filePath));
                uploadFileBean.setFileExtension(ContactBuilder.getFileExtension(filePath));
                uploadFileBean.setTag(uploadFileFunctionBean.getTag());

                // FileUtil classifies the file by its path. Type 11 is the same code used for
                // audio uploads, so only audio files get a duration.
                int fileType = FileUtil.getFileType(filePath);
                uploadFileBean.setFileType(fileType);
                if (fileType == 11) {
                    // Integer division truncates the duration, so 65400 becomes 65.
                    int voiceDuration = FileUtil.getAudioDuration(filePath) / 1000;
                    uploadFileBean.setAudioTime(voiceDuration);
                }

                // The web page is notified before the local copy is made, so if the copy fails,
                // the exception is only printed after the result has already been delivered.
                handleUploadResult(uploadFileBean);
                //Copy to the application's own cache directory.
                String targetPath = MyApplicationLike.instance.getWebViewManager().buildDownloadFilePath(filePath, uploadFileBean.getAttachmentId());
                // The copy is kept under a path built from the attachment id, in the directory the
                // WebView manager uses for downloads.
                FileUtil.copyFile(filePath, targetPath);
            } else {
                ToastUtil.showToast(getString(R.string.text_upload_fail));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void finishBlockUpload(int status, UploadFileForBlockBean uploadFileForBlockBean, String result, String filePath) {
        try {
            if (status == 0 && uploadFileFunctionBean != null && uploadFileForBlockBean != null
                    && uploadFileForBlockBean.getFiles() != null && !uploadFileForBlockBean.getFiles().isEmpty()) {
                // Only the first entry in the returned file list is used, even if the server
                // returns more than one.
                UploadFileForBlockBean.FilesBean filesBean = uploadFileForBlockBean.getFiles().get(0);
                UploadFileBean uploadFileBean = new UploadFileBean();
                uploadFileBean.setAttachmentId(filesBean.getAttachmentId());
                uploadFileBean.setFileName(filesBean.getName());
                uploadFileBean.setWebUrl(filesBean.getUrl());
                uploadFileBean.setRealUrl(filesBean.getUrl());
                uploadFileBean.setPreviewDocPath(filesBean.getPreviewDocPath());
                uploadFileBean.setDocType(filesBean.getDocType());
                // The raw server response string is attached as the block data, alongside the
                // parsed fields.
                uploadFileBean.setBlockBean(result);
                uploadFileBean.setTag(uploadFileFunctionBean.getTag());

                int fileType = FileUtil.getFileType(filePath);
                uploadFileBean.setFileType(fileType);
                if (fileType == 11) {
                    int voiceDuration = FileUtil.getAudioDuration(filePath) / 1000;
                    uploadFileBean.setAudioTime(voiceDuration);
                }

                handleUploadResult(uploadFileBean);
                //Copy to the application's own cache directory.
                String targetPath = MyApplicationLike.instance.getWebViewManager().buildDownloadFilePath(filePath, filesBean.getAttachmentId());
                FileUtil.copyFile(filePath, targetPath);
            } else {
                ToastUtil.showToast(getString(R.string.text_upload_fail));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upload file callback dispatch.
     * @param bean The upload file message bean.
     */
    protected abstract void handleUploadResult(UploadFileBean bean);

    /**
     * Cancel the download.
     * @return True if the download is canceled; otherwise, False.
     */
    private boolean cancelDownloadCall() {
        try {
            // Returns true only when a stored request existed. The field is then cleared, so a
            // second call returns false.
            if (downloadCall != null) {
                downloadCall.cancel();
                downloadCall = null;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // The superclass runs first. The loading dialog is hidden only when a pending download was
        // actually cancelled.
        super.onBackPressed();

        if (cancelDownloadCall()) {
            hideLoadingDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Any pending download is cancelled when the activity is destroyed, so its callbacks
            // do not arrive after this point.
            cancelDownloadCall();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
