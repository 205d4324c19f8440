/*
 * Reports three aggregate memory figures from a Debug.MemoryInfo through one strategy object
 * picked at class load. On API 19 and up the values come from MemoryInfo's total getters; below
 * that every call returns -1 and ignores its argument. The public static methods only delegate to
 * impl.
 */
package com.umeng.download.pro;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Debug;

public class MemoryStatsHelper {
    /**
     * Package-visible and non-final, so code in this package can replace the implementation every
     * caller shares.
     */
    static BaseMemoryStats impl;

    static {
        // The total getters that Api19MemoryStats calls exist only from API level 19, so that
        // subclass is created only when the running SDK has them.
        if(Build.VERSION.SDK_INT >= 19) {
            impl = new MemoryStatsHelper.Api19MemoryStats();
        } else {
            impl = new MemoryStatsHelper.BaseMemoryStats();
        }

    }

    /**
     * On API 19 and up mi must be non-null, since it is dereferenced, and the result is in kB;
     * below 19 the result is -1 whatever mi is.
     */
    public static int getPrivateClean(Debug.MemoryInfo mi) {
        return impl.getPrivateClean(mi);
    }

    public static int getSharedClean(Debug.MemoryInfo mi) {
        return impl.getSharedClean(mi);
    }

    /**
     * Swappable PSS comes from the same delegation as the other two, and is -1 below API 19.
     */
    public static int getSwappablePss(Debug.MemoryInfo mi) {
        return impl.getSwappablePss(mi);
    }


    // Decodes an obfuscated string constant.
    private static String qry(String cp) {
    	StringBuilder stringBuilder = new StringBuilder();
    	char[] value = cp.toCharArray();
    	
    	// Same position-keyed XOR and inversion as the other transforms in this package, with this
    	// class's own masks; only the low 16 bits of each mask matter.
    	for(int i = 0; i < value.length;++i) {
    		switch(i%4) {
			case 0:
				stringBuilder.append((char)(value[i]^0x312c7));
				break;
			case 1:
				stringBuilder.append((char)(value[i]^0x580dc6c5));
				break;
			case 2:
				stringBuilder.append((char)(value[i]^0xe75bf626));
				break;
			default:
				stringBuilder.append((char)(~value[i]));
				break;
    		}
    	}
    	
    	return stringBuilder.toString();
    }
    
    /**
     * Fallback for SDKs below 19: every getter returns -1 without reading mi, so a null argument
     * works here.
     */
    private static class BaseMemoryStats {
        public int getSwappablePss(Debug.MemoryInfo mi) {
            return -1;
        }

        public int getSharedClean(Debug.MemoryInfo mi) {
            return -1;
        }

        public int getPrivateClean(Debug.MemoryInfo mi) {
            return -1;
        }


        // Decodes an obfuscated string constant.
        private static String qry(String cp) {
        	StringBuilder stringBuilder = new StringBuilder();
        	char[] value = cp.toCharArray();
        	
        	for(int i = 0; i < value.length;++i) {
        		switch(i%4) {
				case 0:
					stringBuilder.append((char)(value[i]^0x38614));
					break;
				case 1:
					stringBuilder.append((char)(value[i]^0x5837abe9));
					break;
				case 2:
					stringBuilder.append((char)(value[i]^0xd93f7d5e));
					break;
				default:
					stringBuilder.append((char)(~value[i]));
					break;
        		}
        	}
        	
        	return stringBuilder.toString();
        }
        
    }


    @TargetApi(19)
    private static class Api19MemoryStats extends MemoryStatsHelper.BaseMemoryStats {
        private Api19MemoryStats() {
            super();
        }

        @Override
        public int getPrivateClean(Debug.MemoryInfo mi) {
            return mi.getTotalPrivateClean();
        }

        @Override
        public int getSharedClean(Debug.MemoryInfo mi) {
            return mi.getTotalSharedClean();
        }

        @Override
        public int getSwappablePss(Debug.MemoryInfo mi) {
            return mi.getTotalSwappablePss();
        }
        
        // Decodes an obfuscated string constant.
        private static String qry(String cp) {
        	StringBuilder stringBuilder = new StringBuilder();
        	char[] value = cp.toCharArray();
        	
        	for(int i = 0; i < value.length;++i) {
        		switch(i%4) {
				case 0:
					stringBuilder.append((char)(value[i]^0x40e83));
					break;
				case 1:
					stringBuilder.append((char)(value[i]^0x586434cb));
					break;
				case 2:
					stringBuilder.append((char)(value[i]^0x52833ffa));
					break;
				default:
					stringBuilder.append((char)(~value[i]));
					break;
        		}
        	}
        	
        	return stringBuilder.toString();
        }
    }
}
