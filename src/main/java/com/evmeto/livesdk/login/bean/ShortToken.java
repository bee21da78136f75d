/*
 * Holds a short-token response: user id, short token, business type, long-token id, client type
 * and expiry, each a string mapped from a snake_case JSON key. expireIn stays unparsed text.
 * toString prints every field, token values included.
 */
package com.evmeto.livesdk.login.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ShortToken implements Serializable {

	/**
	 * 注册用户id
	 */
	@JSONField(name = "uid")
	public String uid;

	/**
	 * 短token
	 */
	@JSONField(name = "short_token")
	public String shortToken;

	/**
	 * 业务类型
	 */
	@JSONField(name = "biz_type")
	public String bizType;

	/**
	 * 长token
	 */
	@JSONField(name = "long_token_id")
	public String longTokenId;

	/**
	 * 客户端类型
	 */
	@JSONField(name = "client_type")
	public String clientType;

	/**
	 * 有效期
	 */
	@JSONField(name = "expire_in")
	public String expireIn;

	@Override
	public String toString() {
		return "ShortToken{" +
				"uid='" + uid + '\'' +
				", shortToken='" + shortToken + '\'' +
				", bizType='" + bizType + '\'' +
				", longTokenId='" + longTokenId + '\'' +
				", clientType='" + clientType + '\'' +
				", expireIn='" + expireIn + '\'' +
				'}';
	}
}
