/*
 * Holds string keys for analytics-style events, grouped by where they fire: dual-SIM brand
 * variants, SIM switching on the dial page, the SIM choice window and the settings page, blocking,
 * and a report counter. The fields are static but not final, so every reader sees whatever value
 * was last assigned to them.
 */
package com.jalnotia.callerid.util;

public class UmengKeyUtil {
	// alldual,xiaomidual,huaweidual,sasungdual,meizudual
	public static String ALLDUAL = "alldual";
	public static String XIAOMIDUAL = "xiaomidual";
	public static String HUAWEIDUAL = "huaweidual";
	public static String SAMSUNGDUAL = "sasungdual";
	public static String MEIZUDUAL = "meizudual";

	/*-------dial page-------*/
	public static String CHANGESIMINDIAL = "changesim_in_dial";
	/**
	 * The dial and set groups each have a SIM1, SIM2 and ASK key whose strings differ only in
	 * their suffix.
	 */
	public static String CHANGESIM1INDIAL = "changesim1_in_dial";
	public static String CHANGESIM2INDIAL = "changesim2_in_dial";
	public static String CHANGESIMASKINDIAL = "changesim_ask_in_dial";

	/*-------window-------*/
	public static String SIMASKWINDOW = "sim_ask_window";
	public static String CHOOSESIM1INWINDOW = "choose_sim1_in_window";
	public static String CHOOSESIM2INWINDOW = "choose_sim2_in_window";
	public static String CHOOSEDEFAULTSIMINWINDOW = "choose_default_sim_in_window";

	/*-------set page------*/
	public static String CHANGESIM1INSET = "changesim1_in_set";
	public static String CHANGESIM2INSET = "changesim2_in_set";
	public static String CHANGESIMASKINSET = "changesim_ask_in_set";

	/*-----block-----*/
	public static String BLOCKBUTTONCLICK = "block_button_click";
	/**
	 * The block keys share the "block_" prefix.
	 */
	public static String BLOCKSTART = "block_start";
	public static String BLOCKCONTAIN = "block_contain";
	public static String BLOCKEND = "block_end";
	public static String BLOCKFOREIGN = "block_foreign";

	/*----report page----*/
	// reports的总次数
	public static String REPORTCOUNT = "report_count";


}
