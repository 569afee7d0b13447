/*
 * Holds the init call's result: the data field carries a Data object of server-sent settings,
 * notices and tokens, each kept as a raw String except alive, which is a long. Both classes are
 * plain holders with no validation, and nothing here parses or interprets a value.
 */
package com.valrovan.sdk.dto;

public class InitResponse extends BaseResponse {

    /**
     * Public and null until something assigns it, so readers must check it before calling any
     * getter.
     */
    public Data data;

    /**
     * A non-static inner class, so each Data instance is tied to an enclosing InitResponse and can
     * only be created through one, as in response.new Data().
     */
    public class Data {
        private String access_token;
        private String notice;
        /**
         * The switch fields are Strings, not booleans: an absent one stays null, and callers
         * compare text to decide, since this class gives no value any meaning.
         */
        private String is_update; // 强制更新
        private String is_push; // 是否打开推送功能
        private String is_barrage; // 弹幕是否开启
        private String login_notice; // 登录公告
        private String pay_notice;
        /**
         * is_log, check_login and check_pay carry no description here and are held as opaque
         * strings like the other switches.
         */
        private String is_log;
        private String barrage_content;
        private String check_login;
        private String check_pay;
        /**
         * The only primitive field, so it reads 0 rather than null when never set; this class does
         * not state its unit.
         */
        private long alive;
        private String is_ota; //是否开启ota
        private String is_autologin; // 是否开启自动登录
        private String is_pay_failover; // 是否开启充值界面容错
        private String is_vertify; // 是否开启实名制
        private String vertify_key;
        private String h5_url; // 实名制等H5连接
        private String is_anti_addiction; // 是否打开防沉迷
        /**
         * Kept as a String, so callers must parse it themselves before any arithmetic.
         */
        private String current_time; // 当前时间戳

        public String getAccess_token() {
            return access_token;
        }

        /**
         * Setters store values as given, including null, with no checks.
         */
        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public String getNotice() {
            return notice;
        }

        public void setNotice(String notice) {
            this.notice = notice;
        }

        public String getIs_update() {
            return is_update;
        }

        public void setIs_update(String is_update) {
            this.is_update = is_update;
        }

        public String getIs_push() {
            return is_push;
        }

        public void setIs_push(String is_push) {
            this.is_push = is_push;
        }

        public String getIs_barrage() {
            return is_barrage;
        }

        public void setIs_barrage(String is_barrage) {
            this.is_barrage = is_barrage;
        }

        public String getLogin_notice() {
            return login_notice;
        }

        public void setLogin_notice(String login_notice) {
            this.login_notice = login_notice;
        }

        public String getPay_notice() {
            return pay_notice;
        }

        public void setPay_notice(String pay_notice) {
            this.pay_notice = pay_notice;
        }

        public String getIs_log() {
            return is_log;
        }

        public void setIs_log(String is_log) {
            this.is_log = is_log;
        }

        public String getBarrage_content() {
            return barrage_content;
        }

        public void setBarrage_content(String barrage_content) {
            this.barrage_content = barrage_content;
        }

        public String getCheck_login() {
            return check_login;
        }

        public void setCheck_login(String check_login) {
            this.check_login = check_login;
        }

        public String getCheck_pay() {
            return check_pay;
        }

        public void setCheck_pay(String check_pay) {
            this.check_pay = check_pay;
        }

        public long getAlive() {
            return alive;
        }

        public void setAlive(long alive) {
            this.alive = alive;
        }

        public String getIs_ota() {
            return is_ota;
        }

        public void setIs_ota(String is_ota) {
            this.is_ota = is_ota;
        }

        public String getIs_autologin() {
            return is_autologin;
        }

        public void setIs_autologin(String is_autologin) {
            this.is_autologin = is_autologin;
        }

        public String getIs_pay_failover() {
            return is_pay_failover;
        }

        public void setIs_pay_failover(String is_pay_failover) {
            this.is_pay_failover = is_pay_failover;
        }

        public String getIs_vertify() {
            return is_vertify;
        }

        public void setIs_vertify(String is_vertify) {
            this.is_vertify = is_vertify;
        }

        public String getVertify_key() {
            return vertify_key;
        }

        public void setVertify_key(String vertify_key) {
            this.vertify_key = vertify_key;
        }

        public String getH5_url() {
            return h5_url;
        }

        public void setH5_url(String h5_url) {
            this.h5_url = h5_url;
        }

        public String getIs_anti_addiction() {
            return is_anti_addiction;
        }

        public void setIs_anti_addiction(String is_anti_addiction) {
            this.is_anti_addiction = is_anti_addiction;
        }

        /**
         * Returns the raw timestamp text; null means the field was never set.
         */
        public String getCurrent_time() {
            return current_time;
        }

        public void setCurrent_time(String current_time) {
            this.current_time = current_time;
        }
    }

}
