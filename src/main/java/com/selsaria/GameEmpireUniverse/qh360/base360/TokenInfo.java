/*
 * A plain mutable holder with no checks. Every field starts as null, including the boxed
 * expiresIn, so getExpiresIn must be null-checked before it is unboxed.
 */
package com.selsaria.GameEmpireUniverse.qh360.base360;

/*
 * 360登录后游戏服务器返回的令牌信息
 */
public class TokenInfo {
	private String accessToken;
	private Long expiresIn;
	private String scope;
	private String refreshToken;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public Long getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(Long expiresIn) {
		this.expiresIn = expiresIn;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}
}
