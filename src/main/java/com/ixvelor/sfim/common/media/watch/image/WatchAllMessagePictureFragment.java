/*
 * Shows messages from WatchAllMessageViewModel in a four-column grid, seeded with one IM message,
 * and asks the view model for newer or older messages when scrolling stops at either end. start
 * packs the message and a safe-mode flag into a Bundle and opens this fragment in a generic host
 * activity. onCreateView reads them back, builds the binding and view model around the message,
 * and wires the scroll and position listeners. onActivityCreated then hands the message to the
 * view model. The scrollEnabled flag is shared by the scroll listener and the position callback,
 * so the grid follows reported positions only until the user first reaches an edge.
 */
package com.ixvelor.sfim.common.media.watch.image;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.fslinker.binding.FragmentWatchAllMessageBinding;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.common.media.viewmodel.WatchAllMessageViewModel;
import com.ixvelor.sfim.common.ui.layerview.TopLayerView;

public class WatchAllMessagePictureFragment extends TFragment {

    /**
     * Bundle keys written by start and read by loadArguments; both sides must use the same
     * strings.
     */
    private static final String INTENT_EXTRA_IMAGE = "INTENT_EXTRA_IMAGE";
    private static final String INTENT_EXTRA_IS_SAFE_MODE = "INTENT_EXTRA_IS_SAFE_MODE";
    /**
     * Stays null when no arguments were passed, and is handed as-is to the view model constructor
     * and to addMessage.
     */
    private IMMessage message;

    private WatchAllMessageViewModel adapter;
    private FragmentWatchAllMessageBinding binding;
    private TopLayerView topLayer;
    /**
     * Set true in onActivityCreated and cleared once scrolling settles at an edge; while it is
     * true, each position the view model reports scrolls the grid there.
     */
    private boolean scrollEnabled;

    /**
     * Defaults to false when the flag is absent; it decides whether topLayer is shown.
     */
    private boolean safeMode;


    /**
     * Must run before the view model is built in onCreateView, because that constructor takes
     * message.
     */
    private void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.message = (IMMessage) arguments.getSerializable(INTENT_EXTRA_IMAGE);
            this.safeMode = arguments.getBoolean(INTENT_EXTRA_IS_SAFE_MODE, false);
        }
    }

    /**
     * Example: start(ctx, msg, true) stores msg and true under the two keys and launches the host
     * activity with this fragment class.
     */
    public static void start(Context context, IMMessage message, boolean safeMode) {
        Bundle extras = new Bundle();
        extras.putSerializable(INTENT_EXTRA_IMAGE, message);
        extras.putBoolean(INTENT_EXTRA_IS_SAFE_MODE, safeMode);
        GenericFragmnetActivity.startFromContext(context, WatchAllMessagePictureFragment.class, extras);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Acts only once a drag or fling has fully stopped, so loads are not requested on
            // every frame of motion.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int firstCompletelyVisibleItemPosition = -1;
                int lastCompletelyVisibleItemPosition = -1;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // GridLayoutManager is checked first because it is a subclass of
                // LinearLayoutManager; any other manager leaves both positions at -1.
                if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager manager = (GridLayoutManager) layoutManager;
                    lastCompletelyVisibleItemPosition = manager.findLastVisibleItemPosition();
                    firstCompletelyVisibleItemPosition = manager.findFirstVisibleItemPosition();
                } else if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                    lastCompletelyVisibleItemPosition = manager.findLastVisibleItemPosition();
                    firstCompletelyVisibleItemPosition = manager.findFirstVisibleItemPosition();
                }
                // With 40 items, a last visible position of 39 meets 39 >= 39 and loads newer
                // messages.
                if (lastCompletelyVisibleItemPosition >= recyclerView.getLayoutManager().getItemCount() - 1) {
                    scrollEnabled = false;
                    adapter.loadNewerMessages();
                }
                // A first position of 0 loads older messages; in an empty grid both positions are
                // -1, so both loads run in the same idle event.
                if (firstCompletelyVisibleItemPosition <= 0) {
                    scrollEnabled = false;
                    adapter.loadOlderMessages();
                }
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView in the fragment lifecycle, so adapter already exists when
        // addMessage is called.
        super.onActivityCreated(savedInstanceState);
        scrollEnabled = true;
        adapter.addMessage(message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host must be a GenericFragmnetActivity, as start arranges; its action bar is hidden
        // because the layout supplies its own back button.
        super.onCreate(savedInstanceState);
        ((GenericFragmnetActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        loadArguments();
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_watch_all_message, container, false);
        topLayer = new TopLayerView(getActivity(), AccountManager.getCurrentUser().mobile);
        binding.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Two decorations with the same drawable draw lines both between rows and between columns.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        DividerItemDecoration horizontal = new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_2a2a2a));
        horizontal.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_2a2a2a));
        // The host must also be a TActionBarActivity for this cast to succeed.
        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TActionBarActivity) getActivity()).onNavigateUpClicked();
            }
        });
        binding.recyclerView.addItemDecoration(itemDecoration);
        binding.recyclerView.addItemDecoration(horizontal);
        binding.recyclerView.addOnScrollListener(scrollListener);
        adapter = new WatchAllMessageViewModel(message);
        binding.setViewModel(adapter);
        adapter.setPositionListener(new WatchAllMessageViewModel.OnPositionListener() {
            @Override
            public void onPositionReady(int position) {
                if (scrollEnabled) {
                    binding.recyclerView.scrollToPosition(position);
                }
            }
        });
        ((RelativeLayout) binding.getRoot()).addView(topLayer);
        // The top layer is added over the content and shown only in safe mode.
        if (!safeMode) {
            topLayer.setVisibility(View.GONE);
        } else {
            topLayer.setVisibility(View.VISIBLE);
        }
        return binding.getRoot();
    }
}
