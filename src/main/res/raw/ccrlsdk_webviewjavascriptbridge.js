(function () {
    if (window.WebViewJavascriptBridge) { return; }
    var callbacks = {}, handlers = {}, seq = 0;
    window.WebViewJavascriptBridge = {
        callHandler: function (name, data, callback) {
            var id = null;
            if (callback) { id = 'cb_' + (++seq); callbacks[id] = callback; }
            _WebViewJavascriptBridge._handleMessageFromJs(JSON.stringify(data || {}), null, null, id, name);
        },
        registerHandler: function (name, handler) { handlers[name] = handler; },
        _handleMessageFromJava: function (json) {
            var msg = JSON.parse(json);
            if (msg.responseId) {
                var cb = callbacks[msg.responseId];
                if (cb) { cb(msg.responseData); delete callbacks[msg.responseId]; }
                return;
            }
            var handler = handlers[msg.handlerName];
            if (handler) {
                handler(msg.data, function (reply) {
                    if (msg.callbackId) {
                        _WebViewJavascriptBridge._handleMessageFromJs(null, msg.callbackId, JSON.stringify(reply || {}), null, null);
                    }
                });
            }
        }
    };
})();
