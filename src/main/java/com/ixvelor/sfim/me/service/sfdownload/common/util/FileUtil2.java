/*
 * Opens a file for writing a download after a fixed series of checks. The checks run in this
 * order: external storage is mounted, the directory exists or can be made, the directory is
 * writable, and enough bytes are free. Each failed check throws its own FileBaseException subtype.
 * An existing file can optionally be emptied first. The returned RandomAccessFile has its pointer
 * at the end of the file, so new data is appended. The checks rely on SdcardUtil, which in turn
 * uses this class's separator.
 */
package com.ixvelor.sfim.me.service.sfdownload.common.util;

import android.util.Log;

import com.ixvelor.sfim.me.service.sfdownload.exception.NoPathException;
import com.ixvelor.sfim.me.service.sfdownload.exception.NoSdcardException;
import com.ixvelor.sfim.me.service.sfdownload.exception.PathNoAuthException;
import com.ixvelor.sfim.me.service.sfdownload.exception.SdcardNoSpaceException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtil2 {
	/**
	 * Platform path separator. SdcardUtil.createDirs also uses it when rebuilding directory paths.
	 */
	public static final String separator = System.getProperty("file.separator");

	/**
	 * <pre>
	 * 根据指定文件路径创建RandomAccessFile。
	 * 检查其父目录路径是否存在，不存在则尝试创建（包含多级目录），目录的可写权限和剩余空间。
	 * callers must be capable of dealing with storage being unavailable
	 * creates the file path if it doesn't exist. if the path
	 * exists, checks that it is writable, has disk space, etc.
	 * </pre>
	 * @param path 目录路径
	 * @param fileName 文件名称
	 * @param size 最小存储空间大小
	 * @param overwrite 是否覆盖存在的文件
	 * @return 可操作磁盘文件
	 * @throws NoSdcardException SD卡不存在
	 * @throws IOException 创建或清除文件可能异常
	 * @throws NoPathException 目录路径不存在且创建失败
	 * @throws PathNoAuthException 访问无权限
	 * @throws SdcardNoSpaceException SD卡空间不足
	 */
	public static RandomAccessFile createRandomAccessFile(String path, String fileName, long size, boolean overwrite) throws NoSdcardException, IOException, NoPathException, PathNoAuthException, SdcardNoSpaceException {

		// callers must be capable of dealing with storage being unavailable
		// creates the file path if it doesn't exist. if the path
		// exists, checks that it is writable, has disk space, etc.
		String fileWholePath = path + separator + fileName;

		// 判断存储是否正常
		if (!SdcardUtil.isSdcardMounted()) {
			throw new NoSdcardException("SD card is not exist");
		}

		// 存储路径目录是否存在，多级目录
		File pathFile = new File(path);
		// Creation only succeeds under the storage root, because SdcardUtil.createDirs walks up to
		// that root. A missing directory anywhere else ends in NoPathException.
		if (!pathFile.exists()) {
			if (!SdcardUtil.createDirs(path)) {
				throw new NoPathException("create path [" + path + "] failed");
			}
		}

		// 是否可写
		if (!pathFile.canWrite()) {
			throw new PathNoAuthException("path [" + path + "] no write auth");
		}

		// 可用空间大小
		if (SdcardUtil.getAvailableSize() < size) {
			throw new SdcardNoSpaceException("SD card has no space");
		}

		File file = new File(fileWholePath);
		// Without overwrite, an existing file is kept and later writes go after its last byte. A
		// missing file is created by the rw open below.
		if (file.exists() && overwrite) {
			// delete and recreate
			try {
				file.delete();
				file.createNewFile();
			} catch (IOException e) {
				throw e;
			}
		}

		RandomAccessFile raf = new RandomAccessFile(fileWholePath, "rw");

		try {
			// Putting the pointer at the current length makes writes append, which lets a download
			// continue where it stopped. After the overwrite branch the length is 0, so writing
			// starts at the beginning.
			raf.seek(file.length());
		} catch (IOException e) {
			try {
				raf.close();
			} catch (IOException closeException) {
				Log.e("FileUtil", Log.getStackTraceString(closeException));
			}
			Log.e("FileUtil", Log.getStackTraceString(e));
		}

		return raf;
	}
}
