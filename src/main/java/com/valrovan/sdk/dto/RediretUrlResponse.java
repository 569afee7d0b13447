/*
 * Carries the url the server returns inside its data object, read through getUrl.
 */
package com.valrovan.sdk.dto;

public class RediretUrlResponse extends BaseResponse {

    public Data data;

    public class Data {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
