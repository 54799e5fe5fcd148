/*
 * Plain Gson bean holding a set of page URLs under their JSON names. It does not extend BaseErr,
 * and it is shared by H5InfoDao, which nests it under result.data, and by H5InfoV2Dao, which maps
 * it directly as result.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class H5InfoBean {
    @SerializedName(value = "gameH5Url")
    @Expose
    public String gameH5Url;

    @SerializedName(value = "payH5Url")
    @Expose
    public String payH5Url;

    @SerializedName(value = "buyCoinDescUrl")
    @Expose
    public String buyCoinDescUrl;

    @SerializedName(value = "descUrl")
    @Expose
    public String descUrl;

    @SerializedName(value = "disclaimerUrl")
    @Expose
    public String disclaimerUrl;

    @SerializedName(value = "inviteUrl")
    @Expose
    public String inviteUrl;

    @SerializedName(value = "inviteRecordUrl")
    @Expose
    public String inviteRecordUrl;

}
