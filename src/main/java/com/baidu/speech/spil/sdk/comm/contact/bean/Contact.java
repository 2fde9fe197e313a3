package com.baidu.speech.spil.sdk.comm.contact.bean;

/**
 * 通讯录联系人（服务端格式）
 * JSON: {"id": "...", "nickName": "...", "telephone": "...", "status": 0}. An empty id means the
 * server holds no binding.
 */
public class Contact {

    private String id;
    private String nickName;
    private String telephone;
    /**
     * 1 means the contact has opened the phone service.
     */
    private int status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "Contact{id='" + id + "', nickName='" + nickName + "', telephone='" + telephone
                + "', status=" + status + '}';
    }
}
