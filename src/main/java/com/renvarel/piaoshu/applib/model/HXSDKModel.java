/*
 * Abstract contract for the chat SDK's app process name, stored login id and password, and message
 * notification settings; subclasses supply storage for each abstract getter and setter. The
 * non-abstract options return fixed defaults that a subclass may override. Debug, sandbox,
 * auto-accepting invitations, the server roster and delivery acks are off, and read acks are on.
 */
package com.renvarel.piaoshu.applib.model;

/**
 * 环信SDK下的服务和数据的接口
 */
public abstract class HXSDKModel {

    public abstract String getAppProcessName();

    public boolean isDebugMode() {
        return false;
    }

    public boolean isSandboxMode() {
        return false;
    }

    public abstract boolean saveHXId(String hxId);

    public abstract String getHXId();

    public abstract boolean savePassword(String password);

    public abstract String getPwd();

    /**
     * should accept all invitations or reject all
     */
    public boolean getAcceptInvitationAlways() {
        return false;
    }

    /**
     * is using HX server for contacts
     */
    public boolean getUseHXRoster() {
        return false;
    }

    public boolean getRequireReadAck() {
        return true;
    }

    public boolean getRequireDeliveryAck() {
        return false;
    }

    public abstract void setSettingMsgNotification(boolean paramBoolean);

    public abstract boolean getSettingMsgNotification();

    public abstract void setSettingMsgSound(boolean paramBoolean);

    public abstract boolean getSettingMsgSound();

    public abstract void setSettingMsgVibrate(boolean paramBoolean);

    public abstract boolean getSettingMsgVibrate();

    public abstract void setSettingMsgSpeaker(boolean paramBoolean);

    public abstract boolean getSettingMsgSpeaker();

    /**
     * The setter and its getter have different names: setCurriculumOnly pairs with
     * getCurriculumOnlyThisWeek.
     */
    public abstract void setCurriculumOnly(boolean paramBoolean);

    public abstract boolean getCurriculumOnlyThisWeek();
}
