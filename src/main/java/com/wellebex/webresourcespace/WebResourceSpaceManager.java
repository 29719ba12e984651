/*
 * Enforces a disk limit on downloaded web resource widgets using least-recently-used eviction.
 * Callers record each widget access with updateWidgeIDAccessTime, set the limit in kilobytes
 * through spaceUnitConvert2Byte, then call widgetMaxCacheSpaceJudge, which sizes each tracked
 * widget's folder under the sandbox data directory, sorts widgets by last access time and deletes
 * the oldest folders until the excess is covered. The access map and the limit are static; map
 * changes made here are guarded by an instance lock on the singleton.
 */
package com.wellebex.webresourcespace;

import android.text.TextUtils;

import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WebResourceSpaceManager {

	private static class WebResourceSpaceManagerInstanceHolderClass {
		/**
		 * The holder class is loaded, and the single instance created, only when getInstance first
		 * runs.
		 */
		private static WebResourceSpaceManager instanceHolder = new WebResourceSpaceManager();
	}
	
	public static WebResourceSpaceManager getInstance(){
		return WebResourceSpaceManagerInstanceHolderClass.instanceHolder;
	}
	
	private String TAG = this.getClass().getSimpleName();
	
	/**
	 * widgetID与最后一次访问时间对应Map
	 */
	public static Map<String, Long> widgetIDLastAccessTimeMap = new HashMap<String, Long>();
	
	/**
	 * Guards the access map during updates and eviction so an access record is not written while
	 * the map is being iterated.
	 */
	private Object lock = new Object();
	
	/**
	 * -1 disables eviction entirely; any other value is a limit in bytes.
	 */
	public static long maxCacheSize = -1; // 默认为无限制
	
	private String WebResourceDirectory = GmuUtils.getSandBoxPathNoSlash()+"/data"; // 资源组件存放根目录
	
	/**
	 * 为true时，本次下载的zip压缩包中的widget（h5ZipWidgetIdNames）不能被删除
	 */
	public static boolean spaceJudgeForH5ZipWidgetFlag = false;
	/**
	 * Widget IDs from the current zip download that eviction skips when isH5ZipPackage is true.
	 */
	private Set<String> h5ZipWidgetIdNames = new HashSet<String>();
	
	/**
	 * 更新组件最后访问时间
	 * @param widgetID
	 */
	public void updateWidgeIDAccessTime(String widgetID){
		try {
			// Blank IDs are ignored, so this method never adds an empty key to the map.
			if(TextUtils.isEmpty(widgetID)) return;
			synchronized (this.lock) {
				widgetIDLastAccessTimeMap.put(widgetID, System.currentTimeMillis());
				LogUtils.d(TAG, "更新组件访问时间:  " + "组件widgetID=" + widgetID +"被访问了, " + "时间=" +System.currentTimeMillis());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 单位转换byte（乘以1024）
	 * @param spaceSize
	 */
	public long spaceUnitConvert2Byte(long spaceSize){
		try {
			// Negative sizes leave the previous limit in place and return it; e.g. 100 becomes
			// 102400 bytes, stored in the static limit as a side effect.
			if (spaceSize >= 0) {
				maxCacheSize = spaceSize * 1024;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return maxCacheSize;// 以byte为单位
	}
	
	
	/**
	 * 删除根目录
	 * @param root
	 */
	public void deleteAllFiles(String root){
		try {
			if(TextUtils.isEmpty(root)) return;
			
			File file = new File(root);
			if(file.exists()){
				// Contents are removed first because File.delete fails on a non-empty directory.
				deleteAllFilesHelper(file);
				file.delete();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void deleteAllFilesHelper(File root){
		File files[] = root.listFiles();
		if(files != null){
			for(File f: files) {
		 		if(f.isDirectory()){
		   			deleteAllFilesHelper(f);
		     		try{
		     			f.delete();
		    		} catch(Exception e) {
		    			LogUtils.e("exception",e.getMessage());
		    		}
	   	 		} else{
		     		if(f.exists()){ 
		     			// For a plain file listFiles returns null, so this recursive call does
		     			// nothing and the file is deleted next.
		     			deleteAllFilesHelper(f);
		       			try{
		       				f.delete();
		        		}
		        		catch(Exception e){
		        			LogUtils.e("exception",e.getMessage());
		        		}
		      		}
	   	 		}
			}	
		}
	}
	
	
	/** 
	* 拿到文件夹的大小(递归) 
	*/
	public long getDirSize(File f) {
		long size = 0;
		// A missing path counts as 0; directories sum their children recursively and files add
		// their length.
		if (f.exists()) {
			// 查看该路径是否目录
			if (f.isDirectory()) {
				File[] fileLists = f.listFiles();
				for (File temp : fileLists) {
					// 如果是目录就继续递归查找它的文件
					long fileSize = getDirSize(temp);
					size += fileSize;
				}
			} else {
				size += f.length();
			}
		}
		return size;
	}
	
	
	/**
	 * 比较方法根据widgetID最后访问时间去排序, 升序排列
	 */
	private Comparator<Map.Entry<String, Long>> ComparatorImpl = new Comparator<Map.Entry<String, Long>>() {
		
		@Override
		public int compare(Map.Entry<String, Long> entry1, Map.Entry<String, Long> entry2) {
			// Ascending order puts the least recently accessed widget first, so it is evicted
			// first.
			return entry1.getValue().compareTo(entry2.getValue());
		}
	};
	
	/**
	 * 组件最大硬盘缓存空间判断  根据LRU缓存算法来进行删除widget
	 */
	public void widgetMaxCacheSpaceJudge(boolean isH5ZipPackage){
		
		try {
			//不对组件进行最大缓存磁盘空间 进行处理
			if (maxCacheSize == -1) {
				return;
			}
			
			// For zip-package checks, eviction only runs when the flag is set.
			if(isH5ZipPackage && !spaceJudgeForH5ZipWidgetFlag){
				return;
			}
			
			synchronized (this.lock) {
				
				LogUtils.d(TAG, "组件最大缓存空间判断程序开始....... ");
				
				// 组建判断大小
				if (widgetIDLastAccessTimeMap.size() > 0) {
					
					// 组件磁盘空间大小map
					Map<String, Long> widgetIDSpaceMap = new HashMap<String, Long>();
					// 临时集合，用来存储需要删除内存空间的widgetName (如果不删除widget或者对应存储空间已经删除，则会存在删除widget数量为0的情况)
					List<String> temp = new ArrayList<String>();
					long curWidgetDirAllSize = 0;
					
					// 组件最大硬盘缓存判断
					for (String dirName : widgetIDLastAccessTimeMap.keySet()) {
						try {
							File file = new File(WebResourceDirectory + File.separator + dirName);
							if (file.exists()) {
								long dirSize = getDirSize(file);
								widgetIDSpaceMap.put(dirName, dirSize);
								curWidgetDirAllSize += dirSize;
								LogUtils.d(TAG, "现在当前widgetID="+ dirName + "的空间大小为" + dirSize);
							}else{
								// Tracked widgets whose folder is gone are sized 0 so the size
								// lookup during eviction still finds an entry.
								widgetIDSpaceMap.put(dirName, (long)0);
								LogUtils.d(TAG, "现在当前widgetID="+ dirName + "的空间大小为0");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					long needDeleteSize = 0;
					long clearSize = 0; //已经清理空间大小
					
					// Example: limit 100 KB (102400 bytes) and total 150 KB give needDeleteSize 50
					// KB; if the two oldest widgets hold 30 KB and 40 KB, clearSize reaches 70 KB
					// after the second and the loop stops, selecting both.
					if(curWidgetDirAllSize > maxCacheSize){
						needDeleteSize = curWidgetDirAllSize - maxCacheSize;
						LogUtils.d(TAG, "现在当前空间总大小为：" + curWidgetDirAllSize + "   需要删除的空间大小为：" + needDeleteSize);
						
						List<Map.Entry<String, Long>> mapList = new ArrayList<Map.Entry<String, Long>>(widgetIDLastAccessTimeMap.entrySet());
						Collections.sort(mapList, ComparatorImpl); // 排序
						//遍历 
						for (Map.Entry<String, Long> item : mapList) {
							try {
								String widgetID = item.getKey();
								
								if (isH5ZipPackage && h5ZipWidgetIdNames.contains(widgetID)) {
									LogUtils.d(TAG, "原本需要删除组件widgetID=" + widgetID + ",其空间大小为=" + widgetIDSpaceMap.get(widgetID) + ",但是这个Widget是本次下载下来的资源压缩包，故不删除");
									continue;
								}
								clearSize += widgetIDSpaceMap.get(widgetID);
								LogUtils.d(TAG, "删除组件widgetID=" + widgetID + ",其空间大小为=" + widgetIDSpaceMap.get(widgetID));
								temp.add(widgetID);
								// Stops as soon as the freed total covers the excess; zero-size
								// widgets reached before that are also selected.
								if(clearSize >= needDeleteSize) break;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						//删除组件存储空间
						if(temp.size() > 0){
							for(String tempElement : temp){
								try {
									if(!TextUtils.isEmpty(tempElement)){
										String oldWidgetDir = WebResourceDirectory + File.separator + tempElement;
										// Deletes the folder and drops the widget from the access
										// map, so it is no longer sized or ranked until accessed
										// again.
										deleteAllFiles(oldWidgetDir);
										widgetIDLastAccessTimeMap.remove(tempElement);
										LogUtils.d(TAG, "删除组件widgetID="+ tempElement +"的空间");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						
					}
					
				}
				
				LogUtils.d(TAG, "组件最大缓存空间判断程序结束....... ");
				LogUtils.d(TAG, " ");
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
