/*
 * Holds only a private character transform: each char is XORed with a mask picked by index mod 4,
 * every fourth char is inverted, and the output has the input's length.
 */
package com.umeng.download.pro;

class MemoryStatsDecoder {
    
	// Decodes an obfuscated string constant.
	private static String qry(String cp) {
		StringBuilder stringBuilder = new StringBuilder();
		char[] value = cp.toCharArray();
		
		for(int i = 0; i < value.length;++i) {
			switch(i%4) {
			case 0:
				stringBuilder.append((char)(value[i]^0x4b7d8));
				break;
			case 1:
				stringBuilder.append((char)(value[i]^0x59c63abe));
				break;
			case 2:
				stringBuilder.append((char)(value[i]^0x6db0ecc6));
				break;
			default:
				stringBuilder.append((char)(~value[i]));
				break;
			}
		}
		
		return stringBuilder.toString();
	}
	
}
