package com.baidu.duer.libcore.api;

/**
 * Base of the modules' parser factories.
 */
public class BaseParserFactoryImpl {

    public <T> BaseParser<T> buildBaseParser(BaseParser.Builder<T> builder) {
        return new BaseParser<T>(builder);
    }
}
