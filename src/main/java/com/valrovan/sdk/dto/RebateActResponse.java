/*
 * Holds a reply whose public data object has six string fields, set and read through plain
 * accessors with no parsing. Even fields that look like flags stay raw strings.
 */
package com.valrovan.sdk.dto;

public class RebateActResponse extends BaseResponse {
	
	public Data data;
	
	/**
	 * Unlike the inner Data of the login reply, this Data is static, so it can be created without
	 * an enclosing RebateActResponse.
	 */
	public static class Data {
	
		private String is_cp_rebate;
		private String url;
		private String tk;
		private String open;
		private String reg_content;
		private String is_red;
		
		public String getIs_cp_rebate() {
			return is_cp_rebate;
		}
		public String getIs_red() {
			return is_red;
		}
		public String getOpen() {
			return open;
		}
		public String getReg_content() {
			return reg_content;
		}
		public String getTk() {
			return tk;
		}
		public String getUrl() {
			return url;
		}
		public void setIs_cp_rebate(String isCpRebate) {
			is_cp_rebate = isCpRebate;
		}
		public void setIs_red(String isRed) {
			is_red = isRed;
		}
		public void setOpen(String open) {
			this.open = open;
		}
		public void setReg_content(String regContent) {
			reg_content = regContent;
		}
		public void setTk(String tk) {
			this.tk = tk;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		
		
	}

	
}
