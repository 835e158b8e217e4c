/*
 * Binds one image message to a square image view. The view loads the thumbnail URL of the
 * message's image attachment through BindingAdapters.bindImageUrl, and a click passes the view and
 * the message to the handler's openPicture. setMessage and setHandler each set a dirty bit and
 * request a rebind; executeBindings uses the bits to decide whether to reload the image, attach
 * the click listener, or both. No observable fields are watched, so nothing rebinds until a setter
 * or invalidateAll is called.
 */
package com.ixvelor.fslinker.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ImageMessageItemBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    public final com.ixvelor.sfim.common.ui.imageview.SquareImageView imageView;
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

    public ImageMessageItemBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        // Zero observable slots: message and handler are plain values, so onFieldChange returns
        // false.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.imageView = (com.ixvelor.sfim.common.ui.imageview.SquareImageView) bindings[0];
        this.imageView.setTag(null);
        setRootTag(root);
        // listeners
        clickCallback = new android.databinding.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 is the full-pass bit. Masks 0x5 and 0x4 both contain it, so a full pass
                // attaches the listener and loads the thumbnail.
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
        // Id 3 is the message and id 6 the handler; unmatched ids return false.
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
            // Bit 0x1 is in mask 0x5 but not 0x4, so a new message reloads the thumbnail but
            // leaves the listener as it is.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public void setHandler(@Nullable com.ixvelor.sfim.common.media.viewmodel.WatchAllMessageViewModel handler) {
        this.handler = handler;
        synchronized(this) {
            // Bit 0x2 appears in no mask, so a handler change alone touches no view; the click
            // path reads the field when it fires.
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
        java.lang.String messageAttachmentThumbUrl = null;
        com.netease.nimlib.sdk.msg.attachment.MsgAttachment messageAttachment = null;
        com.netease.nimlib.sdk.msg.attachment.ImageAttachment messageAttachmentCastImageAttachment = null;

        // After setMessage alone the flags are 0x1, and 0x1 & 0x5 is nonzero, so the URL is
        // recomputed. After setHandler alone they are 0x2, and 0x2 & 0x5 is 0, so this block is
        // skipped.
        if ((dirtyFlags & 0x5L) != 0) {

                if (message != null) {
                    // read message.attachment
                    messageAttachment = message.getAttachment();
                }


                // read (ImageAttachment) message.attachment
                messageAttachmentCastImageAttachment = (com.netease.nimlib.sdk.msg.attachment.ImageAttachment) messageAttachment;


                // A null message leaves the attachment null, the cast of null stays null, and the
                // URL then remains null.
                if (messageAttachmentCastImageAttachment != null) {
                    // read ((ImageAttachment) message.attachment).thumbUrl
                    messageAttachmentThumbUrl = messageAttachmentCastImageAttachment.getThumbUrl();
                }
        }
        if ((dirtyFlags & 0x4L) != 0) {
            this.imageView.setOnClickListener(clickCallback);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // Passes a null URL when there is no message or attachment.
            com.ixvelor.sfim.main.adapter.BindingAdapters.bindImageUrl(this.imageView, messageAttachmentThumbUrl);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {

        com.netease.nimlib.sdk.msg.model.IMMessage message = this.message;
        com.ixvelor.sfim.common.media.viewmodel.WatchAllMessageViewModel handler = this.handler;
        // handler != null
        boolean handlerJavaLangObjectNull = false;



        // With no handler a click does nothing; the message is passed even when null.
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
