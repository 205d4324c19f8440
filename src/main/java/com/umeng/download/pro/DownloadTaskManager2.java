/*
 * Tracks download tasks by id in a SparseArray and hands them to one of three executors from the
 * socialbase DownloadManager. addTask starts a task, registers it, then picks the executor from
 * the task's priority. removeTask, cancelTask and removeTaskObject take it back out, and
 * removeFromExecutor mirrors addTask's executor choice to drop queued work. Every change to the
 * map holds the DownloadTaskManager2 class lock, and most entry points first purge tasks that are
 * no longer running.
 */
package com.umeng.download.pro;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public class DownloadTaskManager2{
	/**
	 * Counts addTask calls since the last periodic sweep; when it has reached 500, the next add
	 * purges stopped tasks and resets it to 0 instead of incrementing.
	 */
	private int mTaskCount = 0;
	/**
	 * downloading tasks
	 */
	private volatile SparseArray<DownloadTask> mTasks = new SparseArray<>();
	
	
	/**
	 * Purges first, so a task that has stopped running is dropped silently and null is returned;
	 * otherwise the task is cancelled, dequeued and removed, and returned to the caller.
	 */
	public DownloadTask removeTask(int id) {
		synchronized (DownloadTaskManager2.class) {
			removeInvalidTasks();
			DownloadTask task = mTasks.get(id);
			if(task != null){
				task.cancel();
				removeFromExecutor(task);
				mTasks.remove(id);
				return task;
			}
		}
		return null;
	}
	
	
	/**
	 * Only running tasks survive the purge, so the list holds ids of live tasks; ids come from
	 * each task's getId(), not from the map key.
	 */
	public List<Integer> getTaskIds(){
		synchronized (DownloadTaskManager2.class) {
			removeInvalidTasks();
			List<Integer> ids = new ArrayList<Integer>();
			for (int i = 0; i < mTasks.size(); i++) {
				DownloadTask task = mTasks.get(mTasks.keyAt(i));
				if(task != null){
					ids.add(task.getId());
				}
            }
			return ids;
		}
	}
	
	/**
     * add task to the downloading tasks
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void addTask(DownloadTask task) {
        // start() runs before the lock is taken, so the task is started before it becomes visible
        // in mTasks.
        task.start();
        synchronized (DownloadTaskManager2.class) {
        	
        	if(mTaskCount >= 500){
        		removeInvalidTasks();
        		mTaskCount = 0;
        	}else{
        		mTaskCount++;
        	}
  
        	// put replaces any task already stored under the same id without cancelling it.
        	mTasks.put(task.getId(), task);

           
        }
        DownloadRequest2 request = task.getRequest();
        try{
        	 ExecutorService service = com.ss.android.socialbase.downloader.downloader.DownloadManager.getDownloadExecutor();
             if(request != null && request.getDownloadInfo() != null){
            	 // For a matching mime type and a setting value of 1 (the default when unset), the
            	 // priority is forced to 3 so the task goes to the priority executor below.
            	 if(encodeString("").intern().equals(request.getDownloadInfo().getMimeType())){
            		 int times = SettingsProvider.getDefault().getInt(encodeString("").intern(), 1);
            		 if(times == 1){
            			 request.getDownloadInfo().setPriority(3);
            		 }
            	 }
            	  // Priority 3 selects the priority executor, 4 the serial one; any other value
            	  // keeps the default download executor. removeFromExecutor repeats this choice
            	  // and must stay in step with it.
            	  switch(request.getDownloadInfo().getPriority()){
                  	case 3:
                  		service = com.ss.android.socialbase.downloader.downloader.DownloadManager.getPriorityExecutor();
                  		break;
                  	case 4:
                  		service = com.ss.android.socialbase.downloader.downloader.DownloadManager.getSerialExecutor();
                  		break;
                  }
             }
             if(service != null){
            	 // A per-task setting chooses submit, which keeps a Future that removeFromExecutor
            	 // can cancel, over execute, which keeps nothing.
            	 if(SettingsProvider.get(task.getId()).getBoolean(encodeString("").intern(), false)){
            		 Future future = service.submit(task);
            		 task.setFuture(future);
            	 }else{
            		 service.execute(task);
            	 }
             }else{
            	 StatReporter.sendTaskStat(request.getFileCheckListener(),request.getDownloadInfo(),
            			 new DownloadException(1003, encodeString("").intern()), request.getDownloadInfo() != null ? request.getDownloadInfo().getStatus() : 0);
             }  
        }catch (Exception e) {
        	// Executor failures are reported with code 1003 and the exception text; the status
        	// falls back to 0 when the request has no download info. The task stays in mTasks
        	// either way.
        	if(request != null){
        		StatReporter.sendTaskStat(request.getFileCheckListener(),request.getDownloadInfo(),
           			 new DownloadException(1003,
           					DownloadUtils2.appendErrorMessage(e, encodeString("").intern())),  request.getDownloadInfo() != null ? request.getDownloadInfo().getStatus() : 0);
        	}
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			if(request != null){
        		StatReporter.sendTaskStat(request.getFileCheckListener(),request.getDownloadInfo(),
           			 new DownloadException(1003, encodeString("").intern()),  request.getDownloadInfo() != null ? request.getDownloadInfo().getStatus() : 0);
        	}
			e.printStackTrace();
		}
       
    }
    
    /**
     *  drop tasks that are no longer running
     */
    @SuppressWarnings("rawtypes")
	private void removeInvalidTasks(){
    	// Collects keys first and removes them in a second pass, because removing while walking by
    	// index would shift later entries and skip some. Callers hold the class lock; throwables
    	// are printed, not rethrown.
    	try{
    		List<Integer> errorIds = new ArrayList<Integer>();
    		for (int i = 0; i < mTasks.size(); i++) {
    			int key = mTasks.keyAt(i);
				DownloadTask task = mTasks.get(key);
				if(!task.isRunning()){
					errorIds.add(key);
				}
                
             }
    		for (int i = 0; i < errorIds.size(); i++) {
    			try{
    				Integer key = errorIds.get(i);
    				if(key == null){
    					continue;
    				}
    				mTasks.remove(key);
    			}catch (Throwable throwable) {
    				throwable.printStackTrace();
                }
             }
    	}catch (Throwable throwable) {
    		throwable.printStackTrace();
        }
    }
    
    /**
     * Does not purge; returns true only if a task is stored under the id and still reports
     * running.
     */
    public boolean isTaskAlive(int id){
    	
    	synchronized (DownloadTaskManager2.class) {
    		if(mTasks == null || mTasks.size() <= 0){
    			return false;
    		}
    		DownloadTask task = mTasks.get(id);
    		if(task != null && task.isRunning()){
    			return true;
    		}
    		return false;
    	}
    }
    
    /**
     * Same sequence as removeTask, but the task is paused rather than cancelled and nothing is
     * returned.
     */
    public void cancelTask(int id){
    	synchronized (DownloadTaskManager2.class) {
    		removeInvalidTasks();
    		DownloadTask task = mTasks.get(id);
    		if(task != null){
    			task.pause();
    			removeFromExecutor(task);
    			mTasks.remove(id);
    		}
    	}
    }
    
    /**
     *  remove from executor runner
     */
    private void removeFromExecutor(DownloadTask task) {
    	if(task == null){
    		return ;
    	}
    	try{
    		ExecutorService service = com.ss.android.socialbase.downloader.downloader.DownloadManager.getDownloadExecutor();
        	DownloadRequest2 request = task.getRequest();
        	if(request != null && request.getDownloadInfo() != null){
	            switch(request.getDownloadInfo().getPriority()){
	            	case 3:
	            		service = com.ss.android.socialbase.downloader.downloader.DownloadManager.getPriorityExecutor();
	            		break;
	            	case 4:
	            		service = com.ss.android.socialbase.downloader.downloader.DownloadManager.getSerialExecutor();
	            		break;
	            }
        	}
           
        	// ThreadPoolExecutor.remove only finds a runnable still queued as passed to execute;
        	// submit wraps the task in a FutureTask, so submitted tasks are stopped through their
        	// Future instead, with cancel(true) interrupting one already running.
        	if(service != null && service instanceof ThreadPoolExecutor){
        		((ThreadPoolExecutor) service).remove(task);
        		if(SettingsProvider.get(task.getId()).getBoolean(encodeString("").intern(), false)){
        			Future future = task.getFuture();
        			if(future != null){
        				future.cancel(true);
        			}
        		}
        		
        	}
    	}catch (Exception e) {
    		e.printStackTrace();
		}
    }

    /**
     * remove the given task object; matched by instance when flag 524288 is set,
     * otherwise by its id
     */
    @SuppressWarnings("rawtypes")
	public void removeTaskObject(DownloadTask task) {
    	// Only drops the map entry: the task is neither cancelled nor dequeued, and no purge runs.
    	// By id, any task now stored under that id is removed, even a different instance;
    	// SparseArray.indexOfValue compares by reference.
    	if(task == null){
    		return;
    	}
    	synchronized (DownloadTaskManager2.class) {
    		try{
    			if(DownloadUtils.hasFlag(524288)){
    				int index = mTasks.indexOfValue(task);
    				if(index >= 0){
    					mTasks.removeAt(index);
    				}
    			}else{
    				mTasks.remove(task.getId());
    			}
    		}catch (Throwable e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * Reads mTasks without the class lock, relying on the volatile reference.
     */
    public void setTaskProgress(int taskId, long progress){
		DownloadTask task = mTasks.get(taskId);
		if(task != null){
			task.updateProgress(progress);
		}
	}

    private static final String encodeString(final String str){
    	 StringBuilder sb = new StringBuilder();
    	 char[] chars = str.toCharArray();
    	for(int i = 0; i <chars.length; ++i) {
           switch(i%4) {
            case 0:{
            	 sb.append((char)(chars[i]^0x4ccf5));
            	 break;
            }
            case 1:{
            	 sb.append((char)(chars[i]^0x59d21b82));
            	 break;
            }
            case 2:{
            	 sb.append((char)(chars[i]^0x7b3aabf0));
            	 break;
            }
            default:{
            	 sb.append((char)~chars[i]);
            	 break;
            } 
           }
    }
 	return sb.toString();
    	}

}
