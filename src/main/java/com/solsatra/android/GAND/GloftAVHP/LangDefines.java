/*
 * Pairs six ISO 639-2 language codes (French, German, Italian, Spanish, Japanese, English) with
 * indices 0 through 5 in that same order.
 */
package com.solsatra.android.GAND.GloftAVHP;

public class LangDefines 
{
	static final String LANG_FR_STR = "fra";
	static final String LANG_DE_STR = "deu";
	static final String LANG_IT_STR = "ita";
	static final String LANG_SP_STR = "spa";
	static final String LANG_JP_STR = "jpn";
	static final String LANG_EN_STR = "eng";
	
	static final int LANG_FR_IDX = 0;
	static final int LANG_DE_IDX = 1;
	static final int LANG_IT_IDX = 2;
	static final int LANG_SP_IDX = 3;
	static final int LANG_JP_IDX = 4;
	static final int LANG_EN_IDX = 5;
}
