package com.baidu.spil.ai.assistant.adapter;

import android.widget.BaseAdapter;

/**
 * Package-private and empty; subclasses must still implement every abstract BaseAdapter method.
 */
abstract class CommonAdapter<T> extends BaseAdapter {
}
