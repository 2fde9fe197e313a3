/*
 * Base for fragments that show one ListView. It inflates layout_listview, finds the list and calls
 * the subclass's onViewCreated hook, then registers itself as the item-click listener. Subclasses
 * supply data through setAdapter and override onItemClick, which does nothing by default.
 */
package com.baidu.spil.ai.assistant.sdk.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.duer.libcore.adapter.CommonAdapter;
import com.baidu.spil.ai.assistant.R;

/**
 * ListBaseFragment
 */
public abstract class ListBaseFragment extends BaseFragment
        implements AdapterView.OnItemClickListener {

    private ListView listView;

    /**
     * Inflates the list layout.
     */
    @Override
    public View onCreateContentViewCompat(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_listview, container, false);
    }

    @Override
    public void onContentViewCreated(View contentView) {
        listView = (ListView) contentView.findViewById(R.id.listview);
        // listView is already assigned here, so the subclass can call setAdapter inside the hook.
        onViewCreated(listView);
        listView.setOnItemClickListener(this);
    }

    public abstract void onViewCreated(View listView);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * 封装setListAdapter
     */
    public void setAdapter(CommonAdapter adapter) {
        // Needs listView from onContentViewCreated; called earlier it throws NullPointerException.
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * 封装getListView()
     *
     * @return this ListView
     */
    public ListView getListView() {
        return this.listView;
    }

}
