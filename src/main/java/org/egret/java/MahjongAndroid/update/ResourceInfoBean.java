package org.egret.java.MahjongAndroid.update;

/**
 * One entry of all.manifest: the resource path, its version hash and its size.
 */
public class ResourceInfoBean {
    public final String key;
    public final String v;
    public final int s;

    public ResourceInfoBean(String key, String v, int s) {
        this.key = key;
        this.v = v;
        this.s = s;
    }
}
