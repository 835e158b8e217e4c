/*
 * Edits the signed-in user's signature, stored as the remark field, and shows a live character
 * counter beside the input. onCreateView inflates the layout, creates an ApiRequests bound to this
 * fragment, finds the input, OK button and counter, attaches the text watcher and click handler,
 * and only then pre-fills the text. Submitting shows a non-cancelable loading dialog and sends the
 * text through verifyAccount. On success the text is written into the current MeBean and stored
 * via AccountManager.switchAccount, whose callbacks dismiss the dialog and close the host
 * activity.
 */
package com.ixvelor.sfim.me.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.xcbean.MeBean;

import evvirel.commons.task.ResultCallback;

public class MeSignatureFragment extends TFragment {

    private ApiRequests profileApi;
    private EditText remarkInput;
    private Button okButton;
    private TextView countView;

    private void bindListeners() {
        // Only afterTextChanged does any work; the other two callbacks are required by TextWatcher
        // and left empty.
        remarkInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = remarkInput.getText().toString();
                // Reads the field's full text on every change, so typing 12 characters shows
                // "12/50". The counter only displays the length; nothing in this method stops
                // input beyond 50.
                countView.setText(text.length() + "/50");
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void initViews(View root) {
        getActivity().setTitle(R.string.title_activity_me_signature);

        remarkInput = (EditText) root.findViewById(androidx.work.R.id.text);
        okButton = (Button) root.findViewById(R.id.ok);
        countView = (TextView) root.findViewById(R.id.count);

    }

    private void saveRemark(final String remark) {
        MeBean currentBean = AccountManager.getCurrentUser();
        // Changes the cached current-user object in place before switchAccount stores it.
        currentBean.remark = remark;
        AccountManager.switchAccount(getActivity(),
                currentBean, false, new AccountManager.SwitchCallback() {

                    @Override
                    public void onSuccess() {
                        LoadingDialog.dismiss();
                        CommonHelper.showLongToast(getActivity(), getString(R.string.save_sign_ok));
                        // The dialog is dismissed, a toast is shown, and the host activity
                        // finishes.
                        getActivity().finish();
                    }

                    @Override
                    public void onError(Throwable error) {
                        LoadingDialog.dismiss();
                        CommonHelper.showLongToast(getActivity(), getString(R.string.save_sign_ok));
                        // The failure path also dismisses the dialog, toasts and finishes, just as
                        // the success path does.
                        getActivity().finish();
                    }
                });

    }

    private void fillRemark() {
        // A null remark is set as empty text, so the counter starts at "0/50" and the cursor at
        // position 0.
        remarkInput.setText(AccountManager.getCurrentUser().remark);
        // Sets the counter directly from the filled text; an 8-character remark shows "8/50".
        countView.setText(remarkInput.getText().length() + "/50");
        // Puts the cursor after the existing signature so editing continues at the end.
        remarkInput.setSelection(remarkInput.getText().length());
    }

    private void submit() {
        // The remark is taken as typed, with no trimming, and captured as final for the callback.
        final String remark = remarkInput.getText().toString();

        LoadingDialog.show(getActivity(), getString(R.string.data_loading), false);

        // The remark goes to the server through verifyAccount. The dialog stays open on success
        // until saveRemark finishes, and is closed here only on error.
        profileApi.verifyAccount(remark, new ResultCallback<BaseEntity<Boolean>>() {
            @Override
            public void onSuccess(BaseEntity<Boolean> obj) {
                saveRemark(remark);
            }

            @Override
            public void onError(Throwable error) {
                LoadingDialog.dismiss();
                // A server error keeps the fragment open with the typed text, so the user can try
                // again.
                CommonHelper.showError(getActivity(), error);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root=inflater.inflate(R.layout.fragment_me_signature, container, false);

        profileApi = new ApiRequests(this);

        initViews(root);
        // Listeners are attached before fillRemark, so the pre-fill also triggers the watcher and
        // sets the same counter value.
        bindListeners();

        fillRemark();

        return root;
    }
}
