/*
 * Holds the five strings of one fake call, set once in the constructor and afterwards only read.
 * Being Serializable lets it ride in an Intent as the CallObject extra and come back through
 * getSerializableExtra. The call screen treats an empty avatar, name or phone as absent.
 */
package com.drarovex.koreatech.tools.fakecall.callutils;

import java.io.Serializable;

/**
 * The details of one fake call, handed from screen to alarm to service in Intents.
 */
public class CallObj implements Serializable {
    private String strAvatarLink;
    private String strName;
    private String strPhone;
    private String strVoiceLink;
    private String strStyle;

    public CallObj(String strAvatarLink, String strName, String strPhone, String strVoiceLink, String strStyle) {
        this.strAvatarLink = strAvatarLink;
        this.strName = strName;
        this.strPhone = strPhone;
        this.strVoiceLink = strVoiceLink;
        this.strStyle = strStyle;
    }

    public String getStrAvatarLink() {
        return strAvatarLink;
    }

    public String getStrName() {
        return strName;
    }

    public String getStrPhone() {
        return strPhone;
    }

    public String getStrVoiceLink() {
        return strVoiceLink;
    }

    public String getStrStyle() {
        return strStyle;
    }
}
