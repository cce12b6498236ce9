/*
 * Share-provider contract: report whether it takes share dispatch, append its share targets to a
 * JSON array and perform a share, with ShareType listing four content kinds numbered 0 to 3.
 */
package com.meldato.third;

import org.json.JSONArray;

public interface ThirdShareInterface {

	public boolean isShareDis();
	public void putShareInfo(JSONArray data);
	public boolean onShare(ShareInfo data);

    public final static class ShareType{
        public final static int SHARE_IMAGE  = 0;
        public final static int SHARE_TEXT   = 1;
        public final static int SHARE_MEDIA  = 2;
        public final static int SHARE_WEBPAGE = 3;
    }
}
