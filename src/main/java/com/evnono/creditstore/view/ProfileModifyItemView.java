/*
 * Builds one row of a profile-editing screen: a label plus an editor widget chosen by an integer
 * field code, wired so that each edit is written straight into a shared T_User object. The
 * constructor inflates the row layout, binds the label and content area, and calls initUI. initUI
 * picks one generate method, which sets the label text and returns the editor to place in the
 * content area. The editors are text fields, spinners, a date-picker dialog, a photo-source dialog
 * and a cascading province/city/area dialog fed from a bundled raw JSON resource. No save step
 * happens here; the caller reads the changed values back from the same T_User instance it passed
 * in.
 */
package com.evnono.creditstore.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.evnono.creditstore.R;
import com.evnono.creditstore.common.Constellation;
import com.evnono.creditstore.entity.T_User;
import com.evnono.creditstore.util.DensityUtil;
import com.evnono.creditstore.util.SelectPicUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A LinearLayout that inflates its own row layout, so one instance is built per profile field to
 * edit.
 */
public class ProfileModifyItemView extends LinearLayout {
    /**
     * Container that receives the single editor widget built by initUI; it is also made focusable
     * so that it can take focus away from text fields.
     */
    @BindView(R.id.item_view_area)
    FrameLayout mItemViewArea;
    @BindView(R.id.item_name)
    TextView mItemName;

    /**
     * Selects the editor in initUI: 0 head image, 1 nickname, 2 signature, 3 phone, 4 gender, 5
     * birthday, 6 constellation, 7 location. Any other value leaves the content area empty.
     */
    private int profileItemField;
    /**
     * Shared profile object that the listeners below change in place; it is never copied here, so
     * edits show up in the caller's instance at once.
     */
    private T_User userProfile;
    /**
     * Used only to hide the soft keyboard when the content area gains focus.
     */
    private InputMethodManager inputMethodManager;
    private Activity activity;

    /**
     * The Activity, rather than a plain Context, is needed because the head-image dialog passes it
     * to SelectPicUtil; those calls are the only uses of the stored activity.
     */
    public ProfileModifyItemView(Activity act, int profileItemField, T_User userProfile) {
        super(act);
        this.profileItemField = profileItemField;
        this.userProfile = userProfile;
        this.activity = act;
        this.inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // With this view as the root, inflate attaches the layout's children directly under this
        // LinearLayout.
        View view = inflate(getContext(), R.layout.profile_modify_list_item, this);
        // Binding must happen before initUI, which dereferences mItemName and mItemViewArea;
        // calling them unbound would throw a NullPointerException.
        ButterKnife.bind(view);
        initUI();
    }

    /**
     * Sets up focus handling on the content area, then builds the editor for profileItemField and
     * adds it. Each generate method also sets the label text as a side effect.
     */
    private void initUI(){
        mItemViewArea.setFocusable(true);
        mItemViewArea.setFocusableInTouchMode(true);
        // Giving the content area focus is how the keyboard gets dismissed: once it holds focus,
        // any open keyboard for this window is hidden.
        mItemViewArea.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    inputMethodManager.hideSoftInputFromWindow(getRootView()
                            .getWindowToken(), 0);
                }
            }
        });

        View viewToAdd = null;
        // An unmatched code leaves viewToAdd null, so nothing is added and the label keeps
        // whatever text the layout gives it.
        switch (profileItemField){
            case 0:viewToAdd = generateHeadItem();break;
            case 1:viewToAdd = generateNicknameItem();break;
            case 2:viewToAdd = generateSignatureItem();break;
            case 3:viewToAdd = generatePhoneItem();break;
            case 4:viewToAdd = generateGenderItem();break;
            case 5:viewToAdd = generateBirthdayItem();break;
            case 6:viewToAdd = generateConstellationItem();break;
            case 7:viewToAdd = generateLocationItems();break;
        }
        if (viewToAdd != null) {
            // On finger lift, focus is sent to the content area. Returning false means the touch
            // is not consumed, so the child's own click and focus handling still runs afterwards.
            viewToAdd.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        mItemViewArea.requestFocus();
                    }
                    return false;
                }
            });
            mItemViewArea.addView(viewToAdd);
        }
    }

    /**
     * Shows the stored icon as a 48dp circular image at the right of the row. Tapping it offers
     * camera, album or cancel; the chosen source is handed to SelectPicUtil with the hosting
     * activity.
     */
    private CircleImageView generateHeadItem(){
        mItemName.setText(R.string.text_head);
        String iconURL = userProfile.getIcon();

        CircleImageView mImgHead = new CircleImageView(getContext());
        // The stored icon value is treated as a relative path: it is appended to a server base
        // read from the creditstore.server system property, falling back to a default base. A null
        // icon shows the bundled placeholder drawable instead.
        if(iconURL != null )
            Picasso.with(getContext()).load(System.getProperty("creditstore.server", "http://app.example")+iconURL).into(mImgHead);
        else
            Picasso.with(getContext()).load(R.drawable.temp_head).into(mImgHead);
        mImgHead.setTag("IMG_HEAD");
        mImgHead.setClickable(true);
        mImgHead.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.text_choose_image_source)
                        .setPositiveButton(R.string.text_take_photo_camera,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SelectPicUtil.getByCamera(activity);
                                    }
                                }
                        )
                        .setNegativeButton("从相册选择", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SelectPicUtil.getByAlbum(activity);
                            }
                        })
                        .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(true).show();
            }
        });
        // The 48dp size is converted to pixels for the current screen density. Right-aligned,
        // vertically centred, with 8dp top and bottom margins.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                DensityUtil.dip2px(getContext(), 48), DensityUtil.dip2px(getContext(), 48),
                Gravity.END | Gravity.CENTER_VERTICAL);
        layoutParams.setMargins(0, DensityUtil.dip2px(getContext(), 8),
                0, DensityUtil.dip2px(getContext(), 8));

        mImgHead.setLayoutParams(layoutParams);

        return mImgHead;
    }

    /**
     * Editable nickname, limited to 20 characters. A null stored nickname displays the cellphone
     * number instead.
     */
    private EditText generateNicknameItem(){
        mItemName.setText(R.string.text_nickname);
        String nickname = userProfile.getNickname();
        if(nickname == null)
            nickname = userProfile.getCellphone();

        final EditText mEdtNickname = new EditText(getContext());
        mEdtNickname.setText(nickname);
        mEdtNickname.setTextAppearance(getContext(), R.style.ProfileItemTextAppearance);
        mEdtNickname.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        mEdtNickname.setSingleLine(true);
        mEdtNickname.setGravity(Gravity.END);
        mEdtNickname.setBackgroundColor(Color.TRANSPARENT);
        // The watcher is attached after setText, so the fallback text is not reported. The
        // profile's nickname stays null until the user actually edits the field; after that, every
        // change overwrites it.
        mEdtNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                userProfile.setNickname(s.toString());
            }
        });
        // The text is right-aligned while idle to match the other rows, and switches to left
        // alignment while focused for typing.
        mEdtNickname.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    mEdtNickname.setGravity(Gravity.START);
                else
                    mEdtNickname.setGravity(Gravity.END);
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL);
        mEdtNickname.setLayoutParams(layoutParams);
        return mEdtNickname;
    }

    /**
     * Editable signature bound to the profile's remark, limited to 100 characters. The hint shows
     * when the remark is empty.
     */
    private EditText generateSignatureItem(){
        mItemName.setText(R.string.text_signature);
        final EditText mEdtSignature = new EditText(getContext());
        mEdtSignature.setText(userProfile.getRemark());
        mEdtSignature.setHint(R.string.hint_remark);
        mEdtSignature.setTextAppearance(getContext(), R.style.ProfileItemTextAppearance);
        mEdtSignature.setMaxLines(3);
        mEdtSignature.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        mEdtSignature.setSingleLine(true);
        mEdtSignature.setGravity(Gravity.END);
        mEdtSignature.setBackgroundColor(Color.TRANSPARENT);
        mEdtSignature.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) mEdtSignature.setGravity(Gravity.START);
                else mEdtSignature.setGravity(Gravity.END);
            }
        });
        // Every text change, including clearing the field, overwrites the profile's remark with
        // the current text.
        mEdtSignature.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                userProfile.setRemark(s.toString());
            }
        });
        FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL);
        mEdtSignature.setLayoutParams(layoutParams);
        return mEdtSignature;
    }

    /**
     * Shows the stored cellphone number as a borderless button that fills the content area,
     * right-aligned. Its click handler does nothing.
     */
    private Button generatePhoneItem(){
        mItemName.setText(R.string.text_phone);

        final Button mBtnPhone = new Button(getContext());
        mBtnPhone.setText(userProfile.getCellphone());
        mBtnPhone.setTextAppearance(getContext(), R.style.ProfileItemTextAppearance);
        mBtnPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        mBtnPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        mBtnPhone.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        mBtnPhone.setBackgroundColor(Color.TRANSPARENT);
        mBtnPhone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER_VERTICAL);
        mBtnPhone.setLayoutParams(layoutParams);
        return mBtnPhone;
    }

    /**
     * Gender picker with three fixed labels, where the spinner position is the stored sex value. A
     * null stored value selects index 2, the third label.
     */
    private Spinner generateGenderItem(){
        mItemName.setText(R.string.text_gender);
        Integer sex = userProfile.getSex();
        if(sex == null)
            sex = 2;
        String[] genders=new String[]{"女","男","保密"};
        final Spinner mSpnGender = new Spinner(getContext());
        mSpnGender.setBackgroundColor(Color.TRANSPARENT);
        mSpnGender.setGravity(Gravity.END);
        mSpnGender.setAdapter(new ArrayAdapter<String>(getContext(),
                R.layout.profile_modify_spinner_dropdown_item, genders));
        // setSelection runs before the listener is attached. The position stored in the profile
        // must be a valid index, 0 to 2, into the labels array.
        mSpnGender.setSelection(sex);
        mSpnGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Writes the chosen position straight back as the sex value, so label order and
                // stored codes must stay in step.
                userProfile.setSex(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL|Gravity.END);
        mSpnGender.setLayoutParams(layoutParams);
        mItemViewArea.setClickable(true);
        // Makes the whole content area a tap target: clicking it opens the spinner's drop-down as
        // if the spinner itself were tapped.
        mItemViewArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSpnGender.performClick();
            }
        });
        return mSpnGender;
    }

    /**
     * Shows the birthday as yyyy-MM-dd, or a prompt when none is set. Tapping opens a dialog
     * holding a DatePicker that writes into the profile on every date change, not only on confirm.
     */
    private TextView generateBirthdayItem(){
        mItemName.setText(R.string.text_birthday);
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        final TextView mTxtBirthday=new TextView(getContext());
        if(userProfile.getBirthday() != null)
                mTxtBirthday.setText(dateFormat.format(userProfile.getBirthday()));
        else
            mTxtBirthday.setText("点击设置生日");
        mTxtBirthday.setTextAppearance(getContext(), R.style.ProfileItemTextAppearance);
        mTxtBirthday.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mTxtBirthday.setLayoutParams(layoutParams);
        mTxtBirthday.setClickable(true);
        mTxtBirthday.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts at the stored birthday, or today when none is stored.
                Calendar currentChosenBirthdayCal = Calendar.getInstance(
                );
                if(userProfile.getBirthday() != null)
                    currentChosenBirthdayCal.setTime(userProfile.getBirthday());
                else
                    currentChosenBirthdayCal.setTime(new Date(System.currentTimeMillis()));
                DatePicker datePicker = new DatePicker(getContext());
                // Calendar.MONTH and DatePicker months are both zero-based, so the values pass
                // through unchanged.
                datePicker.init(currentChosenBirthdayCal.get(Calendar.YEAR),
                        currentChosenBirthdayCal.get(Calendar.MONTH),
                        currentChosenBirthdayCal.get(Calendar.DAY_OF_MONTH),
                        new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int
                            monthOfYear, int dayOfMonth) {
                        Calendar chosenCal = Calendar.getInstance();
                        // Only year, month and day are set; the hour, minute and second of the
                        // moment the picker fired are kept. Example: choosing 5 March 1990 gives
                        // monthOfYear 2, so set(1990, 2, 5) is formatted as 1990-03-05.
                        chosenCal.set(year, monthOfYear, dayOfMonth);
                        userProfile.setBirthday(chosenCal.getTime());
                        mTxtBirthday.setText(dateFormat.format(chosenCal.getTime()));
                    }
                });
                // Dates from 1900 up to now are allowed, so future birthdays cannot be chosen.
                datePicker.setMaxDate(System.currentTimeMillis());
                // The lower bound is midnight on 1 January 1900 in the device's default time zone.
                datePicker.setMinDate(new GregorianCalendar(1900, Calendar.JANUARY, 1).getTimeInMillis());
                // The dialog only dismisses; the date has already been stored by onDateChanged, so
                // backing out of the dialog does not undo a change.
                new AlertDialog.Builder(getContext())
                        .setView(datePicker)
                        .setCancelable(true)
                        .setNegativeButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
        return mTxtBirthday;
    }

    /**
     * Constellation picker: index 0 is a placeholder entry, and indices 1 to 12 take their names
     * from Constellation.getConstellation. The spinner position is therefore the stored value, and
     * null defaults to 0.
     */
    private Spinner generateConstellationItem(){
        mItemName.setText(R.string.text_constellation);
        Integer constellation = userProfile.getConstellation();
        if(constellation == null)
            constellation = 0;
        String[] constellations=new String[13];
        constellations[0] = "保密";
        for(int i=1;i<=12;i++){
            constellations[i] = Constellation.getConstellation(i).getName();
        }
        final Spinner mSpnConstellation = new Spinner(getContext());
        mSpnConstellation.setBackgroundColor(Color.TRANSPARENT);
        mSpnConstellation.setGravity(Gravity.END);
        mSpnConstellation.setAdapter(new ArrayAdapter<String>(getContext(),
                R.layout.profile_modify_spinner_dropdown_item, constellations));
        // The stored value must be within 0 to 12, because it is used directly as the spinner
        // position.
        mSpnConstellation.setSelection(constellation);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL|Gravity.END);
        mSpnConstellation.setLayoutParams(layoutParams);
        mSpnConstellation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // As with gender, the chosen position is stored as is, with 0 meaning the
                // placeholder entry.
                userProfile.setConstellation(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        mItemViewArea.setClickable(true);
        mItemViewArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSpnConstellation.performClick();
            }
        });
        return mSpnConstellation;
    }

    /**
     * Builds a text view showing the saved location, plus a reusable dialog of three stacked
     * spinners for province, city and area, filled from the raw all_area resource. Each spinner's
     * selection repopulates the next one, and the last one updates the text.
     */
    private TextView generateLocationItems(){
        mItemName.setText(R.string.text_location);

        String locationToDisplay = "";
        final String savedProvince = userProfile.getProvince();
        final String savedCity = userProfile.getCity();
        final String savedArea = userProfile.getArea();

        // Joins only the leading non-null parts: province P with city C and a null area shows P-C,
        // and a null province shows the prompt even if city or area are set.
        if (savedProvince != null) {
            locationToDisplay += savedProvince;
            if (savedCity != null) {
                locationToDisplay += "-" + savedCity;
                if (savedArea != null)
                    locationToDisplay += "-" + savedArea;
            }
        } else locationToDisplay = "请设置地区";

        final TextView mTxtLocation = new TextView(getContext());
        mTxtLocation.setTextAppearance(getContext(), R.style.ProfileItemTextAppearance);
        mTxtLocation.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
        mTxtLocation.setClickable(true);
        FrameLayout.LayoutParams  locationLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mTxtLocation.setLayoutParams(locationLayoutParams);
        mTxtLocation.setText(locationToDisplay);

        LinearLayout spinnerLayout = new LinearLayout(getContext());
        spinnerLayout.setOrientation(LinearLayout.VERTICAL);
        final Spinner mSpnProvince=new Spinner(getContext());
        final Spinner mSpnCity=new Spinner(getContext());
        final Spinner mSpnArea=new Spinner(getContext());
        for(Spinner spinner:new Spinner[]{mSpnProvince,mSpnCity,mSpnArea}){
            spinnerLayout.addView(spinner);
        }
        // The whole resource is read line by line into one string, re-adding the newlines, before
        // parsing.
        InputStream in=getResources().openRawResource(R.raw.all_area);
        InputStreamReader inputStreamReader=new InputStreamReader(in);
        BufferedReader reader=new BufferedReader(inputStreamReader);
        StringBuffer strBuffer=new StringBuffer();
        String line;
        try {
            while((line=reader.readLine())!=null){
                strBuffer.append(line+"\n");
            }
            // Parsed as JSON into a map from province to a map from city to a list of area names.
            // An IOException while reading skips all spinner setup and returns the text without a
            // click action.
            final Map<String,Map<String,List<String>>> allArea= JSON.parseObject(strBuffer
                    .toString(),Map.class);
            reader.close();
            inputStreamReader.close();
            in.close();

            // With an empty map, no adapters or dialog are created, so tapping the text does
            // nothing.
            if(allArea.size()>0) {
                final ArrayAdapter<String> provinceAdapter = new ArrayAdapter<>(
                        getContext(), android.R.layout.simple_spinner_dropdown_item);
                mSpnProvince.setAdapter(provinceAdapter);
                final ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(
                        getContext(), android.R.layout.simple_spinner_dropdown_item);
                mSpnCity.setAdapter(cityAdapter);
                final ArrayAdapter<String> areaAdapter = new ArrayAdapter<>(
                        getContext(), android.R.layout.simple_spinner_dropdown_item);
                mSpnArea.setAdapter(areaAdapter);
                // Provinces are listed in the order of the parsed map's key set. The spinner is
                // pre-selected at the position matching the profile's current province; with no
                // match it stays at the first entry.
                Set<String> provinces = allArea.keySet();
                int num = 0;
                for (String province : provinces) {
                    provinceAdapter.add(province);
                    if (province.equals(userProfile.getProvince()))
                        mSpnProvince.setSelection(num);
                    num++;
                }
                mSpnProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position,
                                               long id) {
                        // Store the province, then rebuild the city list for it. Because every key
                        // came from allArea, the lookup below always finds a map.
                        String selectedProvinceName = parent.getSelectedItem().toString();
                        userProfile.setProvince(selectedProvinceName);

                        cityAdapter.clear();
                        // Reset the remembered selection so the city listener fires even if the position is unchanged
                        try {
                            Field citySpinnerOldSelection = AdapterView.class.getDeclaredField
                                    ("mOldSelectedPosition");
                            citySpinnerOldSelection.setAccessible(true);
                            // If the reflective write fails, the exception is printed and ignored.
                            // In that case, re-selecting the same city index after a province
                            // change may not fire the city listener, and the area list would then
                            // not be refreshed.
                            citySpinnerOldSelection.setInt(mSpnCity, AdapterView
                                    .INVALID_POSITION);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        int num = 0;
                        boolean foundUserSetCity = false;
                        Map<String, List<String>> selectedProvinceAreas =
                                allArea.get(selectedProvinceName);
                        Set<String> cities = selectedProvinceAreas.keySet();
                        // Prefers the profile's current city if it exists in this province;
                        // otherwise index 0 is chosen. That choice is later written back to the
                        // profile by the city listener.
                        for (String city : cities) {
                            cityAdapter.add(city);
                            if (!foundUserSetCity && city.equals(userProfile.getCity())) {
                                mSpnCity.setSelection(num);
                                foundUserSetCity = true;
                            }
                            num++;
                        }
                        if (!foundUserSetCity)
                            mSpnCity.setSelection(0);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        return;
                    }
                });
                mSpnCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position,
                                               long id) {
                        // The area list is looked up by the province spinner's current item, so
                        // that spinner must already hold a selection when this runs.
                        String selectedCityName = parent.getSelectedItem().toString();
                        userProfile.setCity(selectedCityName);

                        String selectedProvinceName = mSpnProvince.getSelectedItem().toString();
                        List<String> selectedCityAreas =
                                allArea.get(selectedProvinceName).get(selectedCityName);
                        areaAdapter.clear();
                        // Reset the remembered selection so the area listener fires even if the position is unchanged
                        try {
                            // Same approach as for the city spinner, so a new city whose matching
                            // area sits at the same index still refreshes the area and the text.
                            Field areaSpinnerOldSelection = AdapterView.class.getDeclaredField("mOldSelectedPosition");
                            areaSpinnerOldSelection.setAccessible(true);
                            areaSpinnerOldSelection.setInt(mSpnArea, AdapterView.INVALID_POSITION);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        int num = 0;
                        boolean foundUserSetArea = false;
                        // Keeps the profile's current area if this city lists it; otherwise the
                        // first area is selected and will be stored.
                        for (String area : selectedCityAreas) {
                            areaAdapter.add(area);
                            if (!foundUserSetArea && area.equals(userProfile.getArea())) {
                                mSpnArea.setSelection(num);
                                foundUserSetArea = true;
                            }
                            num++;
                        }
                        if (!foundUserSetArea)
                            mSpnArea.setSelection(0);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        return;
                    }
                });
                mSpnArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // End of the cascade: store the area and show all three parts joined by
                        // hyphens, for example P-C-A.
                        String selectedAreaName = parent.getSelectedItem().toString();
                        userProfile.setArea(selectedAreaName);
                        mTxtLocation.setText(mSpnProvince.getSelectedItem() + "-" + mSpnCity
                                .getSelectedItem() + "-" + selectedAreaName);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                // Built once and kept, so reopening shows the spinners with their last selections.
                // The OK button only dismisses, because values are stored as selections change.
                final AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.text_choose_location)
                        .setView(spinnerLayout)
                        .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                mTxtLocation.setClickable(true);
                // The same dialog instance is shown on every tap of the location text.
                mTxtLocation.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.show();
                    }
                });
            }
        } catch (IOException e1) {
            // On a read failure the text still shows the saved location or the prompt, but has no
            // picker attached.
            e1.printStackTrace();
            return mTxtLocation;
        }
        return mTxtLocation;
    }

}
