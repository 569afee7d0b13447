/*
 * Shows a full-screen picker of countries with their dialling codes, plus a header with three
 * fixed shortcut entries. Once given a non-null listener, the constructor builds and shows the
 * dialog, then reads game settings. showDialog wires the views, calls loadCountryList to fill
 * countryList from a "name*code" string array, sort it and hand it to the adapter, and shows the
 * dialog. Tapping a row or a shortcut dismisses the dialog and reports (code, name) to the
 * listener. The back button dismisses it and asks the listener to show the login dialog again.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbezo.gp.account.GameConfig;
import com.zalbezo.gp.ctool.CountryAdapter;
import com.zalbezo.gp.ctool.LetterComparator;
import com.zalbezo.gp.ctool.LetterHelper;
import com.zalbezo.gp.ctool.PinyinConverter;
import com.zalbezo.gp.ctool.SideBar;
import com.zalbezo.gp.ctool.SortedContact;
import com.zalbezo.gp.listener.OnCountrySelectListener;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CountrySelectDialog implements View.OnClickListener {


    private OnCountrySelectListener resultListener;

    private Dialog dialog;

    private ImageView backButton;

    private Activity activity;

    /**
     * Filled by loadCountryList and read by the row click handler, which indexes it with the id
     * the list adapter returns.
     */
    private List<SortedContact> countryList;

    private CountryAdapter adapter;

    private SideBar sideBar;

    private ListView countryListView;

    private LetterComparator comparator;

    private LetterHelper letterHelper;

    private PinyinConverter pinyinConverter;

    private TextView letterView;

    private RelativeLayout itemLayout1,itemLayout2,itemLayout3;
    private TextView nameText1,nameText2,nameText3,codeText1,codeText2,codeText3;

    private String gameId;
    private String clientSecret;

    public CountrySelectDialog(Activity activity, OnCountrySelectListener resultListener) {
        //监听
        this.resultListener = resultListener;
        // With a null listener the method returns before storing the activity, so no dialog is
        // ever created.
        if (this.resultListener == null) {
            LogUtil.d("onRegistListener 监听失败");
            return;
        }
        this.activity = activity;
        showDialog();
        // Runs after showDialog, so gameId and clientSecret are still null while the dialog is
        // being built.
        loadGameInfo();
    }

    public void loadGameInfo(){
        gameId= GameConfig.getInstance(activity).gameId;
        clientSecret =GameConfig.getInstance(activity).clientSecret;
        LogUtil.d("GAME_ID:"+ gameId);
    }


    public void showDialog() {
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The no-title feature is requested before setContentView, as the framework requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "coogame_country"));
        dialog.setCancelable(false);
        // The list starts empty. Sorting it below has nothing to order, and the real fill and sort
        // happen in loadCountryList.
        countryList=new ArrayList<>();
        comparator = new LetterComparator();
        letterHelper = new LetterHelper();
        pinyinConverter = new PinyinConverter();

        countryListView = dialog.findViewById(MResource.getIdByName(activity, "id", "country_lv_list"));
        ImageView clearBtn = dialog.findViewById(MResource.getIdByName(activity, "id", "country_iv_cleartext"));
        letterView =  dialog.findViewById(MResource.getIdByName(activity, "id", "country_dialog"));
        sideBar = dialog.findViewById(MResource.getIdByName(activity, "id", "country_sidebar"));
        backButton = dialog.findViewById(MResource.getIdByName(activity, "id", "im_are_back"));
        View headView= View.inflate(activity, MResource.getIdByName(activity, "layout", "coogame_country_head"), null);
        // The header is added as non-selectable and before setAdapter, which older platform
        // versions require. It takes position 0, so row positions are shifted by one.
        countryListView.addHeaderView(headView, null, false);
        itemLayout1 = (RelativeLayout) headView.findViewById(MResource.getIdByName(activity, "id", "country_name1"));
        itemLayout2 = (RelativeLayout) headView.findViewById(MResource.getIdByName(activity, "id", "country_name2"));
        itemLayout3 = (RelativeLayout) headView.findViewById(MResource.getIdByName(activity, "id", "country_name3"));
        codeText1 = (TextView) headView.findViewById(MResource.getIdByName(activity, "id", "country_number1"));
        codeText2 = (TextView) headView.findViewById(MResource.getIdByName(activity, "id", "country_number2"));
        codeText3 = (TextView) headView.findViewById(MResource.getIdByName(activity, "id", "country_number3"));
        nameText1 = (TextView) headView.findViewById(MResource.getIdByName(activity, "id", "tv_name1"));
        nameText2 = (TextView) headView.findViewById(MResource.getIdByName(activity, "id", "tv_name2"));
        nameText3 = (TextView) headView.findViewById(MResource.getIdByName(activity, "id", "tv_name3"));


        // sideBar gets the letter overlay view. No letter-touch listener is attached in this
        // class.
        sideBar.setTextView(letterView);
        backButton.setOnClickListener(this);

        Collections.sort(countryList,comparator);
        adapter = new CountryAdapter(activity, countryList);
        countryListView.setAdapter(adapter);

        // Only these three header layouts and the back button are registered with onClick.
        itemLayout1.setOnClickListener(this);
        itemLayout2.setOnClickListener(this);
        itemLayout3.setOnClickListener(this);


        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // parent.getAdapter() is the header-wrapping adapter. It removes the header offset
                // before asking CountryAdapter for the id, and that id is used as the index into
                // countryList.
                dialog.dismiss();
                String countryName = countryList.get((int) parent.getAdapter().getItemId(position)).name;
                String countryNumber = countryList.get((int) parent.getAdapter().getItemId(position)).phone;
                LogUtil.d("countryName:"+countryName);
                LogUtil.d("countryNumber:"+countryNumber);
                // Arguments go code first, then name, the same order the header shortcuts use.
                resultListener.onCountrySelected(countryNumber,countryName);
            }
        });

        loadCountryList();

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName(activity, "id", "im_getcode")) {
            // no action for this button
        } else if (v.getId() == MResource.getIdByName(activity, "id", "im_mima_ok")) {
            // no action for this button
        }else if (v.getId() == MResource.getIdByName(activity, "id", "im_are_back")){
            //跳转到登陆对话框
            dialog.dismiss();
            // Back does not select anything; it hands control back to the login dialog through the
            // same listener.
            resultListener.notifyLoginDialogShow();
        }else if (v.getId() == MResource.getIdByName(activity, "id", "country_name1")) {
            dialog.dismiss();
            LogUtil.d("country_number1.getText().toString()");
            // Shortcuts report whatever text their code and name views currently show.
            resultListener.onCountrySelected(codeText1.getText().toString(),nameText1.getText().toString());
        }else if (v.getId() == MResource.getIdByName(activity, "id", "country_name2")) {
            dialog.dismiss();
            resultListener.onCountrySelected(codeText2.getText().toString(),nameText2.getText().toString());
        }else if (v.getId() == MResource.getIdByName(activity, "id", "country_name3")) {
            dialog.dismiss();
            resultListener.onCountrySelected(codeText3.getText().toString(),nameText3.getText().toString());
        }

    }

    /**
     * load country list
     */
    private void loadCountryList() {
        // Each entry must look like "name*code". The regex escapes the asterisk. For example,
        // "Japan*81" gives name "Japan" and phone "81". An entry without an asterisk makes info[1]
        // throw ArrayIndexOutOfBoundsException.
        String[] codes = activity.getResources().getStringArray(MResource.getIdByName(activity, "array", "country_code_list"));

        for (String code : codes) {
            String[] info = code.split("\\*");
            String name = info[0];
            String phone = info[1];

            String pinyin = pinyinConverter.toPinyin(name);
            SortedContact contact = new SortedContact(name, phone, pinyin);

            // The sort key is the first letter of the pinyin form. When that comes back null, the
            // first letter of the raw name is used instead.
            String key = letterHelper.getFirstLetter(pinyin);
            if (key == null) {
                key = letterHelper.getFirstLetter(name);
            }
            contact.sortKey = key;
            countryList.add(contact);
        }

        // Sorted once, after every entry and its key are in place.
        Collections.sort(countryList,comparator);

        // Hands the sorted list to the adapter so the view shows the filled data.
        adapter.setCountries(countryList);
    }
}
