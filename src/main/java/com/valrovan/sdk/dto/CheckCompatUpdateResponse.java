package com.valrovan.sdk.dto;

/**
 * 更新检查的响应 (update_type: "0" none, "1" patch, "2" diff, "3" full, "4" browser).
 */
public class CheckCompatUpdateResponse extends BaseResponse {

    public Data data;

    public static class Data {
        /**
         * The codes are strings, so compare them with equals against "0".."4", not as numbers.
         */
        private String update_type;
        private String is_force;     // "1" 强制更新
        private String is_confirm;   // "0" 不询问直接下载
        private String md5;          // md5 of the file at url
        private String url;
        /**
         * This is 0 when the answer leaves it out, because Gson keeps the primitive default.
         */
        private long length;         // size in bytes of the file at url
        private String full_url;     // 浏览器下载地址
        private String full_md5;     // md5 of the APK a diff patch builds
        private String title;
        private String remark;

        public String getUpdate_type() {
            return update_type;
        }

        public String getIs_force() {
            return is_force;
        }

        public void setIs_force(String is_force) {
            this.is_force = is_force;
        }

        public String getIs_confirm() {
            return is_confirm;
        }

        public String getMd5() {
            return md5;
        }

        public String getUrl() {
            return url;
        }

        public long getLength() {
            return length;
        }

        public String getFull_url() {
            return full_url;
        }

        public String getFull_md5() {
            return full_md5;
        }

        public String getTitle() {
            return title;
        }

        public String getRemark() {
            return remark;
        }
    }
}
