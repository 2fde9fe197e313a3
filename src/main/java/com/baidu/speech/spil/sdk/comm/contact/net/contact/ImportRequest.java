/*
 * Request body sending a batch of server-format contacts under addressBook; setAddressBook stores
 * the list it is given rather than a copy.
 */
package com.baidu.speech.spil.sdk.comm.contact.net.contact;

import com.baidu.speech.spil.sdk.comm.contact.bean.Contact;

import java.util.List;

/**
 * 导入联系人请求：{"addressBook": [contact, ...]}
 */
public class ImportRequest {

    private List<Contact> addressBook;

    public void setAddressBook(List<Contact> addressBook) {
        this.addressBook = addressBook;
    }
}
