// Stand-in for the share SDK config: keeps the platforms offered in the share panel.
package com.umeng.socialize.bean;

public class SocializeConfig {
    public SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];

    public void setPlatforms(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
    }
}
