/*
 * Wraps Android external storage: its root path, whether it is mounted, its free bytes, and
 * creating a chain of directories below the root. FileUtil2 runs these checks before opening a
 * download file. createDirs uses getSdcardPath as the point where its chain starts.
 */
package com.ixvelor.sfim.me.service.sfdownload.common.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import evvirel.commons.util.Logger2;

public class SdcardUtil {
	
	/**
	 * <pre>
	 * 获取存储卡的绝对路径。
	 * </pre>
	 * @return 存储卡的绝对路径
	 */
	public static String getSdcardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	/**
	 * <pre>
	 * 创建多级目录。
	 * path所对应的目录层级全部都要存在或创建成功。
	 * </pre>
	 * @param path 多级目录格式的路径
	 * @return 路径中的目录是否都成功存在（或创建成功，包括已存在）
	 */
	public static boolean createDirs(String path) {
		String sdcard = SdcardUtil.getSdcardPath();
		
		boolean isExist = false;
		List<String> subPathList = new ArrayList<String>();
		
		/*
		 *  deep first（根据返回值确认所有目录是否存在，若已存在，重复创建并不破坏）
		 */
		String noExistPath = path;
		// Walks upward with getParent, collecting each name, until the path string exactly equals
		// the root. Reaching the top of the file system gives null and a false result. For root
		// /storage/emulated/0 and path /storage/emulated/0/a/b, the list becomes [b, a].
		while (true) {
			if (noExistPath == null) { // 路径不在存储卡下
				break;
			}
			
			if (noExistPath.equals(sdcard)) { // all exist
				isExist = true;
				break;
			}
			
			File f = new File(noExistPath);
			subPathList.add(f.getName()); // 目录路径分段
			noExistPath = f.getParent(); // 多级目录，逐级向上寻找存储卡根目录
		}
		
		/*
		 *  then post first（一层一层地创建目录）
		 */
		if (isExist) {
			String parentPath = sdcard;
			// Names are added back in reverse order, so a is made before a/b. Existing directories
			// are skipped, and the first mkdirs failure returns false.
			for (int index = subPathList.size() - 1; index >= 0; index--) {
				parentPath = parentPath + FileUtil2.separator + subPathList.get(index);
				File f = new File(parentPath);
				if (!f.exists() && !f.mkdirs()) { // 创建失败
					return false;
				}
			}
		}
		return isExist;
	}

	/**
	 * <pre>
	 * 存储卡（若不是sdcard而是系统内部自带无更换的物理内存，仍然会认为是sdcard并存储在内存中。若是物理sdcard，需要根据文件的键值存放于不同的目录中）状态是否正常。
	 * 只判断了最简单的一种情况。
	 * </pre>
	 * @return true表示正常，其他false表示不正常
	 */
	public static boolean isSdcardMounted() {
		// Only MEDIA_MOUNTED counts. Read-only, removed or any other state returns false.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
	
	/**
	 * <pre>
	 * 返回存储卡的可用空间，单位byte。
	 * </pre>
	 * @return 存储卡的可用空间，单位byte
	 */
	public static long getAvailableSize() {
		long blockSize = 0;
		int availableBlocks = 0;
		
		try {
			StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
			blockSize = sf.getBlockSize();
			availableBlocks = sf.getAvailableBlocks();
		} catch (Exception e) {
			Logger2.error(SdcardUtil.class, "Exception.", e);
			return 0;
		}
		
		// blockSize is a long, so the product is computed in long arithmetic. A failed query
		// returns 0 instead.
		return blockSize * availableBlocks;
	}
}
