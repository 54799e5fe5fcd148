/*
 * Sends address-book requests to the server: adding a contact address, listing entries, changing
 * an entry's comment and deleting entries. Each public method joins baseUrl with one relative path
 * constant. It wraps the caller's ResultCallback in a private TypedResultAdapter subclass bound to
 * the expected DAO class, then hands URL, request and wrapper to HttpUtil.postAsync. The methods
 * return nothing, so results reach the caller only through that callback. Each nested request
 * class marks its fields with ProtoParam, and RequestParams.toParamMap turns them into the posted
 * parameters keyed by the annotation name.
 */
package com.belveria.wallet.proto;

import com.belveria.wallet.dao.AddressListDao;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.utils.HttpUtil;

/**
 * 地址本
 */
public class AddressBookProto extends ProtoBase {

    /**
     * The paths are relative and are appended to baseUrl exactly as written, with no separator
     * added between them.
     */
    private final String createContactAddressPath = "address/createContactAddress.do";          /** 添加地址本  */
    private final String getContactAddressListPath = "address/getContactAddressList.do";        /** 获取地址本列表  */
    private final String updateContactAddressPath = "address/updateContactAddress.do";          /** 更新用户地址本昵称  */
    private final String deleteContactAddressPath = "address/deleteContactAddress.do";          /** 删除地址本  */

    public AddressBookProto(){
        super();
    }
    /**
     * 添加地址本
     * @param request
     *   address                      地址
     *   coinId                       币种
     *   comment                      备注
     */
    public void createContactAddress(final CreateContactAddressRequest request, final ResultCallback<AddressListDao> callback) {
        String url = baseUrl + createContactAddressPath;
        // Creating and listing both expect an AddressListDao reply, while update and delete below
        // expect only a BaseDao.
        CreateContactAddressCallback requestCall = new CreateContactAddressCallback(AddressListDao.class, callback);
        HttpUtil.postAsync(url, request, requestCall);
    }

    /**
     * Adds no behaviour of its own; it only fixes the result type to AddressListDao for the call
     * in createContactAddress.
     */
    private class CreateContactAddressCallback extends TypedResultAdapter<AddressListDao> {

        private CreateContactAddressCallback(Class<AddressListDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    /**
     * Any field left null is skipped by toParamMap, so new CreateContactAddressRequest("a", "1",
     * null) posts only address and coinId.
     */
    public static class CreateContactAddressRequest extends RequestParams {

        @ProtoParam(name = "address")
        String address;         //地址

        @ProtoParam(name = "coinId")
        String coinId;   //币种

        @ProtoParam(name = "comment")
        String comment;   //备注

        public CreateContactAddressRequest(String address,
                                           String coinId,
                                           String comment) {
            this.address = address;
            this.coinId = coinId;
            this.comment = comment;
        }
    }

    /**
     *  获取地址本列表
     */
    public void getContactAddressList(final GetContactAddressListRequest request, final ResultCallback<AddressListDao> callback) {
        String url = baseUrl + getContactAddressListPath;
        GetContactAddressListCallback requestCall = new GetContactAddressListCallback(AddressListDao.class, callback);
        HttpUtil.postAsync(url, request, requestCall);
    }

    private class GetContactAddressListCallback extends TypedResultAdapter<AddressListDao> {

        private GetContactAddressListCallback(Class<AddressListDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    /**
     * The no-argument constructor keeps comment as the empty string, which is still posted as an
     * empty value; only a null passed to the other constructor drops the key.
     */
    public static class GetContactAddressListRequest extends RequestParams {

        @ProtoParam(name = "comment")
        String comment = "";    //备注

        public GetContactAddressListRequest(){ }

        public GetContactAddressListRequest(String comment) {
            this.comment = comment;
        }
    }
    /**
     *  更新备注
     */
    public void updateContactAddress(final UpdateContactAddressRequest request, final ResultCallback<BaseDao> callback) {
        String url = baseUrl + updateContactAddressPath;
        UpdateContactAddressCallback requestCall = new UpdateContactAddressCallback(BaseDao.class, callback);
        HttpUtil.postAsync(url, request, requestCall);
    }

    private class UpdateContactAddressCallback extends TypedResultAdapter<BaseDao> {

        private UpdateContactAddressCallback(Class<BaseDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    /**
     * The entry to change is picked by its current comment together with addressStr, and
     * updateComment carries the new text. The constructor always replaces the empty-string
     * defaults, so a null argument removes that key from the posted map instead of sending an
     * empty value.
     */
    public static class UpdateContactAddressRequest extends RequestParams {

        @ProtoParam(name = "comment")
        String comment="";    //修改前备注

        @ProtoParam(name = "addressStr")
        String addressStr="";    //地址

        @ProtoParam(name = "updateComment")
        String updateComment="";    //修改后备注

        public UpdateContactAddressRequest(String comment,
                                           String addressStr,
                                           String updateComment) {
            this.comment = comment;
            this.addressStr = addressStr;
            this.updateComment = updateComment;
        }
    }


    /**
     *  删除地址本
     */
    public void deleteContactAddress(final DeleteContactAddressRequest request, final ResultCallback<BaseDao> callback) {
        String url = baseUrl + deleteContactAddressPath;
        DeleteContactAddressCallback requestCall = new DeleteContactAddressCallback(BaseDao.class, callback);
        HttpUtil.postAsync(url, request, requestCall);
    }
    private class DeleteContactAddressCallback extends TypedResultAdapter<BaseDao> {

        private DeleteContactAddressCallback(Class<BaseDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    public static class DeleteContactAddressRequest extends RequestParams {

        @ProtoParam(name = "ids")
        String ids = "";    //地址本id

        @ProtoParam(name = "comment")
        String comment = "";    //备注昵称

        /**
         * Arguments come in the order comment, then ids, which is the reverse of the field order;
         * a null for either becomes the empty string, so both keys are always posted.
         */
        public DeleteContactAddressRequest( String comment,String ids) {
            this.comment = comment == null?"":comment;
            this.ids = ids == null?"":ids;
        }
    }
}
