/*
 * Lets the user pick labels for one message and submit them as a mark request. onCreateView reads
 * the message fields from the arguments, builds the chip area with a trailing text input, wires
 * the listeners and requests up to ten suggested labels. Typed labels, tapped suggestions and chip
 * removals all update selectedLabels, which maps each label text to its chip view. The Save action
 * collects those keys, serialises them to JSON and sends them with the argument fields. A
 * successful response closes the activity.
 */
package com.zenrinex.timeline.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenrinex.baselibrary.util.ActionBarHelper;
import com.zenrinex.baselibrary.util.DimenUtil;
import com.zenrinex.baselibrary.util.ErrorToast;
import com.zenrinex.baselibrary.util.KeyboardHelper;
import com.zenrinex.baselibrary.fragment.BaseFragment;
import com.zenrinex.baselibrary.model.net.BaseResponse;
import com.zenrinex.timeline.R;
import com.zenrinex.timeline.bridge.TimelineRegistry;
import com.zenrinex.timeline.api.TimelineApi;
import com.zenrinex.timeline.model.net.BaseModel;
import com.zenrinex.timeline.model.net.LablesResultModel;
import com.zenrinex.timeline.model.net.MarkTagsItemModel;
import com.zenrinex.timeline.model.net.RequestWrapper;
import com.zenrinex.timeline.model.net.params.DotMarkParams;
import com.zenrinex.timeline.model.net.params.GetLablesParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evvirel.commons.task.ResultCallback;
import com.ixvelor.sfim.common.ui.layout.FlowLayout;
import evvirel.commons.ui.GenericAppCompatActivity;
import evvirel.commons.util.Logger2;

/**
 * Fragment for message mark. A UI for input/select labels for message to be mark.
 *
 */
public class DoMarkFragment extends BaseFragment {
    private View rootView;
    /**
     * Holds the selected-label chips followed by the text input, which stays the last child;
     * createLabelView and handleBackspace rely on that position.
     */
    private FlowLayout personalLabelLayout;
    /**
     * Holds the suggested labels from loadLabels; tapping one toggles its chip in
     * personalLabelLayout.
     */
    private FlowLayout allLabelLayout;
    private EditText  labelEditText;
    private TimelineApi apiClient;
    /**
     * Copied from the tid argument; used for the label query and for the event report after a
     * successful mark.
     */
    private String tid;
    /**
     * From the msg_type argument, -1 when the key is absent; a value of 1 makes buildLabelsJson
     * append a fixed extra label.
     */
    private int msgType;
    /**
     * The presence of a key blocks duplicate chips, and the key set is what gets submitted. Being
     * a HashMap, its iteration order, and so the submitted order, need not match the order of the
     * chips.
     */
    private Map<String, View> selectedLabels = new HashMap<>();

    // Used both for confirming and reading from argument
    private DotMarkParams markParams = new DotMarkParams();


    private View.OnClickListener addTagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String label = labelEditText.getText().toString().trim();
            addLabel(label);
        }
    };

    /**
     * Enter is consumed and commits the typed text. Backspace is never consumed, because both of
     * its paths end in false, so the EditText still handles the key; handleBackspace only has an
     * effect when the box is already empty.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (i) {
                    case KeyEvent.KEYCODE_DEL:
                        if (handleBackspace()) break;
                        return false;
                    case KeyEvent.KEYCODE_ENTER:
                        commitInput();
                        return true;
                    default:
                        return false;
                }
            }
            return false;
        }
    };

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Collecting first commits any text still in the input box, so a label that was typed
            // but never committed is still submitted.
            List<String> labelCol = collectLabels();

            if (labelCol.isEmpty()){
                ErrorToast.showResource(getActivity(), R.string.time_line_please_input_label);
                return;
            }
            // This media bridge call is matched by cancelUpload in both doMark callbacks.
            TimelineRegistry
                    .getMediaBridge()
                    .openFile(DoMarkFragment.this.getActivity(), "", true);

            submitLabels(buildLabelsJson(labelCol));
        }
    };

    /**
     * Adds one tappable suggestion per entry to allLabelLayout. A tap clears the input and toggles
     * the label: it creates a chip if none exists for that text, otherwise it removes the existing
     * chip and its map entry.
     */
    private void addLabelViews(ArrayList<String> labels){
        for(int i = 0; i < labels.size(); i++){
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.time_line_dot_mark_label_tv, null);
            final TextView label = (TextView) view.findViewById(R.id.tv_personal_label);
            label.setText(labels.get(i));
            MarginLayoutParams marginLayoutParams = new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
            allLabelLayout.addView(view, marginLayoutParams);

            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String labelText = label.getText().toString().trim();
                    labelEditText.getText().clear();

                    if(TextUtils.isEmpty(labelText)){ return; }

                    if(selectedLabels.get(labelText) == null) {
                        createLabelView(labelText);
                    }else{
                        personalLabelLayout.removeView(selectedLabels.get(labelText));
                        selectedLabels.remove(labelText);
                    }
                }
            });
        }
    }

    /**
     * Requests suggested labels for the current tid, with the flag and option values sent as fixed
     * strings. The callback keeps only the first ten names, e.g. 14 results show 10 and 3 results
     * show 3, and stops silently if the response, its obj or its data is null.
     */
    private void loadLabels(){
        GetLablesParams getLablesParams = new GetLablesParams();
        getLablesParams.tid = tid;
        getLablesParams.allflag = "N";
        getLablesParams.optionType = "0";

        RequestWrapper<GetLablesParams> getLablesParamsRequestWrapper = new RequestWrapper<>();
        getLablesParamsRequestWrapper.content = getLablesParams;

        apiClient.getLabels(getLablesParamsRequestWrapper,
                new ResultCallback<BaseResponse<LablesResultModel>>() {
            @Override
            public void onSuccess(BaseResponse<LablesResultModel> resultModelBaseResponse) {
                if(resultModelBaseResponse == null || resultModelBaseResponse.obj == null){
                    return;
                }

                if(resultModelBaseResponse.obj.data == null){
                    return;
                }

                List<MarkTagsItemModel> labels = resultModelBaseResponse.obj.data;
                int len = 0;

                if(labels.size() < 10){
                    len = labels.size();
                }else{
                    len = 10;
                }

                final ArrayList<String> labelList = new ArrayList<>();

                for(int i = 0; i < len; i++){
                    labelList.add(labels.get(i).labelname);
                }
                addLabelViews(labelList);
            }

            @Override
            public void onError(Throwable throwable) {
                // Failures are only logged, which leaves the suggestion area empty.
                Logger2.error(DoMarkFragment.class, "get Lables error.", throwable);
            }
        });
    }

    /**
     * Sends the argument fields plus the labels JSON; nothing is sent when the tid argument was
     * missing or empty.
     */
    private void submitLabels(String labelJsonStr){
        if(markParams.tid == null || markParams.tid.length() < 1){
            return;
        }

        markParams.labels = labelJsonStr;

        RequestWrapper<DotMarkParams> dotMarkParamsRequestWrapper = new RequestWrapper<>();
        dotMarkParamsRequestWrapper.content = markParams;

        apiClient.doMark(dotMarkParamsRequestWrapper,
                new ResultCallback<BaseResponse<BaseModel>>() {

            @Override
            public void onSuccess(BaseResponse<BaseModel> model) {
                TimelineRegistry
                        .getMediaBridge()
                        .cancelUpload();

                TimelineRegistry.getImBridge().reportEvent(tid, "associateMessage");
                // A non-empty server message takes precedence over the default success text, and
                // the activity is finished in either case.
                if(model.obj != null && model.obj.msg != null && model.obj.msg.length() > 0){
                    ErrorToast.showText(getContext(), model.obj.msg);
                }else {
                    ErrorToast.showText(getContext(), getString(R.string.time_line_mark_success));
                }
                getActivity().finish();
            }

            @Override
            public void onError(Throwable throwable) {
                // On failure the screen stays open and the error goes to the shared error handler.
                TimelineRegistry
                        .getMediaBridge()
                        .cancelUpload();

                TimelineRegistry
                        .getErrorHandler()
                        .onError(getActivity(), throwable);
            }
        });
    }

    private void bindListeners(){
        // Tapping empty space in the chip area commits the typed text as a label.
        personalLabelLayout.setOnClickListener(addTagClickListener);

        labelEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        labelEditText.setOnKeyListener(keyListener);

        // Every edit goes through onInputChanged, which splits the text on separators and caps its
        // length.
        labelEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onInputChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private List<String> collectLabels(){
        addLabel(labelEditText.getText().toString().trim());
        List<String> labelCol = new ArrayList<>();
        // Each key becomes a string in a fresh list, which buildLabelsJson may then extend.
        Object[] keys = selectedLabels.keySet().toArray();
        for(int i = 0; i < keys.length; i++){
            labelCol.add(keys[i].toString());
        }
        return  labelCol;
    }

    /**
     * Runs after every chip add or removal so typing can continue without another tap, and also
     * raises the soft keyboard.
     */
    private void focusInput(){
        labelEditText.setHint(R.string.time_line_add_personal_label);
        labelEditText.setFocusable(true);
        labelEditText.setFocusableInTouchMode(true);
        labelEditText.setCursorVisible(true);
        labelEditText.requestFocus();
        KeyboardHelper.toggleSoftInput(getActivity(), true);
    }

    /**
     * The input view is added as the only child here; later chips are inserted before it, which
     * keeps it last.
     */
    private void initViews(){
        personalLabelLayout = (FlowLayout)rootView.findViewById(R.id.layout_personal_label);
        allLabelLayout = (FlowLayout)rootView.findViewById(R.id.layout_allpersonal_label);

        View inputView = LayoutInflater.from(getContext()).inflate(R.layout.time_line_dot_mark_label_et, null);
        labelEditText = (EditText) inputView.findViewById(R.id.et_personal_label);

        MarginLayoutParams marginLayoutParams = new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
        personalLabelLayout.addView(inputView, marginLayoutParams);
    }

    /**
     * Must run before loadLabels and submitLabels, which read tid and markParams. With no
     * arguments every field keeps its default, msgType stays 0, and submitLabels returns without
     * sending.
     */
    private void readArguments(){
        if(getArguments() == null){ return; }

        Bundle bundle = getArguments();
        markParams.account = bundle.getString("account");
        markParams.content = bundle.getString("content");
        markParams.groupType = bundle.getString("groupType");
        markParams.msgid = bundle.getString("msgid");
        markParams.tid = bundle.getString("tid");
        markParams.msgtime = bundle.getString("msgtime");

        msgType = bundle.getInt("msg_type", -1);
        tid = bundle.getString("tid");
    }

    public String buildLabelsJson(List<String> labelCol){
        if(msgType == 1){
            labelCol.add("图片_sfim_service");
        }

        Gson gson = new Gson();
        return gson.toJson(labelCol);
    }


    /**
     * Turns separators into chips as the user types. Full-width commas are normalised first, then
     * commas and spaces split the text. If the text ends with a separator, every piece becomes a
     * chip: "a,b," adds a and b. Otherwise the last piece is written back to the box: "work,ur"
     * adds work and leaves ur. Empty pieces from doubled separators are ignored by addLabel.
     */
    protected void onInputChanged(CharSequence s){
        String input = s.toString();

        // This also returns on the re-entrant calls caused by addLabel clearing the box.
        if (TextUtils.isEmpty(input)){
            return;
        }

        input = input.replaceAll("，",",");

        if(input.contains(",") || input.contains(" ")){
            String[] labels = input.split(",| ");

            if(input.endsWith(",") || input.endsWith(" ")){
                for(int i = 0; i < labels.length; i++){
                    addLabel(labels[i].trim());
                }
            } else {
                for (int i = 0; i < labels.length; i++) {
                    if (i == labels.length - 1) {
                        // setText fires this method again; the piece has no separator, so that
                        // call only checks its length.
                        labelEditText.setText(labels[i].trim());
                        labelEditText.setSelection(labels[i].trim().length());
                        break;
                    } else {
                        addLabel(labels[i].trim());
                    }
                }
            }
        } else{
            // Without separators the input is capped at 15 characters. When a 16th character
            // arrives, the last character is dropped and the rest trimmed, so the box returns to
            // at most 15.
            if(input.length() > 15){
                input = input.substring(0,input.length()-1).trim();
                labelEditText.setText(input);
                labelEditText.setSelection(input.length());
            }
        }
    }

    /**
     * Always empties the input box, even for a blank or duplicate label; only a new non-empty text
     * creates a chip.
     */
    public void addLabel(String label){
        labelEditText.getText().clear();
        if(TextUtils.isEmpty(label)){ return;}

        if(selectedLabels.get(label) == null){
            createLabelView(label);
        }
    }

    /**
     * Backspace key pressed.
     *
     * @return false if a label was removed, otherwise true.
     */
    protected boolean handleBackspace(){
        String input = labelEditText.getText().toString();
        if(!TextUtils.isEmpty(input)) {
            return true;
        }

        // A count of 1 means only the input view is present, so there is no chip to remove.
        int count = personalLabelLayout.getChildCount();
        if(count <= 1){return true;}

        input = labelEditText.getText().toString();

        if(!TextUtils.isEmpty(input)){
            return false;
        }

        // Remove the last label, which sits before the input view
        View tempView = personalLabelLayout.getChildAt(count-1 -1);
        // Removing the entry by the chip's text keeps selectedLabels in step with the visible
        // chips.
        final TextView labelText = (TextView) tempView.findViewById(R.id.tv_personal_label);
        personalLabelLayout.removeView(tempView);

        String labelStr = labelText.getText().toString().trim();
        selectedLabels.remove(labelStr);
        return false;
    }

    /**
     * Return key pressed.  add an item into personalLabelLayout.
     *
     */
    protected void commitInput(){
        String input = labelEditText.getText().toString().trim();
        addLabel(input);
    }

    /**
     * Create new label view and add into personalLabelLayout.
     *
     */
    public void createLabelView(String label){
        // The chip reuses the suggestion layout but gets the selected background and a trailing
        // delete icon.
        final View tagView = LayoutInflater.from(getContext()).inflate(R.layout.time_line_dot_mark_label_tv, null);
        final TextView labelText = (TextView) tagView.findViewById(R.id.tv_personal_label);
        labelText.setText(label);
        labelText.setBackgroundResource(R.drawable.time_line_bg_personal_label);
        Drawable drawable = getResources().getDrawable(R.drawable.time_line_tag_icon_delete);
        // setCompoundDrawables draws nothing without bounds, so the bounds are set to the icon's
        // minimum size first.
        drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        labelText.setCompoundDrawablePadding(DimenUtil.dp2px(getContext(), 6));
        labelText.setCompoundDrawables(null, null, drawable, null);
        MarginLayoutParams marginLayoutParams = new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
        // Inserting at childCount - 1 places the chip just before the input view.
        personalLabelLayout.addView(tagView, personalLabelLayout.getChildCount() -1, marginLayoutParams);
        selectedLabels.put(label, tagView);
        // Tapping a chip removes the chip and its map entry, then returns focus to the input.
        labelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                labelEditText.getText().clear();
                personalLabelLayout.removeView(tagView);
                selectedLabels.remove(labelText.getText().toString().trim());
                focusInput();
            }
        });
        focusInput();
    }

    /**
     * Order matters here. Arguments are read before loadLabels uses tid, and initViews creates the
     * input before bindListeners attaches to it. The host activity must be a
     * GenericAppCompatActivity for the action bar calls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        readArguments();
        apiClient = new TimelineApi(getActivity());
        rootView  = inflater.inflate(R.layout.time_line_fragment_dot_mark, container, false);
        ActionBarHelper.addActionButton((GenericAppCompatActivity) getActivity(), getString(R.string.time_line_save), submitClickListener);
        ActionBarHelper.setActionTitle((GenericAppCompatActivity) getActivity(), getString(R.string.time_line_mark_message));

        initViews();
        bindListeners();
        loadLabels();
        return rootView;
    }
}
