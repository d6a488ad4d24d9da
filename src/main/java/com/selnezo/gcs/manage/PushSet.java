/*
 * Calls JPush setTags with this context and a one-element set holding the given tag.
 */
package com.selnezo.gcs.manage;

import android.content.Context;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送设置：把用户绑定为 JPush 标签，服务器按标签推送给这个维修师傅。
 */
public class PushSet {

	public void setTag(Context ctx, String tag) {
		JPushInterface.setTags(ctx, Collections.singleton(tag));
	}
}
