/*
 * FileCallback that also keeps a map of parameters in a protected field for subclasses to use.
 */
package org.egret.java.MahjongAndroid.net;

import java.util.Map;

public abstract class ParamsFileCallback extends FileCallback {
    protected Map<String, String> params;

    public ParamsFileCallback(String destFileDir, String destFileName, Map<String, String> params) {
        super(destFileDir, destFileName);
        this.params = params;
    }
}
