package com.valrovan.sdk.dto;

/**
 * Compat update answer. type "0" means up to date, "1" a new APK, "2" a patch; is_force "1" means
 * the game cannot go on without it. url and md5 name the file to download.
 */
public class CheckCompatUpdateResponse extends BaseResponse {

    public Data data;

    public class Data {
        public String type;
        public String is_force;
        public String url;
        public String md5;
        public String version;
        public String content;
    }
}
