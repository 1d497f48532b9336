/*
 * IOException that carries a numeric result code, keeping it both as the exception message text
 * and in a field read through getErrorCode.
 */
package com.solletia.player.utils.http;

import java.io.IOException;

public class HttpConnectionResultException extends IOException {

	private int errorCode;

	public HttpConnectionResultException(int errorCode) {
		super(new StringBuilder().append(errorCode).toString());
		this.errorCode = errorCode;
	}

	/**
	 * Puts a fixed prefix in front of the code text taken from the message.
	 */
	@Override
	public String toString() {
        return new StringBuilder().append("请求错误,返回码")
                                  .append(super.getMessage())
                                  .toString();
	}

	public int getErrorCode() {
		return errorCode;
	}
}
