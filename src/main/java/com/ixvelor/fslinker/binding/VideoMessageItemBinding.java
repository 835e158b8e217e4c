/*
 * Binds one video message to a relative layout holding a square image view and a text view. From
 * the message's video attachment, it loads the thumbnail path into the image view through
 * BindingAdapters.bindImageUrl and writes a duration string built by Util.getDurationString into
 * the text view. A click on the image passes the view and the message to the handler's
 * openPicture. setMessage and setHandler set dirty bits and request a rebind; executeBindings
 * recomputes the thumbnail and duration only when the message bit or the full-pass bit is set.
 */
package com.ixvelor.fslinker.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class VideoMessageItemBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    public final com.ixvelor.sfim.common.ui.imageview.SquareImageView imageView;
    /**
     * The text view that shows the duration string; it has no public field.
     */
    @NonNull
    private final android.widget.TextView mboundView2;
    // variables
    @Nullable
    private com.netease.nimlib.sdk.msg.model.IMMessage message;
    @Nullable
    private com.ixvelor.sfim.common.media.viewmodel.WatchAllMessageViewModel handler;

    // runtime
    @Nullable
    private final android.view.View.OnClickListener clickCallback;
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;

    public VideoMessageItemBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        // Zero observable slots, so onFieldChange returns false.
        super(bindingComponent, root, 0);
        // Three slots: the root layout at 0, the image view at 1 and the duration text at 2.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.imageView = (com.ixvelor.sfim.common.ui.imageview.SquareImageView) bindings[1];
        this.imageView.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // listeners
        clickCallback = new android.databinding.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 is the full-pass bit, in both masks 0x4 and 0x5, so the first pass
                // attaches the listener and fills both the image and the duration.
                dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 3 is the message and id 6 the handler; other ids return false.
        if (3 == variableId) {
            setMessage((com.netease.nimlib.sdk.msg.model.IMMessage) variable);
        }
        else if (6 == variableId) {
            setHandler((com.ixvelor.sfim.common.media.viewmodel.WatchAllMessageViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setMessage(@Nullable com.netease.nimlib.sdk.msg.model.IMMessage message) {
        this.message = message;
        synchronized(this) {
            // Bit 0x1 is in mask 0x5 only, so a new message refreshes the thumbnail and duration
            // text without reattaching the listener.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public void setHandler(@Nullable com.ixvelor.sfim.common.media.viewmodel.WatchAllMessageViewModel handler) {
        this.handler = handler;
        synchronized(this) {
            // Bit 0x2 is in no mask; the click reads the current handler itself, so no view update
            // is needed.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        final com.netease.nimlib.sdk.msg.model.IMMessage message = this.message;
        com.ixvelor.sfim.common.media.viewmodel.WatchAllMessageViewModel handler = this.handler;
        // Despite its name, this holds the formatted duration text that goes to mboundView2, not a
        // path.
        java.lang.String messageAttachmentGetThumbPathToString = null;
        com.netease.nimlib.sdk.msg.attachment.MsgAttachment messageAttachment = null;
        long messageAttachmentCastVideoAttachmentDuration = 0;
        com.netease.nimlib.sdk.msg.attachment.VideoAttachment messageAttachmentCastVideoAttachment = null;
        java.lang.String messageAttachmentCastVideoAttachmentGetThumbPath = null;

        if ((dirtyFlags & 0x5L) != 0) {

                if (message != null) {
                    // read message.attachment
                    messageAttachment = message.getAttachment();
                }


                // read (VideoAttachment) message.attachment
                messageAttachmentCastVideoAttachment = (com.netease.nimlib.sdk.msg.attachment.VideoAttachment) messageAttachment;


                // A null message or attachment casts to null, which leaves the duration at 0 and
                // the thumbnail path null.
                if (messageAttachmentCastVideoAttachment != null) {
                    // read ((VideoAttachment) message.attachment).duration
                    messageAttachmentCastVideoAttachmentDuration = messageAttachmentCastVideoAttachment.getDuration();
                    // read ((VideoAttachment) message.attachment).thumbPath
                    messageAttachmentCastVideoAttachmentGetThumbPath = messageAttachmentCastVideoAttachment.getThumbPath();
                }


                // format the duration for display
                messageAttachmentGetThumbPathToString = com.halilibo.bettervideoplayer.utility.Util.getDurationString(messageAttachmentCastVideoAttachmentDuration, false);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            this.imageView.setOnClickListener(clickCallback);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // The image and the duration text are refreshed together from the same attachment in
            // one pass.
            com.ixvelor.sfim.main.adapter.BindingAdapters.bindImageUrl(this.imageView, messageAttachmentCastVideoAttachmentGetThumbPath);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, messageAttachmentGetThumbPathToString);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {

        com.netease.nimlib.sdk.msg.model.IMMessage message = this.message;
        com.ixvelor.sfim.common.media.viewmodel.WatchAllMessageViewModel handler = this.handler;
        // handler != null
        boolean handlerJavaLangObjectNull = false;



        // A null handler makes the click a no-op; the message is passed as it is, even when null.
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {






            handler.openPicture(callbackArg_0, message);
        }
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): message
        flag 1 (0x2L): handler
        flag 2 (0x4L): null
    flag mapping end*/
}
