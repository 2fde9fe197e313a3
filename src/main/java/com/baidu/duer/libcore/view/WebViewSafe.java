/*
 * Wraps Android's WebView so Java objects can be exposed to page JavaScript below API 17, where
 * the native addJavascriptInterface is bypassed. On those levels, interfaces are kept in a map.
 * They are turned into a javascript: URL that defines one window object per interface, whose
 * methods call prompt() with a prefixed JSON message. That script is loaded from page and progress
 * callbacks. The chrome wrapper routes each prompt to handleJsPrompt, which finds the object by
 * name and invokes the matching method by reflection, replying through the prompt. Both client
 * setters install inner wrappers that forward to the caller's clients, and the chrome wrapper also
 * opens a camera-or-gallery chooser for file inputs and returns the chosen URIs in
 * onActivityResult.
 */
package com.baidu.duer.libcore.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.duer.libcore.util.ConsoleLogger;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebViewSafe extends WebView {
    /**
     * Name-to-object registry used only below API 17: buildInjectionScript reads it to write the
     * script, and invokeInterfaceMethod reads it to find the target of each prompt call.
     */
    private HashMap<String, Object> javascriptInterfaces = new HashMap<>();
    /**
     * Method names skipped when writing the script, so inherited Object members such as getClass
     * are not exposed to the page; matching is by name only, so an overload sharing one of these
     * names is skipped as well.
     */
    private static final String[] objectMethodNames = {"getClass", "hashCode", "notify", "notifyAll",
            "equals", "toString", "wait"};
    /**
     * Whether onProgressChanged already injected for the current load; it is reset while progress
     * is at or below 25, so one injection attempt follows each crossing of that threshold.
     */
    private boolean interfacesInjected;
    /**
     * Set by runInjection and cleared when a page starts, so once a script has been loaded for a
     * page, injectOnPage does nothing until the next page starts.
     */
    private boolean scriptLoading;
    /**
     * Cached javascript: URL built from the registry; it is set to null whenever the registry
     * changes so the next refreshInjection rebuilds it.
     */
    private String injectionScript;
    /**
     * The caller's clients; the wrappers forward to them and fall back to fixed behavior when they
     * are null.
     */
    private WebViewClient userViewClient;
    private WebChromeClient userChromeClient;
    private WebChromeClientSafe chromeClientSafe;

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 用安全包装替换传入的客户端
     */
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // A new wrapper is installed on every call, even for null, so prompt handling stays in
        // place; the new instance also drops any upload callback still pending in the previous
        // wrapper.
        userChromeClient = client;
        chromeClientSafe = new WebChromeClientSafe();
        super.setWebChromeClient(chromeClientSafe);
    }

    /**
     * 用安全包装替换传入的客户端
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        userViewClient = client;
        // As with the chrome client, null only removes the forwarding target while the wrapper
        // keeps handling page callbacks.
        super.setWebViewClient(new WebViewClientSafe());
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        // Empty names are ignored on all API levels, since the script uses the name as a window
        // property.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (isJsInterfaceSupported()) {
            super.addJavascriptInterface(object, name);
        } else {
            // Below API 17 the interface is only recorded. Dropping the cached script makes the
            // next refreshInjection rebuild it with this interface.
            javascriptInterfaces.put(name, object);
            injectionScript = null;
        }
    }

    @Override
    public void removeJavascriptInterface(String name) {
        // Below 17 the script is rebuilt and loaded at once, but the script only defines missing
        // window properties, so an object already defined on the current page stays there until
        // the next page load.
        if (isJsInterfaceSupported()) {
            super.removeJavascriptInterface(name);
        } else {
            javascriptInterfaces.remove(name);
            injectionScript = null;
            refreshInjection();
        }
    }

    /**
     * 刷新注入功能
     */
    private void refreshInjection() {
        // Reuses the cached script when present, otherwise rebuilds it; with an empty registry the
        // built script is null and runInjection loads nothing.
        if (!TextUtils.isEmpty(injectionScript)) {
            runInjection();
        } else {
            injectionScript = buildInjectionScript();
            runInjection();
        }
    }

    public void injectOnPage(WebView webView) {
        // Only the emulated path injects, and only once per page, because scriptLoading stays true
        // from runInjection until onPageStarted; the webView argument is unused and this view is
        // always the target.
        if (!isJsInterfaceSupported() && !scriptLoading) {
            refreshInjection();
        }
    }

    private void runInjection() {
        if (!TextUtils.isEmpty(injectionScript)) {
            // Set before loading so later onLoadResource, onPageFinished and onProgressChanged
            // calls on the same page skip reinjection.
            scriptLoading = true;
            // A javascript: URL runs the script inside the current page rather than navigating
            // away.
            loadUrl(injectionScript);
        }
    }

    /**
     * 构建注入JS脚本
     */
    private String buildInjectionScript() {
        String script = null;
        // With no interfaces the result is null and the cache is cleared too.
        if (javascriptInterfaces.size() == 0) {
            injectionScript = null;
        } else {
            Iterator<Map.Entry<String, Object>> iterator = javascriptInterfaces.entrySet().iterator();
            StringBuilder builder = new StringBuilder();
            builder.append("javascript:(function JsAddJavascriptInterface_(){");
            // Any exception stops adding further interfaces; the outer function is still closed
            // below and the text built so far is returned.
            try {
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    appendInterfaceScript(entry.getKey(), entry.getValue(), builder);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            builder.append("})()");
            script = builder.toString();
        }
        return script;
    }

    /**
     * 附加接口相应脚本
     *
     * @param name        注入的接口名
     * @param javaObject  接口对应的对象
     */
    private void appendInterfaceScript(String name, Object javaObject, StringBuilder injectedCMD) {
        // Null or empty entries add nothing to the script.
        if (TextUtils.isEmpty(name) || null == javaObject || null == injectedCMD) {
            return;
        }
        Class clazz = javaObject.getClass();
        // The generated check leaves an existing window property of that name untouched, so a page
        // object or an earlier injection is never overwritten.
        injectedCMD.append("if(typeof(window.");
        injectedCMD.append(name);
        injectedCMD.append(")!='undefined'){");
        // 不可覆盖WebView已有接口
        injectedCMD.append("}else {");
        injectedCMD.append("    window.");
        injectedCMD.append(name);
        injectedCMD.append("={");
        // getMethods lists public methods including inherited ones, so each public method not
        // named in objectMethodNames becomes a JS function; overloads share one key, and in a JS
        // object literal the one written last wins.
        for (Method method : clazz.getMethods()) {
            String methodName = method.getName();
            if (!isObjectMethod(methodName)) {
                injectedCMD.append("        ").append(methodName).append(":function(");
                // Parameters are named arg0 to argN-1: a two-parameter method gets "arg0,arg1",
                // and a method with no parameters gets an empty list.
                int methodParamsLength = method.getParameterTypes().length;
                if (methodParamsLength > 0) {
                    for (int index = 0; index < methodParamsLength - 1; ++index) {
                        injectedCMD.append("arg").append(index).append(",");
                    }
                    injectedCMD.append("arg").append(methodParamsLength - 1);
                }
                injectedCMD.append(") {");
                // Non-void methods hand the prompt's string reply back to the JS caller; void
                // methods discard it.
                if (method.getReturnType() != void.class) {
                    injectedCMD.append("            return ")
                            .append("prompt('")
                            .append("SinaApp:")
                            .append("'+");
                } else {
                    injectedCMD.append("            prompt('")
                            .append("SinaApp:")
                            .append("'+");
                }
                // For bridge.ping(5) the prompt text is the fixed prefix followed by
                // {"obj":"bridge","func":"ping","args":[5]}, which handleJsPrompt strips and
                // parses back.
                injectedCMD.append("JSON.stringify({");
                injectedCMD.append("obj").append(":'").append(name).append("',");
                injectedCMD.append("func").append(":'").append(methodName).append("',");
                injectedCMD.append("args").append(":[");
                if (methodParamsLength > 0) {
                    for (int index = 0; index < methodParamsLength - 1; ++index) {
                        injectedCMD.append("arg").append(index).append(",");
                    }
                    injectedCMD.append("arg").append(methodParamsLength - 1);
                }
                injectedCMD.append("]})");
                injectedCMD.append(");");
                // Each function is followed by a comma, which leaves one after the last entry; ES5
                // object literals accept that.
                injectedCMD.append("        }, ");
            }
        }
        injectedCMD.append("    };");
        injectedCMD.append("}");
    }

    /**
     * Returns true only for a prefixed bridge message whose invocation succeeded, with the
     * JsPromptResult already confirmed; a failed bridge message is cancelled and false is
     * returned, so onJsPrompt continues with its own handling.
     */
    public boolean handleJsPrompt(WebView webView, String url, String message,
                                  String defaultValue, JsPromptResult result) {
        boolean finalResult = false;
        // On API 17 and above this returns false for every prompt, leaving them to the user's
        // client.
        if (!isJsInterfaceSupported() && message.startsWith("SinaApp:")) {
            String jsonStr = message.substring("SinaApp:".length());
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                String obj = jsonObject.getString("obj");
                String func = jsonObject.getString("func");
                JSONArray array = jsonObject.getJSONArray("args");
                // An empty args array leaves args null, which getMethod and invoke treat as no
                // parameters.
                Object[] args = null;
                if (null != array) {
                    int len = array.length();
                    if (len > 0) {
                        args = new Object[len];
                        for (int index = 0; index < len; ++index) {
                            args[index] = array.get(index);
                        }
                    }
                }
                if (invokeInterfaceMethod(result, obj, func, args)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            result.cancel();
        }
        return finalResult;
    }

    /**
     * 调用接口方法
     */
    private boolean invokeInterfaceMethod(JsPromptResult result, String obj, String method,
                                          Object[] args) {
        boolean isSucceed = true;
        // Lookup by the obj name from the message; an unknown name cancels the prompt and reports
        // failure.
        Object interfaceObj = javascriptInterfaces.get(obj);
        if (null != interfaceObj) {
            int len = args != null ? args.length : 0;
            Class<?>[] types = null;
            if (len > 0) {
                types = new Class<?>[len];
                for (int index = 0; index < len; ++index) {
                    // Only Integer maps to int and Boolean to boolean; anything else is treated as
                    // String and converted with String.valueOf, so 1.5 becomes "1.5" and a JSON
                    // null becomes Java null. A JS call add(2, true) thus looks for add(int,
                    // boolean), while scale(1.5) looks for scale(String).
                    types[index] = toParamType(args[index]);
                    if (types[index] == String.class && !(args[index] instanceof String)) {
                        args[index] = JSONObject.NULL.equals(args[index]) ? null
                                : String.valueOf(args[index]);
                    }
                }
            }
            try {
                // getMethod needs an exact match on the mapped types, so a Java method taking
                // long, double or a boxed Integer is not found and the call is cancelled.
                Method objMethod = interfaceObj.getClass().getMethod(method, types);
                Object returnValue = objMethod.invoke(interfaceObj, args);
                // JS receives the return value's toString(), or an empty string for null, so every
                // result arrives as a string.
                result.confirm(null == returnValue || returnValue.getClass() == void.class ? ""
                        : returnValue.toString());

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                isSucceed = false;
            } catch (Exception e) {
                e.printStackTrace();
                isSucceed = false;
            }
            // Any reflection or invocation failure, including an exception thrown by the target
            // method, cancels the prompt, and the prompt() call in the page then returns null.
            if (!isSucceed) {
                result.cancel();
            }
        } else {
            result.cancel();
            isSucceed = false;
        }
        return isSucceed;
    }

    /**
     * 通过实例获取其对应的class类型
     */
    private Class<?> toParamType(Object value) {
        // value must be non-null; JSONObject.NULL is a real object, so JSON nulls reach the String
        // branch.
        Class<?> type = value.getClass();
        if (type == Integer.class) {
            return int.class;
        } else if (type == Boolean.class) {
            return boolean.class;
        } else {
            return String.class;
        }
    }

    private boolean isObjectMethod(String methodName) {
        boolean isFlag = false;
        for (String tempName : WebViewSafe.objectMethodNames) {
            if (tempName.equals(methodName)) {
                isFlag = true;
                break;
            }
        }
        return isFlag;
    }

    /**
     * 确定代码执行环境
     */
    private boolean isJsInterfaceSupported() {
        // From API 17 the platform bridge is used and none of the script emulation runs.
        return Build.VERSION.SDK_INT >= 17;
    }

    /**
     * 处理Url加载
     */
    @Override
    public void loadUrl(String url) {
        // Failures from the platform loadUrl are logged with the URL instead of propagating, and
        // this covers the javascript: loads from runInjection too.
        try {
            super.loadUrl(url);
        } catch (Exception e) {
            ConsoleLogger.logExceptionWithMessage(getClass(), "loadUrl:::" + url, e);
        }
    }

    @Override
    public void destroy() {
        try {
            // Both setters install fresh wrappers with null user clients, so callbacks arriving
            // during teardown reach the wrappers' fallbacks rather than the caller's clients.
            stopLoading();
            setWebViewClient(null);
            setWebChromeClient(null);
            clearCache(true);
            // Any exception in this sequence is swallowed, and the steps after it are skipped
            // without notice.
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            removeAllViews();
            super.destroy();
        } catch (Exception e) {
            //写防止崩溃
        }
    }

    protected WebViewSafe() {
        super(null);
    }

    public WebViewSafe(Context context) {
        super(context);
    }

    public WebViewSafe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 对应WebViewClient功能(重写方法不带有final)
     */
    public class WebViewClientSafe extends WebViewClient {
        @Override
        public void onPageStarted(WebView webview, String s, Bitmap bitmap) {
            // Clearing the flag first lets this page-start injection run, and the flag then stays
            // set for the rest of the page.
            scriptLoading = false;
            injectOnPage(webview);
            if (userViewClient != null) {
                userViewClient.onPageStarted(webview, s, bitmap);
            }
        }

        @Override
        public void onPageFinished(WebView webview, String s) {
            // Injects only if no script has been loaded since onPageStarted.
            injectOnPage(webview);
            if (userViewClient != null) {
                userViewClient.onPageFinished(webview, s);
            }
        }

        @Override
        public void onLoadResource(WebView webview, String s) {
            injectOnPage(webview);
            if (userViewClient != null) {
                userViewClient.onLoadResource(webview, s);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            if (userViewClient != null) {
                return userViewClient.shouldOverrideUrlLoading(webview, url);
            }
            // Without a user client, false lets the WebView load the URL itself.
            return false;
        }

        @Override
        public void onReceivedError(WebView webview, int errorCode, String description,
                                    String failingUrl) {
            if (userViewClient != null) {
                userViewClient.onReceivedError(webview, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedSslError(WebView webview, SslErrorHandler handler, SslError e) {
            // Without a user client the SSL error cancels the load; with one, the decision belongs
            // entirely to that client.
            if (userViewClient != null) {
                userViewClient.onReceivedSslError(webview, handler, e);
            } else {
                handler.cancel();
            }
        }

        @Override
        public void onScaleChanged(WebView webview, float oldscale, float newscale) {
            if (userViewClient != null) {
                userViewClient.onScaleChanged(webview, oldscale, newscale);
            }
        }
    }

    /**
     * 新增支持文件上传的兼容方法
     */
    public class WebChromeClientSafe extends WebChromeClient {

        /**
         * Request code passed to startActivityForResult; onActivityResult ignores any other code.
         */
        private static final int FILECHOOSER_RESULTCODE = 69905;
        /**
         * Pending upload callbacks: the first for the single-URI openFileChooser style, the second
         * for onShowFileChooser; each is cleared after one delivery.
         */
        private ValueCallback<Uri> mUploadMessage;
        private android.webkit.ValueCallback<Uri[]> mUploadCallbackAboveL;
        /**
         * File URI given to camera apps as EXTRA_OUTPUT and delivered when a result carries no URI
         * of its own.
         */
        private Uri imageUri;

        @Override
        public final void onProgressChanged(WebView webview, int i) {
            // Progress at or below 25 re-arms injection, and the first report above 25 injects
            // once; reports of 10, 30 and 60 inject at 30 only, still subject to the scriptLoading
            // gate in injectOnPage.
            if (i <= 25) {
                interfacesInjected = false;
            } else if (!interfacesInjected) {
                injectOnPage(webview);
                interfacesInjected = true;
            }
            if (userChromeClient != null) {
                userChromeClient.onProgressChanged(webview, i);
            }
        }

        @Override
        public final boolean onJsPrompt(WebView webview, String s, String s1, String s2,
                                        JsPromptResult jsResult) {

            // Bridge messages are consumed here first; everything else, including failed bridge
            // calls, goes to the user's client, or is cancelled when there is none.
            if (handleJsPrompt(webview, s, s1, s2, jsResult)) {
                return true;
            }
            if (userChromeClient != null) {
                return userChromeClient.onJsPrompt(webview, s, s1, s2, jsResult);
            }
            jsResult.cancel();
            return true;
        }

        @Override
        public void onReceivedTouchIconUrl(WebView webview, String s, boolean flag) {
            if (userChromeClient != null) {
                userChromeClient.onReceivedTouchIconUrl(webview, s, flag);
            }
        }

        @Override
        public boolean onJsAlert(WebView webview, String s, String s1, JsResult jsResult) {
            if (userChromeClient != null) {
                return userChromeClient.onJsAlert(webview, s, s1, jsResult);
            }
            // Without a user client, alerts are confirmed at once so the page does not wait on a
            // dialog.
            jsResult.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView webview, String s, String s1, JsResult jsResult) {
            if (userChromeClient != null) {
                return userChromeClient.onJsConfirm(webview, s, s1, jsResult);
            }
            // Without a user client, confirms are answered as cancelled.
            jsResult.cancel();
            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consolemessage) {
            // Returning true with no user client marks console messages as handled.
            return userChromeClient != null ? userChromeClient.onConsoleMessage(consolemessage)
                    : true;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Accept types and capture mode in fileChooserParams are ignored, so every request
            // opens the same camera-or-gallery picker; returning true means onActivityResult has
            // to deliver to this callback later.
            mUploadCallbackAboveL = filePathCallback;
            takePhoto();
            return true;
        }

        /**
         * handle camera
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // These overloads carry no @Override; they store the single-URI callback and ignore
            // acceptType and capture.
            mUploadMessage = uploadMsg;
            takePhoto();
        }

        /**
         * handle camera
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            takePhoto();
        }

        /**
         * handle camera
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                    String capture) {
            mUploadMessage = uploadMsg;
            takePhoto();
        }

        /**
         * handle camera
         */
        private void takePhoto() {
            // 拍照
            final File imageStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    WebViewSafe.this.getContext().getPackageName());
            // Pictures go in a subfolder named after the app package inside the public Pictures
            // directory.
            if (!imageStorageDir.exists()) {
                imageStorageDir.mkdirs();
            }
            // Timestamped name such as IMG_<millis>.jpg; each chooser launch replaces imageUri
            // with a new one.
            File file = new File(imageStorageDir + File.separator + "IMG_" + String.valueOf(System
                    .currentTimeMillis())
                    + ".jpg");
            imageUri = Uri.fromFile(file);

            final List<Intent> cameraIntents = new ArrayList<>();

            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            final PackageManager packageManager = WebViewSafe.this.getContext()
                    .getPackageManager();
            final List<ResolveInfo> listCam = packageManager.queryIntentActivities
                    (captureIntent, 0);
            // One explicit intent per camera activity, each targeting its own component with the
            // same output URI, so each appears as a separate chooser entry.
            for (ResolveInfo res : listCam) {
                final String packageName = res.activityInfo.packageName;
                final Intent intent = new Intent(captureIntent);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo
                        .name));
                intent.setPackage(packageName);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                cameraIntents.add(intent);
            }

            // 相册
            final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
            // The gallery intent is the chooser's main target and the camera intents are added as
            // initial entries; the view's context must be an Activity, because the chooser is
            // started through it.
            galleryIntent.setType("image/*");

            // 选择
            final Intent chooserIntent = Intent.createChooser(galleryIntent, "图片选择");

            // 添加
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new
                    Parcelable[]{}));
            ((Activity) WebViewSafe.this.getContext()).startActivityForResult(chooserIntent,
                    FILECHOOSER_RESULTCODE);
        }

        /**
         * 此方法在拍照/相册选择界面选择之后，将所选择的文件的URI返回给上传回调。
         */
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            // The hosting Activity has to forward its own onActivityResult here for either
            // callback to be answered; other request codes, or no pending callback, return early.
            if (requestCode != FILECHOOSER_RESULTCODE || mUploadMessage == null &&
                    mUploadCallbackAboveL == null) {
                return;
            }

            Uri result = null;

            if (intent != null) {
                Activity activity = (Activity) WebViewSafe.this.getContext();
                // A selection URI is taken only on RESULT_OK.
                if (resultCode == activity.RESULT_OK) {
                    result = intent.getData();
                }
            }

            // The array callback takes precedence and reads the intent itself, so result is used
            // only on the single-URI path.
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (mUploadMessage != null) {
                Log.e("result", result + "");
                // With no returned URI after a camera capture, imageUri is delivered; a cancel
                // delivers no selection.
                if (result == null) {
                    mUploadMessage.onReceiveValue(resultCode == Activity.RESULT_OK ? imageUri : null);
                    mUploadMessage = null;
                    Log.e("imageUri", imageUri + "");
                } else {
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;

                }
            }
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
            if (requestCode != FILECHOOSER_RESULTCODE || mUploadCallbackAboveL == null) {
                return;
            }

            Uri[] results = null;

            // On RESULT_OK, a missing intent means a camera capture and yields imageUri; otherwise
            // clip items are read, but a non-null data string replaces them with that single URI.
            if (resultCode == Activity.RESULT_OK) {
                if (intent == null) {
                    results = new Uri[]{imageUri};
                } else {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }

                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            // When nothing was extracted, OK still yields imageUri and a cancel yields null;
            // either way the callback is called once and then cleared.
            if (results != null) {
                mUploadCallbackAboveL.onReceiveValue(results);
                mUploadCallbackAboveL = null;
            } else {
                results = resultCode == Activity.RESULT_OK ? new Uri[]{imageUri} : null;
                mUploadCallbackAboveL.onReceiveValue(results);
                mUploadCallbackAboveL = null;
            }
        }
    }
}
