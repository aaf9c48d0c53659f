/*
 * Shows and edits the shopping cart kept in Realm. onStart loads the first Cart, or creates one,
 * opens a write transaction that stays open while the screen is visible, and hands the cart's map
 * of CartItems, keyed by id, to the inner list adapter. The adapter keeps a list of selected keys
 * and binds rows from the map in its iteration order. Its notifyDataSetChanged writes the map back
 * to the cart after every count change, deletion or clearing. updateBottom sums credits and cost
 * over the selected items, keeps the check-all box in step and enables the pay button only when
 * something is selected. onStop or the pay button commits the transaction; paying sends the
 * selected items as JSON to ConfirmOrderActivity.
 */
package com.evnono.creditstore.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.evnono.creditstore.R;
import com.evnono.creditstore.activity.base.CustomAppCompatActivity;
import com.evnono.creditstore.common.UserInfoControl;
import com.evnono.creditstore.entity.Cart;
import com.evnono.creditstore.entity.CartItem;
import com.evnono.creditstore.entity.T_Sku;
import com.evnono.creditstore.entity.T_User;

import io.realm.Realm;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Lint's suggestion to use a sparse array is silenced because the cart items are held in maps
 * keyed by Long.
 */
@SuppressLint("UseSparseArrays")
public class CartActivity extends CustomAppCompatActivity {

	@BindView(R.id.list_cart_items)
	ListView mListCartItems;
	@BindView(R.id.layout_cart_empty)
	LinearLayout mLayoutCartEmpty;
	@BindView(R.id.layout_bottom_opr)
	LinearLayout mLayoutBottomOpr;
	@BindView(R.id.chk_check_all)
	CheckBox mChkCheckAll;
	@BindView(R.id.txt_total_price)
	TextView mTxtTotalPrice;
	@BindView(R.id.btn_go_to_pay)
	Button mBtnGoToPay;

	/**
	 * Opened in init and closed in onDestroy; between onStart and onStop it holds the write
	 * transaction in which cart edits are made.
	 */
	private Realm                   realm;
    /**
     * True when the logged-in user has a vip value above zero; then every price and cost shown or
     * summed uses the SKU's VIP fields.
     */
    private boolean userIsVip;
	private CartItemAdapter         cartItemAdapter;
	private Cart                    cart;

	/**
	 * Tags on mChkCheckAll that tell its listener why it changed. 1 means a user tap and triggers
	 * setAllCheckStatus. 2 marks a change made by updateBottom and is ignored. -1 is set while
	 * setAllCheckStatus runs, so the row checkbox listeners, which need a tag above 0, skip their
	 * own updateBottom calls.
	 */
	private final int              CHECK_ALL_TAG_USER_SELECT         = 1;
	private final int              CHECK_ALL_TAG_VIEW_UPDATE         = 2;
	private final int              CHECK_ALL_TAG_DURING_OPERATIONS   = -1;
	/**
	 * Prints up to two decimals and drops trailing zeros, e.g. 12.50 gives "12.5" and 3.0 gives
	 * "3".
	 */
	private final DecimalFormat costFormat                           = new DecimalFormat("0.##");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart);
		ButterKnife.bind(this);
		init();
	}

	@Override
	protected void onStart() {
		// The transaction begins before the cart is read so that this Cart, and the map the
		// adapter edits, can be changed until onStop or the pay button commits.
		realm.beginTransaction();
		cart = realm.where(Cart.class).findFirst();
		if (cart == null) {
			// With no cart yet, one is created with a random UUID without hyphens (32 hex
			// characters) as its primary key and an empty item map.
			cart = realm.createObject(Cart.class, UUID.randomUUID().toString().replace("-", ""));
			cart.setCartItemsMap(new HashMap<Long, CartItem>());
		}
		// updateData marks every item selected, so each visit starts with the whole cart checked.
		cartItemAdapter.updateData(cart.getCartItemsMap());
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Commits only when a transaction is open, because the pay button may already have
		// committed it.
		if (realm.isInTransaction()) {
			realm.commitTransaction();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		realm.close();
		super.onDestroy();
	}

	private void init() {
		realm = Realm.getDefaultInstance();
		T_User userInfo = UserInfoControl.getUserInfo();
		userIsVip = userInfo != null && userInfo.getVip() > 0 ;
		cartItemAdapter = new CartItemAdapter(this);
		mListCartItems.setAdapter(cartItemAdapter);
		initUI();
	}
	
	private void initUI() {
		setTitle(getString(R.string.title_cart));
		// mChkCheckAll 标题选择框的选择事件
		mChkCheckAll.setTag(CHECK_ALL_TAG_USER_SELECT);
		mChkCheckAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton view, boolean checked) {
				// A tap arrives with tag 1; the tag is switched to -1 while all rows are updated,
				// then reset to 1 in every case. A change made by updateBottom (tag 2) therefore
				// runs nothing but the reset.
				if (((Integer) view.getTag()) == CHECK_ALL_TAG_USER_SELECT) {
					view.setTag(CHECK_ALL_TAG_DURING_OPERATIONS);
					cartItemAdapter.setAllCheckStatus(checked);
				}
				view.setTag(CHECK_ALL_TAG_USER_SELECT);
			}
		});
	}
	
	/******************** 主菜单相关 start************************/
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 加载主菜单
		getMenuInflater().inflate(R.menu.cart_top_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// With an empty cart the clear item is removed; notifyDataSetChanged calls
		// invalidateOptionsMenu when the last item goes, so this runs again then.
		if (cart.getCartItemsMap().size() == 0) {
        	menu.removeItem(R.id.action_clear_cart);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
        int itemId = item.getItemId();
        switch(itemId){
	        case R.id.action_clear_cart:
	        	// 清空购物车
	        	new AlertDialog.Builder(this).setTitle(R.string.title_confirm).setMessage(R.string.msg_confirm_clear_cart)
	    		.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
	    			// 确定
	    			@Override
	    			public void onClick(DialogInterface dialogInterface, int which) {
	    				// clearAllData empties the map and the selection, then
	    				// notifyDataSetChanged saves the empty map and shows the empty layout.
	    				cartItemAdapter.clearAllData();
	    			}
	    		})
	    		.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
	    			// 取消
	    			@Override
	    			public void onClick(DialogInterface dialogInterface, int which) {
	    				dialogInterface.dismiss();
	    			}
	    		})
	    		.setCancelable(true)
	    		.show();
	        	break;
	        default:
	            result = super.onOptionsItemSelected(item);
	            break;
        }
        return result;
	}
	
	/******************** 主菜单相关 end************************/

	@OnClick(R.id.btn_go_to_pay)
	public void onClick() {
		// Commits the open transaction before the order screen starts, so the counts and deletions
		// made here are written. onStop then finds no transaction, and onStart opens a new one on
		// return.
		if (realm.isInTransaction()) {
			realm.commitTransaction();
		}
		// 准备格式信息，准备订单项目
		Intent intentToConfirmOrder = new Intent(CartActivity.this, ConfirmOrderActivity.class);
        Bundle args = new Bundle();
        // Only the selected entries are sent, as a JSON object keyed by item id; the button is
        // disabled while nothing is selected.
        args.putString("orderItemsJSON", cartItemAdapter.getSelectedCartItemsJSON());
        args.putBoolean("orderFromCart", true);
        intentToConfirmOrder.putExtras(args);
        startActivity(intentToConfirmOrder);
	}

	/**
	 * CartItemAdapter
	 * 购物车商品列表适配器
	 * 
	 */
	private class CartItemAdapter extends BaseAdapter {
		
		private Map<Long, CartItem> cartItems;
		private Context             context;
		private List<Long> selectedItemsIds = new ArrayList<>();
		
		CartItemAdapter(Context context) {
			this.context = context;
			this.cartItems = new HashMap<>();
		}

		/**
		 * Walks the key set in iteration order and returns the key at that position, or null when
		 * position is not below the size. getItem and getItemId use the same walk, so a position
		 * maps to the same entry in all three.
		 */
		Long getKeyAtPosition(int position) {
			int i = 0;
			Long result = null;
			for(Long key : cartItems.keySet()) {
				if (i == position) {
					result = key;
					break;
				}
				i++;
			}
			return result;
		}
		
		/**
		 * Copies the entries whose keys are in selectedItemsIds into a new map and serializes it
		 * with fastjson; with nothing selected the result is an empty JSON object.
		 */
		String getSelectedCartItemsJSON() {
			Map<Long, CartItem> result = new HashMap<>();
			for(Map.Entry<Long, CartItem> entry : this.cartItems.entrySet()) {
				if (this.selectedItemsIds.contains(entry.getKey())) {
					result.put(entry.getKey(), entry.getValue());
				}
			}
			return JSON.toJSONString(result);
		}
		
		/**
		 * Selects every key of the new map before replacing the current one. notifyDataSetChanged
		 * then redraws the rows checked, saves the map back and updates the totals.
		 */
		void updateData(Map<Long, CartItem> cartItems){
			selectedItemsIds.clear();
			for(Long key : cartItems.keySet()) {
				selectedItemsIds.add(key);
			}
			this.cartItems = cartItems;
			notifyDataSetChanged();
		}
		
		/**
		 * Every row on screen is set through getChildAt(i); getChildAt is null for the rows off
		 * screen, whose keys are only selected or not, and getView binds them from their keys.
		 */
		void setAllCheckStatus(boolean checked){
			selectedItemsIds.clear();
			View checkBoxParentLayout;
			CheckBox checkBox;
			int i = 0;
			for(Long key : this.cartItems.keySet()) {
				// Keys are added only when checking: a row off screen has no listener to remove one.
				if (checked) selectedItemsIds.add(key);
				checkBoxParentLayout = CartActivity.this.mListCartItems.getChildAt(i);
				if (checkBoxParentLayout != null) {
					checkBox = checkBoxParentLayout.findViewById(R.id.chk_cart_item);
					checkBox.setChecked(checked);
				}
				i += 1;
			}
			// Runs once here because the row listeners skip updateBottom while the check-all tag
			// is -1.
			updateBottom();
		}

		void clearAllData() {
			this.cartItems.clear();
			selectedItemsIds.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return cartItems.size();
		}

		@Override
		public Object getItem(int position) {
			int i = 0;
			Object result = null;
			for(Map.Entry<Long, CartItem> entry : this.cartItems.entrySet()) {
				if (i == position) {
					result = entry.getValue();
					break;
				}
				i++;
			}
			return result;
		}

		@Override
		public long getItemId(int position) {
			Long key = getKeyAtPosition(position);
			// Returns -1 when position is past the end, e.g. position 3 of a 3-item cart.
			return key != null ? key : -1L;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Listeners are attached only when a row view is first inflated. They read
			// finalHolder.position at event time, so a recycled view acts on whatever item it is
			// bound to now.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.cart_goods_item, null);
				holder = new ViewHolder();
				holder.mChkCartItem = convertView.findViewById(R.id.chk_cart_item);
				holder.mImgCartItem = convertView.findViewById(R.id.img_cart_item);
				holder.mTxtCartItemName = convertView.findViewById(R.id.txt_cart_item_name);
				holder.mTxtCartItemSku = convertView.findViewById(R.id.txt_cart_item_sku);
				holder.mTxtCartItemPrice = convertView.findViewById(R.id.txt_cart_item_price);
				holder.mBtnGoodsCountMinus = convertView.findViewById(R.id.btn_goods_count_minus);
				holder.mTxtGoodsCount = convertView.findViewById(R.id.txt_goods_count);
				holder.mBtnGoodsCountPlus = convertView.findViewById(R.id.btn_goods_count_plus);
				holder.mBtnCartItemDelete = convertView.findViewById(R.id.btn_cart_item_delete);
				final ViewHolder finalHolder = holder;
				holder.mChkCartItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton view, boolean checked) {
						// The holder's position is the one the row is bound to now, so a recycled
						// view looks up the key of the item it shows.
						Long key = getKeyAtPosition(finalHolder.position);
						if (checked) {
							// The contains check keeps the list free of duplicates when
							// setAllCheckStatus has already added the key before checking a
							// visible row.
							if (!selectedItemsIds.contains(key)) {
								selectedItemsIds.add(key);
							}
						} else {
							selectedItemsIds.remove(key);
						}
						// Totals are not updated while the row is being bound (initialized false)
						// or while setAllCheckStatus runs (tag -1).
						if (finalHolder.initialized && ((Integer)mChkCheckAll.getTag()) > 0) {
							updateBottom();
						}
					}
				});
				holder.mBtnCartItemDelete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						new AlertDialog.Builder(context).setTitle(R.string.title_confirm).setMessage("确定要删除吗？")
								.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
									// 确定
									@Override
									public void onClick(DialogInterface dialogInterface, int which) {
										// The key is looked up when OK is pressed, from the
										// holder's current position. Removing it from both the map
										// and the selection before notifyDataSetChanged keeps
										// updateBottom from looking up a removed item.
										Long key = getKeyAtPosition(finalHolder.position);
										cartItems.remove(key);
										selectedItemsIds.remove(key);
										notifyDataSetChanged();
									}
								})
								.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
									// 取消
									@Override
									public void onClick(DialogInterface dialogInterface, int which) {
										dialogInterface.dismiss();
									}
								})
								.setCancelable(true)
								.show();
					}
				});
				holder.mBtnGoodsCountMinus.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Lowers the shown count, stopping at 1; the new text fires the count
						// watcher below, which stores it as the buy count and saves the cart.
						int countToMinus = Integer.valueOf(finalHolder.mTxtGoodsCount.getText().toString());
						if (countToMinus > 1) {
							countToMinus -= 1;
							finalHolder.mTxtGoodsCount.setText(countToMinus + "");
						}
					}
				});
				holder.mBtnGoodsCountPlus.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						int countToPlus = Integer.valueOf(finalHolder.mTxtGoodsCount.getText().toString());
						// Raises the count only while it is below the SKU's count, which caps the
						// purchase at that number; e.g. with 5 available, 5 stays 5.
						if (countToPlus < ((CartItem)getItem(finalHolder.position)).getGoodsSkuInfo().getCount()) {
							countToPlus += 1;
							finalHolder.mTxtGoodsCount.setText(countToPlus + "");
						}
					}
				});
				holder.mTxtGoodsCount.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Opens a dialog with its own edit field and buttons; the row's count
						// changes only when OK copies the field back.
						final LinearLayout mLayoutCartChangeCount = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_cart_change_count, null);
						final TextView mTxtGoodsCount = mLayoutCartChangeCount.findViewById(R.id.txt_goods_count);
						final Button mBtnGoodsCountMinus = mLayoutCartChangeCount.findViewById(R.id.btn_goods_count_minus);
						final EditText mEdtGoodsCount = mLayoutCartChangeCount.findViewById(R.id.edt_goods_count);
						final Button mBtnGoodsCountPlus = mLayoutCartChangeCount.findViewById(R.id.btn_goods_count_plus);
						mBtnGoodsCountMinus.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								// Applies the same floor of 1 as the row's minus button, to the
								// dialog's field.
								int countToMinus = Integer.valueOf(mEdtGoodsCount.getText().toString());
								if (countToMinus > 1) {
									countToMinus -= 1;
									mEdtGoodsCount.setText(countToMinus + "");
								}
							}
						});
						mBtnGoodsCountPlus.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								int countToPlus = Integer.valueOf(mEdtGoodsCount.getText().toString());
								if (countToPlus < ((CartItem)getItem(finalHolder.position)).getGoodsSkuInfo().getCount()) {
									countToPlus += 1;
									mEdtGoodsCount.setText(countToPlus + "");
								}
							}
						});
						mEdtGoodsCount.addTextChangedListener(new TextWatcher() {
							
							@Override
							public void onTextChanged(CharSequence c, int i, int i1, int i2) {
							}

							@Override
							public void beforeTextChanged(CharSequence c, int i, int i1, int i2) {
								
							}

							@Override
							public void afterTextChanged(Editable editable) {
								// An empty field or a lone 0 snaps back to 1 so the count is never
								// blank or zero. The cursor is moved to the end.
								if (editable.toString().equals("") || editable.toString().equals("0")) {
									// 最小不能是0
									mEdtGoodsCount.setText("1");
									mEdtGoodsCount.setSelection(1);
								} else if (editable.length() > 1 && editable.toString().startsWith("0")) {
									// 不能以0开头
									mEdtGoodsCount.setText(editable.toString().substring(1));
									// The shortened text re-enters this watcher, so leading zeros
									// are stripped one per pass. For example "007" becomes "07",
									// then "7", and "00" becomes "0", then "1".
									mEdtGoodsCount.setSelection(mEdtGoodsCount.getText().length());
								} else if(Long.valueOf(editable.toString()) > ((CartItem)getItem(finalHolder.position)).getGoodsSkuInfo().getCount()){
									// 最大不能超过库存
									mEdtGoodsCount.setText(String.valueOf(((CartItem)getItem(finalHolder.position)).getGoodsSkuInfo().getCount()));
									// The cursor goes after the capped value. With 10 in stock,
									// typing 25 gives "10" with the cursor at 2, and the
									// re-entered watcher disables plus.
									mEdtGoodsCount.setSelection(String.valueOf(((CartItem)getItem(finalHolder.position)).getGoodsSkuInfo().getCount()).length());
								} else {
									Long count = Long.valueOf(editable.toString());
									if (count == 1) {
										mBtnGoodsCountMinus.setEnabled(false);
										mBtnGoodsCountPlus.setEnabled(true);
									} else {
										mBtnGoodsCountMinus.setEnabled(true);
										if (count >= ((CartItem)getItem(finalHolder.position)).getGoodsSkuInfo().getCount()) {
											mBtnGoodsCountPlus.setEnabled(false);
										}else{
											mBtnGoodsCountPlus.setEnabled(true);
										}
									}
								}
							}
						});
						// Seeding the field with the row's count fires the watcher above, which
						// sets the dialog's button states before the dialog is shown.
						mEdtGoodsCount.setText(finalHolder.mTxtGoodsCount.getText());
						mEdtGoodsCount.setSelection(mEdtGoodsCount.getText().length());
						// The !goodsCount! placeholder in the string resource is replaced by the
						// SKU's count.
						mTxtGoodsCount.setText(getString(R.string.text_goods_count).replace("!goodsCount!", String.valueOf(((CartItem)getItem(finalHolder.position)).getGoodsSkuInfo().getCount())));
						new AlertDialog.Builder(context).setTitle("修改数量").setView(mLayoutCartChangeCount)
								.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
									// 确定
									@Override
									public void onClick(DialogInterface dialogInterface, int which) {
										// Copying the value into the row's count text fires the
										// row watcher, which stores it as the buy count and saves
										// the cart.
										finalHolder.mTxtGoodsCount.setText(mEdtGoodsCount.getText());
									}
								})
								.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
									// 取消
									@Override
									public void onClick(DialogInterface dialogInterface, int which) {
										dialogInterface.dismiss();
									}
								})
								.setCancelable(true)
								.show();
					}
				});
				holder.mTxtGoodsCount.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence c, int i, int i1, int i2) {
					}

					@Override
					public void beforeTextChanged(CharSequence c, int i, int i1, int i2) {
						
					}

					@Override
					public void afterTextChanged(Editable editable) {
						// Parses the count shown; minus is disabled at 1, and plus is disabled
						// once the count reaches the SKU's count.
						Long count = Long.valueOf(editable.toString());
						if (count == 1) {
							finalHolder.mBtnGoodsCountMinus.setEnabled(false);
							finalHolder.mBtnGoodsCountPlus.setEnabled(true);
						} else {
							finalHolder.mBtnGoodsCountMinus.setEnabled(true);
							if (count >= ((CartItem)getItem(finalHolder.position)).getGoodsSkuInfo().getCount()) {
								finalHolder.mBtnGoodsCountPlus.setEnabled(false);
							}else{
								finalHolder.mBtnGoodsCountPlus.setEnabled(true);
							}
						}
						// The count is stored only after binding. During getView the text comes
						// from the item itself, and storing it then would call
						// notifyDataSetChanged, which redraws the list and binds again.
						if (finalHolder.initialized) {
							((CartItem)getItem(finalHolder.position)).setBuyCount(count);
							notifyDataSetChanged();
						}
					}
				});
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// 转到商品详细界面
						Intent intentToGoodsDetail = new Intent(context, GoodsDetailActivity.class);
						Bundle args = new Bundle();
						// Uses the item at the holder's current position, so a recycled row opens
						// the item it shows.
						args.putLong("goodsId", ((CartItem)getItem(finalHolder.position)).getGoodsId());
						intentToGoodsDetail.putExtras(args);
						startActivity(intentToGoodsDetail);
					}
				});
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// Cleared so the checkbox and count listeners fired by the binding below neither
				// update totals nor write the count back; it is set true again at the end.
				holder.initialized = false;
			}
			// Set before binding, so the listeners that the calls below fire act on this row's item.
			holder.position = position;
			// getItemId turns the position into the map key, and the item is then fetched by that
			// key.
			CartItem entity = cartItems.get(getItemId(position));
			// A row is bound checked when its key is selected; updateData selects all ids.
			holder.mChkCartItem.setChecked(selectedItemsIds.contains(getItemId(position)));
			// The cover path is appended to a server base taken from the creditstore.server system
			// property, or a built-in default when that is unset.
			Picasso.with(context).load(System.getProperty("creditstore.server", "http://shop.example") + entity.getGoodsCover()).into(holder.mImgCartItem);
			holder.mTxtCartItemName.setText(entity.getGoodsName());
			holder.mTxtCartItemSku.setText(entity.getGoodsSkuInfo().getTitle());
			holder.mTxtGoodsCount.setText(String.valueOf(entity.getBuyCount()));
			//设置购买信息
			T_Sku sku = entity.getGoodsSkuInfo();
			// Price is a whole number shown with the text_credit string, and cost is divided by
			// 100 and shown with the text_yuan string. For example, price 300 and cost 1250 show
			// as 300, credit text, "+12.5", yuan text; a zero part is left out.
			long price = userIsVip ? sku.getVipPrice() : sku.getPrice();
			double cost = userIsVip ? sku.getVipCost() / 100D : sku.getCost() / 100D;
			String payTotal = "";
			if (price > 0) payTotal += price + getString(R.string.text_credit);
			if (price > 0 && cost > 0) payTotal += "+";
			if (cost > 0) payTotal += costFormat.format(cost) + getString(R.string.text_yuan);
			holder.mTxtCartItemPrice.setText(payTotal);
			holder.initialized = true;
			return convertView;
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
            // 保存修改
            cart.setCartItemsMap(this.cartItems);
			// An emptied cart hides the list and bottom bar, shows the empty layout and rebuilds
			// the menu so the clear item is removed.
			if (this.cartItems.size() == 0) {
				CartActivity.this.mListCartItems.setVisibility(View.GONE);
				CartActivity.this.mLayoutBottomOpr.setVisibility(View.GONE);
				CartActivity.this.mLayoutCartEmpty.setVisibility(View.VISIBLE);
				CartActivity.this.invalidateOptionsMenu();
			}
			updateBottom();
		}

		/**
		 * 更新底部按钮样式
		 */
		private void updateBottom() {
			long totalPrice = 0L;
			double totalCost = 0;
			// Relies on every selected key being in cartItems; deletion and clearing remove keys
			// from both. For example, two selected items, 2 × 100 credits and 1 × cost 990, give
			// totalPrice 200 and totalCost 9.9.
			for (Long key : selectedItemsIds) {
				CartItem cartItem = cartItems.get(key);
				totalPrice += cartItem.getBuyCount() * (userIsVip ? cartItem.getGoodsSkuInfo().getVipPrice() : cartItem.getGoodsSkuInfo().getPrice());
				totalCost += (userIsVip ? cartItem.getGoodsSkuInfo().getVipCost() / 100D : cartItem.getGoodsSkuInfo().getCost() / 100D) * cartItem.getBuyCount();
			}
			// 标题选择框的选中状态
			if (selectedItemsIds.size() == this.cartItems.size()) {
				if (!CartActivity.this.mChkCheckAll.isChecked()) {
					// Tag 2 makes the check-all listener skip setAllCheckStatus for this change,
					// and the listener then restores tag 1. An empty cart, with 0 of 0 selected,
					// counts as all selected.
					CartActivity.this.mChkCheckAll.setTag(CHECK_ALL_TAG_VIEW_UPDATE);
					CartActivity.this.mChkCheckAll.setChecked(true);
				}
			} else {
				if (CartActivity.this.mChkCheckAll.isChecked()) {
					CartActivity.this.mChkCheckAll.setTag(CHECK_ALL_TAG_VIEW_UPDATE);
					CartActivity.this.mChkCheckAll.setChecked(false);
				}
			}
			// 合计多少钱
			String payTotal = "";
			// Uses the same layout as a row's price: totals of 200 and 9.9 give "200", credit
			// text, "+9.9", yuan text. With nothing to pay, only the total label is shown.
			if (totalPrice > 0) payTotal += totalPrice + getString(R.string.text_credit);
			if (totalPrice > 0 && totalCost > 0) payTotal += "+";
			if (totalCost > 0) payTotal += costFormat.format(totalCost) + getString(R.string.text_yuan);
			CartActivity.this.mTxtTotalPrice.setText(getString(R.string.text_cart_total) + payTotal);
			// 支付按钮状态。
			if (selectedItemsIds.size() == 0) {
				CartActivity.this.mBtnGoToPay.setEnabled(false);
			} else {
				CartActivity.this.mBtnGoToPay.setEnabled(true);
			}
		}
		
		/**
		 * Holds the row's views plus the position the row is bound to now and a flag that is false
		 * while getView is binding it; listeners read both at event time.
		 */
		class ViewHolder {
			boolean   initialized = false;
			int       position;
			CheckBox  mChkCartItem;
			ImageView mImgCartItem;
			TextView  mTxtCartItemName;
			TextView  mTxtCartItemSku;
			TextView  mTxtCartItemPrice;
			Button    mBtnGoodsCountMinus;
			TextView  mTxtGoodsCount;
			Button    mBtnGoodsCountPlus;
			ImageView mBtnCartItemDelete;
		}
	}
}
