/*
 * Builds contact lists from an enterprise vCard file and merges presence notifications that arrive
 * in packets, using a static map to carry state between them. analysisNetAddrBook reads the whole
 * file and walks it line by line, filling one PersonalContact per BEGIN/END block. It returns the
 * named contacts sorted by ContactComparator. analysisPresenceNtfInfo adds each packet's
 * ContactInfo entries to statePresenceMap and hands the merged map out only when the last packet
 * arrives. combinateISDNNum formats the ISDN numbers used while parsing.
 */
package com.huawei.utils;

import com.huawei.common.LogSDK;
import com.huawei.common.PersonalContact;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import object.ContactInfo;
import object.OnLineState;

public final class AnalysisUtil
{
    /**
     *保存状态信息 
     */
    private static Map<String, ContactInfo> statePresenceMap = new HashMap<String, ContactInfo>();
    
    
    /**
     * 禁止创建实例
     */
    private AnalysisUtil()
    {
        
    }

    /**
     * 解析单位通讯录
     */
    public static List<PersonalContact> analysisNetAddrBook(String pathInfo)
    {
        // Locking on the class makes concurrent parses run one at a time.
        synchronized (AnalysisUtil.class)
        {
            LogSDK.d("enter analysisNetAddrBook.");
            List<PersonalContact> contactInfoList = new ArrayList<PersonalContact>();
            int i = 0;
            // Ids are pre-incremented, so the first contact gets 5001.
            int contactId = 5000;
            
            try
            {
                BufferedReader reader;
                String fileName = pathInfo + "/NetaddrBook.vcf";

                File f = new File(fileName);
                if (!f.exists())
                {
                    LogSDK.w("vCard file: " + fileName + " does not exist!!");
                    LogSDK.i("analysisAddressBook leave.");
                    return contactInfoList;
                }
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName),
                    "UTF-8"));
                Long filelength = f.length();
                // The array is sized in bytes; UTF-8 never yields more chars than bytes, so the
                // content fits, and unused slots stay '\0' after the text.
                char[] filecontent = new char[filelength.intValue()];

                reader.read(filecontent);
                reader.close();
                String s = String.valueOf(filecontent);
                String key = "";
                String k = "";

                String val = "";
                String telNumber = "";
                String name = "";
                String cc = "";
                String ndc = "";
                String num = "";

                PersonalContact contactInfo = null;
                // Each line is taken up to '\r' and the next line starts two characters later,
                // assuming "\r\n" endings; text after the last '\r' is ignored. A line with no ':'
                // makes substring throw, and the catch then returns the contacts gathered so far,
                // unsorted.
                while (s.indexOf("\r") != -1)
                {
                    String currentString = s.substring(0, s.indexOf("\r"));
                    s = s.substring(s.indexOf("\r") + 2, s.length());
                    key = currentString.substring(0, currentString.indexOf(":"));
                    val = currentString.substring(currentString.indexOf(":") + 1,
                        currentString.length());
                    if ("BEGIN".equals(key))
                    {//一个消息的开始
                        k = "";
                        telNumber = "";
                        cc = "";
                        ndc = "";
                        num = "";
                        name = "";
                        contactInfo = new PersonalContact();
                    }
                    else if ("X-LINETYPE".equals(key))
                    {
                        // Line types other than SIP, AUTO, IP and ISDN leave the call type unset,
                        // but the card is still finished at END.
                        if (!(val.toUpperCase().equals("SIP") || val.toUpperCase().equals("AUTO")
                            || val.toUpperCase().equals("IP") || val.toUpperCase().equals("ISDN")))
                        {
                            LogSDK.d("have one contact is not sip type or h323 type or isdn type.");
                            continue;
                        }
                        val = val.toUpperCase();
                        if (val.equals("IP"))
                        {
                            contactInfo.setCallType(3);
                        }
                        else if (val.equals("AUTO"))
                        {
                            contactInfo.setCallType(7);
                        }
                        else if (val.equals("ISDN"))
                        {
                            contactInfo.setCallType(0);
                            // Only the country code, area code and ISDN number read before this
                            // line go into the number, so they must come earlier in the card; a
                            // later TEL;WORK;VIDEO or URI line overwrites it.
                            telNumber = combinateISDNNum(cc, ndc, num);
                        }
                        else
                        {
                            contactInfo.setCallType(6);
                        }
                    }
                    else if ("X-NETADDRESS".equals(key))
                    {
                        k = val;
                    }
                    else if ("X-COUNTRYCODE".equals(key))
                    {
                        cc = val;
                    }
                    else if ("X-AREACODE".equals(key))
                    {
                        ndc = val;
                    }
                    else if ("X-TEL1;WORK;ISDN".equals(key))
                    {
                        num = val;
                    }
                    else if ("TEL;WORK;VIDEO".equals(key) || "URI".equals(key))
                    {
                        // An empty or blank number falls back to X-NETADDRESS, but only if that
                        // line came before this one, and the call type is forced to 6.
                        telNumber = val;
                        if (telNumber.trim().length() == 0)
                        {
                            // 没有号码时使用网络地址
                            telNumber = k;
                            contactInfo.setCallType(6);
                        }
                    }
                    else if ("N".equals(key))
                    {
                        name = val;
                    }
                    else if (key.matches("^EMAIL.*"))
                    {
                        contactInfo.setEmail(val);
                    }
                    else if (key.matches("^ADR.*"))
                    {
                        contactInfo.setAddress(val);
                    }
                    else if ("END".equals(key))
                    {
                        if (name != null)
                        {
                            contactInfo.setName(name.trim());
                            contactInfo.setNumberOne(telNumber.trim());
                        }
                        // Ids advance for every END, including cards later dropped for having no
                        // name.
                        contactInfo.setContactId(String.valueOf(++contactId));
                        // The whole name is stored as lowercase pinyin, and its Chinese characters
                        // alone, converted to pinyin, become the inner field.
                        contactInfo.setNamePinyin(HanYuPinYin.toHanYuPinyin(contactInfo.getName()).toLowerCase());
                        String namePinyin = "";
                        namePinyin = HanYuPinYin.selectIsoLateChinese(contactInfo.getName());
                        namePinyin = HanYuPinYin.toHanYuPinyin(namePinyin);
                        contactInfo.setInnerChinaAndPinyin(namePinyin);

                        contactInfo.setEnterprise(true);
                        if (contactInfo.getName() != null
                            && !"".equals(contactInfo.getName().trim()))
                        {
                            contactInfoList.add(contactInfo);
                        }
                        else
                        {
                            LogSDK.d("has one contact has no name.");
                        }

                        // The counter includes nameless cards, so parsing stops after 1000 END
                        // lines even if fewer contacts were kept.
                        if (++i >= 1000)
                        {
                            LogSDK.i("contact has full.");
                            break;
                        }
                    }
                }

                Collections.sort(contactInfoList, ContactComparator.getIns());

            }
            catch (Exception e)
            {
                LogSDK.e("analysisNetAddrBook error.");
            }
            LogSDK.d("leave analysisNetAddrBook.");
            return contactInfoList;
        }
    }
    
    
    /**
     * 解析状态码
     */
    public static Map<String, ContactInfo> analysisPresenceNtfInfo(
            OnLineState onliseState)
    {
        // A null state gives null, while an error code or no contacts gives an empty map and
        // leaves earlier packets in the static map.
        if (onliseState == null)
        {
            LogSDK.e("error, onliseState is null");
            return null;
        }

        Map<String, ContactInfo> retStatePresenceMap = new HashMap<String, ContactInfo>();

        int errCode = onliseState.getErrCode();
        if (0 != errCode)
        {
            LogSDK.e("The errorCode:" + errCode);
            return retStatePresenceMap;
        }    

        int isLast = onliseState.getIsLastPack();
        int callType;
        String accountNumber = "";

        int totalStatusNum = onliseState.getContactCount();
        if (totalStatusNum <= 0)
        {
            LogSDK.d("totalStatusNum:" + totalStatusNum);
            return retStatePresenceMap;
        }        
        
        List<ContactInfo> contacts = onliseState.getContactInfos();
        // The loop is bounded by getContactCount, so the contact list must hold at least that many
        // entries.
        for (int i = 0; i < totalStatusNum; i++)
        {
            ContactInfo contactInfo = contacts.get(i);
            if (null != contactInfo)
            {
                try{
                    Byte.parseByte("" + contactInfo.getUcOnlineState());
                }catch (NumberFormatException  exception)
                {
                    LogSDK.e("parseByte failed");
                }

                callType = contactInfo.getUcProtocolType();
                accountNumber = contactInfo.getContactName();
                if(accountNumber.contains("@"))
                {
                    // When the name contains '@', StringUtil.findStringElement is used with "@" as
                    // its end marker to cut it down.
                    accountNumber = StringUtil.findStringElement(accountNumber,"","@");                
                }
                // The protocol type is added to the key, so one account can hold one entry per
                // protocol; for example name "1001" with type 3 becomes "1001@3". A repeated key
                // keeps the later entry.
                accountNumber +='@';
                accountNumber += callType;
                statePresenceMap.put(accountNumber, contactInfo);
             }
        }
        
        // Earlier packets return an empty map; only the last packet returns everything collected,
        // then resets for the next round.
        if(1 == isLast)
        {
            retStatePresenceMap.putAll(statePresenceMap);
            statePresenceMap.clear();
        }        
        return retStatePresenceMap;
    }
    
   
    /**
     * 拼接isdn号码
     */
    public static String combinateISDNNum(String cc, String ndc, String num)
    {
        String isdnNum;
        // Parts are joined with '-', and the country code gets '+'. For example cc "86", ndc "10",
        // num "1234" gives "+86-10-1234", ndc only gives "10-1234", and with neither the number is
        // returned as is.
        if(StringUtil.isNotEmpty(ndc))
        {
            if (StringUtil.isNotEmpty(cc))
            {
                isdnNum = ('+' + cc + '-' + ndc + '-' + num);
            }
            else
            {
                isdnNum = (ndc + '-' + num);
            }
        }
        else
        {
            if (StringUtil.isNotEmpty(cc))
            {
                isdnNum = ('+' + cc + '-' + num);
            }
            else
            {
                isdnNum = num;
            }
        }
        return isdnNum;
    }
}
