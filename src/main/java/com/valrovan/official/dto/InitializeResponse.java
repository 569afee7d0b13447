/*
 * Reply to the init request. data carries the game's switches, links, notice texts, contact
 * entries and access_token, nearly all as strings under the server's field names. InitialManager
 * passes the whole reply to InitialResult.parse, and other code such as FloatManager reads the
 * parsed result instead of this object.
 */
package com.valrovan.official.dto;

public class InitializeResponse extends BaseResponse {
    public Data data;

    public static class Data {
        public String access_token;
        public String name;
        public String barrage_content;
        public String bbs_url;
        public String customer_url;
        public String is_autoreg;
        public String is_barrage;
        public String is_bbs;
        public String is_customer;
        public String is_float;
        public String is_log;
        public String is_login;
        public String is_pay;
        public String is_share;
        public String is_update;
        public String is_user;
        public String is_autologin;
        public String login_notice;
        public String login_sec;
        public String bind_sec;
        public String pos;
        public String is_red;
        public String txt_qq;
        public String qq;
        public String txt_weixin;
        public String weixin;
        public String txt_phone;
        public String phone;
        public String notice;
        public String pay_notice;
        public String reg_type;
        public String user_url;
        public String protocal_url;
        public String is_valrovan;
        public String is_guest;
        public String is_bind;
        public String current_time;
        /**
         * skin is the only field held as an int; every other field in data stays a string here.
         */
        public int skin;
    }
}
