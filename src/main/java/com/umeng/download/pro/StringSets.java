/*
 * Builds a fixed set of strings once, when the class loads, from qry results and hands it out
 * through getEntries.
 */
package com.umeng.download.pro;

import java.util.HashSet;
import java.util.Set;

public final class StringSets {
    
    /**
     * A HashSet, so identical results collapse: the 33 add calls can leave fewer than 33 entries,
     * and iteration order is not the insertion order.
     */
    private static final Set<String> entries = new HashSet<>();

    static {     

        entries.add(qry("").intern());
        entries.add(qry("").intern());
        entries.add(qry("").intern());
        entries.add(qry("").intern());
        entries.add(qry("").intern());
        entries.add(qry("").intern());
        entries.add(qry("").intern());
        entries.add(qry("").intern());
        entries.add(qry("").intern());
        entries.add(qry("").intern());
        entries.add(qry("").intern());
        entries.add(qry("").intern());
        entries.add(qry("").intern());
        entries.add(qry("").intern());
        entries.add(qry("").intern());
        entries.add(qry("").intern());
        entries.add(qry("").intern());
        entries.add(qry("").intern());
        entries.add(qry("").intern());
        entries.add(qry("").intern());
        entries.add(qry("").intern());
        entries.add(qry("").intern());
        entries.add(qry("").intern());
        entries.add(qry("").intern());
        entries.add(qry("").intern());
        entries.add(qry("").intern());
        entries.add(qry("").intern());
        entries.add(qry("").intern());
        entries.add(qry("").intern());
        entries.add(qry("").intern());
        entries.add(qry("").intern());
        entries.add(qry("").intern());
        entries.add(qry("").intern());

    }

    /**
     * Returns the live, unsynchronized set itself, so a change made by one caller shows up for
     * every other caller.
     */
    public static Set<String> getEntries() {
        return entries;
    }
    
    
    // Decodes an obfuscated string constant.
    private static String qry(String cp) {
    	StringBuilder stringBuilder = new StringBuilder();
    	char[] value = cp.toCharArray();
    	
    	// Each char is XORed with one of this class's masks by its index mod 4, and every fourth
    	// char is inverted; output length matches input length.
    	for(int i = 0; i < value.length;++i) {
    		switch(i%4) {
			case 0:
				stringBuilder.append((char)(value[i]^0x38013));
				break;
			case 1:
				stringBuilder.append((char)(value[i]^0x582d95f6));
				break;
			case 2:
				stringBuilder.append((char)(value[i]^0x52ccdc14));
				break;
			default:
				stringBuilder.append((char)(~value[i]));
				break;
    		}
    	}
    	
    	return stringBuilder.toString();
    }
}
