/*
 * Wraps the platform WebView with fixed settings and a two-way JavaScript bridge named equipment.
 * HTML given to loadDataWithBaseURL is wrapped in a template whose scripts build equipment.call on
 * that object and report the page size once images settle. Page calls reach
 * WebViewJavascriptInterface, go to the JavascriptHandler, and the answer returns by running a
 * named JavaScript function on the UI thread. Set the handler before loading content, or page
 * calls get no data.
 */
package com.braravik.LearningCenter.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.util.CacheDirProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WebView extends android.webkit.WebView {

    /**
     * Null until setJavascriptHandler; every bridge method checks it, so calls made earlier are
     * not forwarded.
     */
    private JavascriptHandler javascriptHandler;

    public WebView(Context context) {
        super(context);
        defaultSetting();
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultSetting();
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defaultSetting();
    }

    private void defaultSetting() {
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        WebSettings webSettings = getSettings();
        //允许使用javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Databases and the application cache share the WEB_CACHE folder under the app cache
        // directory.
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        File cacheFile = new File(CacheDirProvider.getCacheDir(), "WEB_CACHE");
        webSettings.setDatabasePath(cacheFile.getAbsolutePath());
        webSettings.setAppCachePath(cacheFile.getAbsolutePath());
        webSettings.setAppCacheEnabled(true);

        setWebChromeClient(new WebChromeClient());
        // The name equipment must match what the template in fixHTML tests as window.equipment;
        // without JavaScript enabled above, neither side of the bridge runs.
        addJavascriptInterface(new WebViewJavascriptInterface(), "equipment");
    }

    public void setJavascriptHandler(JavascriptHandler javascriptHandler) {
        this.javascriptHandler = javascriptHandler;
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String failUrl) {
        // loadUrl and loadData are not overridden, so content loaded through them gets no
        // template, no equipment.call and no finish report.
        super.loadDataWithBaseURL(baseUrl, fixHTML(data), mimeType, encoding, failUrl);
    }

    /**
     * Builds a javascript: URL calling the named function with one argument and loads it into the
     * current page. For example equipment['login_callback'] with a JSONObject {"ok":1} gives
     * javascript:equipment['login_callback']({"ok":1}); a String x gives ('x'), and null gives ().
     */
    public void executeJavascriptFunction(String callbackFunction, Object obj) {
        String param = "";
        if (obj != null) {
            if (obj instanceof String) {
                param = "'" + obj + "'";
            } else {
                param = obj.toString();
            }
        }

        String script = "javascript:" + callbackFunction + "(" + param + ")";
        loadUrl(script);
    }

    /**
     * Evaluates script synchronously by reaching through reflection into the private mWebViewCore
     * field and its mBrowserFrame, then invoking the frame's method of the same name. Any caught
     * reflection failure prints the trace and returns null.
     */
    public String stringByEvaluatingJavaScriptFromString(String script) {
        try {
            Field field_webviewcore = android.webkit.WebView.class.getDeclaredField("mWebViewCore");
            field_webviewcore.setAccessible(true);
            Object obj_webviewcore = field_webviewcore.get(this);

            Field field_BrowserFrame = obj_webviewcore.getClass().getDeclaredField("mBrowserFrame");
            field_BrowserFrame.setAccessible(true);
            Object obj_frame = field_BrowserFrame.get(obj_webviewcore);

            Method method_stringByEvaluatingJavaScriptFromString = obj_frame.getClass().getMethod("stringByEvaluatingJavaScriptFromString", String.class);
            Object obj_value = method_stringByEvaluatingJavaScriptFromString.invoke(obj_frame, script);
            // String.valueOf turns a null result into the text null, so only the failure path
            // returns a real null.
            return String.valueOf(obj_value);

        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }

    public class WebViewJavascriptInterface {

        @JavascriptInterface
        public String platform() {
            return "android";
        }

        @JavascriptInterface
        public void callWithParamAndCallbackFunction(String module, String json, final String callbackFunction) {
            JSONObject params = null;

            if (javascriptHandler != null) {
                JSONObject data = JSON.parseObject(json);

                params = javascriptHandler.responseForJavaScript(module, data);
            }

            if (callbackFunction != null && !callbackFunction.isEmpty()) {
                // the bridge runs on its own thread; the page is called back on the UI thread
                final JSONObject result = params;
                post(new Runnable() {
                    @Override
                    public void run() {
                        executeJavascriptFunction(callbackFunction, result);
                    }
                });
            }
        }

        @JavascriptInterface
        public void pageFinishLoad_(int w, int h) {
            if (javascriptHandler != null) {
                javascriptHandler.pageResize(w, h);
                javascriptHandler.pageFinishLoad();
            }
        }
    }

    /**
     * Wraps a body fragment in a full UTF-8 page whose head script defines equipment.call, storing
     * a function callback as equipment[module + '_callback'] and passing that name to the bridge.
     * The closing script caps images to the page width and counts their load, error and abort
     * events; with three images the third event sends the body's scroll width and height to
     * pageFinishLoad_.
     */
    private String fixHTML(String s) {
        return "<!DOCTYPE HTML><html><head><title>完整demo</title><meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\"/>" +
                "<meta name=\"viewport\" content=\"user-scalable=no, width=1, height=1\">" +
                "<script>" +
                "    if (window.equipment) {" +
                "          var caller;" +
                "          if ('android' == equipment.platform()) {" +
                "                caller = function(module, data, callbackFunction) {" +
                "                    equipment.callWithParamAndCallbackFunction(module, JSON.stringify(data), callbackFunction);" +
                "                };" +
                "          } else if ('ios' == equipment.platform()) {" +
                "                caller = function(module, data, callbackFunction) {" +
                "                    equipment.callWithParamAndCallbackFunction(module, JSON.stringify(data), callbackFunction);" +
                "                };" +
                "          }" +
                "          equipment.call = function(module, data, callback) {" +
                "                if (typeof (callback) == 'function') {" +
                "                    var callbackFunction = module + '_callback';" +
                "                    equipment[callbackFunction] = callback;" +
                "                    caller(module, data, 'equipment[\\'' + callbackFunction + '\\']');" +
                "                } else {" +
                "                    caller(module, data, null);" +
                "                }" +
                "          };" +
                "    }" +
                "</script>" +
                "<style>" +
                "    * {text-align:left;}" +
                "    body, p {padding:0px;margin:0px;} " +
                "    table {width:100%;height:auto;}" +
                "    #__content {text-align:left;word-break:break-all;}" +
                "</style>" +
                "</head><body style=\"word-wrap: break-word; word-break: break-all;\">" + s + "<script>" +
                "var numberOfImg=0;" +
                "var imgs=document.getElementsByTagName('img');" +
                "if (imgs.length) {" +
                "    for(var i=0;i<imgs.length;i++) {" +
                "        var img=imgs[i];" +
                "        img.style.cssText='max-width:100%;height:auto;';" +
                "        img.onerror=img.onabort=img.onload=function(){" +
                "            numberOfImg++;" +
                "            if (numberOfImg==imgs.length) {" +
                "                if (window.equipment) {" +
                "                    equipment.pageFinishLoad_(document.body.scrollWidth, document.body.scrollHeight);" +
                "                }" +
                "            }" +
                "        };" +
                "    }" +
                "} else {" +
                "    if (window.equipment) {" +
                "        equipment.pageFinishLoad_(document.body.scrollWidth, document.body.scrollHeight);" +
                "    }" +
                "}" +
                "</script></body></html>";
    }

    /**
     * Receives bridge traffic: size and finish reports from the template, and module calls whose
     * returned JSONObject becomes the page callback's argument, with null producing an empty call.
     */
    public interface JavascriptHandler {
        public void pageResize(int w, int h);

        public void pageFinishLoad();

        public JSONObject responseForJavaScript(String module, JSONObject data);
    }
}
