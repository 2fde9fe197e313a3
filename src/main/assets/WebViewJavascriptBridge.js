/*
 * Page side of the app's JS bridge, run in each page once it has loaded. The page calls native
 * handlers with WebViewJavascriptBridge.callHandler(name, data, callback) and registers the
 * handlers native code calls. A call is queued and announced by loading "yy://__QUEUE_MESSAGE__/";
 * native then runs _fetchQueue(), which hands the queue back as
 * "yy://return/_fetchQueue/<encoded JSON>". Native calls and answers come in through
 * _handleMessageFromNative(message). The file is run as a "javascript:" url, which loses its line
 * breaks: only block comments, every statement ends with a semicolon.
 */
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var queue = [];
    var handlers = {};
    var callbacks = {};
    var uniqueId = 1;
    var defaultHandler = null;
    var frame = document.createElement('iframe');
    frame.style.display = 'none';
    document.documentElement.appendChild(frame);

    /* Every message names a handler ("" for the default one): native decodes only such urls. */
    function send(message, callback) {
        if (callback) {
            var id = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            callbacks[id] = callback;
            message.callbackId = id;
        }
        queue.push(message);
        frame.src = 'yy://__QUEUE_MESSAGE__/';
    }

    function fetchQueue() {
        var text = JSON.stringify(queue);
        queue = [];
        frame.src = 'yy://return/_fetchQueue/' + encodeURIComponent(text);
    }

    function handleMessageFromNative(message) {
        if (typeof message === 'string') {
            message = JSON.parse(message);
        }
        if (message.responseId) {
            var callback = callbacks[message.responseId];
            if (callback) {
                delete callbacks[message.responseId];
                callback(message.responseData);
            }
            return;
        }
        var respond = function () {
        };
        if (message.callbackId) {
            var callbackId = message.callbackId;
            var handlerName = message.handlerName || '';
            respond = function (data) {
                send({handlerName: handlerName, responseId: callbackId, responseData: data});
            };
        }
        var handler = message.handlerName ? handlers[message.handlerName] : defaultHandler;
        if (handler) {
            handler(message.data, respond);
        }
    }

    window.WebViewJavascriptBridge = {
        init: function (handler) {
            defaultHandler = handler;
        },
        send: function (data, callback) {
            send({handlerName: '', data: data}, callback);
        },
        registerHandler: function (name, handler) {
            handlers[name] = handler;
        },
        callHandler: function (name, data, callback) {
            send({handlerName: name, data: data}, callback);
        },
        _fetchQueue: fetchQueue,
        _handleMessageFromNative: handleMessageFromNative
    };
    var ready = document.createEvent('Events');
    ready.initEvent('WebViewJavascriptBridgeReady');
    ready.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(ready);
})();
