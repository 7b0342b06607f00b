/*
 * Sorts contacts by the lowercase, toneless pinyin that HanYuPinYin gives for each name, using one
 * shared instance that holds no state.
 */
package com.huawei.utils;

import com.huawei.common.PersonalContact;

import java.util.Comparator;

/**
 * Orders contacts by the pinyin of their names, ignoring case.
 */
public final class ContactComparator implements Comparator<PersonalContact> {

    private static final ContactComparator INS = new ContactComparator();

    private ContactComparator() {
    }

    public static ContactComparator getIns() {
        return INS;
    }

    @Override
    public int compare(PersonalContact c1, PersonalContact c2) {
        // A null name turns into an empty string, so it sorts before every contact that has a
        // name.
        return HanYuPinYin.toHanYuPinyin(c1.getName()).compareToIgnoreCase(HanYuPinYin.toHanYuPinyin(c2.getName()));
    }
}
