/*
 * Adds one address-book contact: the user picks a coin from the locally stored coin list, enters a
 * note and an address, and saves. The note and address can come from the intent, from typing, or
 * (for the address) from a QR scan. initData preselects a coin by the "coin_name" extra and falls
 * back to the first local coin; the coin dialog and the scan result write into the same fields. On
 * save, checkInput must pass before saveAddress sends a create request; on success the first
 * returned address set is cached locally, RESULT_OK is set and the screen closes.
 */
package com.belveria.wallet.activity.address;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.belveria.wallet.Base.BaseCameraActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.coin.CoinListBottomSheetDialog;
import com.belveria.wallet.dao.AddressListDao;
import com.belveria.wallet.dao.child.SimpleCoinInfo;
import com.belveria.wallet.dao.helper.CoinDataHelper;
import com.belveria.wallet.proto.AddressBookProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.ClipboardUtils;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.cache.LitePalHelper;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.widget.GeneralSettingItem;
import com.belveria.wallet.widget.combineedittext.CombineEditText;
import com.belveria.wallet.widget.combineedittext.SearchEditTextListener;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class AddAddressActivity extends BaseCameraActivity {

	private static final String TAG = "AddAddressActivity";
	
	/**
	 * Request code given to the scanner and matched in onActivityResult; results that come back
	 * with any other code are ignored there.
	 */
	private int scanRequestCode = 1000;

	private GeneralSettingItem coinItem;
	private CombineEditText noteInput;
	private CombineEditText addressInput;
	private Button saveButton;

	/**
	 * 用来缓存选中的币种
	 */
	private SimpleCoinInfo selectedCoin;

	/**
	 * 本地币种列表
	 */
	private List<SimpleCoinInfo> coinList = new ArrayList<>();

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.activity_add_adress);
		showBackButton(true);
		setTitleText(getString(R.string.address_list));

		coinItem = (GeneralSettingItem) findViewById(R.id.coinGsi);
		coinItem.hideIcon();
		// The right-hand hint asks for a coin until one is chosen; showSelectedCoin then changes
		// it to the switch_coin text.
		coinItem.setSettingRightHintContent(getString(R.string.select_coin_type));
		noteInput = (CombineEditText) findViewById(R.id.noteCet);
		addressInput = (CombineEditText) findViewById(R.id.addressCet);
		saveButton = (Button) findViewById(R.id.saveBtn);

		coinItem.setSettingNameColorId(R.color.color_font_black);
		coinItem.arrowView.setImageResource(R.mipmap.ic_arrow_right);
		coinItem.rightHintView.setTextColor(ContextCompat.getColor(activity, R.color.color_font_grey_white));

		noteInput.setTextColors(R.color.color_font_black, R.color.color_font_grey_white
				, R.color.color_font_black,R.color.color_font_black);
		addressInput.setTextColors(R.color.color_font_black, R.color.color_font_grey_white
				, R.color.color_font_black,R.color.color_font_black);

	}

	@Override
	protected void initData() {
		super.initData();

		if(getIntent() != null){
			String note = getIntent().getStringExtra("NOTE");

			if(StringUtils.isNotBlank(note)){
				noteInput.setContent(note);
			}

			String address = getIntent().getStringExtra("COIN_ADDRESS");

			if(StringUtils.isNotBlank(address)){
				addressInput.setContent(address);
			}
			
			// When "add_address_tag" is true, the note passed in through "NOTE" is locked and
			// cannot be edited.
			boolean isTag = getIntent().getBooleanExtra("add_address_tag", false);
			if(isTag){
				noteInput.setEditable(false);
			}
		}

		// The coin list is read once and kept; the dialog below reads the list again and returns a
		// position that is applied to this cached list, so both reads must return the same order.
		coinList = CoinDataHelper.returnSimpleCoinInfoListFromLocal();
		
		// With no intent the name is empty, so uploadPicture selects the first local coin.
		String defaultCoinType = getIntent()!= null ? getIntent().getStringExtra("coin_name") : "";
		uploadPicture(defaultCoinType);
	}

	@Override
	protected void initListener() {
		super.initListener();

		// 选择币种
		coinItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog reports the chosen row as an index, not as a coin object;
				// selectCoinByPosition maps it back to coinList.
				new CoinListBottomSheetDialog(getActivity(), CoinDataHelper.returnSimpleCoinInfoListFromLocal(), false, new ValidationCallback<Integer>() {
					@Override
					public void onSuccess(Integer integer) {
						super.onSuccess(integer);
						LogUtils.log(TAG, "选定的position——>" + integer);
						selectCoinByPosition(integer);
					}
				}).show();
			}
		});

		// 保存
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// saveAddress reads selectedCoin.coinId directly, so checkInput must reject a
				// missing coin first.
				if(!checkInput()) return;
				saveAddress();
			}
		});

		// 地址输入：清除或扫一扫
		addressInput.setCombineEditTextListener(new SearchEditTextListener() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				super.onTextChanged(s, start, before, count);
				// One icon serves two actions: a cross while there is text, a scan icon while the
				// field is empty. onLeftIconClick checks the current length to decide which action
				// applies.
				if(s != null & s.length() > 0){
					addressInput.setLeftIcon(R.mipmap.icon_cross);
				}else{
					addressInput.setLeftIcon(R.mipmap.icon_scan_blue);
				}
			}

			@Override
			public void onLeftIconClick() {
				super.onLeftIconClick();
				// 清除
				if(addressInput.getContent().length() > 0){
					addressInput.setContent("");
				}else{
					// 扫一扫
					if(permissionGranted){
						startScan();
					}else{
						startPush();
					}
				}
			}
		});

		noteInput.setCombineEditTextListener(new SearchEditTextListener() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				super.onTextChanged(s, start, before, count);
				// The note's clear icon is shown only while the field has text.
				boolean visible = s != null & s.length() > 0;

				if(visible){
					noteInput.setLeftIconVisible(true);
					noteInput.setLeftIcon(R.mipmap.icon_cross);
				}else{
					noteInput.setLeftIconVisible(false);
				}

			}

			@Override
			public void onLeftIconClick() {
				super.onLeftIconClick();
				LogUtils.log(TAG, "onLeftIvClick");
				// 清空
				noteInput.setContent("");
			}
		});
	}

	/**
	 * 保存地址
	 */
	private void saveAddress(){
		// Both callbacks hide this dialog, so a request that never calls back leaves it on screen.
		showLoadingDialog();

		AddressBookProto proto = new AddressBookProto();
		String address = addressInput.getContent().toString().trim();
		String coinId = selectedCoin.coinId;
        String comment = noteInput.getContent().toString().trim();

		AddressBookProto.CreateContactAddressRequest request = new AddressBookProto.CreateContactAddressRequest(address, coinId, comment);

		proto.createContactAddress(request, new ProtoBase.ResultCallback<AddressListDao>() {
			@Override
			public void onSuccess(AddressListDao data) {
				hideLoadingDialog();

				// A message from the server takes priority over the generic create_success text.
				if(data != null && StringUtils.isNotBlank(data.msg)){
					ToastUtils.showShortToast(getApplicationContext(), data.msg);
				}else{
					ToastUtils.showShortToast(getApplicationContext(), getString(R.string.create_success));
				}
				
				// Only the first entry of the returned list is cached, even when more come back.
				if(data != null && data.result != null && data.result.list != null && data.result.list.size() > 0){
					LitePalHelper.addUserAddressSet(data.result.list.get(0));
				}

				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(String msg, AddressListDao data) {
				hideLoadingDialog();
				ToastUtils.showToast(getActivity(), msg);

				// Error-code handling needs data.result for its url and desctxt; a failure without
				// a result only shows the toast.
				if(data != null && data.result != null){
					DisplayUtil.handleErrorCode(getActivity(), data.code, data.result.url, data.result.desctxt);
				}
			}
		});
	}

	private boolean checkInput(){
		// The icon check mirrors showSelectedCoin, which never stores a coin that lacks an icon.
		if(selectedCoin == null || selectedCoin.icon == null){
			ToastUtils.showShortToast(getApplicationContext(), getString(R.string.select_coin_type));
			return false;
		}

		if(noteInput.getContent().toString() == null || noteInput.getContent().toString().trim().length() == 0){
			ToastUtils.showShortToast(getApplicationContext(), getString(R.string.note_not_null));
			return false;
		}

		if(addressInput.getContent().toString() == null || addressInput.getContent().toString().trim().length() == 0){
			ToastUtils.showShortToast(getApplicationContext(), getString(R.string.transfer_address_not_null));
			return false;
		}
		
		// Only after the coin, note and address are present is the trimmed address checked for
		// format with isValidAccount.
		if(!StringUtils.isValidAccount(addressInput.getContent().toString().trim())){
			ToastUtils.showToast(this, getString(R.string.check_input_cuz_transfer_address_err));
			return false;
		}

		return true;
	}

	/**
	 * 展示
	 * @param coinName
	 */
	private void uploadPicture(String coinName){
		// Preselects a coin. An empty list selects nothing, an empty name selects the first coin,
		// and otherwise the first coin whose name matches ignoring case is chosen. For example,
		// "ETH" matches "eth". A name with no match leaves the selection unset.
		if(ClipboardUtils.isEmpty(coinList)) return;
		
		if(TextUtils.isEmpty(coinName)){
			showSelectedCoin(coinList.get(0));
			return;
		}
		
		for(int i = 0, len = coinList.size(); i < len; i++){
			if(coinList.get(i) != null && coinList.get(i).coin != null && coinName.toLowerCase().equals(coinList.get(i).coin.toLowerCase())){
				showSelectedCoin(coinList.get(i));
				return;
			}
		}
	}

	private void selectCoinByPosition(int position){
		// Positions at or past the end of the cached list are ignored and the current selection
		// stays.
		if(coinList == null || coinList.size() <= position) return;
		showSelectedCoin(coinList.get(position));

	}

	private void showSelectedCoin(SimpleCoinInfo coinInfo){
		// An entry without an icon or a coin name is not selectable, so the previous choice and
		// hint stay.
		if(coinInfo == null || coinInfo.icon == null || coinInfo.coin == null) return;

		coinItem.setSettingIcon(coinInfo.icon);
		coinItem.setSettingName(coinInfo.coin);
		selectedCoin = coinInfo;
		coinItem.setSettingRightHintContent(getString(R.string.switch_coin));
	}

	/**
	 * 扫一扫
	 */
	public void startScan(){
		// The scanner is opened for a result with localized labels; its answer arrives in
		// onActivityResult under scanRequestCode.
		Intent intent = new Intent(this, CaptureActivity.class)
				.putExtra("scan_qrcode", getString(R.string.scan_qrcode))
				.putExtra("photo_album", getString(R.string.photo_albumn));
		startActivityForResult(intent, scanRequestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.log(TAG, "onActivityResult");

		if (requestCode == scanRequestCode && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle == null) {
				return;
			}
			// 处理扫描结果（在界面上显示）
			if (bundle.getInt("result_type") == 1) {
				String value = bundle.getString("result_string");
				LogUtils.log(TAG, "返回的result扫描结果——>" + value);

				if(value != null && addressInput != null){
					addressInput.setContent(value);
				}

			} else if (bundle.getInt("result_type") == 2) {
				ToastUtils.showToastWithDuration(this, getString(R.string.analyse_qrcode_fail), 1);
			}
		}  
	}
}
