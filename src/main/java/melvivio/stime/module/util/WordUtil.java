/*
 * Matches a query against text either directly or against the initial-consonant letters of its
 * Hangul syllables, which are mapped through two parallel tables.
 */
package melvivio.stime.module.util;

public class WordUtil {

	// Matches the query against the text itself or against the initial consonants of its Hangul syllables
	public static boolean contains(String content, String query) {
		// A null or empty query matches anything; null content throws.
		if (query == null || query.isEmpty()) {
			return true;
		}
		if (content.contains(query)) {
			return true;
		}
		// Non-syllable characters, spaces included, are dropped, so this pass matches only a query
		// made entirely of initial-consonant letters.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < content.length(); i++) {
			char temp = content.charAt(i);
			for (int j = 0; j < hangulTokenList.length; j++) {
				// Entry j starts the block for consonant j, and the last block ends at 0xD7A3
				// inclusive. The blocks do not overlap, so each syllable appends exactly one
				// letter.
				if (j == hangulTokenList.length - 1) {
					if (temp >= hangulTokenList[j] && temp <= (char) 0xD7A3) {
						sb.append(hangulChosungList[j]);
					}
				} else if (temp >= hangulTokenList[j] && temp < hangulTokenList[j + 1]) {
					sb.append(hangulChosungList[j]);
				}
			}
		}
		content = sb.toString();
		if (content.contains(query)) {
			return true;
		}
		return false;
	}

	/**
	 * Must match hangulChosungList in length and order, because both tables share index j.
	 */
	private final static char[] hangulTokenList =
			{
					(char) 0xAC00, (char) 0xAE4C, (char) 0xB098,
					(char) 0xB2E4, (char) 0xB530, (char) 0xB77C,
					(char) 0xB9C8, (char) 0xBC14, (char) 0xBE60,
					(char) 0xC0AC, (char) 0xC2F8, (char) 0xC544,
					(char) 0xC790, (char) 0xC9DC, (char) 0xCC28,
					(char) 0xCE74, (char) 0xD0C0, (char) 0xD30C,
					(char) 0xD558
			};
	private final static char[] hangulChosungList =
			{
					(char) 0x3131, (char) 0x3132, (char) 0x3134,
					(char) 0x3137, (char) 0x3138, (char) 0x3139,
					(char) 0x3141, (char) 0x3142, (char) 0x3143,
					(char) 0x3145, (char) 0x3146, (char) 0x3147,
					(char) 0x3148, (char) 0x3149, (char) 0x314A,
					(char) 0x314B, (char) 0x314C, (char) 0x314D,
					(char) 0x314E
			};
}
