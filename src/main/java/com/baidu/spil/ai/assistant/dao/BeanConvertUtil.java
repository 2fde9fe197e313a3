/*
 * Converts left-message beans received from the HTTP layer into LeaveMsgEntity rows for the
 * database. convertToEntity copies the bean's fields one by one and stamps the current account's
 * uid and device id. convertToEntities applies it across a list. toEntity and toEntityList are
 * aliases that delegate to them.
 */
package com.baidu.spil.ai.assistant.dao;

import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.entity.LeaveMsgEntity;
import com.baidu.spil.sdk.httplibrary.bean.LeaveMsgReceiveBean;

import java.util.ArrayList;
import java.util.List;

public class BeanConvertUtil {
    public static LeaveMsgEntity convertToEntity(LeaveMsgReceiveBean receiveBean) {
        if (receiveBean == null) {
            return null;
        }
        LeaveMsgEntity msgEntity = new LeaveMsgEntity();
        msgEntity.setCTimestamp(receiveBean.getcTimestamp());
        msgEntity.setSTimestamp(receiveBean.getsTimestamp());
        msgEntity.setStatus(receiveBean.getStatus());
        msgEntity.setIcon(receiveBean.getIcon());
        msgEntity.setName(receiveBean.getName());
        msgEntity.setRowKey(receiveBean.getRowKey());
        msgEntity.setSeconds(receiveBean.getSeconds());
        msgEntity.setSource(receiveBean.getSource());
        msgEntity.setType(receiveBean.getType());

        // Uid and device id come from the account at conversion time, not from the bean, so a bean
        // converted before an account switch carries the old account's ids.
        AccountManager accountManager = AccountManager.getInstance();
        msgEntity.setUid(accountManager.getUid());
        msgEntity.setDeviceId(accountManager.getDeviceId());
        return msgEntity;
    }

    public static LeaveMsgEntity toEntity(LeaveMsgReceiveBean receiveBean) {
        return convertToEntity(receiveBean);
    }

    public static List<LeaveMsgEntity> toEntityList(List<LeaveMsgReceiveBean> receiveBeans) {
        return convertToEntities(receiveBeans);
    }

    public static List<LeaveMsgEntity> convertToEntities(List<LeaveMsgReceiveBean> receiveBeans) {
        // A null list gives null and an empty list gives an empty ArrayList. Null elements are
        // skipped, so the output can be shorter than the input.
        if (receiveBeans == null) {
            return null;
        }
        List<LeaveMsgEntity> msgEntities = new ArrayList<>();
        for (LeaveMsgReceiveBean receiveBean : receiveBeans) {
            LeaveMsgEntity r = convertToEntity(receiveBean);
            if (r != null) {
                msgEntities.add(r);
            }
        }
        return msgEntities;
    }
}
