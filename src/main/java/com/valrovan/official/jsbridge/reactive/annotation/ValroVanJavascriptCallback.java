package com.valrovan.official.jsbridge.reactive.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a nested CallJsHandler class of an SdkApiAdapter: RxUtil creates one per call and hands it
 * to the matching @ValroVanJavascriptInterface method so the result goes back to the page.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ValroVanJavascriptCallback {
}
