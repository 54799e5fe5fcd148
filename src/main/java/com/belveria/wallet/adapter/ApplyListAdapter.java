/*
 * Flattens a list of app categories, each holding third-party apps, into one ListView made of
 * category header rows and app rows. setData walks the categories and records, for every row, its
 * group and child indices in items, plus the row numbers of headers and of apps in two separate
 * lists. getCount, getItemViewType, getItem and getView all read from these. getView inflates one
 * of two layouts by row type and binds the row. A header links to the full category list, and an
 * app row's button asks the server to authorize the app, then opens either an authorization screen
 * or a browser.
 */
package com.belveria.wallet.adapter;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.activity.AuthActivity;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.activity.application.AppListActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.AuthThirdAppDao;
import com.belveria.wallet.dao.ThirdAppTypeInfoListEntity;
import com.belveria.wallet.dao.child.AppTypeEntity;
import com.belveria.wallet.dao.child.ThirdAppInfo;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.ThirdAppProto;
import com.belveria.wallet.utils.ClipboardUtils;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ApplyListAdapter extends BaseAdapter {
    private static final String TAG = "ApplyListAdapter";

    private static final int TYPE_CATEGORY = 0; // 分类
    private static final int TYPE_APP = 1; // App项

    /**
     * The caller's list itself, kept by reference; setData points it at each new list so the row
     * indices always describe this list.
     */
    private List<ThirdAppTypeInfoListEntity> dataList = new ArrayList<>();
    /**
     * Number of rows built by setData, equal to the size of items.
     */
    private int itemCount = 0;
    /**
     * Row numbers of header rows; every row number from zero to itemCount minus one lands in
     * exactly one of this list or appPositions.
     */
    private List<Integer> categoryPositions = new ArrayList<>();
    /**
     * Row numbers of app rows, in ascending order like categoryPositions.
     */
    private List<Integer> appPositions = new ArrayList<>();

    /**
     * One entry per row, indexed by row number; a childIndex of -1 marks a header row.
     */
    private List<ItemPosition> items = new ArrayList<>();

    /**
     * Used to inflate rows, to load images through Glide and to start the screens opened from a
     * row.
     */
    private TabMainActivity activity;

    /**
     * 点击监听
     */
    private ValidationCallback<ThirdAppInfo> clickListener;

    /**
     * Builds the rows at once through setData, so data must not be null, since setData calls size
     * on it.
     */
    public ApplyListAdapter(List<ThirdAppTypeInfoListEntity> data,
                            TabMainActivity activity, ValidationCallback<ThirdAppInfo> clickListener) {
        this.dataList = data;
        this.activity = activity;
        this.clickListener = clickListener;

        setData(data);
    }

    /**
     * Rebuilds the row mapping. A category is skipped when it is null, has a blank appTypeCn, or
     * has an empty list per ClipboardUtils.isEmpty. An app is skipped when it is null or has a
     * blank appid. Example: group A with 3 apps, one with a blank appid, and group B with an empty
     * list give 3 rows: A's header at 0 and its apps at 1 and 2. A category whose apps are all
     * skipped still gets a header row. getView resolves rows against dataList, which is assigned
     * here, so the indices built here match that list.
     */
    public void setData(List<ThirdAppTypeInfoListEntity> data) {
        dataList = data;
        itemCount = 0;
        categoryPositions = new ArrayList<>();
        appPositions = new ArrayList<>();
        items = new ArrayList<>();

        int dataCount = data.size();
        for (int i=0; i<dataCount; i++) {
            if (data.get(i) == null || !StringUtils.isNotBlank(data.get(i).appTypeCn)) {
                continue;
            }
            ThirdAppTypeInfoListEntity entity = data.get(i);
            if (ClipboardUtils.isEmpty(entity.list)) {
                continue;
            }
            // The header is added before its apps, so it always takes the lower row number;
            // itemCount++ hands out the current number and then advances it.
            items.add(new ItemPosition(i, -1));
            categoryPositions.add(itemCount++);
            int appCount = entity.list.size();
            for (int j=0; j<appCount; j++) {
                if (entity.list.get(j) == null || !StringUtils.isNotBlank(entity.list.get(j).appid)) {
                    continue;
                }
                items.add(new ItemPosition(i, j));
                appPositions.add(itemCount++);
            }
        }
        // Makes the ListView ask again for getCount and the row views, so the new mapping shows.
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts; the ListView recycles views per type, so a header view is never handed back
        // for an app row.
        return 2;
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public Object getItem(int i) {
        // Returns the app for an app row, a newly built category entity for a header row, and null
        // for a row outside the mapping.
        ThirdAppInfo info = getAppInfo(dataList, i);
        return info != null ? info : getCategoryEntity(dataList, i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // The lists are null after release, and both lookups then report no known type.
        if (null == categoryPositions || null == appPositions) {
            return -1;
        }
        // contains scans the list from the start, so each lookup costs time in proportion to the
        // number of rows.
        if (categoryPositions.contains(position)) {
            return TYPE_CATEGORY;
        } else if (appPositions.contains(position)) {
            return TYPE_APP;
        }
        return -1;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // For a valid row only one of these two lookups is non-null, and the row type below picks
        // the one that is used.
        final ThirdAppInfo info = this.getAppInfo(dataList, i );
        final AppTypeEntity typeEntity = this.getCategoryEntity(dataList, i );
        int type = this.getItemViewType(i);

        TypeViewHolder typeViewHolder = null;
        ItemViewHolder itemViewHolder = null;
        // Each new view keeps its holder in its tag; a recycled view is cast back to the holder of
        // the same type, which holds because recycling is keyed on getItemViewType.
        if (view == null) {
            switch (type) {
                case TYPE_CATEGORY:
                    view = LayoutInflater.from(activity).inflate(R.layout.listview_item_apply_type_view, null);
                    typeViewHolder = new TypeViewHolder();
                    typeViewHolder.typeText = (TextView) view.findViewById(R.id.typeTv);
                    typeViewHolder.moreText = (TextView) view.findViewById(R.id.moreTv);
                    view.setTag(typeViewHolder);
                    break;
                case TYPE_APP:
                    view = LayoutInflater.from(activity).inflate(R.layout.listview_item_apply, null);
                    itemViewHolder = new ItemViewHolder();
                    itemViewHolder.cardView = (CardView) view.findViewById(R.id.itemCv);
                    itemViewHolder.iconView = (ImageView) view.findViewById(R.id.iv_apply_icon);
                    itemViewHolder.labelIconView = (ImageView) view.findViewById(R.id.labelIv);
                    itemViewHolder.nameText = (TextView) view.findViewById(R.id.tv_apply_name);
                    itemViewHolder.descText = (TextView) view.findViewById(R.id.tv_apply_des);
                    itemViewHolder.labelText = (TextView) view.findViewById(R.id.labelTv);
                    itemViewHolder.actionButton = (Button) view.findViewById(R.id.btn_apply_get);
                    view.setTag(itemViewHolder);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_CATEGORY:
                    typeViewHolder = (TypeViewHolder) view.getTag();
                    break;
                case TYPE_APP:
                    itemViewHolder = (ItemViewHolder) view.getTag();
                    break;
            }
        }
        switch (type) {
            case TYPE_CATEGORY:
                // typeEntity is non-null for a header row, since the category lookup replaces null
                // fields with empty strings instead of returning null.
                if (StringUtils.isNotBlank(typeEntity.appTypeCn)) {
                    typeViewHolder.typeText.setText(typeEntity.appTypeCn);
                } else {
                    typeViewHolder.typeText.setText("");
                }
                // A new listener is set on every bind, so a recycled header opens the category of
                // its current row and not of the one it showed before.
                typeViewHolder.moreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (typeEntity != null && !TextUtils.isEmpty(typeEntity.appTypeCn)) {
                            // The analytics event is named after the category's display name and
                            // is sent only when that name is not empty.
                            MobclickAgent.onEvent(activity, typeEntity.appTypeCn);
                        }
                        // The category list screen receives the appType, which is "" when the
                        // category had none.
                        activity.startActivity(new Intent(activity, AppListActivity.class)
                                .putExtra("app_type", typeEntity.appType));
                    }
                });
                break;
            case TYPE_APP:
                // info is non-null here, because setData gave no row to a null app.
                String logoLinkUrl = info.appIcon;
                if (StringUtils.isNotBlank(logoLinkUrl)) {
                    // A blank icon URL loads the local logo directly; otherwise the logo shows
                    // only while the URL loads.
                    Glide.with(activity).load(logoLinkUrl).placeholder(R.mipmap.logo_little).into(itemViewHolder.iconView);
                } else {
                    Glide.with(activity).load(R.mipmap.logo_little).into(itemViewHolder.iconView);
                }

                // 应用名称
                if (StringUtils.isNotBlank(info.appName)) {
                    itemViewHolder.nameText.setText(info.appName);
                } else {
                    itemViewHolder.nameText.setText("");
                }
                // 应用描述
                if (StringUtils.isNotBlank(info.destext)) {
                    itemViewHolder.descText.setText(info.destext);
                } else {
                    itemViewHolder.descText.setText("");
                }

                // 标签Icon
                if (StringUtils.isNotBlank(info.tipsIcon)) {
                    itemViewHolder.labelIconView.setVisibility(View.VISIBLE);
                    Glide.with(activity).load(info.tipsIcon).into(itemViewHolder.labelIconView);
                } else {
                    // INVISIBLE rather than GONE keeps the label's space, so app rows keep the
                    // same layout whether or not they have a label.
                    itemViewHolder.labelIconView.setVisibility(View.INVISIBLE);
                }

                // 标签信息
                if (StringUtils.isNotBlank(info.num)) {
                    itemViewHolder.labelText.setVisibility(View.VISIBLE);
                    itemViewHolder.labelText.setText(info.num);
                } else {
                    itemViewHolder.labelText.setVisibility(View.INVISIBLE);
                }

                itemViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The request pairs the app id with the session token from AppCache, so
                        // the cached user info must be present when the button is tapped.
                        final String appid = info.appid;
                        ThirdAppProto thirdAppProto = new ThirdAppProto();
                        String token = AppCache.getInstance().cacheDataRoot.userInfoDao.token;
                        ThirdAppProto.AuthThirdAppRequest request
                                = new ThirdAppProto.AuthThirdAppRequest(appid, token);
                        thirdAppProto.authThirdApp(request, new ProtoBase.ResultCallback<AuthThirdAppDao>() {
                            @Override
                            public void onSuccess(AuthThirdAppDao authThirdAppDao) {
                                // A success means the server answered: if the user has not agreed
                                // yet, the authorization screen opens with the app id; otherwise
                                // the browser opens the callback URL.
                                if (!authThirdAppDao.callBack.isAgree) {
                                    Intent mIntent = new Intent(activity, AuthActivity.class);
                                    mIntent.putExtra("appId", appid);
                                    activity.startActivity(mIntent);
                                } else {
                                    Intent mIntent = new Intent(activity, BrowserActivity.class);
                                    mIntent.putExtra("url", authThirdAppDao.callBack.callBackUrl);
                                    activity.startActivity(mIntent);
                                }
                            }
                            @Override
                            public void onFailure(String errMsg, AuthThirdAppDao object) {
                                // The error message is always shown, and the error code is handled
                                // only when the response and its callBack both exist.
                                ToastUtils.showToast(activity, errMsg);
                                if (object != null && object.callBack != null) {
                                    DisplayUtil.handleErrorCode(activity, object.code, object.callBack.url, object.callBack.desctxt);
                                }
                            }
                        });
                    }
                });

                // A tap on the card goes to the callback given to the constructor, while the
                // button starts the authorization request.
                itemViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (info != null) {
                            clickListener.onSuccess(info);
                        }
                    }
                });
                break;
        }

        return view;
    }

    /**
     * 通过位置，获取第一级
     */
    private AppTypeEntity getCategoryEntity(List<ThirdAppTypeInfoListEntity> data, int i) {
        if (ClipboardUtils.isEmpty(data)
                || items == null || items.size() <= i) {
            return null;
        }
        ItemPosition position = items.get(i);
        if (position.groupIndex >= 0 && position.childIndex == -1) {
            // Guards against the list shrinking after setData built the indices.
            if (data.size() <= position.groupIndex) {
                return null;
            }
            String appType = data.get(position.groupIndex).appType;
            String appTypeCn = data.get(position.groupIndex).appTypeCn;
            return new AppTypeEntity(appType != null ? appType : "", appTypeCn != null ? appTypeCn : "");
        }

        return null;
    }

    /**
     * 通过位置，获取第二级
     */
    private ThirdAppInfo getAppInfo(List<ThirdAppTypeInfoListEntity> data, int i) {
        if (ClipboardUtils.isEmpty(data)
                || items == null || items.size() <= i) {
            return null;
        }
        ItemPosition position = items.get(i);
        if (position.groupIndex >= 0 && position.childIndex >= 0) {
            if (data.size() <= position.groupIndex) {
                return null;
            }
            // A group list that is null or shorter than the stored index gives null rather than an
            // index error.
            if (data.get(position.groupIndex).list == null
                    || data.get(position.groupIndex).list.size() <= position.childIndex) {
                return null;
            }
            return data.get(position.groupIndex).list.get(position.childIndex);
        }

        return null;
    }

    /**
     * Views of an app row, found once at inflation and reused on every later bind of the same
     * view.
     */
    public class ItemViewHolder {
        CardView cardView;
        ImageView iconView;
        TextView nameText;
        TextView descText;
        TextView labelText;
        Button actionButton;
        ImageView labelIconView;
    }

    /**
     * Views of a header row: the category name and the link that opens the full category list.
     */
    public class TypeViewHolder {
        TextView typeText;
        TextView moreText;
    }

    /**
     * Row address: groupIndex points into dataList and childIndex into that group's list, with -1
     * for the header row.
     */
    public class ItemPosition {
        int groupIndex = -1;
        int childIndex = -1;

        public ItemPosition(int groupIndex, int childIndex) {
            this.groupIndex = groupIndex;
            this.childIndex = childIndex;
        }
    }

    /**
     * Each list is cleared and set to null only when it has entries, so an empty list stays as it
     * was; setData builds fresh lists again.
     */
    public void release() {
        if (!ClipboardUtils.isEmpty(categoryPositions)) {
            categoryPositions.clear();
            categoryPositions = null;
        }

        if (!ClipboardUtils.isEmpty(appPositions)) {
            appPositions.clear();
            appPositions = null;
        }

        if (!ClipboardUtils.isEmpty(items)) {
            items.clear();
            items = null;
        }
    }
}
