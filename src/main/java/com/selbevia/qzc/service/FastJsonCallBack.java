/*
 * A callback base class whose success, failure and finish hooks are all empty, so a subclass
 * overrides only the ones it needs.
 */
package com.selbevia.qzc.service;

import java.util.List;

public class FastJsonCallBack<T> {
	public void onSuccess() {
		
	}
	public void onSuccess(T t){
		
	}
	public void onSuccess(List<T> t){
		
	}
	public void onFailure() {
		
	}
	public void onFailure(String text) {
		
	}
	public void onFinish(){
		
	}
}
