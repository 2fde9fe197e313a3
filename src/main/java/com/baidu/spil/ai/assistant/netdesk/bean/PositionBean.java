/*
 * Stores a list's saved scroll state as a position and a top offset, both starting at zero, so a
 * list view can be returned to where it was. It has no behaviour beyond its constructors, getters
 * and setters.
 */
package com.baidu.spil.ai.assistant.netdesk.bean;

/**
 * 网盘列表保持进度
 */

public class PositionBean {
  /**
   * 列表的滚动位置
   */
  private int scrollPos = 0;
  /**
   * 列表项距离顶端的高度
   */
  private int scrollTop = 0;

  public PositionBean() {
  }

  public PositionBean(int scrollPos, int scrollTop) {
    this.scrollPos = scrollPos;
    this.scrollTop = scrollTop;
  }

  public int getScrollPos() {
    return scrollPos;
  }

  public void setScrollPos(int scrollPos) {
    this.scrollPos = scrollPos;
  }

  public int getScrollTop() {
    return scrollTop;
  }

  public void setScrollTop(int scrollTop) {
    this.scrollTop = scrollTop;
  }
}
