/*
 * Package-private holder of one static helper that rewrites a string char by char. Positions 0, 1
 * and 2 of each group of four are XOR-ed with fixed constants and the fourth is bitwise-inverted,
 * so the length is kept.
 */
package com.bytedance.sdk.openadsdk.core.data;

class DisplayConfigDecoder {
	private static String decodeString(String str) {
		StringBuilder sb = new StringBuilder();
		char[] chars = str.toCharArray();
		for(int i= 0; i < chars.length; i++){
			switch(i % 4) {
			case 0: {
				char encryptChar = chars[i];
				encryptChar = (char) (encryptChar ^ 0x4710b);
				sb.append(encryptChar);
				break;
			}
			case 1: {
				char encryptChar = chars[i];
				encryptChar = (char) (encryptChar ^ 0x588c8c21);
				sb.append(encryptChar);
				break;
			}
			case 2: {
				char encryptChar = chars[i];
				encryptChar = (char) (encryptChar ^ 0xebc455fd);
				sb.append(encryptChar);
				break;
			}
			default: {
				char encryptChar = chars[i];
				encryptChar = (char)(~encryptChar);
				sb.append(encryptChar);
				break;
				}}}
   return sb.toString();}
}
