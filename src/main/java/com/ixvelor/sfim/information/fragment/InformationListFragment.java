/*
 * Shows a paged list of "news" information items and opens an item's detail URL in a web view when
 * it is tapped. onCreateView starts screen-lock monitoring, creates the two request helpers, sets
 * the title from cached information and adds a settings button to the action bar. It then passes a
 * loading config to createLoadingConfigView. That config builds the list through
 * createContentView, requests pages of 10 through loadData, and feeds each result to load, which
 * fills the adapter and decides whether more pages remain. Each row keeps a holder in its view
 * tag, built by createItemView and filled per item by bindItem.
 */
package com.ixvelor.sfim.information.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.api.DataLoadTasks;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.model.NewInformation;
import com.ixvelor.sfim.common.ui.CommonLoadingConfig;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.information.model.InformationListQueryParams;
import com.ixvelor.sfim.information.model.NewInformationBean;
import com.ixvelor.sfim.information.model.NewInformationWrapper;
import com.ixvelor.sfim.main.activity.WebViewActivity;
import com.ixvelor.sfim.pattern.activity.PatternVerifyActivity;
import com.ixvelor.sfim.pattern.model.PatternResultCallback;
import com.ixvelor.sfim.pattern.model.ScreenLockMonitor;

import java.util.List;

import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.UILoadingConfig;
import evvirel.commons.ui.adapterview.GenericAdapter;
import evvirel.commons.ui.adapterview.ItemViewAdapter;
import evvirel.commons.ui.async.AsyncProgress;
import evvirel.commons.util.Logger2;

/**
 * 信息资讯列表
 */
public class InformationListFragment extends TFragment implements View.OnClickListener {

    /**
     * 列表视图
     */
    private ListView listView;

    /**
     * 列表adapter
     */
    private GenericAdapter<NewInformationBean> adapter;

    /**
     * 公司信息接口
     */
    private ApiRequests informationService;

    /**
     * Reads locally cached information by type. Here it only fetches the "news" entry whose title
     * becomes the screen title. It is created in onCreateView before loadTitle uses it.
     */
    private DataLoadTasks informationCache;

    /**
     * 组装页面内容组件
     *
     * @param inflater 组件挂载
     * @return 返回图
     */
    @NonNull
    private View createContentView(LayoutInflater inflater) {
        // 页面内容布局
        View contentView = inflater.inflate(R.layout.fragment_information_list_content, null);
        // 获取公告列表
        listView = (ListView) contentView.findViewById(R.id.lv_information_list);
        // The adapter delegates row creation to createItemView and row filling to bindItem, so the
        // holder layout and the binding code must stay in step.
        adapter = this.createAdapter(inflater);
        listView.setAdapter(adapter);
        return contentView;
    }

    /**
     * 加载标题
     */
    private void loadTitle(){
        // Uses the same "news" type as the list query. The callback casts getActivity to
        // TActionBarActivity, so the host activity must be of that type.
        informationCache.loadInformation(false, "news", new ResultCallback<NewInformation>() {
            @Override
            public void onSuccess(NewInformation result) {
                // A null cache result falls back to the localized company information string, the
                // same title the error path uses.
                if(result == null){
                    ((TActionBarActivity) getActivity()).setTitle(getString(R.string.company_information));
                }else {
                    ((TActionBarActivity) getActivity()).setTitle(result.title);
                }

            }

            @Override
            public void onError(Throwable error) {
                // 从缓存加载公司信息失败, 只打天志, 不弹出错误
                ((TActionBarActivity) getActivity()).setTitle(getString(R.string.company_information));
                // The error is only logged. The user sees only the fallback title set above.
                Logger2.error(WebViewActivity.class, "collection of failure.", error);
            }
        });
    }

    /**
     * 绑定数据
     *
     * @param itemData 数据
     * @param holder   视图
     */
    private void bindItem(NewInformationBean itemData, ItemViewHolder holder) {
        // 绑定点击事件
        holder.contentView.setTag(R.id.bean, itemData);
        // The untagged tag holds the detail URL, or null when the URL is empty; onClick treats a
        // null tag as not clickable. Both tags are rewritten on every bind because the row view is
        // recycled.
        holder.contentView.setTag(StringUtil.isNotEmpty(itemData.getDetailUrl()) ? itemData.getDetailUrl() : null);
        // 设置日期
        holder.dateView.setText(TimeUtils.formatTime(itemData.getPubTime()));
        // 设置标题（页面标题）
        holder.titleView.setText(itemData.getTitle());
        // 设置简介文本
        holder.introView.setText(itemData.getIntro());
        // Visibility is set in both branches because a recycled row may still show the state of a
        // previous item.
        if (StringUtil.isEmpty(itemData.getAuthor())) {
            holder.authorView.setVisibility(View.GONE);
        } else {
            holder.authorView.setVisibility(View.VISIBLE);
            holder.authorView.setText(itemData.getAuthor());
        }
        // 显示图片
        if (StringUtil.isEmpty(itemData.getPicUrl())) {
            holder.imageContainer.setVisibility(View.GONE);
        } else {
            holder.imageContainer.setVisibility(View.VISIBLE);
            // article_def is the drawable passed with the URL, and the load is tied to this
            // fragment.
            PickerImageLoader.loadImage(this, itemData.getPicUrl(), holder.imageView, R.drawable.article_def, true);
        }
        // 显示附件
        if (itemData.getFileNum() <= 0) {
            // A file count of zero or less hides the badge. A count of 3 shows the text "3" next
            // to the icon set in createItemView.
            holder.attachmentView.setVisibility(View.GONE);
        } else {
            holder.attachmentView.setVisibility(View.VISIBLE);
            holder.attachmentView.setText(Integer.toString(itemData.getFileNum()));
        }
    }


    /**
     * 创建适配器
     *
     */
    private GenericAdapter<NewInformationBean> createAdapter(final LayoutInflater inflater) {
        // createView builds a fresh row with its holder, and bindView reads that holder back from
        // the row's tag. bindView therefore relies on every convertView having come from
        // createItemView.
        GenericAdapter<NewInformationBean> adapter = new GenericAdapter<>(getActivity(),
                new ItemViewAdapter<NewInformationBean>() {
                    @Override
                    public void bindView(Context context, int position,
                                                View convertView, NewInformationBean itemData) {
                        ItemViewHolder holder =
                                (ItemViewHolder) convertView.getTag();
                        bindItem(itemData, holder);
                    }

                    @Override
                    public View createView(Context context, int position,
                                                NewInformationBean itemData) {
                        return createItemView(inflater);
                    }
                });

        return adapter;
    }

    private void checkArguments() {
        if (getArguments() == null) {
        }
    }

    /**
     * 创建列表项
     *
     */
    @NonNull
    private View createItemView(LayoutInflater inflater) {
        // 实列化视图结构
        View itemView = inflater.inflate(R.layout.new_information_item, null);
        // The holder caches the child view lookups so that bindItem does no findViewById per bind.
        // It is stored as the row's tag at the end.
        ItemViewHolder holder = new ItemViewHolder();
        holder.dateView = (TextView) itemView.findViewById(R.id.tv_information_date);
        holder.titleView = (TextView) itemView.findViewById(R.id.tv_information_title);
        holder.authorView = (TextView) itemView.findViewById(R.id.tv_informatinfion_item_author);
        holder.imageView = (ImageView) itemView.findViewById(R.id.biv_information_item_image);
        holder.introView = (TextView) itemView.findViewById(R.id.tv_information_item_content);
        holder.transmitLayout = (RelativeLayout) itemView.findViewById(R.id.rl_information_item_transmit);
        holder.contentView = itemView.findViewById(R.id.ll_content);
        // Taps on the content area go to this fragment's onClick, which dispatches on the view id.
        holder.contentView.setOnClickListener(this);
        holder.imageContainer = itemView.findViewById(R.id.fl_information_image);
        holder.attachmentView = (TextView) itemView.findViewById(R.id.tv_attachment);
        // 设置图标大小
        Drawable drawable = getResources().getDrawable(R.drawable.ic_fujian);
        // The bounds are 30 by 30 pixels, not dp. setCompoundDrawables uses the drawable's
        // existing bounds, so the icon would have no size without this call.
        drawable.setBounds(0, 0, 30, 30); // 大小
        holder.attachmentView.setCompoundDrawables(drawable, null, null, null);
        itemView.setTag(holder);
        return itemView;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_content) {
            // A null untagged tag means bindItem found no detail URL, so the tap is ignored.
            if(v.getTag() == null) {
                return;
            }
            WebViewActivity.Options options = new WebViewActivity.Options();
            NewInformationBean info = (NewInformationBean) v.getTag(R.id.bean);
            options.data = info;
            // Sharing is turned off for watermarked items. Collecting and the right button are
            // always on, and jumpFrom is set to 1.
            options.canShare = !info.isWaterMark();
            options.canCollect = true;
            options.showRightBtn = true;
            options.jumpFrom = 1;
            // The URL string is the untagged tag that bindItem stored on the row.
            WebViewActivity.startWebViewWithOptions(getActivity(), v.getTag().toString(), true, options);

        } else if (id == com.zenrinex.avchat.R.id.action_bar_right_clickable_imageview) {
            // The action bar's right image opens the settings fragment in a generic host activity.
            GenericFragmnetActivity.startFromContext(getActivity(), InformationSettingFragment.class, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Monitoring starts here and is stopped in onDestroy.
        ScreenLockMonitor.startMonitoring(getActivity());
        // Both helpers must exist before loadTitle and the loading config run, because both use
        // them.
        informationService = new ApiRequests(this);
        informationCache = new DataLoadTasks(this);
        checkArguments();
        TActionBarActivity activity = (TActionBarActivity) getActivity();
        loadTitle();
        ImageView rightView = ActionBarRightViews.addRightImageView(activity, R.drawable.title_icon_setting);
        rightView.setOnClickListener(this);
        // 创建公司信息内容
        View contentView = createLoadingConfigView(inflater, new CommonLoadingConfig<BaseEntity<NewInformationWrapper>>() {

            // pageIndex is the next page number to request. loadData resets it to 0 on an initial
            // load, and resolveCompletedType advances it after each result. loadedCount is the
            // total number of rows now in the adapter.
            private int pageIndex = 0;
            private int loadedCount = 0;

            @NonNull
            private UILoadingConfig.CompletedType resolveCompletedType(boolean init, BaseEntity<NewInformationWrapper> result) {
                // A null response ends paging without touching the adapter.
                if(result == null) {
                    return UILoadingConfig.CompletedType.LOADED_ALL;
                }
                List<NewInformationBean> informationList = result.obj.data;
                // An initial load replaces all rows, and later loads append. For example, an
                // initial page of 10 rows gives pageIndex 1, loadedCount 10 and NORMAL. A next
                // page of 4 rows gives pageIndex 2, loadedCount 14 and LOADED_ALL.
                if (init) {
                    pageIndex = 1;
                    adapter.replaceItems(informationList);
                    loadedCount = informationList == null ? 0 : informationList.size();
                } else {
                    pageIndex++;
                    if (informationList != null) {
                        adapter.addItems(informationList);
                    }
                    loadedCount += (informationList == null ? 0 : informationList.size());
                }

                // EMPTY is returned only when the total count is zero. An empty later page after
                // earlier rows reports LOADED_ALL instead.
                if(loadedCount == 0) {
                    return UILoadingConfig.CompletedType.EMPTY;
                }
                // A page shorter than the page size of 10 set in loadData means there is no
                // further page, so the two numbers must match.
                if(informationList == null || informationList.size() < 10) {
                    return UILoadingConfig.CompletedType.LOADED_ALL;
                }
                return UILoadingConfig.CompletedType.NORMAL;
            }

            @Override
            public View getExtraView() {
                // Returns the list view assigned in createContentView, so it is non-null only
                // after that call.
                return listView;
            }

            @Override
            public View createContentView(LayoutInflater inflater) {
                return InformationListFragment.this.createContentView(inflater);
            }

            @Override
            public Object loadData(boolean init, final AsyncProgress progress) {
                // 获取公司信息列表
                InformationListQueryParams params = new InformationListQueryParams();
                if (init) {
                    // A refresh restarts from page 0, so pages are numbered from zero.
                    pageIndex = 0;
                }
                params.setPageNum(pageIndex);
                params.setPageSize(10);
                params.setMsgType("news");
                // The callback only forwards the outcome to progress. Adapter changes happen in
                // load, not here.
                return informationService.queryInformationList(
                        params,
                        new ResultCallback<BaseEntity<NewInformationWrapper>>() {
                            @Override
                            public void onSuccess(BaseEntity<NewInformationWrapper> result) {
                                progress.complete(result);
                            }

                            @Override
                            public void onError(Throwable error) {
                                progress.fail(error);
                            }
                        }

                );
            }

            @Override
            public UILoadingConfig.CompletedType load(boolean init, BaseEntity<NewInformationWrapper> result) {
                return resolveCompletedType(init, result);
            }

            @Override
            public void handleLoadError(boolean refresh, Throwable error) {
                // Keeps the base error handling and adds a log entry.
                super.handleLoadError(refresh, error);
                Logger2.error(InformationListFragment.class, "load information list failed!", error);
            }
        });
        // Makes the loading wrapper fill its parent in both directions.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return contentView;
    }

    /**
     * A per-row cache of child views, filled in createItemView and read in bindItem through the
     * row's tag.
     */
    class ItemViewHolder {
        /**
         * 日期显示视图
         */
        TextView dateView;

        /**
         * 标题显示视图
         */
        TextView titleView;

        /**
         * 作者显示视图
         */
        TextView authorView;

        /**
         * 显示图片
         */
        ImageView imageView;

        /**
         * 简介文本显示视图
         */
        TextView introView;
        /**
         * 转发显示视图
         */
        RelativeLayout transmitLayout;
        /**
         * 内容视图
         */
        View contentView;

        /**
         * The container around imageView. bindItem hides the whole container when the item has no
         * picture URL.
         */
        View imageContainer;
        /**
         * 附件数量显示视图
         */
        TextView attachmentView;
    }

    @Override
    public void onDestroy() {
        // Pairs with startMonitoring in onCreateView.
        ScreenLockMonitor.stopMonitoring(getActivity());
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // When verification is due and the locked flag is set, the flag is cleared and this screen
        // closes without prompting. InformationSettingFragment sets that flag when its own check
        // is cancelled. Otherwise the pattern check starts, and cancelling it closes this
        // activity.
        if(ScreenLockMonitor.shouldVerify()) {
            if(ScreenLockMonitor.locked) {
                ScreenLockMonitor.locked = false;
                getActivity().finish();
            } else {
                PatternVerifyActivity.startVerifyForReset(getActivity(), new PatternResultCallback() {
                    @Override public void onPatternResult(String pattern, boolean isMatched) {

                    }
                    @Override public void onCancel() {

                        ToastUtil.show(getActivity(), "取消或手势密码验证错误");
                        getActivity().finish();
                    }
                });
            }
        }
    }
}
