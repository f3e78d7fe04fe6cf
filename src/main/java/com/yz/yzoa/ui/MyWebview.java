/*
 * Extends the SDK WebView so that native login and message data can be pushed into the hosted
 * page's localStorage and sessionStorage, or passed as URL query parameters. Values are read from
 * Hawk storage and from the application's Hawk manager. Small builder methods turn them into
 * JavaScript setItem and removeItem statements. On KitKat and later these run through
 * evaluateJavascript; on older systems they run as a javascript: URL followed by a reload. The
 * isWindow flag threads through every builder: true prefixes each statement with "window." for
 * direct evaluation, and false relies on local variables that the javascript: URL wrapper
 * declares. initWeb should be called before pages load so that settings, cookies and the title
 * callback are in place.
 */
package com.yz.yzoa.ui;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ZoomButtonsController;

import com.orhanobut.hawk.Hawk;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.listener.MyWebViewListener;
import com.yz.yzoa.manager.LogManager;
import com.yz.yzoa.model.GetMessageInfoBean;
import com.yz.yzoa.model.GetTokenBean;
import com.yz.yzoa.model.QueryByUser;
import com.yz.yzoa.model.StorageEnum;
import com.yz.yzoa.model.UserBeanStorage;
import com.yz.yzoa.util.ContactBuilder;
import com.yz.yzoa.web.WebPageClient;
import com.yz.yzoa.web.WebViewChromeClient;

import java.lang.reflect.Field;

public class MyWebview extends WebView
{
    private static final String TAG = "MyWebViewClient--";
    /**
     * Kept so getMyWebViewClient can return the client installed through setMyWebViewClient; it is
     * null until that method is called.
     */
    private WebPageClient myWebViewClient;
    /**
     * Receives page titles from the chrome client installed in initWeb; it may stay null, and its
     * only use checks for that.
     */
    private MyWebViewListener myWebViewListener;

    public MyWebview( Context context )
    {
        super( context );
    }

    public MyWebview( Context context, AttributeSet attributeSet )
    {
        super( context, attributeSet );
    }

    public MyWebview( Context context, AttributeSet attributeSet, int defStyleAttr )
    {
        super( context, attributeSet, defStyleAttr );
    }

    /**
     * Only this constructor and the next one set the listener; the others leave it null until
     * setMyWebViewListener is called.
     */
    public MyWebview( Context context, AttributeSet attributeSet, int defStyleAttr, MyWebViewListener myWebViewListener )
    {
        super( context, attributeSet, defStyleAttr );
        this.myWebViewListener = myWebViewListener;
    }

    public MyWebview( Context context, AttributeSet attributeSet, int defStyleAttr, boolean privateBrowsing, MyWebViewListener myWebViewListener )
    {
        super( context, attributeSet, defStyleAttr, privateBrowsing );
        this.myWebViewListener = myWebViewListener;
    }

    /**
     * Applies the WebSettings, enables third-party cookies where supported and installs the chrome
     * client. JavaScript and DOM storage must be on for the storage scripts built by the other
     * methods to have any effect.
     */
    public void initWeb()
    {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled( true );
        settings.setDomStorageEnabled( true );
        // Caps the application cache at 8 * 1024 * 1024 = 8,388,608 bytes, stored in the app cache
        // directory set below.
        settings.setAppCacheMaxSize( 8 * 1024 * 1024L );
        settings.setJavaScriptCanOpenWindowsAutomatically( true );
        settings.setDefaultTextEncodingName( "utf-8" );
        settings.setNeedInitialFocus( true );
        settings.setSupportZoom( true );

        // Built-in zoom stays on for pinch gestures, while setDisplayZoomControls(false) further
        // down hides the on-screen buttons.
        settings.setBuiltInZoomControls( true );
        settings.setLayoutAlgorithm( WebSettings.LayoutAlgorithm.NARROW_COLUMNS );
        settings.setUseWideViewPort( true );
        settings.setLoadWithOverviewMode( true );

        settings.setSavePassword( true );
        settings.setSaveFormData( true );

        settings.setGeolocationEnabled( true );
        settings.setDisplayZoomControls( false );
        // MyApplicationLike.instance must already be set when initWeb runs, or this line throws a
        // NullPointerException.
        settings.setAppCachePath( MyApplicationLike.instance.getApplication().getCacheDir().getAbsolutePath() );
        settings.setPluginState( WebSettings.PluginState.ON );
        settings.setDatabaseEnabled( true );
        settings.setAppCacheEnabled( true );
        settings.setAllowFileAccess( true );
        settings.setAllowContentAccess( true );
        settings.setRenderPriority( WebSettings.RenderPriority.NORMAL );
        settings.setLoadsImagesAutomatically( true );
        // Pages loaded from file URLs may not read other files or cross-origin content, even
        // though general file access is allowed above.
        settings.setAllowFileAccessFromFileURLs( false );
        settings.setAllowUniversalAccessFromFileURLs( false );

        settings.setCacheMode( WebSettings.LOAD_DEFAULT );
        settings.supportMultipleWindows();
        settings.setBlockNetworkImage( false );
        settings.setMediaPlaybackRequiresUserGesture( true );

        requestFocus();
        CookieManager cookieManager = CookieManager.getInstance();
        // The third-party cookie setting exists only from Lollipop on, so older systems keep the
        // cookie manager's default behaviour.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
        {
            cookieManager.setAcceptThirdPartyCookies( this, true );
        }

        // The lambda reads the listener field each time a title arrives, not when initWeb runs, so
        // a listener set afterwards still receives titles.
        setWebChromeClient( new WebViewChromeClient( title ->
                                                     {
                                                         if( myWebViewListener != null )
                                                         {
                                                             myWebViewListener.onReceivedTitle( title );
                                                         }
                                                     } ) );
    }

    /**
     * Writes the fixed flags, the login data and any message-specific keys in one script. On
     * KitKat and later the script runs in place and its result is ignored. Earlier versions get
     * the same statements without the window prefix, wrapped in a javascript: URL, and the page is
     * then reloaded. Any failure is printed and swallowed, so callers get no signal.
     */
    public void setLocalStorage( UserBeanStorage userBeanStorage, GetMessageInfoBean getMessageInfoBean )
    {
        try
        {
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
            {
                // Local storage statements come first, then session ones. With a non-null user the
                // session part holds the user's id and name; otherwise its keys are chosen by the
                // message's busType.
                String value = getLocalStorageJsString( true, getMessageInfoBean ) +
                        getSessionStorageJsString( true, userBeanStorage, getMessageInfoBean );
                evaluateJavascript( value, new ValueCallback< String >()
                {
                    @Override
                    public void onReceiveValue( String s )
                    {
                    }
                } );
            }
            else
            {
                // Statements built with isWindow false refer to localStorage and sessionStorage
                // directly. That only works inside the wrapper from getJSUrl, which declares those
                // names.
                loadUrl( getJSUrl( userBeanStorage, getMessageInfoBean ) );
                // The page is reloaded after the script runs so that its code starts again with
                // the values now in storage.
                reload();
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Pushes only the one group of keys selected by storageEnum, using the same KitKat split as
     * the other overload. For example, ACCESSTOKEN on a newer device evaluates
     * "window.localStorage.setItem('access_token','…');" with the token read from the Hawk
     * manager.
     */
    public void setLocalStorage( StorageEnum storageEnum )
    {
        try
        {
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
            {
                String value = getLocalStorageString( storageEnum, true ) +
                        getSessionStorageString( storageEnum, true );
                evaluateJavascript( value, new ValueCallback< String >()
                {
                    @Override
                    public void onReceiveValue( String s )
                    {
                    }
                } );
            }
            else
            {
                loadUrl( getJSUrl( getLocalStorageString( storageEnum, false ),
                                   getSessionStorageString( storageEnum, false ) ) );
                reload();
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Maps each listed enum constant to one builder. USERINFO expands to six setItem statements
     * and the others to one each. A constant not listed, a null storageEnum (the switch throws and
     * the exception is caught) or a builder failure leaves the empty string.
     */
    public String getLocalStorageString( StorageEnum storageEnum, boolean isWindow )
    {
        String value = "";
        try
        {
            switch( storageEnum )
            {
                case BASEURL:
                    value = getBaseUrlStorage( isWindow );
                    break;
                case ACCESSTOKEN:
                    value = getAccessTokenStorage( isWindow );
                    break;
                case PUBLICKEY:
                    value = getPublicKeyStorage( isWindow );
                    break;
                case USERINFO:
                    value = getUserInfoStorage( isWindow );
                    break;
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return value;
    }

    public String getSessionStorageString( StorageEnum storageEnum, boolean isWindow )
    {
        String value = "";
        try
        {
            switch( storageEnum )
            {

            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Removes the selected-person and department keys listed in getClearLocalStorageJsString. On
     * KitKat and later it also logs the script and the value it returned. On older systems the
     * removals run as a javascript: URL and the page reloads; exceptions are printed and
     * swallowed.
     */
    public void clearStore()
    {
        try
        {
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
            {
                String value = getClearLocalStorageJsString( true );
                evaluateJavascript( value, new ValueCallback< String >()
                {
                    @Override
                    public void onReceiveValue( String s )
                    {
                        // value is captured from the enclosing method; it is effectively final,
                        // which the anonymous class requires.
                        LogManager.logTagged( TAG, "js:" + value + "value:" + s );
                    }
                } );
            }
            else
            {
                loadUrl( getClearLocalStorageJSUrl() );
                reload();
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * When both arguments are null the session fragment is skipped, so the URL writes only local
     * storage. Otherwise session statements are built from whichever argument is present.
     */
    private String getJSUrl( UserBeanStorage userBeanStorage, GetMessageInfoBean getMessageInfoBean ) throws Exception
    {
        String js = getLocalStorageJsString( false, getMessageInfoBean );
        String sessionJs = "";
        if( userBeanStorage == null && getMessageInfoBean == null )
        {
            sessionJs = "";
        }
        else
        {
            sessionJs = getSessionStorageJsString( false, userBeanStorage, getMessageInfoBean );
        }
        return getJSUrl( js, sessionJs );
    }

    /**
     * Wraps the fragments in an immediately invoked function. It declares local localStorage and
     * sessionStorage variables only for non-empty fragments, because those fragments were built
     * without the window prefix. Example: js "localStorage.setItem('browser',0);" with an empty
     * sessionJS yields "javascript:(function(){ var localStorage =
     * window.localStorage;localStorage.setItem('browser',0);})()".
     */
    private String getJSUrl( String js, String sessionJS ) throws Exception
    {
        StringBuffer bufferJs = new StringBuffer();
        bufferJs.append( "javascript:(function(){ " );
        if( !TextUtils.isEmpty( js ) )
        {
            bufferJs = bufferJs.append( "var localStorage = window.localStorage;" );
            bufferJs = bufferJs.append( js );
        }
        if( !TextUtils.isEmpty( sessionJS ) )
        {
            bufferJs = bufferJs.append( "var sessionStorage = window.sessionStorage;" );
            bufferJs = bufferJs.append( sessionJS );
        }
        bufferJs = bufferJs.append( "})()" );
        return bufferJs.toString();
    }

    /**
     * Uses the same wrapper as getJSUrl but always declares localStorage, since the clear fragment
     * is never empty.
     */
    private String getClearLocalStorageJSUrl() throws Exception
    {
        StringBuffer bufferJs = new StringBuffer();
        bufferJs.append( "javascript:(function(){ " );
        bufferJs.append( "var localStorage = window.localStorage;" );
        bufferJs.append( getClearLocalStorageJsString( false ) );
        bufferJs.append( "})()" );
        return bufferJs.toString();
    }

    /**
     * Builds statements in a fixed order: first the constant flags browser, jhCordova, platfrom
     * and appServer; then base URL, public key, access token and user info; then keys for the
     * message's busType. The emptiness checks drop a part only when its builder caught an
     * exception or, for user info, found no stored user. An empty stored value still yields a
     * statement such as "localStorage.setItem('baseurl','');".
     */
    private String getLocalStorageJsString( boolean isWindow, GetMessageInfoBean getMessageInfoBean ) throws Exception
    {
        StringBuffer stringBuffer = new StringBuffer();
        // setItemDataInt writes numbers unquoted, while the constant strings that follow go
        // through the quoting setter.
        stringBuffer.append( setItemDataInt( isWindow, "browser", 0 ) );
        stringBuffer.append( setItemDataInt( isWindow, "jhCordova", 1 ) );
        stringBuffer.append( setLocalStorageItemDataString( isWindow, "platfrom", "yz6" ) );
        stringBuffer.append( setLocalStorageItemDataString( isWindow, "appServer", "yz6" ) );
        String baseUrl = getBaseUrlStorage( isWindow );
        if( !TextUtils.isEmpty( baseUrl ) )
        {
            stringBuffer.append( baseUrl );
        }
        String publicKey = getPublicKeyStorage( isWindow );
        if( !TextUtils.isEmpty( publicKey ) )
        {
            stringBuffer.append( publicKey );
        }
        String accessToken = getAccessTokenStorage( isWindow );
        if( !TextUtils.isEmpty( accessToken ) )
        {
            stringBuffer.append( accessToken );
        }
        String userInfo = getUserInfoStorage( isWindow );
        if( !TextUtils.isEmpty( userInfo ) )
        {
            stringBuffer.append( userInfo );
        }
        // Matching on busType is exact and case-sensitive; a null message, an empty type or any
        // other type adds nothing. For "knowledge", getSessionStorageJsString also writes the same
        // two keys to sessionStorage when no user is passed.
        if( getMessageInfoBean != null && !TextUtils.isEmpty( getMessageInfoBean.getBusType() ) )
        {
            switch( getMessageInfoBean.getBusType() )
            {
                case "taskManager":
                    stringBuffer.append( setLocalStorageItemDataString( isWindow, "taskId",
                                                                        getMessageInfoBean.getTaskId() ) );
                    stringBuffer.append( setLocalStorageItemDataString( isWindow, "parentTaskId",
                                                                        getMessageInfoBean.getParentTaskId() ) );
                    stringBuffer.append( setLocalStorageItemDataString( isWindow, "parentTaskName",
                                                                        getMessageInfoBean.getParentTaskName() ) );
                    stringBuffer.append( setLocalStorageItemDataString( isWindow, "parentTaskStratTime",
                                                                        getMessageInfoBean.getParentTaskStratTime() ) );
                    break;
                //日程
                case "calendar":
                    stringBuffer.append( setLocalStorageItemDataString( isWindow, "calendarId",
                                                                        getMessageInfoBean.getCalendarId() ) );
                    break;
                //知识
                case "knowledge":
                    stringBuffer.append( setLocalStorageItemDataString( isWindow, "knowledgeId",
                                                                        getMessageInfoBean.getBusId() ) );
                    stringBuffer.append( setLocalStorageItemDataString( isWindow, "knowTitle",
                                                                        getMessageInfoBean.getTitle() ) );
                    break;
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Produces five removeItem statements, one per key. Removing an absent key has no effect in
     * Web Storage, so calling this repeatedly is harmless.
     */
    private String getClearLocalStorageJsString( boolean isWindow ) throws Exception
    {
        StringBuffer stringBuffer = new StringBuffer();
        //清楚人员
        stringBuffer.append( clearLocalStorageItemDataString( isWindow, "pubsetuserlist1" ) );
        stringBuffer.append( clearLocalStorageItemDataString( isWindow, "pubsetuserlist2" ) );
        //清楚人员（1个）
        stringBuffer.append( clearLocalStorageItemDataString( isWindow, "pubsinglesetuserlist" ) );
        //清楚部门
        stringBuffer.append( clearLocalStorageItemDataString( isWindow, "pubsetdeptlist" ) );
        //清楚已选人员或部门缓存
        stringBuffer.append( clearLocalStorageItemDataString( isWindow, "commonInstruts" ) );
        return stringBuffer.toString();
    }

    /**
     * A non-null user takes precedence: it writes ten fixed and user-derived keys, and the message
     * is then ignored even if it has a busType. Without a user, only netCall and knowledge
     * messages add keys. taskManager and calendar are matched but write nothing here, and any
     * other type gives an empty result.
     */
    private String getSessionStorageJsString( boolean isWindow, UserBeanStorage userBeanStorage, GetMessageInfoBean
            getMessageInfoBean ) throws Exception
    {
        StringBuffer bufferJs = new StringBuffer();
        if( userBeanStorage != null )
        {
            //传用户给h5
            bufferJs = bufferJs.append( setSessionStorageItemDataString( isWindow, "wxImg", "" ) );
            bufferJs = bufferJs.append( setSessionStorageItemDataString( isWindow, "times", "1" ) );
            bufferJs = bufferJs.append( setSessionStorageItemDataString( isWindow, "mainFlag", "1" ) );
            bufferJs = bufferJs.append( setSessionStorageItemDataString( isWindow, "inputID", "Receive" ) );
            bufferJs = bufferJs.append( setSessionStorageItemDataString( isWindow, "ifSms", "0" ) );
            bufferJs = bufferJs.append( setSessionStorageItemDataString( isWindow, "divVoice", "" ) );
            bufferJs = bufferJs.append( setSessionStorageItemDataString( isWindow, "divBigImg", "" ) );
            bufferJs = bufferJs.append( setSessionStorageItemDataString( isWindow, "UserListExist", "1" ) );
            // escapeJsString writes a null user ID or name as an empty string rather than the text
            // "null".
            bufferJs = bufferJs.append( setSessionStorageItemDataString( isWindow, "ReceiveUserIDList",
                                                                         userBeanStorage.getUserID() ) );
            bufferJs = bufferJs.append( setSessionStorageItemDataString( isWindow, "ReceiveUserNameList",
                                                                         userBeanStorage.getUserName() ) );
        }
        else
        {
            if( getMessageInfoBean != null && !TextUtils.isEmpty( getMessageInfoBean.getBusType() ) )
            {
                switch( getMessageInfoBean.getBusType() )
                {
                    case "netCall":
                        //网络电话
                        bufferJs = bufferJs.append( setSessionStorageItemDataString( isWindow, "callId",
                                                                                     getMessageInfoBean
                                                                                             .getCallId() ) );
                        bufferJs = bufferJs.append( setSessionStorageItemDataString( isWindow, "listType",
                                                                                     getMessageInfoBean
                                                                                             .getListType() ) );
                        bufferJs = bufferJs.append( setSessionStorageItemDataString( isWindow, "callRefer",
                                                                                     getMessageInfoBean
                                                                                             .getCallRefer() ) );
                        break;
                    case "knowledge":
                        //知识
                        bufferJs = bufferJs.append( setSessionStorageItemDataString( isWindow, "knowledgeId",
                                                                                     getMessageInfoBean
                                                                                             .getBusId() ) );
                        bufferJs = bufferJs.append( setSessionStorageItemDataString( isWindow, "knowTitle",
                                                                                     getMessageInfoBean
                                                                                             .getTitle() ) );
                        break;
                    case "taskManager":
                        //任务
                        break;
                    case "calendar":
                        //日程
                        break;
                }
            }
        }
        return bufferJs.toString();
    }


    /**
     * Reads "baseUrl" from Hawk with "" as the default, so a missing entry still produces a
     * setItem statement with an empty value. Only an exception yields "".
     */
    private String getBaseUrlStorage( boolean isWindow )
    {
        String value = "";
        try
        {
            value = setLocalStorageItemDataString( isWindow, "baseurl",
                                                   Hawk.get( "baseUrl", "" ) );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * The token comes from the application's Hawk manager rather than from a direct Hawk key. Any
     * exception there is only printed and leaves the result empty.
     */
    private String getAccessTokenStorage( boolean isWindow )
    {
        String value = "";
        try
        {
            value = setLocalStorageItemDataString( isWindow, "access_token",
                                                   MyApplicationLike.instance.getHawkManager().getAccessToken() );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Follows the same pattern as getBaseUrlStorage, reading "publicKey" with an empty default.
     */
    private String getPublicKeyStorage( boolean isWindow )
    {
        String value = "";
        try
        {
            value = setLocalStorageItemDataString( isWindow, "publicKey",
                                                   Hawk.get( "publicKey", "" ) );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Writes four account fields from the stored queryByUser object, then Gson JSON under two
     * keys: the stored getToken bean as "ar" and the whole user object as "userInfo". Hawk falls
     * back to a fresh QueryByUser when the key is missing, so the null check matters only if null
     * itself was stored. An exception midway keeps the statements appended so far.
     */
    private String getUserInfoStorage( boolean isWindow )
    {
        StringBuffer stringBuffer = new StringBuffer();
        try
        {
            QueryByUser queryByUser = Hawk.get( "queryByUser",
                                                                   new QueryByUser() );
            if( queryByUser != null )
            {
                stringBuffer.append( setLocalStorageItemDataString( isWindow, "appDepM", queryByUser
                        .getAppDepM() ) );
                stringBuffer.append( setLocalStorageItemDataString( isWindow, "appUAC", queryByUser.getAppUAC() ) );
                stringBuffer.append( setLocalStorageItemDataString( isWindow, "appUID", queryByUser.getAppUID() ) );
                stringBuffer.append( setLocalStorageItemDataString( isWindow, "appUNM", queryByUser.getAppUNM() ) );

                // The cast fixes the GetTokenBean type for Hawk's generic get; when nothing is
                // stored, the default empty bean is serialised.
                stringBuffer.append( setLocalStorageItemDataString( isWindow, "ar", new Gson().toJson((GetTokenBean)Hawk.get( "getToken", new GetTokenBean() ) )));
                stringBuffer.append( setLocalStorageItemDataString( isWindow, "userInfo", new Gson().toJson( queryByUser ) ) );
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return stringBuffer.toString();
    }

    /**
     * Example: isWindow true and "pubsetdeptlist" give
     * "window.localStorage.removeItem('pubsetdeptlist');". The name is not escaped, so it must not
     * contain a single quote.
     */
    private String clearLocalStorageItemDataString( boolean isWindow, String name )
    {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append( isWindow ? "window." : "" );
        stringBuffer.append( "localStorage.removeItem('" ).append( name ).append( "');" );
        return stringBuffer.toString();
    }

    /**
     * Only the value is escaped; the name is inserted as is. Example: isWindow false, "taskId" and
     * a'b give "localStorage.setItem('taskId','a\'b');".
     */
    private String setLocalStorageItemDataString( boolean isWindow, String name, String value )
    {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append( isWindow ? "window." : "" );
        stringBuffer.append( "localStorage.setItem('" ).append( name ).append( "',\'" ).append( escapeJsString( value ) ).append(
                "');" );
        return stringBuffer.toString();
    }

    /**
     * Uses the same format as setLocalStorageItemDataString but targets sessionStorage, for
     * example "window.sessionStorage.setItem('times','1');" when isWindow is true.
     */
    private String setSessionStorageItemDataString( boolean isWindow, String name, String value )
    {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append( isWindow ? "window." : "" );
        stringBuffer.append( "sessionStorage.setItem('" ).append( name ).append( "',\'" ).append( escapeJsString( value ) ).append(
                "');" );
        return stringBuffer.toString();
    }

    // Escapes a value so it stays inside a single-quoted JavaScript string literal; a missing value is empty
    private String escapeJsString( String value )
    {
        if( value == null )
        {
            return "";
        }
        // Backslashes are doubled first so that the backslashes added for quotes and line breaks
        // are not doubled again. Example: a'b becomes a\'b, and a newline becomes a backslash
        // followed by n, which keeps the literal on one line.
        return value.replace( "\\", "\\\\" )
                .replace( "'", "\\'" )
                .replace( "\n", "\\n" )
                .replace( "\r", "\\r" );
    }

    /**
     * The value is written as a bare number, so "browser" with 0 becomes
     * "localStorage.setItem('browser',0);". Web Storage then stores it as the string "0".
     */
    private String setItemDataInt( boolean isWindow, String name, int value )
    {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append( isWindow ? "window." : "" );
        stringBuffer.append( "localStorage.setItem('" ).append( name ).append( "'," ).append( value ).append(
                ");" );
        return stringBuffer.toString();
    }

    /**
     * Replaces the listener used for page titles. Because the chrome client reads the field on
     * each title, calling this after initWeb still takes effect.
     */
    public void setMyWebViewListener( MyWebViewListener myWebViewListener )
    {
        this.myWebViewListener = myWebViewListener;
    }

    /**
     * Each pair begins with "&", so the result is meant to be appended after an existing query
     * string, as in "&browser=0&jhCordova=yz6&platfrom=yz6&appServer=yz6&baseurl=…". Constant
     * values are appended as they are, while stored values pass through ContactBuilder.encode.
     */
    public String getUrlParams()
    {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append( "&" ).append( "browser" ).append( "=" ).append( 0 );
        stringBuffer.append( "&" ).append( "jhCordova" ).append( "=" ).append( "yz6" );
        stringBuffer.append( "&" ).append( "platfrom" ).append( "=" ).append( "yz6" );
        stringBuffer.append( "&" ).append( "appServer" ).append( "=" ).append( "yz6" );
        stringBuffer.append( "&" ).append( "baseurl" ).append( "=" ).append( ContactBuilder.encode( Hawk.get(
                "baseUrl", "" ) ) );
        stringBuffer.append( "&" ).append( "publicKey" ).append( "=" ).append( ContactBuilder.encode( Hawk.get(
                "publicKey", "" ) ) );
        stringBuffer.append( "&" ).append( "access_token" ).append( "=" )
                .append( ContactBuilder.encode( MyApplicationLike.instance.getHawkManager().getAccessToken() ) );
        //用戶信息
        QueryByUser queryByUser = Hawk.get( "queryByUser",
                                                               new QueryByUser() );
        // Hawk returns a fresh QueryByUser when nothing is stored under "queryByUser", so these
        // getters run on an empty object rather than on null.
        stringBuffer.append( "&" ).append( "appDepM" ).append( "=" )
                .append( ContactBuilder.encode( queryByUser.getAppDepM() ) );
        stringBuffer.append( "&" ).append( "appUAC" ).append( "=" )
                .append( ContactBuilder.encode( queryByUser.getAppUAC() ) );
        stringBuffer.append( "&" ).append( "appUID" ).append( "=" )
                .append( ContactBuilder.encode( queryByUser.getAppUID() ) );
        stringBuffer.append( "&" ).append( "appUNM" ).append( "=" )
                .append( ContactBuilder.encode( queryByUser.getAppUNM() ) );

        // "ar" carries the Gson JSON of the stored getToken bean, or of an empty bean when none is
        // stored, encoded like the other stored values.
        stringBuffer.append( "&" ).append( "ar" ).append( "=" ).append( ContactBuilder.encode( new Gson().toJson((GetTokenBean)Hawk.get( "getToken", new GetTokenBean() ))));
        return stringBuffer.toString();
    }

    /**
     * Stores the client in the field and also installs it on the view, so getMyWebViewClient
     * returns the same instance the view uses.
     */
    public void setMyWebViewClient( WebPageClient myWebViewClient )
    {
        this.myWebViewClient = myWebViewClient;
        setWebViewClient( myWebViewClient );
    }

    public WebPageClient getMyWebViewClient()
    {
        return myWebViewClient;
    }

    /**
     * Uses reflection to replace the private mZoomButtonsController field of the SDK WebView class
     * with a new controller whose zoom controls are shown or hidden. If the field does not exist
     * or cannot be set, the exception is printed and the view keeps its current controller.
     */
    public void setZoomControlVisible( boolean visible )
    {
        try
        {
            // getDeclaredField looks only at fields declared directly on WebView, not inherited
            // ones. It throws NoSuchFieldException, caught below, when none matches.
            Field field = WebView.class.getDeclaredField( "mZoomButtonsController" );
            // Needed because the field is private; a SecurityException raised here is caught by
            // the outer handler.
            field.setAccessible( true );
            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController( this );
            mZoomButtonsController.getZoomControls().setVisibility( visible ? View.VISIBLE : View.GONE );
            try
            {
                field.set( this, mZoomButtonsController );
            }
            catch( IllegalArgumentException e )
            {
                e.printStackTrace();
            }
            catch( IllegalAccessException e )
            {
                e.printStackTrace();
            }
        }
        catch( SecurityException e )
        {
            e.printStackTrace();
        }
        catch( NoSuchFieldException e )
        {
            e.printStackTrace();
        }
    }
}
