/*
 * Holds the single code value parsed from an authorization response.
 */
package com.evmeto.livesdk.login.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class AuthorizeBean implements Serializable {

	@JSONField(name = "code")
	public String code;

}
