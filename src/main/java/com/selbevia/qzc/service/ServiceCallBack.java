/*
 * A two-method callback that a service calls with a typed result on success, or with an error
 * string on failure.
 */
package com.selbevia.qzc.service;

public interface ServiceCallBack<T> {
	public void onSuccess(T t);
	public void onFailure(String error);
}
