/*
 * Hosts a search screen with one search box and a set of result fragments: a general list plus
 * eight category lists, of which currentFragment receives every keyword. onCreate reads the
 * optional start_type extra, binds the views and listeners, then creates all fragments and shows
 * either the general list or the requested category. Each text change runs currentFragment.search
 * on the trimmed input, and the Enter key refreshes the fragment and stores the keyword in the
 * search history. Moving from the general list to a category slides in a back button while
 * shrinking the search box, and the back button or a system back press reverses that animation.
 */
package com.ixvelor.sfim.search.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.ui.textview.ClearableEditTextWithIcon;
import com.ixvelor.sfim.common.util.sys.InputMethodHelper;
import com.ixvelor.sfim.common.util.sys.KeyboardUtil;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.contact.fragment.LocalExternalContactSearchFragment;
import com.ixvelor.sfim.search.fragment.ChatLogSearchFragment;
import com.ixvelor.sfim.search.fragment.CommonSearchFragment;
import com.ixvelor.sfim.search.fragment.ContactSearchFragment;
import com.ixvelor.sfim.search.fragment.GeneralSearchBaseFragment;
import com.ixvelor.sfim.search.fragment.GeneralSearchMainFragment;
import com.ixvelor.sfim.search.fragment.GroupSearchFragment;
import com.ixvelor.sfim.search.fragment.InformationSearchFragment;
import com.ixvelor.sfim.search.fragment.MicroServiceSearchFragment;
import com.ixvelor.sfim.search.fragment.ScheduleSearchFragment;
import com.ixvelor.sfim.search.model.SearchHistoryManager;

/**
 * 综合搜索界面，搜索联系人，群组，聊天记录等
 */
public class GeneralSearchActivity extends TActionBarActivity {

    /**
     * 搜索框
     */
    private ClearableEditTextWithIcon searchEditText;

    /**
     * TitleBar 返回键
     */
    private ImageView returnButton;

    /**
     * 返回键背景布局
     */
    private LinearLayout backLayout;

    /**
     * textview 取消
     */
    private TextView cancelTextView;

    /**
     * 综合搜索列表
     */
    private GeneralSearchMainFragment mainFragment;

    /**
     * 联系人搜索结果列表
     */
    private ContactSearchFragment contactFragment;

    private GroupSearchFragment groupFragment;

    private MicroServiceSearchFragment microServiceFragment;

    private InformationSearchFragment informationFragment;

    private ScheduleSearchFragment scheduleFragment;

    private ChatLogSearchFragment chatLogFragment;

    private LocalExternalContactSearchFragment localExternalContactFragment;

    private CommonSearchFragment commonFragment;

    /**
     * The fragment that receives search and refresh calls from the search box. It is first set in
     * initFragments and updated by every switchFragment.
     */
    private GeneralSearchBaseFragment currentFragment;

    /**
     * Search type taken from the start_type extra. A value of 0 shows the general list, and 1 to 8
     * select a category fragment as mapped in fragmentForType and setSearchType.
     */
    private int startType = 0;

    /**
     * Opens the screen on the general list, because no start_type extra is passed and startType
     * stays 0.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, GeneralSearchActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the screen on one category. The type uses the same 1 to 8 codes as setSearchType, and
     * any other nonzero value, such as 9, ends on the general list with no back button.
     */
    public static void launchWithType(Context context, int type) {
        Intent intent = new Intent(context, GeneralSearchActivity.class);
        intent.putExtra("start_type", type);
        context.startActivity(intent);
    }

    /**
     * Before the general list is shown again, the category fragment is removed from the fragment
     * manager rather than only handed to switchContent. commitAllowingStateLoss lets this removal
     * run even after the activity state has been saved.
     */
    private void switchFragment(GeneralSearchBaseFragment target) {
        // 切回主界面时，先移除当前的fragment
        if (currentFragment != mainFragment && target == mainFragment) {
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
        }

        switchContent(currentFragment, target, R.id.fl_general_search);
        // currentFragment is updated only after switchContent, which receives the previous
        // fragment as its first argument.
        currentFragment = target;
    }

    /**
     * Maps a start type to its fragment using the same codes as setSearchType, and initFragments
     * uses it to preset currentFragment. Unknown codes, including 0, give mainFragment; for
     * example, type 6 gives chatLogFragment.
     */
    private GeneralSearchBaseFragment fragmentForType(int type) {
        switch (type) {
            case 1:
                return contactFragment;
            case 2:
                return groupFragment;
            case 3:
                return microServiceFragment;
            case 4:
                return informationFragment;
            case 5:
                return scheduleFragment;
            case 6:
                return chatLogFragment;
            case 7:
                return commonFragment;
            case 8:
                return localExternalContactFragment;
        }

        return mainFragment;
    }

    /**
     * startType stays 0 when there is no intent or no start_type extra.
     */
    private void readStartType() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("start_type")) {
            startType = intent.getIntExtra("start_type", 0);
        }
    }

    private void initViews() {
        searchEditText = (ClearableEditTextWithIcon) findViewById(R.id.et_general_search);
        returnButton = (ImageView) findViewById(R.id.iv_general_search_return);
        backLayout = (LinearLayout) findViewById(R.id.ll_general_search_back);
        cancelTextView = (TextView) findViewById(R.id.tv_general_search_cancel);

        searchEditText.setIconResource(R.drawable.search_left);
    }

    private void setListeners() {
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtil.toggleKeyboard(GeneralSearchActivity.this, false);
                finish();
            }
        });

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title-bar back button does the same as a system back press from a category:
                // it returns to the general list, restores the general hint and animates the back
                // button away.
                switchFragment(mainFragment);
                searchEditText.setHint(getString(R.string.mix_search_hint));
                hideBackButton();
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable edit) {
                // 获取光标位置
                int index = searchEditText.getSelectionEnd();
                // Input over 40 characters, measured by StringUtil.countLength, is trimmed and
                // not searched; the edit made here fires this listener again, which then runs the
                // search on the shortened text.
                if (StringUtil.countLength(edit.toString().trim()) > 40) {
                    // 删除光标前一个字符
                    while (StringUtil.countLength(edit.toString()) > 40) {
                        // The loop stops when the cursor reaches the start of the text, because
                        // delete(index - 1, index) would need a negative start. Text after the
                        // cursor is never deleted, so the loop can end with the text still over
                        // the limit.
                        if (index <= 0) {
                            break;
                        }
                        edit.delete(index - 1, index);
                        index--;
                    }
                } else {
                    // The search uses the trimmed text, so leading or trailing spaces do not
                    // change the query. An empty box passes an empty string to the fragment.
                    String keyword = edit.toString().trim();
                    currentFragment.search(keyword);
                }
            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is handled here. Its key-up and every other key
                // return false and keep their default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // mark key down consume the event
                    InputMethodHelper.hideSoftInput(GeneralSearchActivity.this);
                    currentFragment.refresh();
                    // saveSearchRecord always returns true, which marks the Enter key-down as
                    // consumed.
                    return saveSearchRecord();
                }

                return false;
            }
        });
    }

    /**
     * All nine fragments are created up front and kept in fields, so switching categories reuses
     * the same instances.
     */
    private void initFragments() {
        mainFragment = new GeneralSearchMainFragment();
        contactFragment = new ContactSearchFragment();
        groupFragment = new GroupSearchFragment();
        microServiceFragment = new MicroServiceSearchFragment();
        informationFragment = new InformationSearchFragment();
        scheduleFragment = new ScheduleSearchFragment();
        chatLogFragment = new ChatLogSearchFragment();
        commonFragment = new CommonSearchFragment();
        localExternalContactFragment = new LocalExternalContactSearchFragment();

        // For the general list, currentFragment equals the target, so switchFragment skips its
        // remove step.
        if (startType == 0) {
            currentFragment = mainFragment;
            switchFragment(mainFragment);
        } else {
            // currentFragment is preset to the category before setSearchType runs. As a result,
            // setSearchType does not see a move away from mainFragment and does not animate the
            // back button in.
            currentFragment = fragmentForType(startType);
            setSearchType(startType);
        }
    }

    /**
     * Moves the left padding from backLayout onto returnButton. Then, over 200 ms, it shrinks the
     * search box by the button width while the button slides in from one button width to the left.
     * For example, a 600 px box with a 48 px button animates from 600 to 552 px. The start width
     * is the box's current measured width, so the result depends on the box having been laid out.
     */
    private void showBackButton() {
        returnButton.setVisibility(View.VISIBLE);

        // 调整返回键布局边距
        int leftPadding = getResources().getDimensionPixelOffset(R.dimen.padding_mid_xx);
        backLayout.setPadding(0, 0, 0, 0);
        returnButton.setPadding(leftPadding, 0, 0, 0);

        int backButtonWidth = getResources().getDimensionPixelOffset(R.dimen.search_back_button_size);
        int initWidth = searchEditText.getWidth();
        ValueAnimator animEdit = ValueAnimator.ofInt(initWidth, initWidth - backButtonWidth);
        animEdit.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int currentWidth = (Integer) valueAnimator.getAnimatedValue();
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) searchEditText.getLayoutParams();
                param.width = currentWidth;
                searchEditText.setLayoutParams(param);
            }
        });

        ObjectAnimator animButton = ObjectAnimator.ofFloat(returnButton, "translationX",
                0 - backButtonWidth, 0);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animEdit, animButton);
        set.setDuration(200);
        set.start();
    }

    /**
     * Reverses showBackButton: the box grows back by the button width while the button slides left
     * out of view. The padding swap back to backLayout and the hiding of the button wait for
     * onAnimationEnd, so the button stays visible while it slides.
     */
    private void hideBackButton() {
        int backButtonWidth = getResources().getDimensionPixelOffset(R.dimen.search_back_button_size);
        int initWidth = searchEditText.getWidth();
        ValueAnimator animEdit = ValueAnimator.ofInt(initWidth, initWidth + backButtonWidth);
        animEdit.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int currentWidth = (Integer) valueAnimator.getAnimatedValue();
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) searchEditText.getLayoutParams();
                param.width = currentWidth;
                searchEditText.setLayoutParams(param);
            }
        });

        ObjectAnimator animButton = ObjectAnimator.ofFloat(returnButton, "translationX",
                0, 0 - backButtonWidth);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animEdit, animButton);
        set.setDuration(200);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // 恢复返回键布局边距
                int leftPadding = getResources().getDimensionPixelOffset(R.dimen.padding_mid_xx);
                backLayout.setPadding(leftPadding, 0, 0, 0);
                returnButton.setPadding(0, 0, 0, 0);

                returnButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        set.start();
    }

    /**
     * 保存搜索历史
     */
    private boolean saveSearchRecord() {
        // Stores the untrimmed box text, whereas searches use the trimmed text.
        String keyword = getKeyword();
        SearchHistoryManager.getInstance(GeneralSearchActivity.this).addHistory(keyword);
        return true;
    }

    /**
     * 获取当前的搜索关键词
     */
    public String getKeyword() {
        // Returns an empty string when called before initViews has bound the search box.
        if (searchEditText != null) {
            return searchEditText.getText().toString();
        }
        return "";
    }

    /**
     * 切换搜索类型，根据类型切换fragment，并改变输入框提示语
     *
     * @param type 搜索类型
     */
    public void setSearchType(int type) {
        // Chooses the fragment and the hint together. The type-to-fragment mapping must match
        // fragmentForType, which initFragments uses to preset currentFragment.
        GeneralSearchBaseFragment fragment;
        switch (type) {
            case 1:
                fragment = contactFragment;
                searchEditText.setHint(getString(R.string.search_hint));
                break;
            case 2:
                fragment = groupFragment;
                searchEditText.setHint(getString(R.string.search_team_data_hint));
                break;
            case 3:
                fragment = microServiceFragment;
                searchEditText.setHint(getString(R.string.search_micro_service_hint));
                break;
            case 4:
                fragment = informationFragment;
                searchEditText.setHint(getString(R.string.search_info_hint));
                break;
            case 5:
                fragment = scheduleFragment;
                searchEditText.setHint(getString(R.string.search_schedule_hint));
                break;
            case 6:
                fragment = chatLogFragment;
                searchEditText.setHint(getString(R.string.search_chat_hint));
                break;
            case 7:
                fragment = commonFragment;
                searchEditText.setHint(getString(R.string.mix_search_hint));
                break;
            case 8:
                fragment = localExternalContactFragment;
                searchEditText.setHint(R.string.search_local_external_contact_hint);
                break;

            default:
                fragment = mainFragment;
                searchEditText.setHint(getString(R.string.mix_search_hint));
                break;
        }

        // The back button is animated in only on a move from the general list to a category.
        // Switching from one category to another leaves it alone, since it is hidden only when
        // returning to the general list.
        if (currentFragment == mainFragment && fragment != mainFragment) {
            showBackButton();
        }

        switchFragment(fragment);
    }

    /**
     * Null or empty queries are ignored. setText triggers the TextWatcher, so the query is
     * searched in currentFragment straight away, and the cursor is then placed after its last
     * character.
     */
    public void setKeyword(String query) {
        if (searchEditText != null && !TextUtils.isEmpty(query)) {
            searchEditText.setText(query);
            searchEditText.setSelection(query.length());
        }
    }

    @Override
    public void onBackPressed() {
        // 如果在分类搜索界面，拦截返回键，回到主界面；其余界面，返回键默认处理
        if (currentFragment != mainFragment && mainFragment.isAdded()) {
            switchFragment(mainFragment);
            searchEditText.setHint(getString(R.string.mix_search_hint));
            hideBackButton();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_search);
        // readStartType must run before initFragments, which reads startType. initViews must run
        // before setListeners and initFragments, which use searchEditText and the other bound
        // views.
        readStartType();
        initViews();
        setListeners();
        initFragments();
    }
}
