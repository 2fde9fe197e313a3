package com.baidu.spil.sdk.httplibrary.directive;

import java.util.List;

/**
 * A pushed message of the older format: the fields of message.PushMessage plus the directives,
 * "dcsBody": [{"dcsBody": {"directive": {...}}}].
 */
public class PushMessage extends com.baidu.spil.sdk.httplibrary.message.PushMessage {

    private List<DcsBodyBeanX> dcsBody;

    public List<DcsBodyBeanX> getDcsBody() {
        return dcsBody;
    }

    public static class DcsBodyBeanX {
        private DcsBodyBean dcsBody;

        public DcsBodyBean getDcsBody() {
            return dcsBody;
        }

        public static class DcsBodyBean {
            private Directive directive;

            public Directive getDirective() {
                return directive;
            }
        }
    }
}
