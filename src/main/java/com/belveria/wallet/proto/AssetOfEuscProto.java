/*
 * Declares the server path for the EUSC asset query and an empty request type for it, built on
 * ProtoBase like the other protocol classes.
 */
package com.belveria.wallet.proto;

/**
 *  ============================================================
 *
 *  </p>EUSC资产===协议相关</p>
 *
 *  ============================================================
 */
public class AssetOfEuscProto extends ProtoBase {
    
    // EUSC资产path
    private final String assetOfEuscPath = "/cloud/app/eusc/open/getAssetOfEusc";
    
    public static class AssetOfEuscRequest extends RequestParams {
    }
}
