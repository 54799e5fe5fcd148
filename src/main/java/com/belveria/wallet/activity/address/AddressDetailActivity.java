/*
 * Edits one saved contact: a single note shared by several per-coin addresses. initData reads a
 * UserAddressSetInfo from the "address_set" bundle extra, and bindAddressSet fills the note field
 * and adds one address row per list entry. Every edit, typed or scanned, is written straight back
 * into that same object, which is the state the rest of the activity shares. Before a scan, the
 * tapped row is stored in currentIndex so the result can be routed to it. Saving validates the
 * fields, sends the whole list as JSON with the old and new note, and on success rewrites the
 * local copy under the new note.
 */
package com.belveria.wallet.activity.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belveria.wallet.Base.BaseCameraActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.UserAddressSetInfo;
import com.belveria.wallet.dao.child.AddressInfo;
import com.belveria.wallet.proto.AddressBookProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.ClipboardUtils;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.cache.LitePalHelper;
import com.belveria.wallet.widget.combineedittext.CombineEditText;
import com.belveria.wallet.widget.combineedittext.SearchEditTextListener;
import com.google.gson.Gson;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.List;

public class AddressDetailActivity extends BaseCameraActivity {

    private static final String TAG = "AddressDetailActivity";

    /**
     * Matched in onActivityResult to recognise scanner results; other request codes are ignored.
     */
    private static final int SCAN_REQUEST_CODE = 1000;

    /**
     * 当前的位置索引哦亲
     */
    private int currentIndex = -1;

    private Button saveButton;
    private LinearLayout addressContainer;
    private CombineEditText noteInput;

    //数据
    private UserAddressSetInfo addressSet;

    /**
     * The note as received, set once in bindAddressSet. It identifies the contact in the update
     * request and the stored set to delete locally, while addressSet.comment follows the user's
     * edits.
     */
    private String originalNote = "";

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_address_detail);
        showBackButton(true);
        setTitleText(getString(R.string.edit_address));

        addressContainer = (LinearLayout)findViewById(R.id.parentLl);
        noteInput = (CombineEditText) findViewById(R.id.noteCet);
        saveButton = (Button) findViewById(R.id.saveBtn);

        noteInput.setTextColors(R.color.color_font_black, R.color.color_font_grey_white
                , R.color.color_font_black,R.color.color_font_black);

    }

    @Override
    protected void initData() {
        super.initData();

        if(getIntent() != null){
            // The set is read from a bundle nested in the intent under the "address_set" key, not
            // from a top-level extra.
            addressSet = (UserAddressSetInfo)getIntent().getBundleExtra("address_set").getSerializable("address_set");
            LogUtils.log(TAG, "initMData——>" + (new Gson().toJson(addressSet)));

            // Rows are built only for a non-empty list. Otherwise originalNote stays "", and
            // validateInput later refuses to save with the note_not_null toast.
            if(addressSet != null && !ClipboardUtils.isEmpty(addressSet.addressInfoList)){
                bindAddressSet(addressSet);
            }
        } else{
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.try_later));
            finish();
        }
    }

    /**
     * 绑定数据
     *
     */
    private void bindAddressSet(final UserAddressSetInfo addressSet){
        final List<AddressInfo> addressInfoList = addressSet.addressInfoList;
        if(ClipboardUtils.isEmpty(addressSet.addressInfoList)) return;

        if(StringUtils.isNotBlank(addressSet.comment)){
            noteInput.setContent(addressSet.comment);
        }
        // The note is taken as received even when blank; validateInput rejects a blank
        // originalNote at save time.
        originalNote = addressSet.comment;

        noteInput.setCombineEditTextListener(new SearchEditTextListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                boolean vis = s != null & s.length() > 0;

                if(vis){
                    noteInput.setLeftIconVisible(true);
                }else{
                    noteInput.setLeftIconVisible(false);
                }

                // Every note edit goes into addressSet.comment, which saveAddressSet sends as the
                // new note and saveNoteLocally stores under.
                if(s != null){
                    addressSet.comment = s.toString();
                }

            }

            @Override
            public void onLeftIconClick() {
                super.onLeftIconClick();
                noteInput.setContent("");
            }
        });
        addAddressViews(addressSet, addressInfoList);
    }

    /**
     *
     * @param addressSet
     * @param list
     */
    private void addAddressViews(final UserAddressSetInfo addressSet, final List<AddressInfo> list){
        // One child is added per list entry, null entries included, so the row for list position i
        // stays at a fixed child index.
        int size = list.size();
        LayoutInflater inflater = LayoutInflater.from(this);

        for(int i = 0; i < size; i++){
           final AddressInfo info = list.get(i);

            if(info == null){
                // Keeps the child index of later rows at i + 1.
                addressContainer.addView(new View(this));
                continue;
            }

            final CombineEditText addressView = (CombineEditText) inflater.inflate(R.layout.layout_address_input_view, null);

            addressContainer.addView(addressView);
            addressView.setTitle(info.coinName + "");
            addressView.setContent(info.address);

            addressView.setTextColors(R.color.color_font_black, R.color.color_font_grey_white
                    , R.color.color_font_black,R.color.color_font_black);


            // Each row's listener captures its own list position, so text edits and scans write
            // back to the matching AddressInfo.
            final int position = i;

            addressView.setCombineEditTextListener(new SearchEditTextListener() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    super.onTextChanged(s, start, before, count);

                    boolean vis = s != null & s.length() > 0;

                    if(vis){
                        addressView.setLeftIconVisible(true);
                    }else{
                        addressView.setLeftIconVisible(false);
                    }

                    //更改缓存数据结构
                    updateAddress(s, addressSet, position);
                }

                @Override
                public void onLeftIconClick() {
                    super.onLeftIconClick();
                    addressView.setContent("");
                }

                @Override
                public void onRightIconClick() {
                    super.onRightIconClick();
                    // 扫描二维码／图片
                    if(permissionGranted){
                        // The row is recorded before launching the scanner; onActivityResult uses
                        // it to find which field to fill.
                        currentIndex = position;
                        startScan();
                    }else{
                        startPush();
                    }
                }
            });
        }
    }

    /**
     * 更改缓存数据
     */
    private void updateAddress(CharSequence s, UserAddressSetInfo addressSet, int position){
        // Positions outside the list, or entries that are null, are ignored. Null text is stored
        // as "".
        if(addressSet == null || addressSet.addressInfoList == null || addressSet.addressInfoList.size() <= position
                || addressSet.addressInfoList.get(position) == null) return;

        addressSet.addressInfoList.get(position).address = (s == null ? "" : s.toString());
    }

    @Override
    protected void initListener() {
        super.initListener();

        // 保存
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!validateInput()) return;
                saveAddressSet();
            }
        });
    }

    /**
     * 保存当前缓存的地址
     */
    private void saveAddressSet(){
        // Stays null if serialization throws, and then the blank check returns before any dialog
        // or request.
        String addressStr = null;

        try {
            addressStr = (new Gson()).toJson(addressSet.addressInfoList);
        } catch (Exception e){
            e.printStackTrace();
        }

        if(StringUtils.isBlank(addressStr)) return;

        showLoadingDialog();
        AddressBookProto proto = new AddressBookProto();

        // The request carries the note as received to identify the contact, the full edited list
        // as JSON, and the possibly edited note.
        AddressBookProto.UpdateContactAddressRequest request = new AddressBookProto.UpdateContactAddressRequest(originalNote, addressStr, addressSet.comment);

        proto.updateContactAddress(request, new ProtoBase.ResultCallback<BaseDao>() {
            @Override
            public void onSuccess(BaseDao data) {
                hideLoadingDialog();

                // Only a server message is shown; unlike the add screen there is no default
                // success text.
                if(StringUtils.isNotBlank(data.msg)){
                    ToastUtils.showShortToast(getApplicationContext(), data.msg + "");
                }

                // The local store changes only after the server accepts the update.
                saveNoteLocally();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String msg, BaseDao data) {
                hideLoadingDialog();
                ToastUtils.showShortToast(getApplicationContext(), msg);

                if(data != null && data.result != null){
                    DisplayUtil.handleErrorCode(getActivity(), data.code, data.result.url, data.result.desctxt);
                }
            }
        });
    }

    /**
     * 保存一个备注，多个地址信息
     */
    private void saveNoteLocally(){
        // Builds a new set under the current comment that holds only non-blank addresses. Nothing
        // is stored if the comment is blank or no address remains. It replaces the set stored under
        // the note as received.
        if(addressSet == null || StringUtils.isBlank(addressSet.comment)) return;
        List<AddressInfo> addressInfoList = addressSet.addressInfoList;
        UserAddressSetInfo setInfo = new UserAddressSetInfo();

        setInfo.comment = addressSet.comment;

        if(ClipboardUtils.isEmpty(addressInfoList)) return;
        for(int i = 0; i < addressInfoList.size(); i++){
            // Null entries and blank addresses are dropped from the stored set.
            if(addressInfoList.get(i) == null || !StringUtils.isNotBlank(addressInfoList.get(i).address)){
                continue;
            }
            setInfo.addressInfoList.add(addressInfoList.get(i));
        }

        if(setInfo.addressInfoList != null && setInfo.addressInfoList.size() > 0){
            LitePalHelper.deleteUserAddressSetByComment(originalNote);
            LitePalHelper.updateUserAddressSetByComment(setInfo);
        }
    }

    /**
     * 检查输入的合法性
     * @return
     */
    private boolean validateInput(){
        // Both the edited note and the note as received must be non-blank, so a set opened without
        // a note cannot be saved.
        if(addressSet == null || StringUtils.isBlank(addressSet.comment) || StringUtils.isBlank(originalNote)){
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.note_not_null));
            return false;
        }

        if(addressSet.addressInfoList != null){
            int size = addressSet.addressInfoList.size();

            for(int i = 0; i < size; i++) {
                AddressInfo addressInfo = (AddressInfo) addressSet.getAddressInfoList().get(i); // 当前币种地址

                // Null entries are skipped, matching the placeholder rows, while every real entry
                // must hold a non-blank, valid address.
                if(addressInfo == null) continue;

                if(StringUtils.isBlank(addressInfo.address)){
                    ToastUtils.showShortToast(getApplicationContext(), getString(R.string.address_not_empty_hint));
                    return false;
                }

                if(!StringUtils.isValidAccount(addressInfo.address)){
                    ToastUtils.showToast(this, getString(R.string.check_input_cuz_transfer_address_err));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 扫一扫
     */
    public void startScan(){
        Intent intent = new Intent(this, CaptureActivity.class)
                .putExtra("scan_qrcode", getString(R.string.scan_qrcode))
                .putExtra("photo_album", getString(R.string.photo_albumn));
        startActivityForResult(intent, SCAN_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.log(TAG, "onActivityResult");

        if (requestCode == SCAN_REQUEST_CODE && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // 处理扫描结果（在界面上显示）
            if (bundle.getInt("result_type") == 1) {
                String value = bundle.getString("result_string");
                LogUtils.log(TAG, "返回的result扫描结果——>" + value);
                // The decoded text is routed to the row whose scan icon was last tapped.
                uploadPicture(value);
            } else if (bundle.getInt("result_type") == 2) {
                ToastUtils.showToastWithDuration(this, getString(R.string.analyse_qrcode_fail), 1);
            }
        }
    }

    /**
     * 将扫描结果填入当前的地址输入框
     * @param value
     */
    private void uploadPicture(String value){
        // Does nothing until a row's scan icon has set currentIndex.
        if(value == null || currentIndex < 0 || addressContainer == null || addressContainer.getChildCount() <= currentIndex) return;

        // The row for list position p is child p + 1; for example, currentIndex 2 reads child 3. A
        // placeholder view, or a null from getChildAt past the end, fails the instanceof check and
        // leaves everything unchanged.
        if(addressContainer.getChildAt(currentIndex + 1) instanceof CombineEditText){
            CombineEditText edittext = (CombineEditText)addressContainer.getChildAt(currentIndex + 1);

            edittext.setContent(value);

            //更改缓存数据结构
            updateAddress(value, addressSet, currentIndex);
        }
    }
}
