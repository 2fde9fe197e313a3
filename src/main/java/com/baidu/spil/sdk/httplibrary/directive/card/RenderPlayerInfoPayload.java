/*
 * Binds the player card payload in nested form: the text fields sit inside Content and the src
 * string inside Art, so a caller reads getContent().getArt().getSrc().
 */
package com.baidu.spil.sdk.httplibrary.directive.card;

/**
 * Payload of RenderPlayerInfo: {"content": {"title", "titleSubtext1", "titleSubtext2", "art":
 * {"src"}}}.
 */
public class RenderPlayerInfoPayload {

    private Content content;

    public Content getContent() {
        return content;
    }

    public static class Content {
        private String title;
        private String titleSubtext1;
        private String titleSubtext2;
        private Art art;

        public String getTitle() {
            return title;
        }

        public String getTitleSubtext1() {
            return titleSubtext1;
        }

        public String getTitleSubtext2() {
            return titleSubtext2;
        }

        public Art getArt() {
            return art;
        }
    }

    /**
     * Declared beside Content rather than inside it, but reached only through Content.getArt().
     */
    public static class Art {
        private String src;

        public String getSrc() {
            return src;
        }
    }
}
