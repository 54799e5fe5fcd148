/*
 * Shows the user's saved contact addresses as a searchable list of sets grouped by note, and lets
 * the user pick one address to hand back to the calling screen. Cached sets are shown first, then
 * replaced by the server list, which is also written back to the local cache. Two lists are kept:
 * addressSets holds every set and is the source for searching, while items holds only what the
 * adapter currently shows. Each row lists the set's addresses, and from a row the user can return
 * an address, add one, edit the set or delete. A successful add or edit screen triggers a refresh.
 */
package com.belveria.wallet.activity.address;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseListActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.AddressListDao;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.UserAddressSetInfo;
import com.belveria.wallet.dao.child.AddressInfo;
import com.belveria.wallet.activity.address.helper.AddressHelper;
import com.belveria.wallet.proto.AddressBookProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.ClipboardUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.cache.LitePalHelper;
import com.belveria.wallet.widget.combineedittext.CombineSearchEditText;
import com.belveria.wallet.widget.combineedittext.SearchEditTextListener;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;
import com.belveria.wallet.widget.pullrecycler.DividerItemDecoration;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.MyLinearLayoutManager;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.PullLayoutManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AddressListActivity extends BaseListActivity<UserAddressSetInfo> {
    /**
     * Full, unfiltered copy of the address sets; searchAddresses filters from it into items, and
     * deletions must remove entries here too or a later search would show them again.
     */
    private List<UserAddressSetInfo> addressSets;
    private CombineSearchEditText searchEditText;
    private View searchView;
    private static final String TAG = "AddressListActivity";
    /**
     * Both request codes are checked in onActivityResult, where a RESULT_OK from either screen
     * refreshes the list.
     */
    public static final int REQUEST_CODE_ADD = 1000;
    public static final int REQUEST_CODE_DETAIL = 1001;
    private View emptyAddressView;
    private View emptyView;

    @Override
    public void initListeners() {
        super.initListeners();
        initToolbar(R.string.string_null, 0);
        setToolbarTitle(getString(R.string.address_list));
        // The toolbar's right icon opens the add screen under REQUEST_CODE_ADD, so a successful
        // add refreshes the list on return.
        setRightTextDrawable(R.mipmap.icon_add_pure, new ValidationCallback() {
            @Override
            public void onCancel() {
                super.onCancel();
                startActivityForResult(new Intent(getActivity(), AddAddressActivity.class), REQUEST_CODE_ADD);
            }
        });

        initSearchView();

        setLineVisible(false);

    }

    @Override
    public void initViewModel() {
        super.initViewModel();

        // A new list is assigned before anything is added, so whatever items held before is not
        // reused here.
        items = new ArrayList<>();

        addressSets = LitePalHelper.getUserAddressSets();

        // If the local cache has sets, they are shown right away; otherwise the empty view is
        // shown. In both cases recycler.refresh() is called afterwards.
        if (!ClipboardUtils.isEmpty(addressSets)) {
            LogUtils.d(TAG, "本地数据不为空，先进行本地数据显示——>" + new Gson().toJson(addressSets));
            items.clear();
            items.addAll(addressSets);
            adapter.notifyDataSetChanged();
        } else {
            LogUtils.d(TAG, "本地数据为空，不进行本地数据显示");
            showEmptyView(true);
        }

        recycler.refresh();
    }

    /**
     * The empty view depends on whether any sets exist at all. If addressSets is null or empty,
     * the view with an add-address button is used. If sets exist but nothing is shown, for example
     * when a search for "Bob" matches no note, the plain empty view is used. Each view is inflated
     * once and kept in its field.
     */
    private void showEmptyView(boolean value) {
        if (addressSets == null || addressSets.size() == 0) {
            if (emptyAddressView == null) {
                emptyAddressView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_address_list_emptyview, null);
                Button btnAddAddress = emptyAddressView.findViewById(R.id.submitBtn);
                btnAddAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivityForResult(new Intent(getActivity(), AddAddressActivity.class), REQUEST_CODE_ADD);
                    }
                });
            }
            setEmptyView(value, emptyAddressView, true);
        } else {
            if (emptyView == null) {
                emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.item_empty_view, null);
            }
            setEmptyView(value, emptyView, true);
        }
    }

    private void fetchServerData() {
        LogUtils.d(TAG, "fetchServerData");
        // On success, the server list replaces both items and addressSets and is saved to the
        // local cache. Load-more is switched off after every response, successful or not.
        new AddressBookProto().getContactAddressList(new AddressBookProto.GetContactAddressListRequest(), new ProtoBase.ResultCallback<AddressListDao>() {
            @Override
            public void onSuccess(AddressListDao result) {
                if (result.result != null && result.result.list != null && result.result.list.size() >= 0) {
                    if (items != null) {
                        items.clear();
                    }
                    items.addAll(result.result.list);

                    if (addressSets == null) {
                        addressSets = new ArrayList<>();
                    } else {
                        addressSets.clear();
                    }

                    addressSets.addAll(result.result.list);

                    if (result.result.list.size() > 0) {
                        showEmptyView(false);
                    } else {
                        showEmptyView(true);
                    }

                    adapter.notifyDataSetChanged();

                    recycler.onRefreshCompleted();

                    recycler.setLoadMoreEnabled(false);

                    LitePalHelper.saveUserAddressSets(result.result.list);

                    // The server list has just replaced items unfiltered, so an active search
                    // query is applied again to keep the shown list consistent with the search
                    // box.
                    if (searchEditText != null && StringUtils.isNotBlank(searchEditText.getContent())) {
                        searchAddresses(searchEditText.getContent());
                    }

                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.obtain_again));
                    recycler.onRefreshCompleted();

                    recycler.setLoadMoreEnabled(false);
                }


            }

            @Override
            public void onFailure(String msg, AddressListDao dao) {
                ToastUtils.showToast(getActivity(), msg);
                // The recycler calls are posted with runOnUiThread, while the toast and the
                // error-code handling run directly in the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recycler.onRefreshCompleted();

                        recycler.setLoadMoreEnabled(false);
                    }
                });
                if (dao != null && dao.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), dao.code, dao.result.url, dao.result.desctxt);
                }

            }
        });
    }

    @Override
    public void loadFirstPage() {
        // loadFirstPage and loadNextPage both call fetchServerData, so each response replaces the
        // whole list rather than appending to it.
        pageNumber = 1;
        fetchServerData();
    }

    @Override
    public void loadNextPage() {
        pageNumber++;
        fetchServerData();
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new DividerItemDecoration(getApplicationContext(), R.drawable.list_divider_big);
    }

    @Override
    protected PullLayoutManager createLayoutManager() {
        return new MyLinearLayoutManager(this);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(this).inflate(R.layout.listview_item_address_set, parent, false);
        return new AddressViewHolder(view);
    }

    /**
     * Holds one set row: the note text, an add link, an edit icon and a container into which one
     * child view per address is inflated on each bind.
     */
    class AddressViewHolder extends com.belveria.wallet.widget.pullrecycler.BaseViewHolder {
        LinearLayout rootLayout;
        TextView nameTextView;
        TextView addAddressTextView;
        ImageView editImageView;

        public AddressViewHolder(View itemView) {
            super(itemView);

            rootLayout = itemView.findViewById(R.id.rootLl);
            nameTextView = itemView.findViewById(R.id.nameTv);
            addAddressTextView = itemView.findViewById(R.id.addAddressTv);
            editImageView = itemView.findViewById(R.id.editAddressIv);
        }

        @Override
        public void bind(final int position) {
            // Guards against a position that is out of range or a null entry, so that binding a
            // stale position does nothing instead of throwing.
            if (items == null) {
                return;
            }

            if (items.size() <= position) {
                return;
            }

            final UserAddressSetInfo addressInfo = items.get(position);

            if (addressInfo == null) {
                return;
            }

            if (StringUtils.isNotBlank(addressInfo.comment)) {
                nameTextView.setVisibility(View.VISIBLE);
                nameTextView.setText(addressInfo.comment);
            } else {
                nameTextView.setVisibility(View.GONE);
            }

            if (addressInfo.addressInfoList != null && addressInfo.addressInfoList.size() > 0) {
                final List<AddressInfo> addressSet = addressInfo.addressInfoList;

                int size = addressSet.size();

                // Holders are recycled, so rows added by an earlier bind must be removed. The
                // container's first child is kept and every later child is dropped. For example, a
                // container with 4 children loses 3, starting at index 1.
                if (rootLayout.getChildCount() > 1) {
                    rootLayout.removeViews(1, rootLayout.getChildCount() - 1);
                }

                for (int i = 0; i < size; i++) {
                    final AddressInfo address = addressSet.get(i);
                    // Addresses that are null or have a blank addressId get no row. childIndex is
                    // still the index in addressInfoList, so the delete removes the right entry
                    // even when earlier entries were skipped.
                    if (address != null && StringUtils.isNotBlank(address.addressId)) {
                        final int childIndex = i;

                        final View ll = LayoutInflater.from(getActivity()).inflate(R.layout.listview_item_address_set_child, null);

                        TextView subTitleTextView = ll.findViewById(R.id.subTitleTv);
                        TextView contentTextView = ll.findViewById(R.id.contentTv);

                        // INVISIBLE is used instead of GONE, so the missing label still takes up
                        // its space and the rows stay aligned.
                        if (address.coinName != null) {
                            subTitleTextView.setVisibility(View.VISIBLE);
                            subTitleTextView.setText(address.coinName + getString(R.string.address) + ":");
                        } else {
                            subTitleTextView.setVisibility(View.INVISIBLE);
                        }

                        if (address.address != null) {
                            contentTextView.setVisibility(View.VISIBLE);
                            contentTextView.setText(address.address);
                        } else {
                            contentTextView.setVisibility(View.INVISIBLE);
                        }

                        // Tapping an address sends it back with the set's note through
                        // returnAddressResult, which only finishes when address and coinName are
                        // present.
                        ll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                returnAddressResult(address, addressInfo.comment);
                            }
                        });

                        // Returning false leaves the touch unconsumed, so the keyboard is hidden
                        // and click and long-click still fire.
                        ll.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                hideKeyboard();
                                return false;
                            }
                        });

                        ll.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                DialogUtil dialogUtil = new DialogUtil();
                                // The deletion is started from the dialog callback's onCancel
                                // hook, and it deletes only this child address.
                                dialogUtil.showConfirmDialog(getActivity(), getString(R.string.gentle_hint), getString(R.string.delete_address_hint), getString(R.string.confirm), getString(R.string.cancel), new ValidationCallback() {
                                    @Override
                                    public void onCancel() {
                                        super.onCancel();
                                        deleteAddress(ll, position, childIndex, "", address);
                                    }
                                });
                                // Consume the long press so the click that selects the address does not fire as well
                                return true;
                            }
                        });
                        rootLayout.addView(ll);

                    }
                }
            } else {
                if (rootLayout.getChildCount() > 1) {
                    rootLayout.removeViews(1, rootLayout.getChildCount() - 1);
                }
            }

            // Listeners look up items.get(position) at click time using the position captured at
            // bind time. This is why a removal must also rebind the rows that follow it.
            addAddressTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(new Intent(getActivity(), AddAddressActivity.class).putExtra("NOTE", items.get(position).comment).putExtra("add_address_tag", true), REQUEST_CODE_ADD);
                }
            });

            editImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("address_set", items.get(position));
                    startActivityForResult(new Intent(getActivity(), AddressDetailActivity.class).putExtra("address_set", bundle), REQUEST_CODE_DETAIL);
                }
            });
        }

        // A null address deletes the whole note set at position; otherwise only the child address at childIndex
        private void deleteAddress(final View ll, final int position, final int childIndex, final String comment, final AddressInfo address) {
            // A null address is sent as an empty id. The id goes to the server wrapped in
            // brackets: id 42 is sent as "[42]", and a whole-set delete sends "[]".
            final String addressId = address != null ? address.addressId : "";

            showLoadingDialog();

            new AddressBookProto().deleteContactAddress(new AddressBookProto.DeleteContactAddressRequest(comment, "[" + addressId + "]"), new ProtoBase.ResultCallback<BaseDao>() {
                @Override
                public void onSuccess(BaseDao result) {
                    hideLoadingDialog();

                    if (result != null && StringUtils.isNotBlank(result.msg)) {
                        ToastUtils.showShortToast(getApplicationContext(), result.msg);
                    }

                    // The local state is updated only after the server reports success. Any
                    // exception during the update is printed and swallowed, so the server deletion
                    // stands even if the list is left out of step.
                    try {
                        if (address != null) {
                            // Deleting a child removes its row view and its entry in items,
                            // addressSets and the local database. Only this position is then
                            // rebound.
                            rootLayout.removeView(ll);
                            items.get(position).addressInfoList.remove(childIndex);
                            AddressHelper.removeAddressInfo(comment, address, addressSets);
                            adapter.notifyItemChanged(position);
                            LitePalHelper.deleteAddressInfo(address);
                        } else {
                            // Deleting a set removes it from the database by note, then from
                            // addressSets and items. The range-changed call rebinds every later
                            // row so that their captured positions move down by one.
                            LitePalHelper.deleteUserAddressSetByComment(comment);
                            AddressHelper.removeAddressSet(comment, addressSets);
                            items.remove(position);
                            adapter.notifyItemRemoved(position);
                            adapter.notifyItemRangeChanged(position, items.size() - position);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onFailure(String msg, BaseDao dao) {
                    hideLoadingDialog();
                    ToastUtils.showToast(getActivity(), msg);
                    if (dao != null && dao.result != null) {
                        DisplayUtil.handleErrorCode(getActivity(), dao.code, dao.result.url, dao.result.desctxt);
                    }
                }
            });
        }

        @Override
        public void onItemClick(View view, final int position) {

        }

        @Override
        protected void showDeleteNoteDialog(View view, final int position) {
            super.showDeleteNoteDialog(view, position);

            // Returns without a dialog when the position is no longer in items or there is no
            // adapter.
            if (items == null || items.size() <= position || adapter == null) {
                return;
            }

            DialogUtil dialogUtil = new DialogUtil();
            dialogUtil.showConfirmDialog(getActivity(), getString(R.string.gentle_hint), getString(R.string.delete_note_hint), getString(R.string.confirm), getString(R.string.cancel), new ValidationCallback() {
                @Override
                public void onCancel() {
                    super.onCancel();
                    // Passing a null address and childIndex -1 makes deleteAddress remove the
                    // whole set identified by its note.
                    deleteAddress(null, position, -1, items.get(position).comment, null);
                }
            });
        }
    }

    /**
     * A selection is ignored unless the address and its coin name are both present. Otherwise the
     * address and note go back in a bundle under "address_info_combine", and the screen finishes
     * with RESULT_OK.
     */
    private void returnAddressResult(AddressInfo addressInfo, String note) {
        if (addressInfo == null || addressInfo.address == null || addressInfo.coinName == null) {
            return;
        }

        Intent intent = new Intent();

        Bundle bundle = new Bundle();

        bundle.putSerializable("address_info", addressInfo);

        bundle.putString("NOTE", note);

        intent.putExtra("address_info_combine", bundle);

        setResult(RESULT_OK, intent);

        finish();
    }

    private void initSearchView() {
        searchView = LayoutInflater.from(this).inflate(R.layout.layout_search_view, null);

        if (searchView != null) {
            addTopView(searchView);
        }

        // The search box is found inside the inflated search bar, which has been added above the
        // list. Each text change runs searchAddresses with the full current text.
        searchEditText = (CombineSearchEditText) searchView.findViewById(R.id.searchGse);

        searchEditText.setHintContent(getString(R.string.search_note));

        searchEditText.setSearchViewBackgroundResource(R.drawable.shape_edit_search_white);

        searchEditText.setCombineSearchEditTextListener(new SearchEditTextListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);

                searchAddresses(s.toString());
            }
        });
    }

    /**
     * A blank query restores every set; any other query keeps the sets whose note contains it. The
     * match is case-sensitive, so "Al" matches "Alice" but not "alice". If addressSets is null, it
     * is reloaded from the local cache first.
     */
    private void searchAddresses(String str) {
        LogUtils.d(TAG, "doSearchOp——>" + str);
        if (StringUtils.isBlank(str)) {
            // addressSets can be null here, for example after onDestroy, so it is reloaded from
            // the cache before the list is restored.
            if (addressSets == null) {
                addressSets = LitePalHelper.getUserAddressSets();
            }

            if (addressSets == null) {
                showEmptyView(true);
                return;
            }

            if (items == null || adapter == null) {
                return;
            }

            items.clear();
            items.addAll(addressSets);

            if (addressSets.size() > 0) {
                showEmptyView(false);
            } else {
                showEmptyView(true);
            }

            adapter.notifyDataSetChanged();
        } else {
            if (adapter == null) {
                return;
            }

            if (addressSets == null) {
                addressSets = LitePalHelper.getUserAddressSets();
            }

            if (addressSets == null) {
                showEmptyView(true);
                return;
            }

            int size = addressSets.size();

            List<UserAddressSetInfo> result = new ArrayList<>();


            for (int i = 0; i < size; i++) {
                // Sets with a null note never match a non-blank query.
                if (addressSets.get(i) != null && addressSets.get(i).comment != null && addressSets.get(i).comment.contains(str)) {
                    result.add(addressSets.get(i));
                }
            }

            // When nothing matches, the empty view is shown and the method returns before items is
            // cleared or the adapter is notified.
            if (result.size() == 0 || adapter == null) {
                showEmptyView(true);
                return;
            }

            LogUtils.d(TAG, "doSearchOp 匹配的结果列表——>" + new Gson().toJson(result));

            showEmptyView(false);

            // The matches replace the shown list only. addressSets keeps every set, so clearing
            // the query later can restore them all.
            items.clear();

            items.addAll(result);

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing and dropping the cached list means any later search reloads it from the local
        // cache.
        if (addressSets != null) {
            addressSets.clear();
            addressSets = null;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request, or a result that is not RESULT_OK, such as the user backing out,
        // leaves the list as it is.
        if ((requestCode == REQUEST_CODE_ADD || requestCode == REQUEST_CODE_DETAIL) && resultCode == RESULT_OK) {
            if (recycler != null) {
                recycler.refresh();
            }
        }
    }
}
