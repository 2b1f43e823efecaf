/*
 * Maps each array name to a fixed int in two runs: 0x7f030003–0x7f030005 for the fit_push names
 * and 0x7f030007–0x7f03000c for the fit_new ones; callers inline these compile-time constants.
 */
package com.example.fit.language;

public final class R$array {
    public static final int fit_new_fitknowledge_text = 0x7f030007;
    public static final int fit_new_fitknowledge_title = 0x7f030008;
    public static final int fit_new_recipeknowledge_text = 0x7f030009;
    public static final int fit_new_recipeknowledge_title = 0x7f03000a;
    public static final int fit_new_waterknowledge_text = 0x7f03000b;
    public static final int fit_new_waterknowledge_title = 0x7f03000c;
    public static final int fit_push_exercise_txt = 0x7f030003;
    public static final int fit_push_recipe_knowledge = 0x7f030004;
    public static final int fit_push_water_knowledge = 0x7f030005;
}
