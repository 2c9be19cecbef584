package com.sysabex.common.models;

/**
 * An attachment's name and its Base64 content.
 */
public class AttachmentPair {
    private final String mName;
    private final String mContent;

    public AttachmentPair(String name, String content) {
        mName = name;
        mContent = content;
    }

    public String getName() {
        return mName;
    }

    public String getContent() {
        return mContent;
    }
}
