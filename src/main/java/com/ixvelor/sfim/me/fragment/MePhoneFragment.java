/*
 * Edits the signed-in user's phone number using the same two-step flow as the email screen.
 * onCreateView inflates the layout, creates an ApiRequests bound to this fragment, finds the input
 * and OK button, wires the button, and pre-fills the field with the current user's phone.
 * Submitting shows a non-cancelable loading dialog, sends the number through updatePhone, and only
 * after the server accepts it writes the number into the current MeBean and stores it with
 * AccountManager.switchAccount. Each path that ends the flow dismisses the dialog exactly once.
 */
package com.ixvelor.sfim.me.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.me.model.PhoneBean;
import com.ixvelor.sfim.xcbean.MeBean;

import evvirel.commons.task.ResultCallback;

public class MePhoneFragment extends TFragment {
    private ApiRequests phoneApi;
    private EditText phoneInput;
    private Button okButton;

    private void fillPhone() {
        phoneInput.setText(AccountManager.getCurrentUser().phone);
        // Moves the cursor to the end of the pre-filled number.
        phoneInput.setSelection(phoneInput.getText().length());
    }

    private void initViews(View root) {
        getActivity().setTitle(R.string.me_phone_title);

        phoneInput = (EditText) root.findViewById(androidx.work.R.id.text);
        okButton = (Button) root.findViewById(R.id.ok);
    }

    private void savePhone(final String phone) {
        MeBean currentBean = AccountManager.getCurrentUser();
        // Changes the cached current-user object directly; switchAccount then stores that same
        // object.
        currentBean.phone = phone;
        AccountManager.switchAccount(getActivity(),
                currentBean, false, new AccountManager.SwitchCallback() {

                    @Override
                    public void onSuccess() {
                        LoadingDialog.dismiss();
                        CommonHelper.showLongToast(getActivity(), getString(R.string.save_sign_ok));
                        // Whether the local save succeeds or fails, a toast is shown and the host
                        // activity closes.
                        getActivity().finish();
                    }

                    @Override
                    public void onError(Throwable error) {
                        LoadingDialog.dismiss();
                        CommonHelper.showLongToast(getActivity(), getString(R.string.save_sign_failed));
                        getActivity().finish();
                    }
                });
    }

    private void bindListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Sent without trimming or validation here; an empty field produces an empty phone value.
        final String phone = phoneInput.getText().toString();
        PhoneBean phoneBean = new PhoneBean(phone);
        LoadingDialog.show(getActivity(), getString(R.string.data_loading), false);
        // On success the dialog stays visible until savePhone's callback dismisses it, so the user
        // can't tap again mid-save.
        phoneApi.updatePhone(phoneBean, new ResultCallback<BaseEntity<Boolean>>() {
            @Override
            public void onSuccess(BaseEntity<Boolean> obj) {
                savePhone(phone);
            }

            @Override
            public void onError(Throwable error) {
                LoadingDialog.dismiss();
                // Server rejection leaves the screen open with the typed number, so the user can
                // retry.
                CommonHelper.showError(getActivity(), error);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragmet_me_phone, container,
                false);
        // Must exist before the OK button can be tapped, so it is created ahead of bindListeners.
        phoneApi = new ApiRequests(this);
        initViews(root);
        bindListeners();
        fillPhone();
        return root;
    }
}
