/*
 * Maps a message JSON object onto a Messages instance through getMessages, copying five text
 * fields and two integer flags. Text values are stringified, so a JSON null arrives as "null". A
 * missing key or a non-numeric flag makes getMessages print the error and return null.
 */
package com.selnezo.gcs.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Messages extends BaseEntity{
	private String messageId;//消息ID
	private String title;//消息标题
	private String content;//消息内容
	private String images;//图片地址
	private String messageTime;//消息时间
	private int isSystem;//是否系统消息：0-否，1-是
	private int isRead;//是否已读：0-否，1-是

    /**
     * Returns null instead of a partly filled object when any of the seven keys is missing or
     * either flag is not numeric, so callers must check for null.
     */
    public static Messages getMessages(JSONObject object){
        Messages messages;
        try {
            messages = new Messages();
            // A JSON null becomes the string "null" here, not a Java null, so emptiness checks on
            // these fields need to test for that text.
            messages.setMessageId(""+object.get("messageId"));
            messages.setTitle(""+object.get("title"));
            messages.setContent(""+object.get("content"));
            messages.setImages(""+object.get("images"));
            messages.setMessageTime(""+object.get("messageTime"));
            messages.setIsSystem(object.getInt("isSystem"));
            messages.setIsRead(object.getInt("isRead"));
        } catch (JSONException e) {
            e.printStackTrace();
            messages = null;
        }
        return messages;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }

    public int getIsSystem() {
        return isSystem;
    }

    public void setIsSystem(int isSystem) {
        this.isSystem = isSystem;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
