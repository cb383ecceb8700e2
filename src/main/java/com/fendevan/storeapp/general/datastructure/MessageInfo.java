/*
 * Plain holder for one message record: sender nickname, sender type, owner, timestamp, order and
 * message reference ids, message type, receiver and text. Every field is public and also has a
 * getter and setter that read or assign it directly, with no checks or copying.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.Calendar;

public class MessageInfo {
    public String senderNickName;
    public String fromType;
    public String ownerId;
    /**
     * getTimeStamp and setTimeStamp work on this field and store and return the same Calendar
     * object, so a caller who changes it changes the record.
     */
    public Calendar cTimeStamp;
    public String orderRefId;
    public String messageRefId;
    public String type;
    public String receiver;
    public String message;

    /**
     * All fields start null until they are set.
     */
    public MessageInfo() {
    }

    public String getSenderNickName() {
        return senderNickName;
    }

    public void setSenderNickName(String senderNickName) {
        this.senderNickName = senderNickName;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public Calendar getTimeStamp() {
        return cTimeStamp;
    }

    public void setTimeStamp(Calendar cTimeStamp) {
        this.cTimeStamp = cTimeStamp;
    }

    public String getOrderRefId() {
        return orderRefId;
    }

    public void setOrderRefId(String orderRefId) {
        this.orderRefId = orderRefId;
    }

    public String getMessageRefId() {
        return messageRefId;
    }

    public void setMessageRefId(String messageRefId) {
        this.messageRefId = messageRefId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
