/*
 * Wraps one directive in two levels, dcsContent and then directive, to match the nested JSON.
 * Readers call getDcsContent().getDirective() and must handle null at either level.
 */
package com.baidu.spil.sdk.httplibrary.directive;

/**
 * One entry of a push event's app_push_body: {"dcsContent": {"directive": {...}}}.
 */
public class DCSContent {

    private DcsBodyBean dcsContent;

    public DcsBodyBean getDcsContent() {
        return dcsContent;
    }

    public void setDcsContent(DcsBodyBean dcsContent) {
        this.dcsContent = dcsContent;
    }

    public static class DcsBodyBean {
        private Directive directive;

        public Directive getDirective() {
            return directive;
        }

        public void setDirective(Directive directive) {
            this.directive = directive;
        }
    }
}
