/*
 * Maps every string name to a fixed int identifier, and no two fields share a value. The values
 * fall in two unbroken runs, 0x7f120108–0x7f120199 (146 fields) and 0x7f12035a–0x7f120400 (167
 * fields). Within each run they rise in the same alphabetical order the fields are listed in, so a
 * field's position in the list does not tell which run it is in. Being static final ints set from
 * constant expressions, the values are copied into every class that reads them when that class is
 * compiled, so changing a number here reaches callers only after they are recompiled.
 */
package com.example.fit.language;

/**
 * Holds constants only. The class is final and declares no constructor, so Java supplies an
 * implicit public one, though nothing here needs an instance.
 */
public final class R$string {
    /**
     * Sorts first among the fit_common names yet takes the first value of the upper run,
     * 0x7f12035a, while the other fit_common fields start the lower run at 0x7f120108; adjacent
     * fields are not adjacent values.
     */
    public static final int fit_common_btn_go = 0x7f12035a;
    /**
     * First value of the lower run; the six fit_common fields after it follow one by one up to
     * 0x7f12010d.
     */
    public static final int fit_common_btn_start = 0x7f120108;
    public static final int fit_common_btn_torf = 0x7f120109;
    public static final int fit_common_txt_ft = 0x7f12010a;
    public static final int fit_common_txt_min = 0x7f12010b;
    public static final int fit_common_txt_numberk = 0x7f12010c;
    public static final int fit_common_txt_steps = 0x7f12010d;
    /**
     * The two drink fields sit in different runs: btn_drink continues the lower run at 0x7f12010e,
     * while txt_recordcup is 0x7f12035b, right after fit_common_btn_go in the upper run.
     */
    public static final int fit_drink_btn_drink = 0x7f12010e;
    public static final int fit_drink_txt_recordcup = 0x7f12035b;
    /**
     * The two exercise buttons take 0x7f12010f and 0x7f120110, carrying on the lower run after
     * btn_drink.
     */
    public static final int fit_exercise_btn_close = 0x7f12010f;
    public static final int fit_exercise_btn_startnow = 0x7f120110;
    /**
     * The four fit_float fields are consecutive upper-run values, 0x7f12035c through 0x7f12035f.
     */
    public static final int fit_float_txt_feedpush = 0x7f12035c;
    public static final int fit_float_txt_sysreminder = 0x7f12035d;
    public static final int fit_float_txt_waterreminder1 = 0x7f12035e;
    public static final int fit_float_txt_waterreminder2 = 0x7f12035f;
    /**
     * The six fit_media fields continue the upper run from 0x7f120360 to 0x7f120365.
     */
    public static final int fit_media_txt_funtest = 0x7f120360;
    public static final int fit_media_txt_quiztitle = 0x7f120361;
    public static final int fit_media_txt_tapfordetails = 0x7f120362;
    public static final int fit_media_txt_waterfirstcup = 0x7f120363;
    public static final int fit_media_txt_waterreminder = 0x7f120364;
    public static final int fit_media_txt_waterreminder_title = 0x7f120365;
    /**
     * Eight fitabs texts (0x7f120366–0x7f12036d) come before their eight titles
     * (0x7f12036e–0x7f120375), so title n is always text n plus 8; for example, text1 0x7f120366
     * plus 8 gives title1 0x7f12036e.
     */
    public static final int fit_new_fitabs_text1 = 0x7f120366;
    public static final int fit_new_fitabs_text2 = 0x7f120367;
    public static final int fit_new_fitabs_text3 = 0x7f120368;
    public static final int fit_new_fitabs_text4 = 0x7f120369;
    public static final int fit_new_fitabs_text5 = 0x7f12036a;
    public static final int fit_new_fitabs_text6 = 0x7f12036b;
    public static final int fit_new_fitabs_text7 = 0x7f12036c;
    public static final int fit_new_fitabs_text8 = 0x7f12036d;
    public static final int fit_new_fitabs_title1 = 0x7f12036e;
    public static final int fit_new_fitabs_title2 = 0x7f12036f;
    public static final int fit_new_fitabs_title3 = 0x7f120370;
    public static final int fit_new_fitabs_title4 = 0x7f120371;
    public static final int fit_new_fitabs_title5 = 0x7f120372;
    public static final int fit_new_fitabs_title6 = 0x7f120373;
    public static final int fit_new_fitabs_title7 = 0x7f120374;
    public static final int fit_new_fitabs_title8 = 0x7f120375;
    /**
     * Four fitarm texts and then four titles, so title n is text n plus 4: text1 0x7f120376 gives
     * title1 0x7f12037a.
     */
    public static final int fit_new_fitarm_text1 = 0x7f120376;
    public static final int fit_new_fitarm_text2 = 0x7f120377;
    public static final int fit_new_fitarm_text3 = 0x7f120378;
    public static final int fit_new_fitarm_text4 = 0x7f120379;
    public static final int fit_new_fitarm_title1 = 0x7f12037a;
    public static final int fit_new_fitarm_title2 = 0x7f12037b;
    public static final int fit_new_fitarm_title3 = 0x7f12037c;
    public static final int fit_new_fitarm_title4 = 0x7f12037d;
    /**
     * With ten entries, alphabetical order puts text10 between text1 and text2. So text10 is
     * 0x7f12037f, one past text1, and text2 is 0x7f120380. An id therefore cannot be found by
     * adding the suffix to text1's value. The titles repeat the same order ten values later, for
     * example title10 0x7f120389 equals text10 plus 10.
     */
    public static final int fit_new_fitbutt_text1 = 0x7f12037e;
    public static final int fit_new_fitbutt_text10 = 0x7f12037f;
    public static final int fit_new_fitbutt_text2 = 0x7f120380;
    public static final int fit_new_fitbutt_text3 = 0x7f120381;
    public static final int fit_new_fitbutt_text4 = 0x7f120382;
    public static final int fit_new_fitbutt_text5 = 0x7f120383;
    public static final int fit_new_fitbutt_text6 = 0x7f120384;
    public static final int fit_new_fitbutt_text7 = 0x7f120385;
    public static final int fit_new_fitbutt_text8 = 0x7f120386;
    public static final int fit_new_fitbutt_text9 = 0x7f120387;
    public static final int fit_new_fitbutt_title1 = 0x7f120388;
    public static final int fit_new_fitbutt_title10 = 0x7f120389;
    public static final int fit_new_fitbutt_title2 = 0x7f12038a;
    public static final int fit_new_fitbutt_title3 = 0x7f12038b;
    public static final int fit_new_fitbutt_title4 = 0x7f12038c;
    public static final int fit_new_fitbutt_title5 = 0x7f12038d;
    public static final int fit_new_fitbutt_title6 = 0x7f12038e;
    public static final int fit_new_fitbutt_title7 = 0x7f12038f;
    public static final int fit_new_fitbutt_title8 = 0x7f120390;
    public static final int fit_new_fitbutt_title9 = 0x7f120391;
    /**
     * Four fitface texts and then four titles: title n is text n plus 4, so text1 0x7f120392 gives
     * title1 0x7f120396.
     */
    public static final int fit_new_fitface_text1 = 0x7f120392;
    public static final int fit_new_fitface_text2 = 0x7f120393;
    public static final int fit_new_fitface_text3 = 0x7f120394;
    public static final int fit_new_fitface_text4 = 0x7f120395;
    public static final int fit_new_fitface_title1 = 0x7f120396;
    public static final int fit_new_fitface_title2 = 0x7f120397;
    public static final int fit_new_fitface_title3 = 0x7f120398;
    public static final int fit_new_fitface_title4 = 0x7f120399;
    /**
     * Five fitlazy texts and then five titles: title n is text n plus 5, so text1 0x7f12039a gives
     * title1 0x7f12039f.
     */
    public static final int fit_new_fitlazy_text1 = 0x7f12039a;
    public static final int fit_new_fitlazy_text2 = 0x7f12039b;
    public static final int fit_new_fitlazy_text3 = 0x7f12039c;
    public static final int fit_new_fitlazy_text4 = 0x7f12039d;
    public static final int fit_new_fitlazy_text5 = 0x7f12039e;
    public static final int fit_new_fitlazy_title1 = 0x7f12039f;
    public static final int fit_new_fitlazy_title2 = 0x7f1203a0;
    public static final int fit_new_fitlazy_title3 = 0x7f1203a1;
    public static final int fit_new_fitlazy_title4 = 0x7f1203a2;
    public static final int fit_new_fitlazy_title5 = 0x7f1203a3;
    /**
     * Twenty fitreminder texts run 0x7f1203a4–0x7f1203b7 in the order 1, 10–19, 2, 20, 3–9. The
     * twenty titles follow in that same order, so title n is text n plus 0x14 (20): text1
     * 0x7f1203a4 gives title1 0x7f1203b8.
     */
    public static final int fit_new_fitreminder_text1 = 0x7f1203a4;
    public static final int fit_new_fitreminder_text10 = 0x7f1203a5;
    public static final int fit_new_fitreminder_text11 = 0x7f1203a6;
    public static final int fit_new_fitreminder_text12 = 0x7f1203a7;
    public static final int fit_new_fitreminder_text13 = 0x7f1203a8;
    public static final int fit_new_fitreminder_text14 = 0x7f1203a9;
    public static final int fit_new_fitreminder_text15 = 0x7f1203aa;
    public static final int fit_new_fitreminder_text16 = 0x7f1203ab;
    public static final int fit_new_fitreminder_text17 = 0x7f1203ac;
    public static final int fit_new_fitreminder_text18 = 0x7f1203ad;
    public static final int fit_new_fitreminder_text19 = 0x7f1203ae;
    /**
     * Comes after text19, so text2 is 0x7f1203af, eleven past text1 rather than one; title2 is
     * 0x7f1203af plus 0x14, which is 0x7f1203c3.
     */
    public static final int fit_new_fitreminder_text2 = 0x7f1203af;
    public static final int fit_new_fitreminder_text20 = 0x7f1203b0;
    public static final int fit_new_fitreminder_text3 = 0x7f1203b1;
    public static final int fit_new_fitreminder_text4 = 0x7f1203b2;
    public static final int fit_new_fitreminder_text5 = 0x7f1203b3;
    public static final int fit_new_fitreminder_text6 = 0x7f1203b4;
    public static final int fit_new_fitreminder_text7 = 0x7f1203b5;
    public static final int fit_new_fitreminder_text8 = 0x7f1203b6;
    public static final int fit_new_fitreminder_text9 = 0x7f1203b7;
    public static final int fit_new_fitreminder_title1 = 0x7f1203b8;
    public static final int fit_new_fitreminder_title10 = 0x7f1203b9;
    public static final int fit_new_fitreminder_title11 = 0x7f1203ba;
    public static final int fit_new_fitreminder_title12 = 0x7f1203bb;
    public static final int fit_new_fitreminder_title13 = 0x7f1203bc;
    public static final int fit_new_fitreminder_title14 = 0x7f1203bd;
    public static final int fit_new_fitreminder_title15 = 0x7f1203be;
    public static final int fit_new_fitreminder_title16 = 0x7f1203bf;
    public static final int fit_new_fitreminder_title17 = 0x7f1203c0;
    public static final int fit_new_fitreminder_title18 = 0x7f1203c1;
    public static final int fit_new_fitreminder_title19 = 0x7f1203c2;
    public static final int fit_new_fitreminder_title2 = 0x7f1203c3;
    public static final int fit_new_fitreminder_title20 = 0x7f1203c4;
    public static final int fit_new_fitreminder_title3 = 0x7f1203c5;
    public static final int fit_new_fitreminder_title4 = 0x7f1203c6;
    public static final int fit_new_fitreminder_title5 = 0x7f1203c7;
    public static final int fit_new_fitreminder_title6 = 0x7f1203c8;
    public static final int fit_new_fitreminder_title7 = 0x7f1203c9;
    public static final int fit_new_fitreminder_title8 = 0x7f1203ca;
    public static final int fit_new_fitreminder_title9 = 0x7f1203cb;
    /**
     * The recipereminder block has the same layout as fitreminder: twenty texts from 0x7f1203cc,
     * then twenty titles from 0x7f1203e0, with title n always 20 past text n.
     */
    public static final int fit_new_recipereminder_text1 = 0x7f1203cc;
    public static final int fit_new_recipereminder_text10 = 0x7f1203cd;
    public static final int fit_new_recipereminder_text11 = 0x7f1203ce;
    public static final int fit_new_recipereminder_text12 = 0x7f1203cf;
    public static final int fit_new_recipereminder_text13 = 0x7f1203d0;
    public static final int fit_new_recipereminder_text14 = 0x7f1203d1;
    public static final int fit_new_recipereminder_text15 = 0x7f1203d2;
    public static final int fit_new_recipereminder_text16 = 0x7f1203d3;
    public static final int fit_new_recipereminder_text17 = 0x7f1203d4;
    public static final int fit_new_recipereminder_text18 = 0x7f1203d5;
    public static final int fit_new_recipereminder_text19 = 0x7f1203d6;
    public static final int fit_new_recipereminder_text2 = 0x7f1203d7;
    public static final int fit_new_recipereminder_text20 = 0x7f1203d8;
    public static final int fit_new_recipereminder_text3 = 0x7f1203d9;
    public static final int fit_new_recipereminder_text4 = 0x7f1203da;
    public static final int fit_new_recipereminder_text5 = 0x7f1203db;
    public static final int fit_new_recipereminder_text6 = 0x7f1203dc;
    public static final int fit_new_recipereminder_text7 = 0x7f1203dd;
    public static final int fit_new_recipereminder_text8 = 0x7f1203de;
    public static final int fit_new_recipereminder_text9 = 0x7f1203df;
    public static final int fit_new_recipereminder_title1 = 0x7f1203e0;
    public static final int fit_new_recipereminder_title10 = 0x7f1203e1;
    public static final int fit_new_recipereminder_title11 = 0x7f1203e2;
    public static final int fit_new_recipereminder_title12 = 0x7f1203e3;
    public static final int fit_new_recipereminder_title13 = 0x7f1203e4;
    public static final int fit_new_recipereminder_title14 = 0x7f1203e5;
    public static final int fit_new_recipereminder_title15 = 0x7f1203e6;
    public static final int fit_new_recipereminder_title16 = 0x7f1203e7;
    public static final int fit_new_recipereminder_title17 = 0x7f1203e8;
    public static final int fit_new_recipereminder_title18 = 0x7f1203e9;
    public static final int fit_new_recipereminder_title19 = 0x7f1203ea;
    public static final int fit_new_recipereminder_title2 = 0x7f1203eb;
    public static final int fit_new_recipereminder_title20 = 0x7f1203ec;
    public static final int fit_new_recipereminder_title3 = 0x7f1203ed;
    public static final int fit_new_recipereminder_title4 = 0x7f1203ee;
    public static final int fit_new_recipereminder_title5 = 0x7f1203ef;
    public static final int fit_new_recipereminder_title6 = 0x7f1203f0;
    public static final int fit_new_recipereminder_title7 = 0x7f1203f1;
    public static final int fit_new_recipereminder_title8 = 0x7f1203f2;
    public static final int fit_new_recipereminder_title9 = 0x7f1203f3;
    /**
     * Upper-run value 0x7f1203f4, yet the next field, fit_notify_systips, drops back to the lower
     * run at 0x7f120111, so neighbouring lines can switch runs.
     */
    public static final int fit_notification_txt_sysreminder = 0x7f1203f4;
    public static final int fit_notify_systips = 0x7f120111;
    /**
     * The two fit_permanent fields take 0x7f1203f5 and 0x7f1203f6 in the upper run.
     */
    public static final int fit_permanent_txt_kcal = 0x7f1203f5;
    public static final int fit_permanent_txt_waterfirstcup = 0x7f1203f6;
    /**
     * The five fit_push_btn fields are consecutive lower-run values, 0x7f120112 through
     * 0x7f120116.
     */
    public static final int fit_push_btn_cups = 0x7f120112;
    public static final int fit_push_btn_false = 0x7f120113;
    public static final int fit_push_btn_seemore = 0x7f120114;
    public static final int fit_push_btn_true = 0x7f120115;
    public static final int fit_push_btn_viewrecipes = 0x7f120116;
    /**
     * Twelve exercise reminders span 0x7f120117–0x7f120122 in the order 1, 10, 11, 12, 2–9, so
     * reminder2 is 0x7f12011b, four past reminder1. Three exercise titles follow at
     * 0x7f120123–0x7f120125, with no one-to-one pairing by number.
     */
    public static final int fit_push_exercise_reminder1 = 0x7f120117;
    public static final int fit_push_exercise_reminder10 = 0x7f120118;
    public static final int fit_push_exercise_reminder11 = 0x7f120119;
    public static final int fit_push_exercise_reminder12 = 0x7f12011a;
    public static final int fit_push_exercise_reminder2 = 0x7f12011b;
    public static final int fit_push_exercise_reminder3 = 0x7f12011c;
    public static final int fit_push_exercise_reminder4 = 0x7f12011d;
    public static final int fit_push_exercise_reminder5 = 0x7f12011e;
    public static final int fit_push_exercise_reminder6 = 0x7f12011f;
    public static final int fit_push_exercise_reminder7 = 0x7f120120;
    public static final int fit_push_exercise_reminder8 = 0x7f120121;
    public static final int fit_push_exercise_reminder9 = 0x7f120122;
    public static final int fit_push_exercise_title_doyouknow = 0x7f120123;
    public static final int fit_push_exercise_title_keeptime = 0x7f120124;
    public static final int fit_push_exercise_title_youmustknow = 0x7f120125;
    /**
     * These two fields take upper-run values 0x7f1203f7 and 0x7f1203f8, although the fields listed
     * around them are in the lower run.
     */
    public static final int fit_push_fit_reminder8 = 0x7f1203f7;
    public static final int fit_push_insight_text = 0x7f1203f8;
    /**
     * Twenty recipe reminders fill 0x7f120126–0x7f120139, but only two recipe titles exist
     * (0x7f12013a and 0x7f12013b), so reminders and titles do not pair by number.
     */
    public static final int fit_push_recipe_reminder1 = 0x7f120126;
    public static final int fit_push_recipe_reminder10 = 0x7f120127;
    public static final int fit_push_recipe_reminder11 = 0x7f120128;
    public static final int fit_push_recipe_reminder12 = 0x7f120129;
    public static final int fit_push_recipe_reminder13 = 0x7f12012a;
    public static final int fit_push_recipe_reminder14 = 0x7f12012b;
    public static final int fit_push_recipe_reminder15 = 0x7f12012c;
    public static final int fit_push_recipe_reminder16 = 0x7f12012d;
    public static final int fit_push_recipe_reminder17 = 0x7f12012e;
    public static final int fit_push_recipe_reminder18 = 0x7f12012f;
    public static final int fit_push_recipe_reminder19 = 0x7f120130;
    public static final int fit_push_recipe_reminder2 = 0x7f120131;
    public static final int fit_push_recipe_reminder20 = 0x7f120132;
    public static final int fit_push_recipe_reminder3 = 0x7f120133;
    public static final int fit_push_recipe_reminder4 = 0x7f120134;
    public static final int fit_push_recipe_reminder5 = 0x7f120135;
    public static final int fit_push_recipe_reminder6 = 0x7f120136;
    public static final int fit_push_recipe_reminder7 = 0x7f120137;
    public static final int fit_push_recipe_reminder8 = 0x7f120138;
    public static final int fit_push_recipe_reminder9 = 0x7f120139;
    public static final int fit_push_recipe_title1 = 0x7f12013a;
    public static final int fit_push_recipe_title2 = 0x7f12013b;
    /**
     * Twenty step reminders fill 0x7f12013c–0x7f12014f in the 1, 10–19, 2, 20, 3–9 order, and a
     * single fit_push_step_title follows at 0x7f120150.
     */
    public static final int fit_push_step_reminder1 = 0x7f12013c;
    public static final int fit_push_step_reminder10 = 0x7f12013d;
    public static final int fit_push_step_reminder11 = 0x7f12013e;
    public static final int fit_push_step_reminder12 = 0x7f12013f;
    public static final int fit_push_step_reminder13 = 0x7f120140;
    public static final int fit_push_step_reminder14 = 0x7f120141;
    public static final int fit_push_step_reminder15 = 0x7f120142;
    public static final int fit_push_step_reminder16 = 0x7f120143;
    public static final int fit_push_step_reminder17 = 0x7f120144;
    public static final int fit_push_step_reminder18 = 0x7f120145;
    public static final int fit_push_step_reminder19 = 0x7f120146;
    public static final int fit_push_step_reminder2 = 0x7f120147;
    public static final int fit_push_step_reminder20 = 0x7f120148;
    public static final int fit_push_step_reminder3 = 0x7f120149;
    public static final int fit_push_step_reminder4 = 0x7f12014a;
    public static final int fit_push_step_reminder5 = 0x7f12014b;
    public static final int fit_push_step_reminder6 = 0x7f12014c;
    public static final int fit_push_step_reminder7 = 0x7f12014d;
    public static final int fit_push_step_reminder8 = 0x7f12014e;
    public static final int fit_push_step_reminder9 = 0x7f12014f;
    public static final int fit_push_step_title = 0x7f120150;
    /**
     * title_steps, title_torf and tof_title are three separate fields with their own values,
     * 0x7f120151–0x7f120153, so one cannot stand in for another.
     */
    public static final int fit_push_title_steps = 0x7f120151;
    public static final int fit_push_title_torf = 0x7f120152;
    public static final int fit_push_tof_title = 0x7f120153;
    /**
     * Fourteen water guides take 0x7f120154–0x7f120161. Their titles sit 35 (0x23) values later
     * because the knowledge title and twenty reminders come between: 1 + 20 + 14 = 35. For
     * example, guide2 0x7f12015a gives title_guide2 0x7f12017d.
     */
    public static final int fit_push_water_guide1 = 0x7f120154;
    public static final int fit_push_water_guide10 = 0x7f120155;
    public static final int fit_push_water_guide11 = 0x7f120156;
    public static final int fit_push_water_guide12 = 0x7f120157;
    public static final int fit_push_water_guide13 = 0x7f120158;
    public static final int fit_push_water_guide14 = 0x7f120159;
    public static final int fit_push_water_guide2 = 0x7f12015a;
    public static final int fit_push_water_guide3 = 0x7f12015b;
    public static final int fit_push_water_guide4 = 0x7f12015c;
    public static final int fit_push_water_guide5 = 0x7f12015d;
    public static final int fit_push_water_guide6 = 0x7f12015e;
    public static final int fit_push_water_guide7 = 0x7f12015f;
    public static final int fit_push_water_guide8 = 0x7f120160;
    public static final int fit_push_water_guide9 = 0x7f120161;
    /**
     * Sits alone between the guide block and the reminder block; its value 0x7f120162 is what
     * makes the guide-to-title gap 35 instead of 34.
     */
    public static final int fit_push_water_knowledge_title = 0x7f120162;
    /**
     * Twenty water reminders take 0x7f120163–0x7f120176. Title_reminder n is reminder n plus 0x22
     * (34), the twenty reminders plus the fourteen title guides between them: reminder1 0x7f120163
     * gives title_reminder1 0x7f120185.
     */
    public static final int fit_push_water_reminder1 = 0x7f120163;
    public static final int fit_push_water_reminder10 = 0x7f120164;
    public static final int fit_push_water_reminder11 = 0x7f120165;
    public static final int fit_push_water_reminder12 = 0x7f120166;
    public static final int fit_push_water_reminder13 = 0x7f120167;
    public static final int fit_push_water_reminder14 = 0x7f120168;
    public static final int fit_push_water_reminder15 = 0x7f120169;
    public static final int fit_push_water_reminder16 = 0x7f12016a;
    public static final int fit_push_water_reminder17 = 0x7f12016b;
    public static final int fit_push_water_reminder18 = 0x7f12016c;
    public static final int fit_push_water_reminder19 = 0x7f12016d;
    public static final int fit_push_water_reminder2 = 0x7f12016e;
    public static final int fit_push_water_reminder20 = 0x7f12016f;
    public static final int fit_push_water_reminder3 = 0x7f120170;
    public static final int fit_push_water_reminder4 = 0x7f120171;
    public static final int fit_push_water_reminder5 = 0x7f120172;
    public static final int fit_push_water_reminder6 = 0x7f120173;
    public static final int fit_push_water_reminder7 = 0x7f120174;
    public static final int fit_push_water_reminder8 = 0x7f120175;
    public static final int fit_push_water_reminder9 = 0x7f120176;
    /**
     * Title guides follow in the same alphabetical order as the guides, from 0x7f120177 to
     * 0x7f120184.
     */
    public static final int fit_push_water_title_guide1 = 0x7f120177;
    public static final int fit_push_water_title_guide10 = 0x7f120178;
    public static final int fit_push_water_title_guide11 = 0x7f120179;
    public static final int fit_push_water_title_guide12 = 0x7f12017a;
    public static final int fit_push_water_title_guide13 = 0x7f12017b;
    public static final int fit_push_water_title_guide14 = 0x7f12017c;
    public static final int fit_push_water_title_guide2 = 0x7f12017d;
    public static final int fit_push_water_title_guide3 = 0x7f12017e;
    public static final int fit_push_water_title_guide4 = 0x7f12017f;
    public static final int fit_push_water_title_guide5 = 0x7f120180;
    public static final int fit_push_water_title_guide6 = 0x7f120181;
    public static final int fit_push_water_title_guide7 = 0x7f120182;
    public static final int fit_push_water_title_guide8 = 0x7f120183;
    public static final int fit_push_water_title_guide9 = 0x7f120184;
    /**
     * Title reminders follow the reminders' order from 0x7f120185 to 0x7f120198; title_reminder2
     * is 0x7f120190, eleven past title_reminder1.
     */
    public static final int fit_push_water_title_reminder1 = 0x7f120185;
    public static final int fit_push_water_title_reminder10 = 0x7f120186;
    public static final int fit_push_water_title_reminder11 = 0x7f120187;
    public static final int fit_push_water_title_reminder12 = 0x7f120188;
    public static final int fit_push_water_title_reminder13 = 0x7f120189;
    public static final int fit_push_water_title_reminder14 = 0x7f12018a;
    public static final int fit_push_water_title_reminder15 = 0x7f12018b;
    public static final int fit_push_water_title_reminder16 = 0x7f12018c;
    public static final int fit_push_water_title_reminder17 = 0x7f12018d;
    public static final int fit_push_water_title_reminder18 = 0x7f12018e;
    public static final int fit_push_water_title_reminder19 = 0x7f12018f;
    public static final int fit_push_water_title_reminder2 = 0x7f120190;
    public static final int fit_push_water_title_reminder20 = 0x7f120191;
    public static final int fit_push_water_title_reminder3 = 0x7f120192;
    public static final int fit_push_water_title_reminder4 = 0x7f120193;
    public static final int fit_push_water_title_reminder5 = 0x7f120194;
    public static final int fit_push_water_title_reminder6 = 0x7f120195;
    public static final int fit_push_water_title_reminder7 = 0x7f120196;
    public static final int fit_push_water_title_reminder8 = 0x7f120197;
    public static final int fit_push_water_title_reminder9 = 0x7f120198;
    /**
     * 0x7f120199 is the last value of the lower run; the fields after it return to the upper run
     * at 0x7f1203f9.
     */
    public static final int fit_step_systips = 0x7f120199;
    public static final int fit_txt_barname_more = 0x7f1203f9;
    /**
     * The insight, recipes and water reminders each have a detail field exactly one value higher
     * (0x7f1203fa/0x7f1203fb, 0x7f1203fd/0x7f1203fe, 0x7f1203ff/0x7f120400), while the quiz
     * reminder at 0x7f1203fc has no detail field.
     */
    public static final int fit_txt_insight_reminder = 0x7f1203fa;
    public static final int fit_txt_insight_reminder_detail = 0x7f1203fb;
    public static final int fit_txt_quiz_reminder = 0x7f1203fc;
    public static final int fit_txt_recipes_reminder = 0x7f1203fd;
    public static final int fit_txt_recipes_reminder_detail = 0x7f1203fe;
    public static final int fit_txt_water_reminder = 0x7f1203ff;
    /**
     * 0x7f120400 is the highest value in the class and closes the upper run.
     */
    public static final int fit_txt_water_reminder_detail = 0x7f120400;
}
