/*
 * Lets the user create a new delivery address or change an existing one, sends it to the server,
 * and closes once a success event arrives. onCreate sets the mode from whether the starting intent
 * carries a "myAddressBean" extra, then binds the views, wires the contact picker, area picker and
 * save button, and fills the form. fillForm must run after initMode, because it either copies the
 * passed bean into the fields or creates an empty bean. The address bean is shared state: the area
 * picker writes province, city and area into it directly, and collectForm copies the other fields
 * in just before the create or update request. Results come back through EventBus handlers,
 * registered in onCreate and unregistered in onDestroy.
 */
package com.ixvelor.sfim.address.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.address.model.MyAddressBean;
import com.ixvelor.sfim.address.picker.AddressPickerDialog;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.eventbus.address.AddressRefreshEvent;
import com.ixvelor.sfim.common.eventbus.address.AddressTextEvent;
import com.ixvelor.sfim.common.eventbus.address.SearchResultEvent;
import com.ixvelor.sfim.common.http.request.address.CreateAddressRequest;
import com.ixvelor.sfim.common.http.request.address.UpdateAddressRequest;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;
import com.ixvelor.sfim.common.util.sys.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressEditActivity extends TActionBarActivity {

    /**
     * Set once in initMode: MODIFY when a bean was passed in, CREATE otherwise. The save button
     * uses it to pick which request to send.
     */
    private EditMode mode;
    /**
     * Non-null once fillForm has run: it is either the bean read from the intent or a new empty
     * one, and it is the object sent in the create or update request.
     */
    private MyAddressBean address;
    private EditText nameEdit;
    private EditText mobileEdit;
    private TextView areaView;
    private EditText detailEdit;
    private EditText postCodeEdit;
    private ImageView contactButton;
    private LinearLayout areaLayout;

    public static void start(Context context){
        context.startActivity(new Intent(context, AddressEditActivity.class));
    }

    /**
     * Passes the bean as a serializable extra under "myAddressBean". The presence of that key
     * alone is what puts the screen into edit mode.
     */
    public static void startEdit(Context context,MyAddressBean bean){
        Intent intent = new Intent(context, AddressEditActivity.class);
        intent.putExtra("myAddressBean", bean);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one the contact button uses when it starts the contact picker.
        switch(requestCode){
            case 1:
                handleContactResult(resultCode,data);
                break;
        }
    }

    /**
     * Only a RESULT_OK reply is read, so a cancelled pick leaves the form unchanged. The cursor is
     * moved to its first row before reading, so readContact sees the chosen contact.
     */
    private void handleContactResult(int resultCode,Intent data){
        if(resultCode==RESULT_OK){
            Uri contactData = data.getData();
            Cursor c = managedQuery(contactData, null,
                    null, null, null);
            c.moveToFirst();
            readContact(c);
        }
    }

    /**
     * Looks up the phone rows of the picked contact and fills the name and mobile fields only when
     * a non-empty number was found.
     */
    private void readContact(Cursor cursor){
        int isExist = cursor.getInt(cursor.getColumnIndex(Phone.HAS_PHONE_NUMBER));
        String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
        if (isExist > 0) {
            String mobile = "";
            String id = cursor.getString(cursor.getColumnIndex(Phone._ID));
            // The id read from the picked row is concatenated into the selection to fetch every
            // phone row whose contact id matches it.
            Cursor phoneCursor = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=" + id, null, null);
            if (phoneCursor.moveToFirst()) {
                // Each pass overwrites mobile, so when a contact has several numbers the last row
                // is kept; for example, rows "111" then "222" leave "222".
                while (!phoneCursor.isAfterLast()) {
                    mobile = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.NUMBER));
                    phoneCursor.moveToNext();
                }
                if (!phoneCursor.isClosed()) {
                    phoneCursor.close();
                }
            }
            // The name is copied only together with a number, so a contact without a usable number
            // changes neither field.
            if(!TextUtils.isEmpty(mobile)) {
                mobileEdit.setText(mobile);
                nameEdit.setText(name);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_edit);
        // Registration happens before any save can be sent, so the result events posted after
        // saving reach this activity.
        EventBus.getDefault().register(this);
        initMode();
        bindViews();
        setListeners();
        setupSaveButton();
        fillForm();
    }

    private void setListeners(){
        contactButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Opens the system contact picker. Its reply arrives in onActivityResult under
                // request code 1.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 1);
            }
        });
        areaLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AddressPickerDialog dialog = new AddressPickerDialog(AddressEditActivity.this, new AddressPickerDialog.AddressSelectListener() {
                    @Override
                    public boolean onAddressSelected(String province, String city, String area) {
                        address.setProvince(province);
                        address.setCity(city);
                        address.setArea(area);
                        areaView.setText(province + " " +city + " " +area );
                        return false;
                    }
                });
            }
        });
    }

    private void bindViews(){
        nameEdit = (EditText)findViewById(R.id.address_edit_name);
        mobileEdit = (EditText)findViewById(R.id.address_edit_mobile);
        areaView = (TextView)findViewById(R.id.address_edit_area);
        areaLayout = (LinearLayout)findViewById(R.id.address_edit_area_layout);
        detailEdit = (EditText)findViewById(R.id.address_edit_detail);
        postCodeEdit = (EditText)findViewById(R.id.address_edit_postcode);
        contactButton = (ImageView)findViewById(R.id.address_edit_contact);
    }

    /**
     * Also sets the screen title to the edit or add string, matching the mode.
     */
    private void initMode(){
        if(getIntent().hasExtra("myAddressBean")){
            mode = EditMode.MODIFY;
            address = (MyAddressBean)getIntent().getSerializableExtra("myAddressBean");
            setTitle(getString(R.string.edit_address));
        }
        else{
            mode = EditMode.CREATE;
            setTitle(getString(R.string.add_address));
        }
    }

    private void setupSaveButton(){
        // The action-bar text button is the only place the form is submitted.
        TextView saveButton = ActionBarRightViews.addRightTextView(this, getString(R.string.complete));
        saveButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Validation reads the raw field text before anything is copied into the bean, so
                // an invalid form leaves both the bean and the server untouched.
                if(!validateForm())
                    return;
                collectForm();
                if(mode== EditMode.CREATE){
                    // The loading dialog stays up until one of the onEventMainThread handlers
                    // dismisses it.
                    LoadingDialog.show(AddressEditActivity.this, null);
                    new CreateAddressRequest(address).execute();
                }
                else if(mode==EditMode.MODIFY){
                    LoadingDialog.show(AddressEditActivity.this, null);
                    new UpdateAddressRequest(address).execute();
                }
            }
        });
    }

    /**
     * In create mode no bean arrived, so an empty one is made here. collectForm and the area
     * picker both rely on address being non-null after this.
     */
    private void fillForm(){
        if(address!=null){
            nameEdit.setText(address.getName());
            mobileEdit.setText(address.getMobile());
            String province = address.getProvince();
            String city = address.getCity();
            String area = address.getArea();
            // Joined with spaces, like the area picker output. A null part shows as "null",
            // because Java string concatenation prints null that way.
            areaView.setText(province+" "+city+" "+area);
            detailEdit.setText(address.getDetailAddress());
            postCodeEdit.setText(address.getPostCode());
        }
        else
            address = new MyAddressBean();
    }

    /**
     * Copies only the typed fields. Province, city and area were already set by the area picker or
     * came with the edited bean.
     */
    private void collectForm(){
        address.setName(nameEdit.getText().toString());
        address.setMobile(mobileEdit.getText().toString());
        address.setDetailAddress(detailEdit.getText().toString());
        address.setPostCode(postCodeEdit.getText().toString());
    }

    /**
     * Checks the fields in a fixed order and toasts only the first problem found. errorMessage
     * stays 0 when every check passes.
     */
    private boolean validateForm(){
        int errorMessage = 0;
        if(TextUtils.isEmpty(nameEdit.getText().toString()))
            errorMessage = R.string.empty_consignee;
        else if(TextUtils.isEmpty(mobileEdit.getText().toString()))
            errorMessage = R.string.empty_mobile;
        else if(!isValidMobile(mobileEdit.getText().toString())||mobileEdit.getText().toString().length()!=11)
            errorMessage = R.string.error_mobile;
        else if(TextUtils.isEmpty(areaView.getText().toString()) )
            errorMessage = R.string.empty_area;
        else if(TextUtils.isEmpty(detailEdit.getText().toString()))
            errorMessage = R.string.empty_detail_addr;
        else if(TextUtils.isEmpty(postCodeEdit.getText().toString()))
            errorMessage = R.string.empty_postcode;
        // Zero works as the no-error marker, since valid Android resource ids are never 0.
        if(errorMessage!=0){
            ToastUtil.show(this, getString(errorMessage));
            return false;
        }
        return true;
    }

    /**
     * Accepts strings made only of digits, including the empty string. validateForm also requires
     * exactly 11 characters, so "12345678901" passes, while "1234567890" (10 digits) and
     * "1234567890x" are rejected.
     */
    public boolean isValidMobile(String str) {
        Pattern p = Pattern.compile("[0-9]*");
        Matcher m = p.matcher(str);
        return m.matches();
    }

    private enum  EditMode{
        MODIFY,CREATE
    }

    @Override
    protected void onDestroy() {
        // Unregisters so the bus stops delivering save results to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Handles a save reply. On success it posts AddressRefreshEvent so address lists reload, then
     * closes. On failure it shows the event's keyword as the message and stays open for another
     * try.
     */
    public void onEventMainThread(SearchResultEvent event){
        LoadingDialog.dismiss();
        if(event.success){
            EventBus.getDefault().post(new AddressRefreshEvent());
            finish();
        }
        else
            ToastUtil.show(this,event.keyword);
    }

    /**
     * Handles a save reply the same way as the other handler, but the failure message comes from
     * the event's text field.
     */
    public void onEventMainThread(AddressTextEvent event){
        LoadingDialog.dismiss();
        if(event.success){
            EventBus.getDefault().post(new AddressRefreshEvent());
            finish();
        }
        else
            ToastUtil.show(this,event.text);
    }


}
