/*
 * Shows the signed-in user's display name, a logout action and a grid of bound devices.
 * onCreateView inflates the layout and binds the views. Each onStart refreshes the name and calls
 * loadDevices. loadDevices shows a lone 添加 entry at once, then asks the server for bound speakers.
 * A successful reply rebuilds the devices list that the adapter reads and then notifies the grid.
 */
package com.baidu.spil.ai.assistant.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.adapter.MineDevicesAdapter;
import com.baidu.spil.ai.assistant.module.MineDeviceInfo;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.bean.BindDeviceBean;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MineFragment extends Fragment {
    private GridView devicesGrid;
    /**
     * Backing list handed to the adapter; loadDevices replaces the list and the adapter together
     * on every call.
     */
    private List<MineDeviceInfo> devices;
    private MineDevicesAdapter devicesAdapter;

    private TextView mTextDisplayName;

    private CoreRetrofitCall retrofitCall = new CoreRetrofitCall(HeaderInterceptor.getInstance());

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mine_fragment, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        String name = AccountManager.getInstance().getDisplayName();
        // A null or empty name leaves the label as it is, for example the un_login text set by
        // logout.
        if(!TextUtils.isEmpty(name)) {
            mTextDisplayName.setText(name);
        }
        loadDevices();
    }

    private void bindViews(View view) {
        mTextDisplayName = (TextView) view.findViewById(R.id.display_name);
        view.findViewById(R.id.logout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountManager.getInstance().logout(AccountManager.LogoutType.USER_LOGOUT);
                // Only the label is reset here; the device grid keeps its entries until the next
                // onStart reloads it.
                mTextDisplayName.setText(R.string.un_login);
            }
        });
        devicesGrid = (GridView) view.findViewById(R.id.gv_mine_devices);
    }

    private void loadDevices() {
        // A fresh list and adapter on each call, so returning to the fragment never stacks entries
        // from an earlier load.
        devices = new ArrayList<>();
        devicesAdapter = new MineDevicesAdapter(getContext(), devices, R.layout.item_mine_device);
        devicesGrid.setAdapter(devicesAdapter);

        // Shown straight away so the grid is not empty while the request is in flight.
        devices.add(createDeviceInfo("添加", 0));
        devicesAdapter.notifyDataSetChanged();

        retrofitCall.getBindDevices().enqueue(new Callback<BindDeviceBean>() {
            @Override
            public void onResponse(Call<BindDeviceBean> call, Response<BindDeviceBean> response) {
                // Any other code, a null response or body, or a network failure leaves the
                // placeholder-only grid in place.
                if(response != null && response.body() != null && response.body().getCode() == 200) {
                    // 根据返回code，来进一步加载设备
                    devices.clear();
                    // Each speaker's desc is URL-decoded as UTF-8, so "a+b" becomes "a b". A
                    // malformed escape throws IllegalArgumentException and skips only that
                    // speaker; the rest are still added.
                    for (BindDeviceBean.Speaker speaker : response.body().getData().getSpeaker()) {
                        try {
                            devices.add(createDeviceInfo(URLDecoder.decode(speaker.getDesc(), "utf-8"), 1));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    // Re-appended after the speakers so the 添加 entry stays last, with connected
                    // flag 0 against 1 for real speakers.
                    devices.add(createDeviceInfo("添加", 0));
                    devicesAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<BindDeviceBean> call, Throwable t) {
                // do nothing
            }
        });

    }

    private MineDeviceInfo createDeviceInfo(String name, int connected) {
        return new MineDeviceInfo(name, connected);
    }
}
