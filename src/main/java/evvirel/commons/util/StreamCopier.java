/*
 * Copies an InputStream into an OutputStream through a buffer of the requested size, and returns
 * the number of bytes moved. Neither stream is closed, so the caller keeps ownership of both.
 */
package evvirel.commons.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * stream工具类
 */
public abstract class StreamCopier {

    /**
     * 复制stream
     * 
     * <pre>
     * 涉及的stream均不负责关闭
     * 
     * target: 目标stream，复制完成后，为保存数据的消费者(consumer)。外部stream使用完后，应负责关闭。
     * </pre>
     * 
     * @param source
     *            数据源stream
     * @param target
     *            目标stream
     * @param cacheBytesLength
     *            缓存区字节数要求
     * @return 读取的字节长度
     * @throws NullPointerException
     *             参数source或target为null
     * @throws IllegalArgumentException
     *             cacheBytesLength小于等于0
     * @throws IOException
     */
    public static long copy(InputStream source, OutputStream target, int cacheBytesLength)
            throws IOException {

        if (source == null || target == null) {
            throw new NullPointerException();
        }

        // A buffer of zero length would make read return 0 forever, which is one reason this check
        // matters.
        if (cacheBytesLength <= 0) {
            throw new IllegalArgumentException("The parameter of cacheBytesLength should be"
                    + " great than zero.");
        }

        long ret = 0l;
        
        byte[] buffer = new byte[cacheBytesLength];
        int offset = 0;
        // read returns -1 at the end of the stream, which ends the loop. With a 4096-byte buffer,
        // a 10000-byte source is copied in chunks of 4096, 4096 and 1808, and the method returns
        // 10000.
        while ((offset = source.read(buffer)) > 0) {
            target.write(buffer, 0, offset);
            ret += offset;
        }
        
        // The target is flushed once at the end, so buffered targets hold all the data when the
        // method returns.
        target.flush();

        return ret;
    }
}
