/*
 * Builds response parsers for home-screen calls on top of BaseParserFactoryImpl.
 */
package com.baidu.duer.smartmate.home.data;

import com.baidu.duer.libcore.api.BaseParser;
import com.baidu.duer.libcore.api.BaseParserFactoryImpl;
import com.baidu.duer.smartmate.out.BaiduOauthToken;

public class HomeParserFactoryImpl extends BaseParserFactoryImpl implements HomeParserFactory {

    /**
     * Produces a model-type parser targeting BaiduOauthToken, with AccessTokenDeserializer
     * registered as the reply deserializer through setBaseResJDes.
     */
    public BaseParser<BaiduOauthToken> createTokenParser() {
        BaseParser.Builder<BaiduOauthToken> builder = new BaseParser.Builder<>();
        builder.setTarget(BaiduOauthToken.class);
        builder.setBaseResJDes(new AccessTokenDeserializer());
        builder.setType(BaseParser.Builder.Type.model);
        return buildBaseParser(builder);
    }
}
