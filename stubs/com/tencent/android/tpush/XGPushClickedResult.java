package com.tencent.android.tpush;

/**
 * Stand-in for the push library's click record: the title, text and custom content of the tapped notification.
 */
public class XGPushClickedResult {
	public final String title;
	public final String content;
	public final String customContent;

	public XGPushClickedResult(String title, String content, String customContent) {
		this.title = title;
		this.content = content;
		this.customContent = customContent;
	}
}
