/*
 * Request body for changing one address-book entry. Every field is set separately; any left unset
 * stays null, and the shared Gson leaves it out of the JSON because it does not serialize nulls.
 */
package com.baidu.speech.spil.sdk.comm.contact.net.contact;

import com.baidu.speech.spil.sdk.comm.contact.bean.Contact;

import java.util.List;

/**
 * 修改联系人请求. action is "add", "update" or "delete"; id, nickName and telephone repeat the
 * first entry of addressBook.
 */
public class UpdateRequest {

    private String action;
    private String token;
    private String telephoneMaster;
    private List<Contact> addressBook;
    private String telephone;
    private String nickName;
    private String id;

    public void setAction(String action) {
        this.action = action;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTelephoneMaster(String telephoneMaster) {
        this.telephoneMaster = telephoneMaster;
    }

    public void setAddressBook(List<Contact> addressBook) {
        this.addressBook = addressBook;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setId(String id) {
        this.id = id;
    }
}
