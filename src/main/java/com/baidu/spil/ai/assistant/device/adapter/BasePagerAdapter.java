/*
 * Empty abstract base that is both a pager adapter and a page-change listener.
 */
package com.baidu.spil.ai.assistant.device.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

public abstract class BasePagerAdapter<T> extends PagerAdapter implements ViewPager.OnPageChangeListener {

}
