/*
 * Lets the user either name a new net-disk folder for a set of files being imported or rename an
 * existing file or folder, depending on the to_rename intent flag. onCreate wires the views, then
 * reads the intent and the shared static lists of files to import and of sibling files, then
 * switches the screen into rename mode when asked. Both paths check the trimmed input name against
 * the sibling list before calling the server through ContactOperation or NDUtils. On success they
 * finish with RESULT_OK and an extra. The active button is disabled while a request is pending and
 * re-enabled when the user can try again.
 */
package com.baidu.spil.ai.assistant.netdesk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.ContactOperation;
import com.baidu.speech.spil.sdk.comm.contact.utils.BtnUtils;
import com.baidu.speech.spil.sdk.comm.contact.utils.InputUtils;
import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.netdesk.NDUtils;
import com.baidu.spil.ai.assistant.netdesk.bean.FileDetailBean;
import com.baidu.spil.ai.assistant.netdesk.bean.FileImportBean;
import com.baidu.spil.ai.assistant.netdesk.fragment.NetDeskFragment;
import com.baidu.spil.ai.assistant.netdesk.net.NetDeskBaseResponse;
import com.baidu.spil.ai.assistant.util.DialogUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.util.ToastUtil;

import java.util.ArrayList;

public class CreateNewActivity extends BaseActivity {
    private static final String TAG = CreateNewActivity.class.getSimpleName();
    private EditText fileNameInput;
    private TextView createButton;
    private TextView tipsText;
    private TextView renameOkButton;

    /**
     * Trimmed text of the name field, refreshed by the text watcher on every edit; both buttons
     * read this field rather than the EditText.
     */
    private String inputName;
    /**
     * Server name of the file being renamed; for a non-folder, setupRenameMode cuts it to the part
     * before the last dot so it matches what the user edits.
     */
    private String originalName;
    /**
     * These empty lists are replaced in readIntentData; existingFiles and importFiles then refer
     * to the static lists held by NetDeskFragment and ChooseDestActivity.
     */
    private ArrayList<FileDetailBean> renameFiles = new ArrayList<>();
    private ArrayList<FileDetailBean> existingFiles = new ArrayList<>();
    private ArrayList<FileImportBean> importFiles = new ArrayList<>();
    /**
     * Target folder entry from the intent; importFile rewrites its path, name and fsId so it
     * describes the new folder.
     */
    private FileDetailBean destFileDetail;
    /**
     * Parent path taken from destFileDetail on the first import attempt, so a retry builds the
     * child path from the original parent rather than from the already rewritten path.
     */
    private String destParentPath;

    private boolean toRename = false;

    /**
     * readIntentData must run before setupRenameMode, which reads toRename, renameFiles and
     * originalName; the listeners attached in initViews only read those fields when tapped, so
     * they can be attached first.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netdesk_create_new);
        setTitleText(R.string.choose_dest_add_to_new);
        initViews();
        readIntentData();

        setupRenameMode();
    }

    private void setRenameOkEnabled(boolean enable) {
        BtnUtils.setBtnEnable(renameOkButton, enable);
    }

    private void setCreateEnabled(boolean enable) {
        BtnUtils.setBtnEnable(createButton, enable);
    }

    /**
     * Acts only in rename mode: swaps the title, shows the right-hand title button as the confirm
     * action, hides the create button and pre-fills the field. The pre-fill goes through setText,
     * which fires the text watcher and so sets inputName as well.
     */
    private void setupRenameMode() {
        if (toRename) {
            setTitleText(R.string.manage_rename);

            View view = findViewById(R.id.common_title);
            renameOkButton = (TextView) view.findViewById(R.id.title_text_right);
            renameOkButton.setText(R.string.contract_common_btn_ok);
            renameOkButton.setVisibility(View.VISIBLE);
            renameOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabled first so repeated taps do not start a second rename; every early
                    // exit below turns it back on.
                    setRenameOkEnabled(false);

                    if (TextUtils.isEmpty(inputName)) {
                        ToastUtil.showToast("名字不能为空");

                        setRenameOkEnabled(true);
                        return;
                    } else if (inputName.equals(originalName)) {
                        ToastUtil.showToast("名字与原名字重复");

                        setRenameOkEnabled(true);
                        return;
                    }

                    String newFileName = inputName;
                    // Only renameFiles.get(0) is examined; for a file, the old extension, dot
                    // included, is appended to the typed name. Example: server name song.mp3 and
                    // input tune give tune.mp3; a name with no dot adds nothing.
                    if (renameFiles.get(0).getIsDir() == 0) {  // 非文件夹, 添加扩展名后再判断
                        String ext = renameFiles.get(0).getServerFileName();
                        int dotIndex = ext.lastIndexOf('.');
                        if (dotIndex >= 0) {
                            ext = ext.substring(dotIndex);
                            newFileName += ext;
                        }
                    }

                    // 从同级文件列表中移除当前文件, 避免与自身名字冲突
                    existingFiles.remove(renameFiles.get(0));

                    // On a clash a one-button dialog is shown, and either of its callbacks
                    // re-enables the confirm button. Otherwise the request goes out and the button
                    // stays off until renameTo reports back.
                    if (NDUtils.containsFileName(existingFiles, newFileName)) {  // 重命名冲突
                        DialogUtil.showButtonsDialog(CreateNewActivity.this,
                                getString(R.string.nd_manage_rename_conflict),
                                getString(R.string.common_ok),
                                "",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        setRenameOkEnabled(true);
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        setRenameOkEnabled(true);
                                    }
                                });
                    } else {
                        renameTo(newFileName);
                    }
                }
            });

            // 隐藏创建 按钮
            createButton.setVisibility(View.INVISIBLE);

            // Example: a.b.mp3 becomes a.b, since only the last dot splits off the extension;
            // folder names are kept whole.
            if (renameFiles.get(0).getIsDir() == 0) {  // 非文件夹
                int dotIndex = originalName.lastIndexOf('.');
                if (dotIndex >= 0) {
                    originalName = originalName.substring(0, dotIndex);
                }
            }
            fileNameInput.setText(originalName);
            // Places the cursor after the pre-filled name.
            fileNameInput.setSelection(fileNameInput.getText().length());
        }
    }

    /**
     * Sets up the create flow: the create button checks the sibling list and then imports, and the
     * text watcher validates the length and toggles the button as the user types. The button
     * starts disabled because the field starts empty.
     */
    private void initViews() {
        fileNameInput = (EditText)findViewById(R.id.file_name);
        tipsText = (TextView)findViewById(R.id.tips_red);
        createButton = (TextView)findViewById(R.id.btn_create);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCreateEnabled(false);
                // inputName is the trimmed text, compared as it stands against sibling names. On a
                // clash the dialog's confirm callback records a stat event and re-enables the
                // button.
                if (NDUtils.containsFileName(existingFiles, inputName)) {  // 重命名冲突
                    DialogUtil.showButtonsDialog(CreateNewActivity.this,
                            getString(R.string.nd_manage_rename_conflict),
                            getString(R.string.common_ok),
                            null,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    StatService.onEvent(CreateNewActivity.this, "Click_ND_Add_Rep_ensure_CR", "确定", 1);
                                    setCreateEnabled(true);
                                }
                            }, null);
                } else {
                    importFile();
                }
            }
        });

        fileNameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed before the check, so a name made only of spaces counts as empty and
                // disables create.
                inputName = fileNameInput.getText().toString().trim();
                if (TextUtils.isEmpty(inputName)) {
                    setViewEnabled(createButton, false);
                    tipsText.setText(R.string.nd_new_input_hint_rule);
                    tipsText.setTextColor(getResources().getColor(R.color.nd_create_tips));
                    fileNameInput.setEnabled(true);
                } else {
                    // Lengths here come from InputUtils.getLength, not String.length, so the limit
                    // of 40 is in that helper's units.
                    int inputMaxLength = 40;
                    if (InputUtils.getLength(inputName) > inputMaxLength) {
                        setViewEnabled(createButton, false);
                        // getStringIndex gives a cut point for the limit. One more character is
                        // kept, clamped to the string end, and it is dropped again if the prefix
                        // then exceeds 40.
                        int baseIndex = InputUtils.getStringIndex(inputMaxLength, inputName);
                        int originEndIndex = baseIndex + 1;
                        if (originEndIndex > inputName.length()) {
                            originEndIndex = inputName.length();
                        }
                        String subString = inputName.substring(0, originEndIndex);
                        if (InputUtils.getLength(subString) > inputMaxLength) {
                            originEndIndex -= 1;
                            subString = inputName.substring(0, originEndIndex);
                        }
                        // setText re-enters this watcher with the shortened text. That nested call
                        // takes the within-limit branch and re-enables create, and the red tip set
                        // next replaces the normal tip it wrote.
                        fileNameInput.setText(subString);
                        tipsText.setText(R.string.nd_new_input_tips_red);
                        tipsText.setTextColor(getResources().getColor(R.color.red));
                        fileNameInput.setSelection(fileNameInput.getText().length());
                    } else {
                        tipsText.setText(R.string.nd_new_input_hint_rule);
                        tipsText.setTextColor(getResources().getColor(R.color.nd_create_tips));
                        setViewEnabled(createButton, true);
                        fileNameInput.setEnabled(true);
                    }
                }
            }

        });

        setViewEnabled(createButton, false);
    }

    /**
     * Sets the pressed state to the opposite of enabled, so a disabled view is drawn pressed; the
     * create button is also toggled through setCreateEnabled.
     */
    private void setViewEnabled(View v, boolean enable) {
        v.setEnabled(enable);
        v.setPressed(!enable);
    }

    /**
     * Any exception while reading is printed and swallowed, leaving the remaining fields at their
     * previous values. originalName is set only in rename mode, from the first file to rename.
     */
    private void readIntentData() {
        Intent intent = getIntent();
        if (intent != null) {

            try {
                // The import list and the sibling list come from static fields of other classes,
                // not from intent extras.
                importFiles = ChooseDestActivity.bigDataToImport;
                renameFiles = intent.getParcelableArrayListExtra("rename");
                existingFiles = NetDeskFragment.bigDataBrother;

                destFileDetail = intent.getParcelableExtra("import_file_dest");
                toRename = intent.getBooleanExtra("to_rename", false);

                if (toRename) {
                    originalName = renameFiles.get(0).getServerFileName();
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

    }

    /**
     * 导入
     */
    private void importFile() {
        if(NetworkUtils.isNetworkAvailableWithToast(ASApplication.getContext())) {  // 是否有网

            ToastUtil.showToast(R.string.nd_new_create_tips);
            // Cached once, because after the first call destFileDetail's path already holds
            // parent/name. Example: parent /music and name A give /music/A; a retry with name B
            // still gives /music/B.
            if (destParentPath == null) {
                destParentPath = destFileDetail.getPath();
            }
            destFileDetail.setPath(destParentPath + "/" + inputName);
            destFileDetail.setServerFileName(inputName);
            // The fsId is filled with the current time in milliseconds, as a string.
            destFileDetail.setFsId(String.valueOf(System.currentTimeMillis()));
            new ContactOperation().importAudio(importFiles, destFileDetail, new ContactOperation.IDeskResult() {
                @Override
                public void success(NetDeskBaseResponse response) {
                    LogUtil.logError(" importAudio " + response.toString());
                    Intent intent = new Intent();
                    // Hands the caller the count that NDUtils.countImportFiles computes over the
                    // imported list.
                    intent.putExtra("count", NDUtils.countImportFiles(importFiles));
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void failure(NetDeskBaseResponse response) {
                    if (response !=  null) {
                        switch (response.code) {
                            // Code -4 shows the over-limit dialog without re-enabling create; any
                            // other code re-enables it and shows a retry toast.
                            case -4:  // 超出上限
                                showAddOverDialog();
                                break;
                            default:
                                setCreateEnabled(true);
                                LogUtil.logError("importAudio " + response.msg);
                                ToastUtil.showToast("网络异常 请重试");
                                break;
                        }
                    }
                }

                @Override
                public void failure(String msg) {
                    setCreateEnabled(true);
                    LogUtil.logError("importAudio " + msg);
                    ToastUtil.showToast(msg);
                }
            });
        } else {
            // No request is sent when no network is reported; the button is restored for another
            // try.
            setCreateEnabled(true);
        }
    }

    /**
     * Informational dialog for the import limit; both click callbacks do nothing here.
     */
    private void showAddOverDialog() {
        DialogUtil.showButtonsDialog(this,
                getResources().getString(R.string.nd_add_over_tips),
                getString(R.string.common_ok),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
    }

    /**
     * 重命名
     * @param newFileName 新文件名
     */
    private void renameTo(final String newFileName) {
        // Sends the rename through NDUtils.manageFiles with the full new name, extension included,
        // for the files in renameFiles. On success the caller receives that full name as
        // rename_name. Both failure callbacks log and re-enable the confirm button, and only the
        // response variant shows a toast.
        NDUtils.manageFiles("rename",
                newFileName,
                renameFiles,
                new ContactOperation.IDeskResult() {
                    @Override
                    public void success(NetDeskBaseResponse response) {
                        ToastUtil.showToast(R.string.manage_rename_success);

                        Intent intent = new Intent();
                        intent.putExtra("rename_name", newFileName);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void failure(NetDeskBaseResponse response) {
                        LogUtil.logError(getString(R.string.manage_rename_failure));
                        ToastUtil.showToast(R.string.manage_rename_failure);
                        setRenameOkEnabled(true);
                    }

                    @Override
                    public void failure(String msg) {
                        LogUtil.logError(getString(R.string.manage_rename_failure));
                        setRenameOkEnabled(true);
                    }
                });
    }
}
