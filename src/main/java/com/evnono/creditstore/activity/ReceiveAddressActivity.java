/*
 * Shows the signed-in user's delivery addresses in a two-line list and lets the user add, edit or
 * delete them, or, when started for choosing, hand one back to the caller. onCreate binds views,
 * reads the mode flag and builds the list before checking login; a logged-in user gets
 * loadAddresses at once, otherwise the list loads when the login screen answers RESULT_OK.
 * addresses and rows are kept index-aligned so a list position picks both the entity and its row.
 * Saves and deletes go through dialogs and ReloadOnSuccessCallback, which refetches the whole list
 * rather than patching it.
 */
package com.evnono.creditstore.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evnono.creditstore.R;
import com.evnono.creditstore.activity.base.CustomAppCompatActivity;
import com.evnono.creditstore.common.NetworkControl;
import com.evnono.creditstore.common.UserInfoControl;
import com.evnono.creditstore.entity.T_Address;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收货地址：lists the user's addresses; the add button and a row's edit item open the address
 * form, a long press offers edit and delete. Opened with requireChoosing true, a tap returns the
 * address as RESULT_OK with the serializable extra selectedAddress; otherwise a tap edits it.
 */
public class ReceiveAddressActivity extends CustomAppCompatActivity {

    /**
     * Passed both to the login check and to the list request's callback; onActivityResult tells
     * the login answer apart by this value.
     */
    private final int REQUEST_CODE_LOGIN = 1000;

    @BindView(R.id.list_addresses)
    ListView mListAddresses;
    @BindView(R.id.txt_no_result)
    TextView mTxtNoResult;

    private boolean requireChoosing;
    private final List<T_Address> addresses = new ArrayList<>();
    /**
     * One map per address, in the same order as addresses, holding the two lines of its row.
     */
    private final List<Map<String, String>> rows = new ArrayList<>();
    /**
     * Created in initUI; the callback in loadAddresses calls notifyDataSetChanged on it, so initUI
     * must run before the first load, as onCreate orders it.
     */
    private SimpleAdapter addressAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_address);
        ButterKnife.bind(this);

        // A missing extra means false, so a plain start opens the editing mode.
        requireChoosing = getIntent().getBooleanExtra("requireChoosing", false);
        initUI();
        // pendingLogin returns true only when already logged in; otherwise it has started
        // LoginActivity and the load waits for onActivityResult.
        if (UserInfoControl.pendingLogin(this, REQUEST_CODE_LOGIN)) loadAddresses();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Declining the login closes the screen; after a login the list is loaded.
        if (requestCode == REQUEST_CODE_LOGIN) {
            if (resultCode == RESULT_OK) loadAddresses();
            else finish();
        } else {
            // Other request codes go to the base class untouched.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initUI() {
        setTitle(R.string.title_receive_address);

        // The adapter keeps a reference to rows, so rows is refilled in place and followed by
        // notifyDataSetChanged; the keys title and address fill text1 and text2 of the built-in
        // two-line row.
        addressAdapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "address"}, new int[]{android.R.id.text1, android.R.id.text2});
        mListAddresses.setAdapter(addressAdapter);
        // mTxtNoResult shows whenever the list is empty, including before the first load finishes
        // and after a failed load of an empty list.
        mListAddresses.setEmptyView(mTxtNoResult);
        mListAddresses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing mode hands the tapped T_Address back whole as a Serializable extra and
                // closes the screen; editing mode opens the filled form instead.
                if (requireChoosing) {
                    Intent result = new Intent();
                    Bundle args = new Bundle();
                    args.putSerializable("selectedAddress", addresses.get(position));
                    result.putExtras(args);
                    setResult(RESULT_OK, result);
                    finish();
                } else {
                    showAddressForm(addresses.get(position));
                }
            }
        });
        mListAddresses.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Read before the dialog opens and captured, so the menu acts on the pressed
                // address even if the list reloads while the menu is up.
                final T_Address address = addresses.get(position);
                new AlertDialog.Builder(ReceiveAddressActivity.this)
                        .setItems(new String[]{getString(R.string.text_edit), getString(R.string.text_delete)},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Item 0 is the edit entry and 1 the delete entry,
                                        // matching the order of the array above.
                                        if (which == 0) showAddressForm(address);
                                        else confirmDelete(address);
                                    }
                                })
                        .show();
                // Returning true consumes the long press, so the item click handler does not also
                // run for it.
                return true;
            }
        });
    }

    @OnClick(R.id.btn_add_address)
    public void onClick() {
        showAddressForm(null);
    }

    private void loadAddresses() {
        // Fetches the whole list for the current token; on 200 it replaces addresses and rebuilds
        // rows from it, on any other code it keeps what is shown and toasts the network error.
        NetworkControl.getInstance().getAddressList(UserInfoControl.getUserToken(), new NetworkControl.OnNetworkRequestCallback(this, REQUEST_CODE_LOGIN) {
            @Override
            public void doNext(int resultCode, String errMsg, Object data) {
                if (resultCode == 200) {
                    // Clearing both lists before refilling keeps them the same length and order;
                    // appending instead would duplicate every entry on each reload.
                    addresses.clear();
                    addresses.addAll((List<T_Address>) data);
                    rows.clear();
                    for (T_Address address : addresses) {
                        Map<String, String> row = new HashMap<>();
                        // Example: a default address gives name, two spaces, phone, two spaces and
                        // the default label; a non-default one stops after the phone.
                        row.put("title", address.getName() + "  " + address.getPhone()
                                + (isDefault(address) ? "  " + getString(R.string.text_default_address) : ""));
                        // Province, city, area and street are joined with no separator between
                        // them.
                        row.put("address", address.getProvince() + address.getCity() + address.getArea() + address.getAddress());
                        rows.add(row);
                    }
                    addressAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(ReceiveAddressActivity.this, R.string.msg_error_network, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private boolean isDefault(T_Address address) {
        // Equality with a boxed 1 means only a flag equal to 1 counts as default; 0, any other
        // number, or null counts as not default.
        return Integer.valueOf(1).equals(address.getIsdefault());
    }

    /**
     * Opens the address form, filled from address, or empty for a new one (address null). OK
     * saves a new T_Address carrying the old id, so the server updates rather than adds it.
     */
    private void showAddressForm(final T_Address address) {
        final View form = LayoutInflater.from(this).inflate(R.layout.dialog_address_edit, null);
        // This order must match both the values array used to fill the form and the setter indices
        // 0 to 5 used on OK; adding a field means changing all three.
        final int[] fieldIds = {R.id.edt_address_name, R.id.edt_address_phone, R.id.edt_address_province,
                R.id.edt_address_city, R.id.edt_address_area, R.id.edt_address_detail};
        final CheckBox mChkAddressDefault = form.findViewById(R.id.chk_address_default);
        if (address != null) {
            String[] values = {address.getName(), address.getPhone(), address.getProvince(),
                    address.getCity(), address.getArea(), address.getAddress()};
            for (int i = 0; i < fieldIds.length; i++) {
                ((EditText) form.findViewById(fieldIds[i])).setText(values[i]);
            }
            // For a new address the text fields and checkbox keep their layout defaults.
            mChkAddressDefault.setChecked(isDefault(address));
        }

        new AlertDialog.Builder(this)
                .setTitle(address == null ? R.string.text_add_address : R.string.title_edit_address)
                .setView(form)
                .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] values = new String[fieldIds.length];
                        for (int i = 0; i < fieldIds.length; i++) {
                            // Values are read as typed, neither trimmed nor checked, so empty
                            // fields are saved as empty strings.
                            values[i] = ((EditText) form.findViewById(fieldIds[i])).getText().toString();
                        }
                        // A fresh object is built instead of changing address, so the listed
                        // entity stays as it was until the reload replaces it.
                        T_Address toSave = new T_Address();
                        toSave.setId(address == null ? null : address.getId());
                        toSave.setName(values[0]);
                        toSave.setPhone(values[1]);
                        toSave.setProvince(values[2]);
                        toSave.setCity(values[3]);
                        toSave.setArea(values[4]);
                        toSave.setAddress(values[5]);
                        // The checkbox maps to 1 or 0, the same values isDefault reads back.
                        toSave.setIsdefault(mChkAddressDefault.isChecked() ? 1 : 0);
                        // Nothing is changed locally; the list refreshes only when the save
                        // answers 200.
                        NetworkControl.getInstance().saveAddress(toSave, UserInfoControl.getUserToken(), new ReloadOnSuccessCallback());
                    }
                })
                .setNegativeButton(R.string.text_cancel, null)
                .setCancelable(true)
                .show();
    }

    private void confirmDelete(final T_Address address) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_confirm)
                .setMessage(R.string.msg_confirm_delete_address)
                .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes by id only; the row stays on screen until the reload after a 200
                        // answer.
                        NetworkControl.getInstance().deleteAddress(address.getId(), UserInfoControl.getUserToken(), new ReloadOnSuccessCallback());
                    }
                })
                .setNegativeButton(R.string.text_cancel, null)
                .setCancelable(true)
                .show();
    }

    /**
     * Reloads the list after a save or delete answered 200; any other code shows the network error.
     */
    private class ReloadOnSuccessCallback extends NetworkControl.OnNetworkRequestCallback {
        ReloadOnSuccessCallback() {
            super(ReceiveAddressActivity.this, -1);
        }

        @Override
        public void doNext(int resultCode, String errMsg, Object data) {
            if (resultCode == 200) {
                // A full refetch means the list shows the server's order and default flags rather
                // than a local guess.
                loadAddresses();
            } else {
                Toast.makeText(ReceiveAddressActivity.this, R.string.msg_error_network, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
