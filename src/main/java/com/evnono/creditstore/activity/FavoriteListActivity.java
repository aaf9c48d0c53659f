/*
 * Shows the signed-in user's favorited goods as a two-column list with pull-to-refresh, paged
 * loading and per-item deletion. A shared Pagination object carries the page number into each
 * favorites request, and is then replaced by the one the server returns, so its page count decides
 * whether load-more fetches again. Refresh replaces the adapter's items, while load-more appends
 * to them. The adapter packs two favorites into each row and updates the empty-result text
 * whenever it is notified. Deleting asks for confirmation, calls the server, then removes the
 * entry locally by goods id.
 */
package com.evnono.creditstore.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.evnono.creditstore.R;
import com.evnono.creditstore.activity.base.CustomAppCompatActivity;
import com.evnono.creditstore.common.NetworkControl;
import com.evnono.creditstore.common.UserInfoControl;
import com.evnono.creditstore.entity.vo.T_CollectVo;
import com.evnono.creditstore.util.DensityUtil;
import com.evnono.creditstore.util.Pagination;
import com.evnono.creditstore.view.AutoLoadListView;
import com.evnono.creditstore.view.CustomSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏列表
 */
public class FavoriteListActivity extends CustomAppCompatActivity
{
    /**
     * Filled by ButterKnife.bind in onCreate, so these views are null before that call.
     */
    @BindView(R.id.favorite_list_refresher) CustomSwipeRefreshLayout mFavoriteListRefresher;
    @BindView(R.id.list_favorites) AutoLoadListView mListFavorites;
    @BindView(R.id.txt_no_result) TextView mTxtNoResult;

    private FavoritesAdapter adapter;
    /**
     * Holds the current page number and the total page count. Each successful response replaces
     * the whole object, so after a request it reflects what the server sent back.
     */
    private Pagination<T_CollectVo> pagination;
    /**
     * Passed to every list request callback. A RESULT_OK coming back under this code re-runs the
     * refresh, which starts again from page one.
     */
    private final int REQUEST_CODE_LOGIN_THEN_GET_FAVORITES = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_list);

        // Must run before init, because initUI uses the bound list and refresher views.
        ButterKnife.bind(this);

        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case REQUEST_CODE_LOGIN_THEN_GET_FAVORITES:
                // Any other result code leaves the list as it is.
                if(resultCode == RESULT_OK)
                {
                    // 刷新显示数据
                    mFavoriteListRefresher.performRefresh();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void init()
    {
        // Created before initUI because both listeners read and write it.
        pagination = new Pagination<>();

        adapter = new FavoritesAdapter(this);

        initUI();
    }

    private void initUI()
    {
        setTitle(getString(R.string.title_favorite));

        mListFavorites.setAdapter(adapter);

        mFavoriteListRefresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Refresh always restarts paging. Without this reset, a refresh after scrolling
                // would fetch a later page and replace the whole list with it.
                pagination.setPageNum(1);
                NetworkControl.getInstance().getUserFavoriteList(pagination, UserInfoControl.getUserToken(), new NetworkControl.OnNetworkRequestCallback(FavoriteListActivity.this, REQUEST_CODE_LOGIN_THEN_GET_FAVORITES)
                {
                    @Override
                    public void doNext(int resultCode, String errMsg, Object data)
                    {
                        if(resultCode == 200)
                        {
                            // Unchecked cast: the callback's data is taken to be the paginated
                            // response for this request.
                            pagination = (Pagination<T_CollectVo>) data;
                            // Replaces rather than appends, so after each refresh the list shows
                            // exactly page one.
                            adapter.setNewItems(pagination.getData());
                        }
                        else
                        {
                            Toast.makeText(FavoriteListActivity.this, R.string.msg_error_network, Toast.LENGTH_SHORT).show();
                        }

                        // Runs on both success and failure, so the spinner is always stopped.
                        mFavoriteListRefresher.setRefreshing(false);
                    }
                });
            }
        });

        mListFavorites.setOnLoadmoreListener(new AutoLoadListView.IonLoadMore()
        {
            @Override
            public void onLoadMore()
            {
                // Example: after page 1 of 3, the next request asks for page 2. Once pageNum
                // reaches totalPage, or totalPage is 0 for an empty list, no request is made.
                if(pagination.getPageNum() < pagination.getTotalPage())
                {
                    // Increments the shared object in place before sending it, so the request
                    // carries the next page number.
                    pagination.setPageNum(pagination.getPageNum() + 1);

                    NetworkControl.getInstance().getUserFavoriteList(pagination, UserInfoControl.getUserToken(), new NetworkControl.OnNetworkRequestCallback(FavoriteListActivity.this, REQUEST_CODE_LOGIN_THEN_GET_FAVORITES)
                    {
                        @Override
                        public void doPending(int resultCode, String errMsg, Object data)
                        {
                            super.doPending(resultCode, errMsg, data);
                            // Whatever the result, also a 301 that skips doNext, load-more can run
                            // again; a page that did not arrive is asked for again.
                            if(resultCode != 200)
                            {
                                pagination.setPageNum(pagination.getPageNum() - 1);
                            }
                            mListFavorites.setLoading(false);
                        }

                        @Override
                        public void doNext(int resultCode, String errMsg, Object data)
                        {
                            if(resultCode == 200)
                            {
                                pagination = (Pagination<T_CollectVo>) data;
                                // appendItems notifies the adapter, which also hides the
                                // empty-result text.
                                adapter.appendItems(pagination.getData());
                            }
                            else
                            {
                                Toast.makeText(FavoriteListActivity.this, R.string.msg_error_network, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                else
                {
                    // Nothing is left to load, so the list's loading state is cleared at once.
                    mListFavorites.setLoading(false);
                }
            }
        }, this);

        // Triggers the first load through the listener set above, so it must stay after
        // setOnRefreshListener.
        mFavoriteListRefresher.performRefresh();

        // Clears the load-more flag at startup, independent of the refresh just started.
        mListFavorites.setLoading(false);
    }

    /**
     * Each list row holds two favorites side by side. items keeps the flat list, and row n shows
     * entries 2n and 2n+1.
     */
    private class FavoritesAdapter extends BaseAdapter
    {
        Context context;
        List<T_CollectVo> items;

        FavoritesAdapter(Context context)
        {
            this.context = context;
            items = new ArrayList<>();
        }

        /**
         * Clears first, then reuses appendItems, which sends the change notification.
         */
        void setNewItems(List<T_CollectVo> newItems)
        {
            if(items != null)
            {
                items.clear();
                appendItems(newItems);
            }
        }

        void appendItems(List<T_CollectVo> newItems)
        {
            if(newItems != null)
            {
                // Duplicates are not filtered, so an item returned on two pages appears twice.
                items.addAll(newItems);
                notifyDataSetChanged();
            }
        }

        // 删除指定商品的收藏项（行视图会被复用，所以按商品ID查找）
        void removeByGoodsId(long goodsId)
        {
            // Removes only the first match and does not notify; the callers call
            // notifyDataSetChanged afterwards. Matching by id rather than by row position removes
            // the right entry even if the row was rebound while the dialog was open.
            for(int i = 0; i < items.size(); i++)
            {
                if(items.get(i).getGoodsId() == goodsId)
                {
                    items.remove(i);
                    break;
                }
            }
        }

        /**
         * Overridden so that every data change also updates the empty-result text. mTxtNoResult is
         * shown exactly when items is empty.
         */
        @Override
        public void notifyDataSetChanged()
        {
            super.notifyDataSetChanged();
            if(items.size() > 0)
            {
                mTxtNoResult.setVisibility(View.GONE);
            }
            else
            {
                mTxtNoResult.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getCount()
        {
            // Rounds up by pairs: 5 items give 5/2 + 1 = 3 rows, 4 items give 2, and 0 items give
            // 0.
            return items.size() / 2 + (items.size() % 2 == 0 ? 0 : 1);
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports the same id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holderLeft;
            ViewHolder holderRight;

            // A new row is built only when the list has no view to recycle. Otherwise the holders
            // stored in the recycled view's tag are reused.
            if(convertView == null)
            {
                LinearLayout view = new LinearLayout(context);
                final ViewHolder[] holders = new ViewHolder[2];
                holderLeft = new ViewHolder();
                holderRight = new ViewHolder();
                holders[0] = holderLeft;
                holders[1] = holderRight;

                // Width 0 with weight 1 makes the two cells share the row width equally. The same
                // params object, with 8 dp margins on every side, is given to both cells.
                LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

                int layoutMargin = DensityUtil.dip2px(context, 8);
                itemLayoutParams.setMargins(layoutMargin, layoutMargin, layoutMargin, layoutMargin);

                LayoutInflater inflater = LayoutInflater.from(context);

                View leftView = inflater.inflate(R.layout.favorite_list_item, null);
                leftView.setLayoutParams(itemLayoutParams);
                // The string tag lets the binding step find this cell later with findViewWithTag.
                leftView.setTag("left");
                holderLeft.mImgGoodsCover = leftView.findViewById(R.id.img_goods_cover);
                holderLeft.mTxtGoodsName = leftView.findViewById(R.id.txt_goods_name);
                holderLeft.mTxtGoodsPrice = leftView.findViewById(R.id.txt_goods_price);
                holderLeft.mBtnDeleteFavorite = leftView.findViewById(R.id.btn_delete_favorite);

                // Final copy for the listeners below. They read holder.goodsId when clicked, not
                // when created, so a recycled row opens whichever item it currently shows.
                final ViewHolder holder = holderLeft;
                leftView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // 去往商品详情页
                        Intent intentToGoodsDetail = new Intent(FavoriteListActivity.this, GoodsDetailActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putLong("goodsId", holder.goodsId);
                        intentToGoodsDetail.putExtras(mBundle);
                        startActivity(intentToGoodsDetail);
                    }
                });

                // Delete asks for confirmation first, and only the positive button sends a
                // request.
                holderLeft.mBtnDeleteFavorite.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        new AlertDialog.Builder(context).setTitle(R.string.title_confirm).setMessage(R.string.msg_confirm_delete)
                                .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // Read before the asynchronous call, so rebinding the row
                                        // before the response arrives cannot change which entry is
                                        // removed.
                                        final long goodsId = holder.goodsId;
                                        NetworkControl.getInstance().delFromFavorite(goodsId, UserInfoControl.getUserToken(), new NetworkControl.OnNetworkRequestCallback(FavoriteListActivity.this, -1)
                                        {
                                            @Override
                                            public void doNext(int resultCode, String errMsg, Object data)
                                            {
                                                if(resultCode == 200)
                                                {
                                                    // The entry is removed locally only after the server
                                                    // reports 200. On failure the list is left
                                                    // unchanged.
                                                    removeByGoodsId(goodsId);
                                                    notifyDataSetChanged();
                                                }
                                                else
                                                {
                                                    Toast.makeText(context, R.string.msg_error_network, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                })
                                .setCancelable(true)
                                .show();
                    }
                });
                view.addView(leftView);

                // Built the same way as the left cell; only the tag and the holder differ.
                View rightView = inflater.inflate(R.layout.favorite_list_item, null);
                rightView.setLayoutParams(itemLayoutParams);
                rightView.setTag("right");
                holderRight.mImgGoodsCover = rightView.findViewById(R.id.img_goods_cover);
                holderRight.mTxtGoodsName = rightView.findViewById(R.id.txt_goods_name);
                holderRight.mTxtGoodsPrice = rightView.findViewById(R.id.txt_goods_price);
                holderRight.mBtnDeleteFavorite = rightView.findViewById(R.id.btn_delete_favorite);

                final ViewHolder rightHolder = holderRight;
                rightView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // 去往商品详情页
                        Intent intentToGoodsDetail = new Intent(FavoriteListActivity.this, GoodsDetailActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putLong("goodsId", rightHolder.goodsId);
                        intentToGoodsDetail.putExtras(mBundle);
                        startActivity(intentToGoodsDetail);
                    }
                });

                holderRight.mBtnDeleteFavorite.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        new AlertDialog.Builder(context).setTitle(R.string.title_confirm).setMessage(R.string.msg_confirm_delete)
                                .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        final long goodsId = rightHolder.goodsId;
                                        NetworkControl.getInstance().delFromFavorite(goodsId, UserInfoControl.getUserToken(), new NetworkControl.OnNetworkRequestCallback(FavoriteListActivity.this, -1)
                                        {
                                            @Override
                                            public void doNext(int resultCode, String errMsg, Object data)
                                            {
                                                if(resultCode == 200)
                                                {
                                                    removeByGoodsId(goodsId);
                                                    notifyDataSetChanged();
                                                }
                                                else
                                                {
                                                    Toast.makeText(context, R.string.msg_error_network, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                })
                                .setCancelable(true)
                                .show();
                    }
                });
                view.addView(rightView);
                convertView = view;
                // Stores both holders as one array: index 0 is the left cell and index 1 the
                // right.
                convertView.setTag(holders);
            }
            else
            {
                ViewHolder[] holders = (ViewHolder[]) convertView.getTag();
                holderLeft = holders[0];
                holderRight = holders[1];
            }

            // 加载左边的数据
            T_CollectVo itemLeft = items.get(position * 2);
            // The left cell always has data, because getCount never produces a row beyond the last
            // entry. For example, row 2 binds item 4.
            holderLeft.goodsId = itemLeft.getGoodsId();
            Picasso.with(context).load(System.getProperty("creditstore.server", "http://app.shop.example") + itemLeft.getGoods().getCover()).into(holderLeft.mImgGoodsCover);
            holderLeft.mTxtGoodsName.setText(itemLeft.getGoods().getName());
            // Shows only the first SKU's price followed by the points suffix; goods with no SKUs
            // show no price.
            String displayText = itemLeft.getGoods().getSkus().size() > 0 ? itemLeft.getGoods().getSkus().get(0).getPrice() + "积分" : "";
            holderLeft.mTxtGoodsPrice.setText(displayText);

            // 加载右边的数据
            View rightView = convertView.findViewWithTag("right");
            // Example with 5 items: row 2 asks for index 5, which is not below 5, so the right
            // cell is hidden. INVISIBLE rather than GONE keeps its space, so the left cell stays
            // half width. Recycled rows are set VISIBLE again when data exists.
            if(position * 2 + 1 < items.size())
            {
                // 有右边的数据，显示出来加载数据
                rightView.setVisibility(View.VISIBLE);

                T_CollectVo itemRight = items.get(position * 2 + 1);
                holderRight.goodsId = itemRight.getGoodsId();
                Picasso.with(context).load(System.getProperty("creditstore.server", "http://app.shop.example") + itemRight.getGoods().getCover()).into(holderRight.mImgGoodsCover);
                holderRight.mTxtGoodsName.setText(itemRight.getGoods().getName());
                displayText = itemRight.getGoods().getSkus().size() > 0 ? itemRight.getGoods().getSkus().get(0).getPrice() + "积分" : "";
                holderRight.mTxtGoodsPrice.setText(displayText);
            }
            else
            {
                // 无右边的数据，就把右边修饰隐藏起来
                rightView.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        class ViewHolder
        {
            /**
             * Stays -1 until the row is first bound.
             */
            long goodsId = -1;
            ImageView mImgGoodsCover;
            TextView mTxtGoodsName;
            TextView mTxtGoodsPrice;
            ImageView mBtnDeleteFavorite;
        }
    }
}
