// Stand-in for the TUP video-conference SDK's address-book entry (com.huawei.common; not served by
// any registry): only the members this app calls.
package com.huawei.common;

/**
 * Holds address-book fields set by the caller; only the name can be read back, and the other
 * values are just stored.
 */
public class PersonalContact {
    private int callType;
    private String email;
    private String address;
    private String name;
    private String numberOne;
    private String contactId;
    private String namePinyin;
    private String innerChinaAndPinyin;
    private boolean enterprise;

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumberOne(String numberOne) {
        this.numberOne = numberOne;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setNamePinyin(String namePinyin) {
        this.namePinyin = namePinyin;
    }

    public void setInnerChinaAndPinyin(String innerChinaAndPinyin) {
        this.innerChinaAndPinyin = innerChinaAndPinyin;
    }

    public void setEnterprise(boolean enterprise) {
        this.enterprise = enterprise;
    }
}
