/*
 * Holds the login call's result in a Data object. doFusionSdkLogin reads union_uid, login_token
 * and account from it to update FusionSdkContext and notify CallbackHandler, and getExtAsJson
 * turns the URL-encoded ext text into a JSONObject.
 */
package com.valrovan.sdk.dto;

import java.net.URLDecoder;

import org.json.JSONObject;

public class LoginResponse extends BaseResponse {
    /**
     * Null until assigned; doFusionSdkLogin reads it directly on completion.
     */
    public Data data;

    public class Data {
        /**
         * union_uid and login_token become FusionSdkContext.curUserId and curToken after a
         * successful login.
         */
        private String union_uid;
        private String login_token;
        private String account;
        private String ext;
        private String channel_uid; // 渠道uid
        private String user_id; // 短uid
        private String user_name; // 用户名
        private String access_token;
        /**
         * token, uid and access_token are only stored and returned here; login state is taken from
         * login_token and union_uid.
         */
        private String token;
        private String uid;

        public String getUnion_uid() {
            return union_uid;
        }

        public void setUnion_uid(String union_uid) {
            this.union_uid = union_uid;
        }

        public String getLogin_token() {
            return login_token;
        }

        public void setLogin_token(String login_token) {
            this.login_token = login_token;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public void setExt(String ext) {
            this.ext = ext;
        }

        public String getExt() {
            return ext;
        }

        public String getChannel_uid() {
            return channel_uid;
        }

        public void setChannel_uid(String channel_uid) {
            this.channel_uid = channel_uid;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getAccess_token() {
            return access_token;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        /**
         * URL-decodes ext as UTF-8 and then parses it, so "%7B%22a%22%3A1%7D" gives {"a":1}. A
         * null ext, a bad escape or non-JSON text prints ext to standard output with the stack
         * trace and yields an empty object, so the result is never null.
         */
        public JSONObject getExtAsJson() {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(URLDecoder.decode(ext, "UTF-8"));
            } catch (Exception e) {
                System.out.println("ext=" + ext);
                e.printStackTrace();
                jsonObject = new JSONObject();
            }
            return jsonObject;
        }
    }


}
