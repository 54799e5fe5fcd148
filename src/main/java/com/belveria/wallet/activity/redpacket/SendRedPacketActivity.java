/*
 * Shows a translucent overlay with the red packet text and a button that opens the share board for
 * the packet just created. initListeners inflates the layout and finds the views. initViewModel
 * then fills the text and share data from the launching intent's "content" and
 * "red_packet_share_data" extras, and loadData wires the click handlers. Both of those later steps
 * use the views found in initListeners, so that method must run first. Sharing uses shareEntity2,
 * which is filled only when the created packet has a jump URL.
 */
package com.belveria.wallet.activity.redpacket;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseShareActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.CreateRedPacketDao;
import com.belveria.wallet.dao.ShareEntity;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.locale.SupportedLocales;
import com.google.gson.Gson;
import com.rey.material.widget.Button;

public class SendRedPacketActivity extends BaseShareActivity {

    private static final String TAG = "SendRedPacketActivity";
    private ImageView closeImageView;
    private Button sendToFriendsButton;
    private TextView contentTextView;

    private boolean isSharing = false;


    /**
     * Created empty; it stays empty unless initShareData finds a packet with a jump URL, and the
     * share button passes it on either way.
     */
    private ShareEntity shareEntity2 = new ShareEntity();

    @Override
    protected void initListeners() {
        super.initListeners();
        // A translucent window background lets the screen behind show around the overlay layout.
        getWindow().setBackgroundDrawableResource(R.color.translucent);
        setContentView(R.layout.activity_send_red_packet);

        sendToFriendsButton = (Button) findViewById(R.id.sendToFriendsBtn);
        closeImageView = (ImageView) findViewById(R.id.crossIv);
        contentTextView = (TextView) findViewById(R.id.contentTv);
        //英文环境下向朋友转发红包，换为英文图片
        if (SupportedLocales.isEnglish(getApplicationContext())) {
            sendToFriendsButton.setBackgroundResource(R.drawable.send_to_friends_en);
        } else {
            sendToFriendsButton.setBackgroundResource(R.drawable.send_to_friends);
        }
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();

        //初始化界面数据
        if (getIntent() != null) {
            String content = getIntent().getStringExtra("content");
            if (StringUtils.isNotBlank(content)) {
                //根据内容长短动态设置红包内容字号
                if (content.length() <= 9) {
                    contentTextView.setTextSize(42f);
                } else if (content.length() <= 11) {
                    contentTextView.setTextSize(36f);
                } else if (content.length() <= 14) {
                    contentTextView.setTextSize(28f);
                } else {
                    contentTextView.setTextSize(22f);
                }
                contentTextView.setText(content);
            }


            //依据创建红包接口返回的数据初始化红包分享实体对象
            initShareData();
        }

    }

    private void initShareData() {
        if (getIntent() != null) {
            // Read back from a Serializable extra; a missing extra gives null and leaves
            // shareEntity2 untouched.
            CreateRedPacketDao.Result shareData = (CreateRedPacketDao.Result) getIntent().getSerializableExtra("red_packet_share_data");
            LogUtils.d(TAG, "initShareData——>" + new Gson().toJson(shareData));
            if (shareData != null && StringUtils.isNotBlank(shareData.jumpUrl)) {
                // A blank title or content falls back to localized defaults and a blank icon
                // becomes an empty string; none of this happens without a jumpUrl.
                shareEntity2.setTitle(StringUtils.isNotBlank(shareData.title) ? shareData.title : getString(R.string.red_packet_share));
                shareEntity2.setContent(StringUtils.isNotBlank(shareData.content) ? shareData.content : getString(R.string.snatch_red_packet));
                shareEntity2.setIconUrl(StringUtils.isNotBlank(shareData.icon) ? shareData.icon : "");
                shareEntity2.setJumpUrl(shareData.jumpUrl);
            }
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        sendToFriendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entity is handed to the base class on every tap, just before the share board
                // opens.
                setShareEntity(shareEntity2);
                showShareBoard();
            }
        });

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


}
