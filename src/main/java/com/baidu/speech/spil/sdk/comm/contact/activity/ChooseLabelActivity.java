/*
 * Lets the user pick one relationship label as the account nickname, with an option to add custom
 * labels. mockDataV2 fills five built-in labels, the last acting as the custom-label tile, plus a
 * selectedMap from grid position to selected flag, and ContactLabelAdapter renders both. Tapping
 * the last tile opens the edit dialog, whose OK handler checks the name for conflicts and inserts
 * a new, selected label just before that tile. Tapping any other tile makes it the single
 * selection. chooseBean drives the submit button's enabled state, and on submit its name is saved
 * to PhoneAccount before ActiveCommunicateActivity starts.
 */
package com.baidu.speech.spil.sdk.comm.contact.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.speech.spil.sdk.comm.account.PhoneAccount;
import com.baidu.speech.spil.sdk.comm.contact.adapter.ContactLabelAdapter;
import com.baidu.speech.spil.sdk.comm.contact.bean.CallRecord;
import com.baidu.speech.spil.sdk.comm.contact.bean.LabelBean;
import com.baidu.speech.spil.sdk.comm.contact.utils.DialogTools;
import com.baidu.speech.spil.sdk.comm.contact.utils.InputUtils;
import com.baidu.speech.spil.sdk.comm.utils.CheckNameUtil;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.assistant.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChooseLabelActivity extends BaseActivity implements View.OnClickListener {

    private List<LabelBean> labelBeans = new ArrayList<>();
    private ContactLabelAdapter contactLabelAdapter;
    private GridView vGridView;
    /**
     * Keys are grid positions; mockDataV2 seeds one false entry per built-in label, and each click
     * resets the entries to false before setting one.
     */
    private HashMap<Integer, Boolean > selectedMap = new HashMap<>();
    private View vSubmit;
    private final static String TAG = ChooseLabelActivity.class.getSimpleName();
    private TextView vOK;
    private TextView vEdit;
    private AlertDialog alertDialog;
    private TextWatcher nameWatcher;
    private String phoneNum;
    /**
     * Holds the chosen label. It is cleared and refilled on each selection, so it has zero or one
     * element.
     */
    private List<LabelBean> chooseBean = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_label);
        setTitleText(R.string.contract_active_title);

        initView();
        initData();


    }

    private void initView() {
        vSubmit = findViewById(R.id.contract_submit);
        vSubmit.setOnClickListener(this);
        vGridView = (GridView) findViewById(R.id.label_grid);
        vGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.logError(TAG, "onItemClick position " + position);
                try {
                    // The last position is the custom-label tile, which opens the name dialog
                    // unless the list already holds more than eight labels. Example: five
                    // built-ins plus four custom labels give size 9, so the toast shows instead.
                    if (position == labelBeans.size() - 1) {
                        if (labelBeans.size() > 8) {
                            ToastUtil.showToast(getString(R.string.choose_label_max_count));
                        } else {
                            showCustomerDialog(view);
                        }
                    } else {
                        CheckBox cbSelected = (CheckBox) view.findViewById(R.id.item_selected);
                        // The previous state is read before resetSelectedMap clears it, so a
                        // second tap on a selected tile flips it back to unselected.
                        boolean selected = selectedMap.get(position);
                        resetSelectedMap();
                        //首先重置其他item的状态
                        if ((selectedMap.get(position)) != null) {
                            selectedMap.put(position, !selected);
                        }else {
                            LogUtil.logError(TAG,"selectedMap.get(position) == null");
                        }

                        // The grid redraw and the direct checkbox update on the tapped view keep
                        // the visible item in step right away.
                        contactLabelAdapter.setSelectedMap(selectedMap);
                        contactLabelAdapter.notifyDataSetChanged();
                        if (selectedMap.get(position) == true) {
                            cbSelected.setChecked(true);
                        } else {
                            cbSelected.setChecked(false);
                        }
                        // chooseBean mirrors the tapped tile: it is cleared, then refilled only if
                        // that tile ended up selected, so deselecting disables submit.
                        chooseBean.clear();
                        if (selectedMap.get(position) == true) {
                            chooseBean.add(labelBeans.get(position));
                        }
                        updateBtnState();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The dialog must exist before updateBtnState runs, because updateBtnState dismisses it.
        initCustomerDialog();

        updateBtnState();

    }

    private void resetSelectedMap (){
      // Resets keys 0 to size-1 to false; because positions are contiguous from 0, this covers
      // every tile held in the map.
      for(int i = 0;i < selectedMap.size();i++){
          selectedMap.put(i,false);
      }
    }

    private void initData() {
        mockDataV2();

        contactLabelAdapter = new ContactLabelAdapter(this, labelBeans, selectedMap);
        vGridView.setAdapter(contactLabelAdapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contract_submit:
                // checkLabel passes only when chooseBean is non-empty, so chooseBean.get(0) has an
                // element here.
                if (checkLabel()) {
                    LogUtil.logError(TAG, " to setName " + chooseBean.get(0).getName());
                    saveName(chooseBean.get(0).getName());
                    Intent intent = new Intent(ChooseLabelActivity.this, ActiveCommunicateActivity.class);
                    startActivity(intent);
                }
                break;

            default:
                break;


        }
    }

    private void saveName(String name) {
        PhoneAccount.getInstance().setNickName(name);

    }

    // 检查label是否为空
    private boolean checkLabel() {
        boolean bool;
        if (chooseBean.size() > 0) {
            bool = true;
        } else {
            bool = false;
            ToastUtil.showToast(this, "Must choose label ");
        }
        return bool;

    }
    //mock 数据
    private void mockDataV2() {
        // The three arrays are parallel by index (image, selected image and text for the same
        // label). The loop length comes from arrayImg, so all three must stay the same length.
        int[] arrayImg = {R.drawable.label_father, R.drawable.label_mother,
                R.drawable.label_grandfather, R.drawable.label_grandmother, R.drawable.label_customer};

        int[] selectedImg = {R.drawable.label_father_selected, R.drawable.label_mother_selected,
                R.drawable.label_grandfather_selected, R.drawable.label_grandmother_selected, R.drawable.label_customer_selected};

        String[] arrayText = {getString(R.string.choose_label_father),
                getString(R.string.choose_label_mother),
                getString(R.string.choose_label_grandfather),
                getString(R.string.choose_label_grandmother),
                getString(R.string.choose_label_customer)};


        for (int i = 0; i < arrayImg.length; i++) {
            LabelBean labelBean = new LabelBean();
            labelBean.setName(arrayText[i]);
            labelBean.setHead(arrayImg[i]);
            labelBean.setHeadSelected(selectedImg[i]);
            labelBeans.add(labelBean);

            selectedMap.put(i, false);

        }

    }

    //设置按钮不可点击和可点击的状态text样式等
    private void updateBtnState() {
        // Closes the custom label dialog after a new label is added; it also runs on ordinary tile
        // taps, when the dialog is not showing.
        alertDialog.dismiss();
        if (chooseBean.size() > 0) {
            setBtnEnable(true);
        } else {
            setBtnEnable(false);
        }
    }

    private void setBtnEnable(boolean enable) {
        vSubmit.setEnabled(enable);
        // Pressed is set to the inverse of enabled, so a disabled button is drawn pressed.
        vSubmit.setPressed(!enable);
    }

    private void setOkBtnEnable(boolean enable) {
        vOK.setEnabled(enable);
        vOK.setPressed(!enable);
    }

    private void initCustomerDialog() {
        alertDialog = DialogTools.buildEditDialog(this, getString(R.string.contract_detail_customer_babel), "name",
                getString(R.string.common_ok),
                getString(R.string.common_cancel),
                new View.OnClickListener() {//确定
                    @Override
                    public void onClick(View v) {
                        View mView = v.getRootView();
                        EditText etAdd = (EditText) mView.findViewById(R.id.dialog_add);
                        String name = etAdd.getText().toString();
                        name = name.trim();
                        // Empty input and the literal text "null" are both rejected with the same
                        // tip.
                        if (TextUtils.isEmpty(name)) {
                            ToastUtil.showToast(getString(R.string.contract_edit_name_null_tips_null));
                        } else if ("null".equals(name)) {
                            ToastUtil.showToast(getString(R.string.contract_edit_name_null_tips_null));
                        } else {
                            // The existing label names plus the candidate go to CheckNameUtil,
                            // which decides on conflicts; a rejected name shows the conflict toast
                            // and adds nothing.
                            boolean tag = CheckNameUtil.isNameValid(getContactListWithNew(name));
                            if (!tag) {
                                ToastUtil.showToast(getString(R.string.contract_detail_name_conflict));
                            } else {
                                LabelBean labelBean = new LabelBean();

                                labelBean.setName(name);
                                labelBean.setHead(R.drawable.label_y_background);
                                labelBean.setHeadSelected(R.drawable.label_y_background_selected);
                                // Inserts before the custom tile so that tile stays last and the
                                // new label sits at size-2. Example: with five labels, the new one
                                // goes to index 4 and the tile moves to index 5.
                                labelBeans.add(labelBeans.size() - 1, labelBean);
                                resetSelectedMap();
                                //新加的 label 选中
                                selectedMap.put(labelBeans.size() - 2, true);

                                // chooseBean is set to the newly inserted label, so updateBtnState
                                // enables submit.
                                chooseBean.clear();
                                chooseBean.add(labelBeans.get(labelBeans.size() - 2));
                                contactLabelAdapter.setSelectedMap(selectedMap);

                                contactLabelAdapter.setLabelBeanList(labelBeans);

                                updateBtnState();
                            }
                        }

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.logError(TAG, " cancel");
                    }
                });
    }

    //显示弹窗并按条件设置确认按钮是否可点击
    private void showCustomerDialog(View view) {

        LogUtil.logError(TAG, "to delete item");
        alertDialog.show();
        // These views are looked up after show() so the dialog's content view already exists.
        vOK = (TextView) alertDialog.findViewById(R.id.dialog_ok);
        vEdit = (EditText) alertDialog.findViewById(R.id.dialog_add);

        // OK starts disabled each time the dialog opens; the text watcher enables it once the
        // trimmed input is non-empty.
        setOkBtnEnable(false);
        setEditTextRule(vEdit);

    }

    /**
     * Works on a freshly built list with names normalised by InputUtils.updateName, so the
     * conflict check leaves labelBeans unchanged.
     */
    private List<CallRecord> getContactListWithNew(String newName) {
        List<CallRecord> callRecordList = getCallRecordList();
        CallRecord callRecord = new CallRecord();
        callRecord.setName(InputUtils.updateName(newName));

        callRecordList.add(callRecord);

        return callRecordList;

    }

    private List<CallRecord> getCallRecordList() {
        List<CallRecord> callRecordList = new ArrayList<>();

        for (LabelBean labelBean : labelBeans) {
            CallRecord callRecord = new CallRecord();
            callRecord.setName(InputUtils.updateName(labelBean.getName()));
            callRecordList.add(callRecord);

        }
        return callRecordList;
    }


    private void updateSelectView() {
        //启动一个等待时间
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                AdapterView.OnItemClickListener listener = vGridView.getOnItemClickListener();
                if (listener != null) {
                    listener.onItemClick(vGridView, vGridView.getChildAt(labelBeans.size() - 2), labelBeans.size() - 2,0);
                }

            }
        }, 1000);


    }

    private void setEditTextRule(View mView) {
        //设置名字为中文和数字 最多填写10个字符
        EditText dialogAdd = (EditText) mView.findViewById(R.id.dialog_add);
        // Each opening starts from an empty field, because the same dialog and EditText are
        // reused.
        dialogAdd.setText("");
        InputUtils.setEditTextOnlyChineseWithNumber(dialogAdd, 10);

        // The previous watcher is removed before a new one is added, since the EditText is reused
        // across openings and watchers would otherwise accumulate.
        if (nameWatcher != null) {
            dialogAdd.removeTextChangedListener(nameWatcher);
        }
        nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //设置确定按钮是否可点击的状态
                if (TextUtils.isEmpty(dialogAdd.getText().toString().trim())) {
                    setOkBtnEnable(false);
                } else {
                    setOkBtnEnable(true);
                }
            }
        };
        dialogAdd.addTextChangedListener(nameWatcher);
    }


}
