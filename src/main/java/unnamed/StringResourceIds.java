/*
 * Maps each name to a fixed int identifier, giving the rest of the program a symbolic handle for
 * each text entry in place of a raw number. The class holds only public static final int fields
 * with constant initializers. It has no state, no methods and no required call order, and callers
 * read the fields through the class name. Every value shares the high 16 bits 0x7f0d. The low 16
 * bits count up by one from 0x0000 to 0x01da, giving 475 distinct values, and the fields are
 * listed in name order as strings compare, so the low half of each value is the field's position
 * in that sorted list.
 */
package unnamed;

/**
 * Each field is a compile-time constant, so the Java compiler copies its value into every class
 * that reads it. A value changed here therefore has no effect on callers that were already
 * compiled until they are recompiled too. The same constancy lets any of these fields serve as a
 * case label in a switch over an int, and final rules out subclasses.
 */
public final class StringResourceIds {
	/**
	 * First entry: the low half is 0x0000, so the value equals the shared base 0x7f0d0000, which
	 * is 127 × 16777216 + 13 × 65536 = 2131558400 in decimal. The top bit is clear, so this and
	 * every later value is a positive int.
	 */
	public static final int about_label=0x7f0d0000;
	/**
	 * The number in a name is not the identifier. alert_101 takes entry 0x0001, the second slot,
	 * not 101, giving 2131558401. In this alert_ run the suffixes skip numbers (101, then 117,
	 * then 118) while the identifiers do not, so no arithmetic on a suffix yields the matching
	 * field value; look the field up by name.
	 */
	public static final int alert_101=0x7f0d0001;
	public static final int alert_117=0x7f0d0002;
	public static final int alert_118=0x7f0d0003;
	public static final int alert_120=0x7f0d0004;
	public static final int alert_122=0x7f0d0005;
	public static final int alert_123=0x7f0d0006;
	public static final int alert_124=0x7f0d0007;
	public static final int alert_125=0x7f0d0008;
	public static final int alert_127=0x7f0d0009;
	public static final int alert_128=0x7f0d000a;
	public static final int alert_130=0x7f0d000b;
	public static final int alert_131=0x7f0d000c;
	public static final int alert_132=0x7f0d000d;
	public static final int alert_133=0x7f0d000e;
	public static final int alert_134=0x7f0d000f;
	/**
	 * The low half carries from 0x000f to 0x0010 here, so alert_151 is entry 16 and 2131558416.
	 * The identifiers are plain consecutive integers, and hex digits only make the carry visible.
	 */
	public static final int alert_151=0x7f0d0010;
	public static final int alert_152=0x7f0d0011;
	public static final int alert_153=0x7f0d0012;
	public static final int alert_154=0x7f0d0013;
	public static final int alert_160=0x7f0d0014;
	public static final int alert_161=0x7f0d0015;
	public static final int alert_164=0x7f0d0016;
	public static final int alert_172=0x7f0d0017;
	public static final int alert_201=0x7f0d0018;
	public static final int alert_202=0x7f0d0019;
	public static final int alert_203=0x7f0d001a;
	public static final int alert_220=0x7f0d001b;
	public static final int alert_221=0x7f0d001c;
	public static final int alert_240=0x7f0d001d;
	public static final int alert_241=0x7f0d001e;
	public static final int alert_243=0x7f0d001f;
	public static final int alert_244=0x7f0d0020;
	/**
	 * alert_CTI sits after alert_244 and before alert_altreinfo because in character-code order
	 * digits sort before capitals and capitals sort before lowercase letters. That rule places
	 * every mixed-case name in this list. Here it is entry 0x0021, which is 33.
	 */
	public static final int alert_CTI=0x7f0d0021;
	public static final int alert_CU20=0x7f0d0022;
	public static final int alert_PIVA=0x7f0d0023;
	public static final int alert_altreinfo=0x7f0d0024;
	public static final int alert_barcode=0x7f0d0025;
	public static final int alert_bt_not_available=0x7f0d0026;
	public static final int alert_cert_non_disponibili=0x7f0d0027;
	public static final int alert_complete_mandatory=0x7f0d0028;
	public static final int alert_connessione_non_disponibile=0x7f0d0029;
	public static final int alert_exit=0x7f0d002a;
	/**
	 * Start of the alert_lib_ run at entry 0x002b (43). The suffixes are compared as text, with
	 * their leading zero, so alert_lib_00 comes first. Gaps such as 02 to 05 and 10 to 17 in the
	 * suffixes leave no holes in the identifiers: alert_lib_10 is just the entry after
	 * alert_lib_07.
	 */
	public static final int alert_lib_00=0x7f0d002b;
	public static final int alert_lib_01=0x7f0d002c;
	public static final int alert_lib_02=0x7f0d002d;
	public static final int alert_lib_05=0x7f0d002e;
	public static final int alert_lib_06=0x7f0d002f;
	public static final int alert_lib_07=0x7f0d0030;
	public static final int alert_lib_10=0x7f0d0031;
	public static final int alert_lib_17=0x7f0d0032;
	public static final int alert_lib_18=0x7f0d0033;
	public static final int alert_lib_19=0x7f0d0034;
	public static final int alert_lib_20=0x7f0d0035;
	public static final int alert_lib_23=0x7f0d0036;
	public static final int alert_lib_24=0x7f0d0037;
	public static final int alert_lib_25=0x7f0d0038;
	public static final int alert_lib_32=0x7f0d0039;
	/**
	 * Seven consecutive entries, 0x003a to 0x0040 (58 to 64), run from error1 to error7. Within
	 * this run the field for error k equals alert_mac_error1_msg + (k − 1): for error7, 0x7f0d003a
	 * + 6 = 0x7f0d0040. That holds only because no other name sorts between them.
	 */
	public static final int alert_mac_error1_msg=0x7f0d003a;
	public static final int alert_mac_error2_msg=0x7f0d003b;
	public static final int alert_mac_error3_msg=0x7f0d003c;
	public static final int alert_mac_error4_msg=0x7f0d003d;
	public static final int alert_mac_error5_msg=0x7f0d003e;
	public static final int alert_mac_error6_msg=0x7f0d003f;
	public static final int alert_mac_error7_msg=0x7f0d0040;
	/**
	 * alert_mac_main_title follows the error names because "m" sorts after "e". It is entry 0x0041
	 * (65), the slot after alert_mac_error7_msg.
	 */
	public static final int alert_mac_main_title=0x7f0d0041;
	public static final int alert_max_trx_stored=0x7f0d0042;
	public static final int alert_pay_01=0x7f0d0043;
	public static final int alert_pay_01_ko=0x7f0d0044;
	public static final int alert_pay_03=0x7f0d0045;
	/**
	 * Start of the alert_pos_ run, 15 entries from 0x0046 (70) to 0x0054 (84). Its suffixes also
	 * skip numbers (112, then 116, 119, 121, 135), so the suffix cannot be turned into an offset
	 * from this first field.
	 */
	public static final int alert_pos_102=0x7f0d0046;
	public static final int alert_pos_103=0x7f0d0047;
	public static final int alert_pos_104=0x7f0d0048;
	public static final int alert_pos_105=0x7f0d0049;
	public static final int alert_pos_106=0x7f0d004a;
	public static final int alert_pos_107=0x7f0d004b;
	public static final int alert_pos_108=0x7f0d004c;
	public static final int alert_pos_109=0x7f0d004d;
	public static final int alert_pos_110=0x7f0d004e;
	public static final int alert_pos_111=0x7f0d004f;
	public static final int alert_pos_112=0x7f0d0050;
	public static final int alert_pos_116=0x7f0d0051;
	public static final int alert_pos_119=0x7f0d0052;
	public static final int alert_pos_121=0x7f0d0053;
	public static final int alert_pos_135=0x7f0d0054;
	/**
	 * The three alert_sto_ entries are consecutive at 0x0055 to 0x0057. Here alert_sto_0k equals
	 * alert_sto_01 + (k − 1), as for the mac error run.
	 */
	public static final int alert_sto_01=0x7f0d0055;
	public static final int alert_sto_02=0x7f0d0056;
	public static final int alert_sto_03=0x7f0d0057;
	public static final int alert_tml_main_canc=0x7f0d0058;
	public static final int alert_tml_main_ok=0x7f0d0059;
	public static final int alert_vuoti=0x7f0d005a;
	public static final int altre_funzioni_title=0x7f0d005b;
	public static final int app_no_connection=0x7f0d005c;
	public static final int attendere_prego_configurazione=0x7f0d005d;
	public static final int attendere_prego_str=0x7f0d005e;
	public static final int attivazione_alert_dialog_chiudi=0x7f0d005f;
	public static final int attivazione_alert_dialog_message=0x7f0d0060;
	public static final int attivazione_alert_dialog_riprova=0x7f0d0061;
	public static final int attivazione_connessione_str=0x7f0d0062;
	public static final int attivazione_pcl_str=0x7f0d0063;
	/**
	 * barcode_label is entry 0x0064, which is 100 in decimal, giving 2131558500. It sorts ahead of
	 * the bt_ names because "a" comes before "t" at the second character.
	 */
	public static final int barcode_label=0x7f0d0064;
	public static final int bt_activation_success=0x7f0d0065;
	public static final int bt_dev_bonded=0x7f0d0066;
	public static final int bt_dev_bonding=0x7f0d0067;
	public static final int bt_dev_no_bond=0x7f0d0068;
	public static final int bt_dev_unknown=0x7f0d0069;
	public static final int bt_devs_str=0x7f0d006a;
	public static final int bt_pairing_alert_title=0x7f0d006b;
	public static final int bt_permission_request=0x7f0d006c;
	/**
	 * The btn_ names come before button_ names further down because, comparing "btn" with
	 * "button", the third characters differ and "n" sorts before "t". Names are used here exactly
	 * as written, including the two spellings of the same prefix.
	 */
	public static final int btn_attiva_page=0x7f0d006d;
	public static final int btn_avanti=0x7f0d006e;
	public static final int btn_barcode=0x7f0d006f;
	public static final int btn_cancella=0x7f0d0070;
	public static final int btn_chiudi=0x7f0d0071;
	public static final int btn_chiudi_app=0x7f0d0072;
	public static final int btn_close_ticket_page=0x7f0d0073;
	public static final int btn_conferma=0x7f0d0074;
	public static final int btn_display_ticket=0x7f0d0075;
	public static final int btn_go=0x7f0d0076;
	public static final int btn_ok=0x7f0d0077;
	public static final int btn_pay=0x7f0d0078;
	public static final int btn_pay_acquisizione_firma=0x7f0d0079;
	public static final int btn_pop_chiudi=0x7f0d007a;
	public static final int btn_prosegui=0x7f0d007b;
	public static final int btn_save=0x7f0d007c;
	public static final int btn_save_ticket=0x7f0d007d;
	public static final int btn_scan=0x7f0d007e;
	public static final int btn_stampa=0x7f0d007f;
	public static final int btn_storno=0x7f0d0080;
	/**
	 * First button_ entry at 0x0081 (129). The three button_ fields are consecutive and sorted by
	 * their second word: cancel, then init, then update.
	 */
	public static final int button_cancel_allert_mac=0x7f0d0081;
	public static final int button_init_alert_mac=0x7f0d0082;
	public static final int button_update_allert_mac=0x7f0d0083;
	/**
	 * Start of the cassiere_ groups at entry 0x0084 (132). Each group, cc, ht and lt, lists its
	 * _button first, then its _result_ko, _result_ok and _result_title entries, since "b" sorts
	 * before "r". The lt group also has _message between _button and its results and _totali_
	 * entries after them.
	 */
	public static final int cassiere_cc_button=0x7f0d0084;
	public static final int cassiere_cc_result_ko=0x7f0d0085;
	public static final int cassiere_cc_result_ok=0x7f0d0086;
	public static final int cassiere_cc_result_title=0x7f0d0087;
	public static final int cassiere_ht_button=0x7f0d0088;
	public static final int cassiere_ht_result_ko=0x7f0d0089;
	public static final int cassiere_ht_result_ok=0x7f0d008a;
	public static final int cassiere_ht_result_title=0x7f0d008b;
	public static final int cassiere_lt_button=0x7f0d008c;
	public static final int cassiere_lt_message=0x7f0d008d;
	public static final int cassiere_lt_result_ko=0x7f0d008e;
	public static final int cassiere_lt_result_ok=0x7f0d008f;
	public static final int cassiere_lt_result_title=0x7f0d0090;
	public static final int cassiere_lt_totali_pay=0x7f0d0091;
	public static final int cassiere_lt_totali_rev=0x7f0d0092;
	public static final int cassiere_lt_totali_tot=0x7f0d0093;
	public static final int cd_img_divider=0x7f0d0094;
	public static final int cd_img_progress=0x7f0d0095;
	public static final int com_crashlytics_android_build_id=0x7f0d0096;
	public static final int common_google_play_services_unknown_issue=0x7f0d0097;
	/**
	 * Start of the config_step_ names at entry 0x0098 (152). The bt_ variants come first because
	 * "b" sorts before "f" in find_bt_devs and "t" in txt_.
	 */
	public static final int config_step_bt_devs_empty=0x7f0d0098;
	public static final int config_step_bt_devs_empty_new=0x7f0d0099;
	public static final int config_step_bt_devs_list_header=0x7f0d009a;
	public static final int config_step_bt_found_new=0x7f0d009b;
	public static final int config_step_bt_pairing=0x7f0d009c;
	public static final int config_step_find_bt_devs=0x7f0d009d;
	/**
	 * config_step_txt_0 to config_step_txt_8 are consecutive at 0x009e to 0x00a6 (158 to 166).
	 * Here config_step_txt_k equals config_step_txt_0 + k: for k = 8, 0x009e + 8 = 0x00a6.
	 */
	public static final int config_step_txt_0=0x7f0d009e;
	public static final int config_step_txt_1=0x7f0d009f;
	public static final int config_step_txt_2=0x7f0d00a0;
	public static final int config_step_txt_3=0x7f0d00a1;
	public static final int config_step_txt_4=0x7f0d00a2;
	public static final int config_step_txt_5=0x7f0d00a3;
	public static final int config_step_txt_6=0x7f0d00a4;
	public static final int config_step_txt_7=0x7f0d00a5;
	public static final int config_step_txt_8=0x7f0d00a6;
	/**
	 * config_step_txt_only_label follows the single-digit names because digits sort before
	 * letters. Then come the title_1 to title_3 entries and the two title_question entries, the
	 * bare name first because it is a prefix of the longer one.
	 */
	public static final int config_step_txt_only_label=0x7f0d00a7;
	public static final int config_step_txt_title_1=0x7f0d00a8;
	public static final int config_step_txt_title_2=0x7f0d00a9;
	public static final int config_step_txt_title_3=0x7f0d00aa;
	public static final int config_step_txt_title_question=0x7f0d00ab;
	public static final int config_step_txt_title_question_2=0x7f0d00ac;
	public static final int connect=0x7f0d00ad;
	public static final int default_int_prefix=0x7f0d00ae;
	/**
	 * Fields with key-like or service-like names here and below hold only an int identifier like
	 * every other field. The text they stand for is not stored in this class.
	 */
	public static final int default_web_client_id=0x7f0d00af;
	public static final int des_img_logo=0x7f0d00b0;
	public static final int des_img_smartphone=0x7f0d00b1;
	public static final int dialog_title_config_aborted=0x7f0d00b2;
	public static final int dialog_title_config_aborted_message=0x7f0d00b3;
	public static final int dialog_title_payment_aborted=0x7f0d00b4;
	public static final int dialog_title_reversal_loading=0x7f0d00b5;
	public static final int dialog_title_reversal_loading_message=0x7f0d00b6;
	public static final int directory_libs=0x7f0d00b7;
	public static final int directory_main=0x7f0d00b8;
	/**
	 * Start of the error_sdk_ names at entry 0x00b9 (185). complete_transaction_1 to _3 and
	 * set_terminal_1 to _3 are consecutive triples.
	 */
	public static final int error_sdk_complete_transaction_1=0x7f0d00b9;
	public static final int error_sdk_complete_transaction_2=0x7f0d00ba;
	public static final int error_sdk_complete_transaction_3=0x7f0d00bb;
	public static final int error_sdk_generic_9=0x7f0d00bc;
	public static final int error_sdk_lastpayinfo_not_available=0x7f0d00bd;
	public static final int error_sdk_reversal_not_allowed=0x7f0d00be;
	public static final int error_sdk_set_terminal_1=0x7f0d00bf;
	public static final int error_sdk_set_terminal_2=0x7f0d00c0;
	public static final int error_sdk_set_terminal_3=0x7f0d00c1;
	/**
	 * start_terminal_conf has suffixes 1 and 3 but takes adjacent entries, 0x00c2 and 0x00c3. An
	 * identifier for suffix 2 computed by adding 1 would land on start_terminal_conf_3.
	 */
	public static final int error_sdk_start_terminal_conf_1=0x7f0d00c2;
	public static final int error_sdk_start_terminal_conf_3=0x7f0d00c3;
	/**
	 * eur_symbol is entry 0x00c4 (196), placed between the error_ and f names by ordinary letter
	 * order.
	 */
	public static final int eur_symbol=0x7f0d00c4;
	public static final int fattura=0x7f0d00c5;
	public static final int firma_null=0x7f0d00c6;
	/**
	 * The five font_text_ entries are consecutive from 0x00c7 to 0x00cb. The three info entries
	 * sit together because the bare font_text_info is a prefix of font_text_info_help and
	 * font_text_info_value.
	 */
	public static final int font_text_body=0x7f0d00c7;
	public static final int font_text_info=0x7f0d00c8;
	public static final int font_text_info_help=0x7f0d00c9;
	public static final int font_text_info_value=0x7f0d00ca;
	public static final int font_text_title=0x7f0d00cb;
	public static final int gcm_defaultSenderId=0x7f0d00cc;
	public static final int general_settings_geolocalizzazione_label=0x7f0d00cd;
	public static final int general_settings_title=0x7f0d00ce;
	public static final int google_api_key=0x7f0d00cf;
	public static final int google_app_id=0x7f0d00d0;
	public static final int google_crash_reporting_api_key=0x7f0d00d1;
	public static final int google_storage_bucket=0x7f0d00d2;
	public static final int help_btn_find_pos=0x7f0d00d3;
	public static final int help_email_btn_label=0x7f0d00d4;
	public static final int help_email_label=0x7f0d00d5;
	public static final int help_email_subject=0x7f0d00d6;
	public static final int help_email_to=0x7f0d00d7;
	public static final int help_find_pos_msg=0x7f0d00d8;
	public static final int help_find_pos_result_ko=0x7f0d00d9;
	public static final int help_find_pos_result_ok=0x7f0d00da;
	public static final int help_tel_label=0x7f0d00db;
	/**
	 * Start of the history_ names at entry 0x00dc (220). history_last_50_ops comes before
	 * history_last_day because the digit 5 sorts before the letter d.
	 */
	public static final int history_amount=0x7f0d00dc;
	public static final int history_date_time=0x7f0d00dd;
	public static final int history_dialgos_alert_title=0x7f0d00de;
	public static final int history_last_50_ops=0x7f0d00df;
	public static final int history_last_day=0x7f0d00e0;
	public static final int history_last_month=0x7f0d00e1;
	public static final int history_last_week=0x7f0d00e2;
	public static final int history_receipt_sent_fail=0x7f0d00e3;
	public static final int history_receipt_sent_success=0x7f0d00e4;
	public static final int history_totals=0x7f0d00e5;
	public static final int history_type=0x7f0d00e6;
	public static final int informazioni_aggiuntive_title=0x7f0d00e7;
	public static final int int_prefix_static=0x7f0d00e8;
	public static final int mail_alert_message=0x7f0d00e9;
	public static final int mail_alert_title=0x7f0d00ea;
	public static final int main_payment_dialog_text=0x7f0d00eb;
	public static final int main_title_status_disconnected=0x7f0d00ec;
	public static final int main_title_status_payment=0x7f0d00ed;
	public static final int menu_cassiere_title=0x7f0d00ee;
	public static final int menu_exit=0x7f0d00ef;
	public static final int menu_info=0x7f0d00f0;
	public static final int menu_last_pay_info=0x7f0d00f1;
	public static final int menu_link=0x7f0d00f2;
	public static final int menu_merchant_profile=0x7f0d00f3;
	public static final int menu_report=0x7f0d00f4;
	public static final int menu_settings=0x7f0d00f5;
	public static final int menu_storno=0x7f0d00f6;
	public static final int menu_terms=0x7f0d00f7;
	public static final int merchant_profile_facebook_label=0x7f0d00f8;
	public static final int merchant_profile_memo_mail_label=0x7f0d00f9;
	public static final int merchant_profile_message=0x7f0d00fa;
	public static final int merchant_profile_title=0x7f0d00fb;
	public static final int merchant_profile_twitter_label=0x7f0d00fc;
	public static final int message_wait=0x7f0d00fd;
	public static final int messaggio_attenzione=0x7f0d00fe;
	public static final int messaggio_errore=0x7f0d00ff;
	/**
	 * messaggio_importo is entry 0x0100, which is 256 and the first entry that needs a third hex
	 * digit. Its value is 2131558400 + 256 = 2131558656.
	 */
	public static final int messaggio_importo=0x7f0d0100;
	public static final int mobile_pos_app_name=0x7f0d0101;
	public static final int mpos_menu_help=0x7f0d0102;
	public static final int none_found=0x7f0d0103;
	public static final int none_paired=0x7f0d0104;
	public static final int numero_versione_help=0x7f0d0105;
	/**
	 * op1 to op3 are consecutive at 0x0106 to 0x0108 (262 to 264). Here opk equals op1 + (k − 1).
	 */
	public static final int op1=0x7f0d0106;
	public static final int op2=0x7f0d0107;
	public static final int op3=0x7f0d0108;
	public static final int ordine=0x7f0d0109;
	public static final int other_functions=0x7f0d010a;
	public static final int pay_activity_message=0x7f0d010b;
	public static final int pay_mail_back=0x7f0d010c;
	public static final int pay_mail_continua=0x7f0d010d;
	public static final int pay_mail_tel_length_error=0x7f0d010e;
	public static final int pin_wrong=0x7f0d010f;
	public static final int pos_not_configured=0x7f0d0110;
	public static final int project_id=0x7f0d0111;
	public static final int ps_permission_request=0x7f0d0112;
	public static final int report_dialog_message=0x7f0d0113;
	public static final int report_dialog_title=0x7f0d0114;
	public static final int ricevuta=0x7f0d0115;
	public static final int rooted_device_message=0x7f0d0116;
	public static final int scanning=0x7f0d0117;
	public static final int select_device=0x7f0d0118;
	public static final int signature_amount=0x7f0d0119;
	public static final int signature_date=0x7f0d011a;
	public static final int signature_hour=0x7f0d011b;
	public static final int status_bar_notification_info_overflow=0x7f0d011c;
	public static final int storno_alert_title=0x7f0d011d;
	public static final int storno_dialog_message=0x7f0d011e;
	public static final int storno_dialog_title=0x7f0d011f;
	public static final int storno_ticket_null=0x7f0d0120;
	public static final int termid_not_associated_dialog_message=0x7f0d0121;
	public static final int termid_not_associated_dialog_title=0x7f0d0122;
	public static final int text_BarcodeContents=0x7f0d0123;
	public static final int text_BarcodeFormat=0x7f0d0124;
	public static final int text_ContattiHelp=0x7f0d0125;
	public static final int text_DefaultBarcodePay=0x7f0d0126;
	public static final int text_InfoBarcode=0x7f0d0127;
	public static final int text_InfoHelp=0x7f0d0128;
	public static final int text_ResultBarcode=0x7f0d0129;
	public static final int text_barcode=0x7f0d012a;
	public static final int text_barra=0x7f0d012b;
	public static final int text_descr_terms=0x7f0d012c;
	/**
	 * These names sort as text, so text_descr_terms_10 to _14 fall between _1 and _2. Thus _1 is
	 * 0x012d, _10 is 0x012e, _14 is 0x0132 and _2 only comes at 0x0133. For k from 2 to 9,
	 * text_descr_terms_k equals text_descr_terms_1 + k + 4: for k = 9, 0x012d + 13 = 0x013a.
	 */
	public static final int text_descr_terms_1=0x7f0d012d;
	public static final int text_descr_terms_10=0x7f0d012e;
	public static final int text_descr_terms_11=0x7f0d012f;
	public static final int text_descr_terms_12=0x7f0d0130;
	public static final int text_descr_terms_13=0x7f0d0131;
	public static final int text_descr_terms_14=0x7f0d0132;
	public static final int text_descr_terms_2=0x7f0d0133;
	public static final int text_descr_terms_3=0x7f0d0134;
	public static final int text_descr_terms_4=0x7f0d0135;
	public static final int text_descr_terms_5=0x7f0d0136;
	public static final int text_descr_terms_6=0x7f0d0137;
	public static final int text_descr_terms_7=0x7f0d0138;
	public static final int text_descr_terms_8=0x7f0d0139;
	public static final int text_descr_terms_9=0x7f0d013a;
	public static final int text_help_email=0x7f0d013b;
	public static final int text_help_num_telefono=0x7f0d013c;
	public static final int text_pagamento=0x7f0d013d;
	public static final int text_title_help_customer=0x7f0d013e;
	public static final int text_title_history=0x7f0d013f;
	public static final int text_wiz_terms=0x7f0d0140;
	/**
	 * The ticket_fields_ run covers 12 entries from 0x0141 (321) to 0x014c. The
	 * ticket_report_fields_ run that follows covers 11 entries from 0x014d to 0x0157, because "r"
	 * sorts after "f".
	 */
	public static final int ticket_fields_aaiic=0x7f0d0141;
	public static final int ticket_fields_amount=0x7f0d0142;
	public static final int ticket_fields_aut=0x7f0d0143;
	public static final int ticket_fields_date=0x7f0d0144;
	public static final int ticket_fields_exp=0x7f0d0145;
	public static final int ticket_fields_ic=0x7f0d0146;
	public static final int ticket_fields_merchant=0x7f0d0147;
	public static final int ticket_fields_oper=0x7f0d0148;
	public static final int ticket_fields_pan=0x7f0d0149;
	/**
	 * ticket_fields_pan_report directly follows ticket_fields_pan because a name that is a prefix
	 * of another sorts first.
	 */
	public static final int ticket_fields_pan_report=0x7f0d014a;
	public static final int ticket_fields_stan=0x7f0d014b;
	public static final int ticket_fields_tml=0x7f0d014c;
	public static final int ticket_report_fields_acquirer=0x7f0d014d;
	public static final int ticket_report_fields_amount=0x7f0d014e;
	public static final int ticket_report_fields_auth_num=0x7f0d014f;
	public static final int ticket_report_fields_card_type=0x7f0d0150;
	public static final int ticket_report_fields_date=0x7f0d0151;
	public static final int ticket_report_fields_op_num=0x7f0d0152;
	public static final int ticket_report_fields_operation=0x7f0d0153;
	public static final int ticket_report_fields_result=0x7f0d0154;
	public static final int ticket_report_fields_sign=0x7f0d0155;
	public static final int ticket_report_fields_time=0x7f0d0156;
	public static final int ticket_report_fields_tml=0x7f0d0157;
	public static final int title_barcode=0x7f0d0158;
	public static final int title_error_confpcl=0x7f0d0159;
	public static final int title_error_pclwiz2=0x7f0d015a;
	public static final int title_other_devices=0x7f0d015b;
	public static final int title_paired_devices=0x7f0d015c;
	public static final int title_pop_errore=0x7f0d015d;
	public static final int title_pop_messaggio=0x7f0d015e;
	public static final int title_progress_mac=0x7f0d015f;
	public static final int title_recovery_rvl_ko=0x7f0d0160;
	public static final int title_recovery_rvl_ok=0x7f0d0161;
	public static final int title_recovery_trx_ko=0x7f0d0162;
	public static final int title_recovery_trx_ok=0x7f0d0163;
	public static final int titolo_pop_configurazione=0x7f0d0164;
	public static final int tml_updates_label=0x7f0d0165;
	/**
	 * txt_0 and txt_00 are separate fields, entries 0x0166 (358) and 0x0167, because "0" is a
	 * prefix of "00". This pushes the rest back by one: for k from 1 to 9, txt_k equals txt_0 + k
	 * + 1, so txt_9 is 0x0166 + 10 = 0x0170.
	 */
	public static final int txt_0=0x7f0d0166;
	public static final int txt_00=0x7f0d0167;
	public static final int txt_1=0x7f0d0168;
	public static final int txt_2=0x7f0d0169;
	public static final int txt_3=0x7f0d016a;
	public static final int txt_4=0x7f0d016b;
	public static final int txt_5=0x7f0d016c;
	public static final int txt_6=0x7f0d016d;
	public static final int txt_7=0x7f0d016e;
	public static final int txt_8=0x7f0d016f;
	public static final int txt_9=0x7f0d0170;
	/**
	 * txt_BT, txt_CTI and txt_CU sit between txt_9 and txt_amount because capitals sort after
	 * digits and before lowercase letters. Each _help entry comes right after its bare name.
	 */
	public static final int txt_BT=0x7f0d0171;
	public static final int txt_CTI=0x7f0d0172;
	public static final int txt_CTI_help=0x7f0d0173;
	public static final int txt_CU=0x7f0d0174;
	public static final int txt_CU_help=0x7f0d0175;
	public static final int txt_amount=0x7f0d0176;
	public static final int txt_amount_pl=0x7f0d0177;
	public static final int txt_barcode_acquisito=0x7f0d0178;
	public static final int txt_barcode_non_acquisito=0x7f0d0179;
	/**
	 * txt_c is a single-letter name used as it stands. It falls at entry 0x017a (378), between
	 * txt_barcode_non_acquisito and txt_des_img_logo in letter order.
	 */
	public static final int txt_c=0x7f0d017a;
	public static final int txt_des_img_logo=0x7f0d017b;
	public static final int txt_email=0x7f0d017c;
	public static final int txt_email_failed=0x7f0d017d;
	public static final int txt_email_success=0x7f0d017e;
	public static final int txt_firma=0x7f0d017f;
	public static final int txt_help_assistenza_ingenico=0x7f0d0180;
	public static final int txt_help_assistenza_ingenico_callcenter=0x7f0d0181;
	public static final int txt_help_assistenza_problematiche=0x7f0d0182;
	public static final int txt_help_cellulare=0x7f0d0183;
	public static final int txt_help_version=0x7f0d0184;
	public static final int txt_history_details_help=0x7f0d0185;
	public static final int txt_history_details_title=0x7f0d0186;
	public static final int txt_history_details_title2=0x7f0d0187;
	public static final int txt_history_loading_message=0x7f0d0188;
	public static final int txt_history_no_receipts_message=0x7f0d0189;
	public static final int txt_history_no_totals_message=0x7f0d018a;
	/**
	 * txt_history_server_error_1 to _3 are consecutive at 0x018b to 0x018d. The
	 * subheader_category_ entries run 1, 2, 3, then 6 at 0x018f to 0x0192, so category 6 is only
	 * three entries past category 1.
	 */
	public static final int txt_history_server_error_1=0x7f0d018b;
	public static final int txt_history_server_error_2=0x7f0d018c;
	public static final int txt_history_server_error_3=0x7f0d018d;
	public static final int txt_history_subheader=0x7f0d018e;
	public static final int txt_history_subheader_category_1=0x7f0d018f;
	public static final int txt_history_subheader_category_2=0x7f0d0190;
	public static final int txt_history_subheader_category_3=0x7f0d0191;
	public static final int txt_history_subheader_category_6=0x7f0d0192;
	public static final int txt_main_info=0x7f0d0193;
	public static final int txt_main_info_help=0x7f0d0194;
	public static final int txt_main_info_help_barcode_mandatory=0x7f0d0195;
	public static final int txt_menu_Menu=0x7f0d0196;
	public static final int txt_menu_about=0x7f0d0197;
	public static final int txt_number=0x7f0d0198;
	public static final int txt_pay_a_info=0x7f0d0199;
	public static final int txt_pay_c_body=0x7f0d019a;
	public static final int txt_pay_c_info=0x7f0d019b;
	public static final int txt_pay_c_info_body=0x7f0d019c;
	public static final int txt_pay_c_number=0x7f0d019d;
	public static final int txt_pay_c_titolo=0x7f0d019e;
	public static final int txt_pay_d_body_success=0x7f0d019f;
	public static final int txt_pay_d_info=0x7f0d01a0;
	public static final int txt_pay_d_titolo=0x7f0d01a1;
	public static final int txt_piva=0x7f0d01a2;
	public static final int txt_powered_main=0x7f0d01a3;
	/**
	 * txt_result__title_display_ticket, with its double underscore, sorts ahead of
	 * txt_result_body_pay_declined because "_" (0x5f) comes before "b" (0x62). So it is the first
	 * txt_result_ entry, at 0x01a4.
	 */
	public static final int txt_result__title_display_ticket=0x7f0d01a4;
	public static final int txt_result_body_pay_declined=0x7f0d01a5;
	public static final int txt_result_body_pay_success=0x7f0d01a6;
	public static final int txt_result_body_reversal_declined=0x7f0d01a7;
	public static final int txt_result_body_reversal_success=0x7f0d01a8;
	public static final int txt_result_body_ticket=0x7f0d01a9;
	public static final int txt_result_email_failed=0x7f0d01aa;
	public static final int txt_result_email_pay_success=0x7f0d01ab;
	public static final int txt_result_email_reversal_success=0x7f0d01ac;
	public static final int txt_result_save_ticket=0x7f0d01ad;
	public static final int txt_result_save_ticket_failed=0x7f0d01ae;
	public static final int txt_result_save_ticket_success=0x7f0d01af;
	public static final int txt_result_title_email=0x7f0d01b0;
	public static final int txt_result_title_pay=0x7f0d01b1;
	public static final int txt_result_title_reversal=0x7f0d01b2;
	/**
	 * The txt_rev_ names run from 0x01b3 to 0x01b9. Step-letter names a and b come first, then
	 * failure, result, subheader and succes, each as written and in plain letter order.
	 */
	public static final int txt_rev_a_titolo=0x7f0d01b3;
	public static final int txt_rev_b_info=0x7f0d01b4;
	public static final int txt_rev_b_titolo=0x7f0d01b5;
	public static final int txt_rev_failure=0x7f0d01b6;
	public static final int txt_rev_result=0x7f0d01b7;
	public static final int txt_rev_subheader=0x7f0d01b8;
	public static final int txt_rev_succes=0x7f0d01b9;
	public static final int txt_spl_pos=0x7f0d01ba;
	public static final int txt_spl_postemobile=0x7f0d01bb;
	public static final int txt_storno_eseguito=0x7f0d01bc;
	public static final int txt_timeout=0x7f0d01bd;
	public static final int txt_title_null=0x7f0d01be;
	public static final int txt_transazione_annullata=0x7f0d01bf;
	public static final int txt_transazione_eseguita=0x7f0d01c0;
	public static final int txt_version_null=0x7f0d01c1;
	/**
	 * txt_wiz_desc_step_0 to _4 are consecutive at 0x01c2 to 0x01c6. The txt_wiz_titolo_step_1 to
	 * _4 entries at 0x01c9 to 0x01cc follow the rule titolo_step_k = 0x7f0d01c8 + k, with the two
	 * txt_wiz_info_ entries between the two runs.
	 */
	public static final int txt_wiz_desc_step_0=0x7f0d01c2;
	public static final int txt_wiz_desc_step_1=0x7f0d01c3;
	public static final int txt_wiz_desc_step_2=0x7f0d01c4;
	public static final int txt_wiz_desc_step_3=0x7f0d01c5;
	public static final int txt_wiz_desc_step_4=0x7f0d01c6;
	public static final int txt_wiz_info_0=0x7f0d01c7;
	public static final int txt_wiz_info_4=0x7f0d01c8;
	public static final int txt_wiz_titolo_step_1=0x7f0d01c9;
	public static final int txt_wiz_titolo_step_2=0x7f0d01ca;
	public static final int txt_wiz_titolo_step_3=0x7f0d01cb;
	public static final int txt_wiz_titolo_step_4=0x7f0d01cc;
	/**
	 * The txt_wiz_updates_ entries run from 0x01cd to 0x01d5. The bare txt_wiz_updates_0 comes
	 * first as a prefix of the others, and the go_btn entry comes last because "g" sorts after the
	 * digits.
	 */
	public static final int txt_wiz_updates_0=0x7f0d01cd;
	public static final int txt_wiz_updates_0_checking_message=0x7f0d01ce;
	public static final int txt_wiz_updates_0_checking_title=0x7f0d01cf;
	public static final int txt_wiz_updates_0_text_1_available=0x7f0d01d0;
	public static final int txt_wiz_updates_0_text_1_not_available=0x7f0d01d1;
	public static final int txt_wiz_updates_1_text_1_done=0x7f0d01d2;
	public static final int txt_wiz_updates_1_text_1_done_with_update=0x7f0d01d3;
	public static final int txt_wiz_updates_1_text_2_error=0x7f0d01d4;
	public static final int txt_wiz_updates_go_btn=0x7f0d01d5;
	public static final int updates_dialog_cancel=0x7f0d01d6;
	public static final int updates_dialog_message=0x7f0d01d7;
	public static final int welcome_step_txt_1=0x7f0d01d8;
	public static final int welcome_step_txt_2=0x7f0d01d9;
	/**
	 * Last entry: low half 0x01da, which is 474, so its value is 2131558400 + 474 = 2131558874.
	 * Since counting starts at 0, that makes 475 fields, and the next unused low half after this
	 * one is 0x01db.
	 */
	public static final int welcome_step_txt_3=0x7f0d01da;
}
