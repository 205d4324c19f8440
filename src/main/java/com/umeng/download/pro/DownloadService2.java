/*
 * Declares the operations a download service offers for a task: reading chunk info by id, pausing
 * or stopping with a DownloadException cause, checking space for a byte total, building
 * DownloadRequest objects, updating task flags, and attaching a ChunkTask handler and a
 * BaseResponse progress listener.
 */
package com.umeng.download.pro;

public interface DownloadService2 {
	
	public DownloadChunk getTaskInfo(int taskId);
	
	public void pauseTask(DownloadException cause);
	
	public void stopTask(DownloadException cause);
	
	public boolean isTaskRunnable(DownloadException cause);
	
	public boolean hasEnoughSpace(long totalBytes) throws DownloadException;

	public DownloadRequest createRequest(DownloadException cause, long totalBytes);
	
	public DownloadRequest createRequestWithInfo(DownloadChunk info, DownloadException cause, long totalBytes);
	
	public void updateTaskFlag(DownloadException maxCountError, boolean resetFileLength);
	
	public void setTaskHandler(ChunkTask handler);
	
	public void registerProgressListener(BaseResponse progressResponse);
	
	
	/**
	 * Maps each char by its index modulo 4: positions 0, 1 and 2 are XORed with their own
	 * constant, and every fourth char is bitwise complemented; the int result is cast back to
	 * char, so only the low 16 bits of each constant affect the output.
	 */
	private static String encodeString(final String str){
		 StringBuilder sb = new StringBuilder();
	     char[] chars = str.toCharArray();
		 for(int i = 0; i <chars.length; ++i) {
           switch(i%4) {
            case 0:{
            	 sb.append((char)(chars[i]^0x49ddd));
            	 break;
            }
            case 1:{
            	 sb.append((char)(chars[i]^0x59c31802));
            	 break;
            }
            case 2:{
            	 sb.append((char)(chars[i]^0x4665433d));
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
