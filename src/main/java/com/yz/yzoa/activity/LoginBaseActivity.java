/*
 * Drives a login screen: it builds the account and password form and the tappable agreement text,
 * restores a saved account, and on login runs a chain of asynchronous server calls, each started
 * from the previous one's success callback. The chain is doLogin, then a public-key fetch when
 * none is stored, then a server-setting check when no saved user exists, then a device-bind check,
 * the login request and a user-info query. Any failure hides the loading dialog and toasts the
 * message. Agreement consent is kept in Hawk under two keys and gates both manual and automatic
 * login.
 */
package com.yz.yzoa.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.orhanobut.hawk.Hawk;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yz.yzoa.R;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.dialog.AgreementDialog;
import com.yz.yzoa.listener.ApiSerivceDataListener;
import com.yz.yzoa.listener.ApiSerivceString2Listener;
import com.yz.yzoa.listener.ApiSerivceStringListener;
import com.yz.yzoa.listener.LoginPermissionListener;
import com.yz.yzoa.model.CheckBindStatusParams;
import com.yz.yzoa.model.LoginUserInfoBean;
import com.yz.yzoa.model.QueryByUser;
import com.yz.yzoa.retrofit.ApiServiceManager;
import com.yz.yzoa.util.AppUtil;
import com.yz.yzoa.util.KeyboardUtils;
import com.yz.yzoa.util.NetworkUtils;
import com.yz.yzoa.util.ToastUtil;
import com.yz.yzoa.util.ViewUtils;

import io.reactivex.disposables.Disposable;

/**
 * Subclasses provide the six hooks at the end, which set the logo, the link color, the input
 * backgrounds and icons, and the screen opened after login.
 */
public abstract class LoginBaseActivity extends BaseActivity {
	// UI视图
	private EditText accountEdit, passwordEdit;
	private LinearLayout accountLayout, passwordLayout;
	private ImageView accountIcon, passwordIcon;
	private TextView loginButton, agreementText;
	private CheckBox agreementCheckBox;

	/**
	 * 用户协议弹窗
	 */
	private AgreementDialog agreementDialog;

	/**
	 * 是否恢复
	 */
	private boolean resumed = false;

	/**
	 * 是否从exit app返回
	 */
	private boolean fromExitApp = false;

	@Override
	public void initView(final Bundle savedInstanceState) {
		// Exceptions are printed and swallowed, so the screen still opens. Fields not yet assigned
		// stay null, which is why later methods check them before use.
		try {

			// 登录图标
			final ImageView iv_login = findViewById(R.id.iv_login);
			// 账号输入框
			accountLayout = findViewById(R.id.ll_login_account);
			// 密码输入框
			passwordLayout = findViewById(R.id.ll_login_password);
			accountIcon = findViewById(R.id.iv_login_account);
			accountEdit = findViewById(R.id.ed_login_account);
			passwordIcon = findViewById(R.id.iv_login_password);
			passwordEdit = findViewById(R.id.ed_login_password);
			// 登录
			loginButton = findViewById(R.id.button_login);

			// 用户协议
			agreementCheckBox = findViewById(R.id.checkbox);
			agreementText = findViewById(R.id.tv_agree);

			// Needs agreementText assigned above, since setAgreementSpan writes into it.
			setAgreementSpan();

			// 设置按钮
			final View ivSetting = findViewById(R.id.iv_setting);
			// The same dp_15 dimension is used as the extra touch margin for both the small
			// settings icon and the checkbox.
			final int iconPaddingValue = (int) getResources().getDimension(R.dimen.dp_15);
			ViewUtils.expandTouchArea(ivSetting, iconPaddingValue);
			ViewUtils.expandTouchArea(agreementCheckBox, iconPaddingValue);

			// glide加载图标
			final int radiusValue = (int) getResources().getDimension(R.dimen.dp_15);
			// The logo is drawn with corners rounded by the dp_15 radius, and the subclass chooses
			// the drawable through getLogoRes.
			final RequestOptions mRequestOptions = RequestOptions.bitmapTransform(new RoundedCorners(radiusValue));
			Glide.with(this).load(getLogoRes()).apply(mRequestOptions).into(iv_login);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initBeforeView() {

	}

	@Override
	protected int getStatusBarColor() {
		return 0;
	}

	private void setAgreementSpan() {
		try {
			String service = getString(R.string.agreement_1);
			String privacy = getString(R.string.agreement_2);
			String agree_string = getString(R.string.agreement_login_content);

			// The template takes the service name and the privacy name as its two format
			// arguments.
			final String formatAgree = String.format(agree_string, service, privacy);

			// Both click spans and both color spans use fixed start offsets 10 and 17, each
			// running for the length of its name. For example, a 6-character service name is
			// linked over characters 10 to 15. The spans land on the names only while the
			// formatted template places them at those positions, so editing the string resource
			// means checking these offsets.
			final SpannableString spannableText = new SpannableString(formatAgree);
			// 设置用户协议的点击事件
			spannableText.setSpan(new AgreementDialog.NoUnderlineSpan() {
				@Override
				public void onClick(final View widget) {
					// Each link opens a page under the stored baseUrl, which defaults to an empty
					// string when none has been saved. getString supplies the failure message
					// passed to openUrl.
					openUrl(Hawk.get("baseUrl", "") + "OAPlus/view/agreement/servicesYozoZhxt.html", getString(R.string.text_url_fail));
				}
			}, 10, 10 + service.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// 设置隐私政策申明的点击事件
			spannableText.setSpan(new AgreementDialog.NoUnderlineSpan() {
				@Override
				public void onClick(final View widget) {
					openUrl(Hawk.get("baseUrl", "") + "OAPlus/view/agreement/privacyYozoZhxt.html", getString(R.string.text_url_fail));
				}
			}, 17, 17 + privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// 设置文字的前景色
			spannableText.setSpan(new ForegroundColorSpan(getResources().getColor(getAgreementLinkColorRes())), 10, 10 + service.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableText.setSpan(new ForegroundColorSpan(getResources().getColor(getAgreementLinkColorRes())), 17, 17 + privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			agreementText.setText(spannableText);

			agreementText.setHighlightColor(getResources().getColor(android.R.color.transparent));// 不然点击之后默认背景是变灰色的
			// LinkMovementMethod routes taps on the text to the span onClick handlers; without it
			// the links do not react.
			agreementText.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setListeners() {
		// Relies on the fields assigned in initView. If one is null, the exception is swallowed
		// and the listeners after it are not attached.
		try {

			// 同意勾选
			agreementCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> saveAgreementState(buttonView, isChecked));

			// 账号输入框焦点变化
			accountEdit.setOnFocusChangeListener(this::updateAccountBackground);

			// 密码输入框焦点变化
			passwordEdit.setOnFocusChangeListener(this::updatePasswordBackground);

			// 键盘点击监听
			passwordEdit.setOnEditorActionListener(this::onEditorAction);

			// 登录
			loginButton.setOnClickListener(this::onLoginClick);

			// 设置
			findViewById(R.id.iv_setting).setOnClickListener(this::onSettingClick);

		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	private static void saveAgreementState(final CompoundButton buttonView, final boolean isChecked) {
		// Both keys receive the same value here, whereas the agreement dialog writes only
		// agreementAgree. initData checks the box only when both are true.
		Hawk.put("agreementAgree", isChecked);// boolean 协议同意
		Hawk.put("agreementAgreeChecked", isChecked);
		// Also stored through the application instance's putData under the same key.
		MyApplicationLike.instance.putData("agreementAgree", isChecked);
	}

	/**
	 * The account and password rows share getAccountBackgroundRes for their frame, but each has
	 * its own icon hook.
	 */
	private void updateAccountBackground(final View v, final boolean hasFocus) {
		if (accountLayout != null) {
			accountLayout.setBackgroundResource(getAccountBackgroundRes(hasFocus));
		}
		if (accountIcon != null) {
			accountIcon.setImageResource(getAccountIconRes(hasFocus));
		}
	}

	private void updatePasswordBackground(final View v, final boolean hasFocus) {
		if (passwordLayout != null) {
			passwordLayout.setBackgroundResource(getAccountBackgroundRes(hasFocus));
		}
		if (passwordIcon != null) {
			passwordIcon.setImageResource(getPasswordIconRes(hasFocus));
		}
	}

	private boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
		// Only the Done action starts login and consumes the event. Other IME actions return false
		// so the default behaviour still runs.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			checkAgreementAndLogin();
			return true;
		}
		return false;
	}

	private void onLoginClick(final View v) {
		checkAgreementAndLogin();
	}

	private void onSettingClick(final View v) {
		openServerSetting();
	}

	/**
	 * Checks READ_PHONE_STATE and calls granted.onSuccess when the flow allows login to continue.
	 * With forceRequest false, the listener is called whatever the user answers; with true, a
	 * refusal shows the denied dialog instead.
	 */
	public void checkPermissionThen(final boolean forceRequest, final LoginPermissionListener granted) {
		// 需要的权限
		final String[] p = new String[]{Manifest.permission.READ_PHONE_STATE};
		final RxPermissions rxPermissions = new RxPermissions(this);
		// blockingSubscribe waits on the calling thread until the rationale observable completes
		// before returning.
		rxPermissions.shouldShowRequestPermissionRationale(this, p).blockingSubscribe(aBoolean -> handlePermissionResult(granted, rxPermissions, p, forceRequest, aBoolean));
	}

	private void handlePermissionResult(final LoginPermissionListener granted, final RxPermissions rxPermissions, final String[] p, final boolean forceRequest, final Boolean aBoolean) throws Exception {
		// A true result notifies the listener directly without requesting. A false result starts
		// the system request, whose answer arrives asynchronously.
		if (aBoolean) {
			notifyPermissionGranted(granted);
		} else {
			rxPermissions.request(p).subscribe(aBoolean2 -> handlePermissionRequest(forceRequest, granted, p, aBoolean2));
		}
	}

	private void handlePermissionRequest(final boolean forceRequest, final LoginPermissionListener granted, final String[] p, final Boolean aBoolean2) throws Exception {
		if (forceRequest) {
			if (aBoolean2) {
				notifyPermissionGranted(granted);
			} else {
				showPermissionDeniedDialog(false, p);
			}
		} else {
			notifyPermissionGranted(granted);
		}
	}

	private void notifyPermissionGranted(final LoginPermissionListener granted) {
		if (granted != null) {
			granted.onSuccess();
		}
	}

	private void checkAgreementAndLogin() {
		try {

			// A null checkbox counts as not agreed.
			final boolean isChecked = agreementCheckBox != null && agreementCheckBox.isChecked();

			// Without agreement, the keyboard is hidden, a prompt is toasted, and no permission or
			// network step runs.
			if (!isChecked) {

				if (accountEdit != null) {
					KeyboardUtils.hideKeyboard(LoginBaseActivity.this, accountEdit);
				}

				ToastUtil.showToast(getString(R.string.please_agree_agreement));
				return;
			}

			// 不强制申请权限，未授权时也继续登录
			checkPermissionThen(false, this::doLogin);

		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	private void doLogin() {
		// Both fields are trimmed, so input of only spaces counts as empty. The account is checked
		// before the password is read.
		final String account = accountEdit != null ? accountEdit.getText().toString().trim() : "";
		// 判断账号和密码是否为空
		if (TextUtils.isEmpty(account)) {
			ToastUtil.showToast(getString(R.string.please_input_account));
			return;
		}
		final String password = passwordEdit != null ? passwordEdit.getText().toString().trim() : "";
		if (TextUtils.isEmpty(password)) {
			ToastUtil.showToast(getString(R.string.please_input_password));
			return;
		}
		// 隐藏输入法
		if (accountEdit != null) {
			KeyboardUtils.hideKeyboard(LoginBaseActivity.this, accountEdit);
		}
		if (passwordEdit != null) {
			KeyboardUtils.hideKeyboard(LoginBaseActivity.this, passwordEdit);
		}

		// The literal account _develop opens the developer settings screen instead of logging in.
		// The password must still be non-empty to reach this point.
		if (TextUtils.equals("_develop", account)) {
			openDeveloperSettings();
			return;
		}

		// 去鉴权
		final String publicKey = Hawk.get("publicKey", "");
		// A stored public key skips the fetch. With no saved login user, or one without a URL, the
		// server setting is checked first with that key; with one, the flow goes straight to the
		// device check.
		if (TextUtils.isEmpty(publicKey)) {
			// 重新去获取公钥
			fetchPublicKeyAndLogin(account, password);
		} else {
			if (!hasSavedLoginUser()) {
				checkServerAndLogin(account, password, publicKey);
			} else {
				checkDeviceAndLogin(account, password);
			}
		}
	}

	private void fetchPublicKeyAndLogin(final String account, final String password) {
		// The loading dialog shown here stays up through the following steps, each replacing its
		// message. It is hidden only on a failure, when offline, or in onLoginDone.
		showLoadingDialog(getResources().getString(R.string.loading_get_public_key));
		ApiServiceManager.fetchPublicKey(Hawk.get("baseUrl", ""), true, new ApiSerivceString2Listener() {
			@Override
			public void onSubscribe(final Disposable d) {
				// Each step stores its subscription in the shared disposable field, so the field
				// holds the most recently started request.
				disposable = d;
			}

			@Override
			public void onResult(final int code, final String msg, final String pk) {
				// A code of 0 means success. The fetched key is passed on only to the server
				// check, since the device check does not take it.
				if (code == 0) {
					if (!hasSavedLoginUser()) {
						checkServerAndLogin(account, password, pk);
					} else {
						checkDeviceAndLogin(account, password);
					}
				} else {
					hideLoadingDialog();
					ToastUtil.showToast(msg);
				}
			}
		});

	}

	private void checkServerAndLogin(final String account, final String password, final String pk) {
		try {
			showLoadingDialog(getResources().getString(R.string.loading_check_server_settting));
			// The base URL, credentials and public key go to checkServerSetting, and only success
			// continues to the device-bind check.
			ApiServiceManager.checkServerSetting(Hawk.get("baseUrl", ""), account, password, pk, new ApiSerivceStringListener() {
				@Override
				public void onSubscribe(final Disposable d) {
					disposable = d;
				}

				@Override
				public void onResult(final int code, final String msg) {
					if (code == 0) {
						checkDeviceAndLogin(account, password);
					} else {
						hideLoadingDialog();
						ToastUtil.showToast(msg);
					}
				}
			});
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	private void checkDeviceAndLogin(final String account, final String password) {
		showLoadingDialog(getResources().getString(R.string.loading_check_device));
		// The bind check sends the literal "1", the device name, the account and the device id.
		ApiServiceManager.checkBindStatus(new CheckBindStatusParams("1", AppUtil.getDeviceName(), account, AppUtil.getDeviceId(getApplicationContext())), new ApiSerivceStringListener() {
			@Override
			public void onSubscribe(final Disposable d) {
				disposable = d;
			}

			@Override
			public void onResult(final int code, final String msg) {
				if (code == 0) {
					// Connectivity is checked again after the bind check succeeds, so login is not
					// attempted when offline; the dialog is hidden first.
					if (!NetworkUtils.isConnected(MyApplicationLike.instance.getApplication())) {
						hideLoadingDialog();
						// 无网络时提示
						ToastUtil.showToast(getResources().getString(R.string.text_network_is_disconnect));
						return;
					}
					loginWithAccount(account, password);
				} else {
					hideLoadingDialog();
					ToastUtil.showToast(msg);
				}
			}
		});
	}

	private void loginWithAccount(final String account, final String password) {
		showLoadingDialog(getResources().getString(R.string.loading_loging));

		// When the application reports both isZhxt and isYozooaTestAccount for these credentials,
		// the attempt is refused locally with an error toast and no login request is sent.
		if (MyApplicationLike.instance.isZhxt() && MyApplicationLike.instance.isYozooaTestAccount(account, password)) {
			hideLoadingDialog();
			ToastUtil.showToast("账号或者密码错误");
			return;
		}

		ApiServiceManager.login(account, password, new ApiSerivceStringListener() {
			@Override
			public void onSubscribe(final Disposable d) {
				disposable = d;
			}

			@Override
			public void onResult(final int code, final String msg) {
				if (code == 0) {
					fetchUserInfo();
				} else {
					hideLoadingDialog();
					// A failed login with an empty message hides the dialog without a toast.
					if (!TextUtils.isEmpty(msg)) {
						ToastUtil.showToast(msg);
					}
				}
			}
		});
	}

	private void fetchUserInfo() {
		showLoadingDialog(getResources().getString(R.string.loading_get_user_info));
		ApiServiceManager.queryUserInfo(new ApiSerivceDataListener() {
			@Override
			public void onSubscribe(final Disposable d) {
				disposable = d;
			}

			@Override
			public void onResult(final int code, final String msg, final Object data) {
				// data is cast to QueryByUser before handling. Success needs both code 0 and a
				// non-null object.
				handleUserInfo(code, msg, (QueryByUser) data);
			}

			public void handleUserInfo(final int code, final String msg, final QueryByUser vo) {
				if (code == 0 && vo != null) {
					onUserInfoLoaded();
				} else {
					ToastUtil.showToast(msg);
					hideLoadingDialog();
				}
			}
		});
	}

	private void onUserInfoLoaded() {
		// registerWebStorage is posted before the delayed onLoginDone on the same handler, so
		// storage registration runs first. The loading dialog stays up during the 1000 ms delay.
		mainHandler.post(LoginBaseActivity::registerWebStorage);
		mainHandler.postDelayed(this::onLoginDone, 1000);
	}

	private static void registerWebStorage() {
		// The storage URL is the init-store URL for the web view manager's base URL, with the user
		// id appended.
		MyApplicationLike.instance.registerLocalstorage(
				MyApplicationLike.instance.getWebViewManager().getInitStoreUrl(MyApplicationLike.instance.getWebViewManager().getBaseUrl()) + MyApplicationLike.instance.getHawkManager().getUserId(), null);
	}

	private void onLoginDone() {
		hideLoadingDialog();
		ToastUtil.showToast(getResources().getString(R.string.login_success));
		onLoginSuccess();
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}

	@Override
	public boolean hasTitleBar() {
		return false;
	}

	@Override
	public void initData() {
		try {

			// fromExitApp is read here and used in onResume to close the other activities.
			if (getIntent() != null) {
				fromExitApp = getIntent().getBooleanExtra("isFromExitApp", false);
			}

			fillSavedAccount();

			// agreementAgree alone decides between auto-login and showing the dialog, but the box
			// starts checked only when agreementAgreeChecked is true as well. If agreementAgree is
			// true and agreementAgreeChecked is false, the box stays unchecked and an auto-login
			// attempt stops at the agreement toast.
			final boolean agreementAgree = Hawk.get("agreementAgree", false);// boolean 协议同意
			final boolean agreementAgreeChecked = Hawk.get("agreementAgreeChecked", false);

			agreementCheckBox.setChecked(agreementAgree && agreementAgreeChecked);

			if (agreementAgree) {
				checkNetworkAndAutoLogin();
			} else {
				showAgreementDialog();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	private void checkNetworkAndAutoLogin() {
		// When offline, this only shows a toast. When online, login starts automatically if the
		// auto-login flag is set and a saved user with a URL exists.
		if (!NetworkUtils.isConnected(this)) {
			// 无网络时提示
			ToastUtil.showToast(getResources().getString(R.string.text_network_is_disconnect));
		} else {
			final boolean isAutoLogin = MyApplicationLike.instance.getHawkManager().isAutoLogin();
			if (isAutoLogin && hasSavedLoginUser()) {
				checkAgreementAndLogin();
			}
		}
	}

	private void showAgreementDialog() {
		// Returns early while a dialog is already showing, so repeated calls do not stack dialogs.
		try {

			// 弹出用户协议窗体
			if (agreementDialog != null && agreementDialog.isShowing()) {
				return;
			}

			agreementDialog = new AgreementDialog(this, new AgreementDialog.AgreementListener() {
				@Override
				public void onAgree() {
					// Accepting stores only agreementAgree, then installs Tinker and starts the
					// other SDKs through the application before checking the box and trying
					// auto-login.
					Hawk.put("agreementAgree", true);// boolean 协议同意
					MyApplicationLike.instance.putData("agreementAgree", true);

					// 安装Tinker
					MyApplicationLike.instance.installTinker();

					// 初始化其他SDK
					MyApplicationLike.instance.initOtherSdk();

					agreementCheckBox.setChecked(true);
					checkNetworkAndAutoLogin();
				}

				@Override
				public void onDisagree() {
					// Refusing stores false and unchecks the box, so a later login tap stops at
					// the agreement toast.
					Hawk.put("agreementAgree", false);// boolean 协议同意
					MyApplicationLike.instance.putData("agreementAgree", false);
					agreementCheckBox.setChecked(false);
				}

				@Override
				public void onUserAgreementClick() {
					openUrl(Hawk.get("baseUrl", "") + "OAPlus/view/agreement/servicesYozoZhxt.html", getString(R.string.text_url_fail));
				}

				@Override
				public void onPrivacyClick() {
					openUrl(Hawk.get("baseUrl", "") + "OAPlus/view/agreement/privacyYozoZhxt.html", getString(R.string.text_url_fail));
				}
			});
			agreementDialog.show();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;

		// When started from exiting the app, finishOtherActivities is called on every resume with
		// the class registered for LOGIN_ACTIVITY, falling back to LoginActivity.
		if (fromExitApp) {
			MyApplicationLike.instance.getActivityLifecycleManager().finishOtherActivities(MyApplicationLike.instance.getActivityClassByType("LOGIN_ACTIVITY", LoginActivity.class));
		}

	}

	private void fillSavedAccount() {
		// Fields are filled only for a saved user with a non-empty URL, the same test as
		// hasSavedLoginUser. The local-storage registration below runs in every case.
		final LoginUserInfoBean user = Hawk.get("loginUserInfo", null);
		if (user != null && !TextUtils.isEmpty(user.getUrl())) {
			if (accountEdit != null) {
				accountEdit.setText(user.getAccount());
			}
			if (passwordEdit != null) {
				passwordEdit.setText(user.getPassword());
			}
		}
		MyApplicationLike.instance.registerLocalstorage(MyApplicationLike.instance.getWebViewManager().getStorageKey(MyApplicationLike.instance.getWebViewManager().getBaseUrl()), null);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 10000 is the one openServerSetting uses, so returning from server settings
		// refills the fields.
		if (requestCode == 10001) {

		} else if (requestCode == 10000) {
			// 在设置界面更新了服务器地址后
			fillSavedAccount();
		}
	}

	private boolean hasSavedLoginUser() {
		final LoginUserInfoBean user = Hawk.get("loginUserInfo", null);
		return user != null && !TextUtils.isEmpty(user.getUrl());
	}

	private void openServerSetting() {
		try {
			startActivityForResult(new Intent(LoginBaseActivity.this, ServerSettingActivity.class), 10000);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	private void onLoginSuccess() {
		// Turning auto-login on means a later start of this screen tries to log in without a tap,
		// provided the agreement and a saved user exist.
		MyApplicationLike.instance.getHawkManager().setAutoLogin(true);
		// Posting to the main handler then opens the subclass's main screen and finishes this one.
		mainHandler.post(this::finishAfterLogin);
	}

	private void finishAfterLogin() {
		openMainScreen();
		finish();
	}

	private void openDeveloperSettings() {
		startActivity(new Intent(this, SettingDeveloperDebugActivity.class));
	}

	@Override
	public void onBackPressed() {
		// Back is ignored until the first onResume has set resumed, and nothing in this class
		// resets it to false.
		if (resumed) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			if (agreementDialog != null) {
				agreementDialog.setListener(null);
				agreementDialog.dismiss();
				agreementDialog = null;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Called after a successful login, just before this activity finishes.
	 */
	protected abstract void openMainScreen();

	/**
	 * The icon hooks get the focus state from the field's focus listener, and the returned ids go
	 * straight to setImageResource.
	 */
	protected abstract int getPasswordIconRes(boolean hasFocus);

	protected abstract int getAccountIconRes(boolean hasFocus);

	/**
	 * Used for the backgrounds of both input rows.
	 */
	protected abstract int getAccountBackgroundRes(boolean hasFocus);

	protected abstract int getLogoRes();

	/**
	 * Color resource id, read with getColor for both link spans.
	 */
	protected abstract int getAgreementLinkColorRes();

}
