/*
 * Holds the float settings as strings; nothing here parses is_show, x or y.
 */
package com.valrovan.official.vo;

import java.util.ArrayList;

/**
 * 悬浮窗配置
 */
public class Floater {
    // "1" 显示
    public String is_show;
    // 位置（屏幕宽高的比例）
    public String x;
    public String y;
    public ArrayList<FloatMenu> menus;
}
