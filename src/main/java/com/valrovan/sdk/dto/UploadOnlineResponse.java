package com.valrovan.sdk.dto;

/**
 * Online time answer. Times are in seconds. is_allow_online is 1 or 0; type 1 asks for a forced
 * exit, type 2 for certification.
 */
public class UploadOnlineResponse extends BaseResponse {

    public Data data;

    public class Data {
        public long current_time;
        public long online_time;
        public long limit_time;
        public long is_allow_online;
        public String cert_msg;
        public long expire_time;
        public long type;
    }
}
