package com.valrovan.official.vo;

/**
 * 悬浮窗菜单项
 */
public class FloatMenu {
    // "user" 用户中心, "kefu" 客服, "bbs" 论坛
    public String sign;
    /**
     * An empty url means MyFloatView makes no button for this item.
     */
    public String url;
}
