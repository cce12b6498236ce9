/*
 * Stand-in for the WeChat Open SDK's shared image (a file path).
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    /**
     * No imageData field, unlike the real class.
     */
    public String imagePath;
}
