/*
 * Carries an access token and a purchase ID and puts both into a sorted map under their field
 * names.
 */
package com.valrovan.sdk.dto;

import java.util.TreeMap;

public class SanxingComsumeRequest extends BaseRequest{

	private String access_token;
	private String purchaseID;
	
	
	public String getAccess_token() {
		return access_token;
	}
	public String getPurchaseID() {
		return purchaseID;
	}
	/**
	 * The TreeMap orders access_token before purchaseID, since 'a' sorts before 'p'. An unset
	 * field is put in as a null value.
	 */
	@Override
	public TreeMap<String, String> makeUpKeyValueMap() {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("purchaseID", purchaseID);
		map.put("access_token", access_token);
		return map;
	}
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
	public void setPurchaseID(String purchaseID) {
		this.purchaseID = purchaseID;
	}

	
	
}
