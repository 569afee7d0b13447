package com.zalbezo.gp.ctool;

/**
 * One country of the picker: its name, its dial code, the name's latin form and the letter it is
 * sorted under.
 */
public class SortedContact {
    public String name;
    public String phone;
    public String pinyin;
    public String sortKey;

    public SortedContact(String name, String phone, String pinyin) {
        this.name = name;
        this.phone = phone;
        this.pinyin = pinyin;
    }
}
