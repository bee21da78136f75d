/*
 * Carries messages both ways between Java and the page in a WebView. The constructor exposes this
 * object to JavaScript. The page calls _handleMessageFromJs either with a request or with a reply.
 * A request goes to a handler registered by name, often from @JsMethod methods through
 * registerHandler, and a reply is matched to a stored callback by id. On the Java side, send and
 * callHandler build a JSON message and keep any callback under a fresh id, and _dispatchMessage
 * escapes the message into a javascript: URL run on the UI thread. setDestroy(true) clears both
 * maps and drops the activity and WebView, after which dispatches are skipped.
 */
package com.netease.ccrlsdk.web.js;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrecordlivesdk.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开发者可调用方法
 * {@link #registerHandler(Serializable)}
 * {@link #send(String, ResponseCallback)}
 * {@link #callHandler(String, String, ResponseCallback)}
 *
 */
public class WebViewJavascriptBridge implements Serializable {
	private static final long serialVersionUID = 2683661680130950970L;

	public long shareCallBackKey;

	private boolean isDestroy = false;
	Activity mContext;
    WebView mWebView;
    /**
     * Handler name to handler; filled by registerHandler and read when the page sends a request.
     */
    Map<String, MessageHandler> _messageHandlers;
    /**
     * Callback id to pending callback for Java-initiated messages. It is synchronized because
     * entries are added on the caller's thread and removed from the JavaScript bridge thread, and
     * each entry is removed on its first reply.
     */
    Map<String, ResponseCallback> _responseCallbacks;
    /**
     * Counter behind callback ids; it is only incremented, so ids stay unique for this bridge's
     * lifetime.
     */
    long _uniqueId;

    /** 设置webview的JavaScriptInterface对象为"_WebViewJavascriptBridge"*/
	@SuppressLint("SetJavaScriptEnabled")
	public WebViewJavascriptBridge(Activity context, WebView webView) {
		mContext = context;
		this.mWebView = webView;
        _messageHandlers = new HashMap<String, MessageHandler>();
        _responseCallbacks = Collections.synchronizedMap(new HashMap<String, ResponseCallback>());
        _uniqueId = 0;
		
        mWebView.getSettings().setJavaScriptEnabled(true);
		// From here on, JavaScript sees this object as _WebViewJavascriptBridge, and its
		// @JavascriptInterface method _handleMessageFromJs becomes callable from the page.
		mWebView.addJavascriptInterface(this, "_WebViewJavascriptBridge");
    }
    
    /**
     * 往WebView中注入JS
     */
    public void loadWebViewJavascriptBridgeJs(WebView webView) {
    	// After setDestroy(true) the activity reference is null, so nothing is injected.
    	if (mContext == null)
    		return;
        // Reads the bundled bridge script whole and runs it as a javascript: URL in the WebView
        // passed in, which need not be mWebView.
        WebHelper.webViewLoadUrl(webView, "javascript:" + convertStreamToString(mContext.getResources().openRawResource(R.raw.ccrlsdk_webviewjavascriptbridge)));
    }

	public static String convertStreamToString(InputStream is) {
		String str = "";
		try {
			// The \\A delimiter matches only at input start, so the single token is the whole
			// stream; an empty stream leaves str as the empty string.
			Scanner sc = new Scanner(is, "UTF-8").useDelimiter("\\A");
			if (sc.hasNext()) {
				str = sc.next();
			}

			sc.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return str;
	}
	
    public interface MessageHandler {
        void handle(String data, ResponseCallback jsCallback);
    }
    public interface ResponseCallback {
        void respond(String data);
    }
    
    /** 以{handlerName:} 作为Key将MessageHandler保存到_messageHandlers 里面，由客户端代码执行业务逻辑*/
    private void registerHandler(String handlerName, MessageHandler messageHandler) {
        _messageHandlers.put(handlerName, messageHandler);
    }
    
	public void registerHandler(final Serializable target) {
		try {
			final Method[] methods = target.getClass().getMethods();
			for (int i = 0; methods != null && i < methods.length; i++) {
				final Method method = methods[i];
				if (method == null || method.getAnnotation(JsMethod.class) == null)
					continue;
				method.setAccessible(true);

				final String handlerName = method.getName();
				Log.i("WebView", String.format("register JsMethod: %s", handlerName), true);
				registerHandler(handlerName, new MessageHandler() {
					@Override
					public final void handle(String data, ResponseCallback responseCallback) {
						try {
							Log.i("WebView", String.format("handle JsMethod: %s(%s)", method.getName(), data), true);
							// A mismatched signature, or an exception thrown inside the method,
							// lands in the catch below and is only logged, so the page gets no
							// reply unless the method responded before failing.
							method.invoke(target, data, responseCallback);
						} catch (Exception e) {
							Log.e("WebView", String.format("handle JsMethod: %s", method.getName()), e, true);
						}
					}
				});
			}
		} catch (Exception e) {
			Log.e("WebView", "register JsMethod", e, true);
		}
	}

    /**把处理结果以{responseId,responseData}回传给JS端。*/
    private void _callbackJs(String responseId, String responseData) {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("responseId", responseId);
            // responseData must be JSON object text; otherwise the JSONException is printed and no
            // reply reaches the page.
            map.put("responseData", new JSONObject(responseData));
            _dispatchMessage(map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point the page calls on a WebView background thread. A non-null responseId means the
     * page is answering an earlier Java message. Otherwise it is a request for the handler named
     * handlerName, and the reply goes back under callbackId.
     */
    @JavascriptInterface
    public void _handleMessageFromJs(final String data, String responseId, String responseData, String callbackId, String handlerName) {
        if (responseId != null) {
            // remove makes each callback fire at most once; a repeated or unknown responseId is
            // ignored.
            ResponseCallback responseCallback = _responseCallbacks.remove(responseId);
            if (responseCallback != null) {
                responseCallback.respond(responseData);
            }
        } else {
            //接收web发过来的消息，把 _callbackJs 函数实现作为一个参数传到 jsCallback里
            final ResponseCallback responseCallback = new CallbackSender(callbackId);
            final MessageHandler handler;
			if (handlerName != null) {
				handler = _messageHandlers.get(handlerName);
			} else {
				handler = null;
			}


			if (handler != null) {
				try {
					//客户端的MessageHandler实现在UI线程里执行，回调也在UI线程
					mContext.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							handler.handle(data, responseCallback);
						}
					});
					
				} catch (Exception exception) {
					Log.i("WebView", "WebViewJavascriptBridge: WARNING: java handler threw. " + exception.getMessage(), false);
				}
			} else  {
				Log.i("WebView", "WVJB Warning: No handler for " + handlerName, false);

				Log.e("WebView", String.format("handlername is not null but handler object not exists due to js invoke client api not implement:\ndata:%s\nresponseId:%s\nresponseData:%s\ncallbackId:%s\nhandlerName:%s", data, responseId, responseData, callbackId, handlerName), true);
				// Still answers the request with an error result, so the page's request gets a
				// reply even without a handler.
				responseCallback.respond(WebHelper.getErrorResult("not implement"));
			}
        }
    }

    public void send(String data) {
        send(data, null);
    }

    public void send(String data, ResponseCallback responseCallback) {
        _sendData(data, responseCallback, null);
    }

    private void _sendData(String data, ResponseCallback responseCallback, String handlerName) {
        Map<String, Object> message = new HashMap<String, Object>();
        message.put("data", data);
        if (responseCallback != null) {
            // Pre-increment makes the first id java_cb_1, the next java_cb_2, and so on.
            String callbackId = "java_cb_" + (++_uniqueId);
            // Stored before dispatch, so a fast reply from the page already finds it.
            _responseCallbacks.put(callbackId, responseCallback);
            message.put("callbackId", callbackId);
        }
        
        if (handlerName != null) {
            message.put("handlerName", handlerName);
        }
        
        _dispatchMessage(message);
    }

	final class CallbackSender implements ResponseCallback {
		private final String callbackId;

		public CallbackSender(String callbackId) {
			this.callbackId = callbackId;
		}

		@Override
		public final void respond(String data) {
			_callbackJs(callbackId, data);
		}
	}
    
    /**
     * Java调用JS端的方法
     */
    private void _dispatchMessage(Map<String, Object> msg) {
        // The JSON is placed inside a single-quoted JavaScript string literal, which is why it is
        // escaped before formatting.
        String messageJSON = new JSONObject(msg).toString();
		Log.i("WebView", "sending:" + messageJSON, false);
        final String javascriptCommand = String.format("javascript:WebViewJavascriptBridge._handleMessageFromJava('%s');", doubleEscapeString(messageJSON));
		//必须在UI线程中调用webview的js方法，否则run掉
		if (mContext != null && mContext.isFinishing()) {
			return;
		}
		try {
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Checked again when the task runs, because setDestroy may null mWebView or
					// set isDestroy between posting and running.
					if (StringUtil.isValid(javascriptCommand) && mWebView != null && !isDestroy) {
						WebHelper.webViewLoadUrl(mWebView, javascriptCommand);
					}
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}

    public void callHandler(String handlerName) {
        callHandler(handlerName, null, null);
    }

    public void callHandler(String handlerName, String data) {
        callHandler(handlerName, data, null);
    }
    
    /**调用JS端已注册的方法**/
    public void callHandler(String handlerName, String data, ResponseCallback responseCallback) {
        _sendData(data, responseCallback, handlerName);
    }

    /**
     * Backslashes are doubled first, because doing it after the quote step would double the
     * backslashes just added. Example: {"k":"a'b"} becomes {\"k\":\"a\'b\"}, which the JavaScript
     * literal turns back into the original JSON.
     */
    private String doubleEscapeString(String javascript) {
        String result;
        result = javascript.replace("\\", "\\\\");
        result = result.replace("\"", "\\\"");
        result = result.replace("\'", "\\\'");
        result = result.replace("\n", "\\n");
        result = result.replace("\r", "\\r");
        result = result.replace("\f", "\\f");
        return result;
    }

	public boolean isDestroy() {
		return isDestroy;
	}

	/**
	 * Passing true clears handlers and pending callbacks and drops the activity and WebView
	 * references; passing false only resets the flag and restores none of them.
	 */
	public void setDestroy(boolean isDestroy) {
		this.isDestroy = isDestroy;
		if (isDestroy) {
			if (_messageHandlers != null) {
				_messageHandlers.clear();
			}
			if (_responseCallbacks != null) {
				_responseCallbacks.clear();
			}
			mWebView = null;
			mContext = null;
		}
	}
    
}
