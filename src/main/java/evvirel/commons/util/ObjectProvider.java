/*
 * A ContentProvider base class that turns query into a remote call taking a Serializable object
 * and returning one. The caller encodes a serialized Payload with ByteCodec into selectionArgs[0].
 * query decodes it, checks that it is a Payload, and passes the inner object to the subclass's
 * handle. It then serializes handle's result inside a new Payload and returns it as the only cell
 * of a one-row cursor. insert, update and delete always throw, and the cancellable query overload
 * is routed to the base implementation. Malformed input ends in UnsupportedOperationException or
 * RuntimeException, never in a null cursor.
 */
package evvirel.commons.util;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.io.StreamCorruptedException;

/**
 * 跨进程Object交互ContentProvider
 * 
 * <p>
 * 与标准的ContentProvider的区别
 * 
 * <ol>
 * <li>insert、delete、update接口不支持
 * <li>query方法selectionArgs仅支持ByteCodec后的Serializable对象，其selection和sortOrder参数均不使用
 * <li>query方法返回的Cursor仅含一行，其中为序列化后的结果对象
 * <li>query方法失败处理, 抛出UnsupportedOperationException，而不是返回null
 * </ol>
 * </p>
 */
public abstract class ObjectProvider extends ContentProvider {

    /**
     * binder通讯负载，包装传送的Serializable对象
     */
    static class Payload implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * This may be null, for example when handle has no result to return.
         */
        private Serializable data;

        public Payload(Serializable data) {

            this.data = data;
        }

        public Serializable getData() {

            return data;
        }
    }

    /** binder事务负载过大或配置错误异常 */
    public static class RemoteTooLargeOrConfigException extends RuntimeException {
    }

    /**
     * One exception instance is created for each provider and reused, so every rejection carries
     * the same stack trace.
     */
    private UnsupportedOperationException unsupportedError = new UnsupportedOperationException(
            "current Provider can only be called by ObjectProvider API.");

    /**
     * 处理一次query请求
     * 
     * @param uri
     *            请求的URI
     * @param payload
     *            交互数据
     * @return 返回给调用方的数据
     */
    public abstract Serializable handle(Uri uri, Serializable payload);

    @Override
    public boolean onCreate() {

        return true;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {

        throw unsupportedError;
    }

    @Override
    public final String getType(Uri uri) {

        // For the authority com.x.prefs, this returns
        // "vnd.android.cursor.item/vnd.com.x.prefs.item".
        return "vnd.android.cursor.item/vnd." + uri.getAuthority() + ".item";
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {

        throw unsupportedError;
    }

    /**
     * @param uri
     *            请求的URI
     * @param selectionArgs
     *            ByteCodec后的Serializable对象
     * 
     */
    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Object data = null;

        // Only the first selection argument is used, and projection, selection and sortOrder are
        // ignored.
        if (selectionArgs == null || selectionArgs.length <= 0 || selectionArgs[0] == null) {
            throw unsupportedError;
        }

        byte[] input = ByteCodec.decode(selectionArgs[0]);

        // byte[] -> Serializable
        try {
            data = new ObjectInputStream(new ByteArrayInputStream(input)).readObject();
        }
        catch (OptionalDataException e) {
            // Stream-format problems are reported as unsupported input, while other I/O and
            // class-loading failures are wrapped in RuntimeException.
            throw unsupportedError;
        }
        catch (StreamCorruptedException e) {
            throw unsupportedError;
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
        catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }

        // This checks the type of the object only after it has been fully deserialized.
        if (!(data instanceof Payload)) {
            throw unsupportedError;
        }

        // handle runs on the provider's binder thread in the calling process's request, and any
        // exception it throws reaches the caller.
        Serializable ret = this.handle(uri, ((Payload) data).getData());

        MatrixCursor c = new MatrixCursor(new String[] { "DEFAULT" });

        // Serializable -> byte[]
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            // The result is wrapped even when it is null, so the caller always receives a Payload.
            new ObjectOutputStream(output).writeObject(new Payload(ret));
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }

        // The row holds a blob in the single "DEFAULT" column, which the caller reads and
        // deserializes itself.
        c.newRow().add(output.toByteArray());
        return c;
    }

    /**
     * Supported only for Android 4.1 and later
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder, CancellationSignal cancellationSignal) {

        // The platform's default implementation is expected to forward to the five-argument query,
        // so the same decoding path applies.
        return super.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        throw unsupportedError;
    }
}
