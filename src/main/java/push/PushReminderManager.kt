/*
 * Holds the text catalogues for push notifications and the stored timing and counting state that
 * gates them. Every PushContent and list is built once, when the object is first touched, by
 * reading string arrays from the application resources through Utils.getApp(), so that library
 * must be set up before first access. The getter and saver pairs read and write long or string
 * preferences through FitSpUtils. Their keys are a fixed prefix plus the PushType name, with a
 * shared "LAST" key when no type is given. Daily counts are stored per type as a date and a
 * number, and they restart when the date changes.
 */
package push

import analytics.FitSpUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.Utils
import com.galsatro.weight.loss.lazy.jathlehem.R
import com.galsatro.weight.pigeon.PigeonMain

/**
 * Properties are initialised in declaration order on first access to the object. allTitleIds and
 * allTextIds must therefore stay below the lists they concatenate, so those lists are already
 * built when they are read.
 */
object PushReminderManager {
    /**
     * Twelve reminder lines that share one resource for title and subtitle. imgPath is empty and
     * imgRes keeps the launcher icon default.
     */
    val keepTimeContent = PushContent(
        contentIds = listOf(
            R.string.fit_push_exercise_reminder1,
            R.string.fit_push_exercise_reminder2,
            R.string.fit_push_exercise_reminder3,
            R.string.fit_push_exercise_reminder4,
            R.string.fit_push_exercise_reminder5,
            R.string.fit_push_exercise_reminder6,
            R.string.fit_push_exercise_reminder7,
            R.string.fit_push_exercise_reminder8,
            R.string.fit_push_exercise_reminder9,
            R.string.fit_push_exercise_reminder10,
            R.string.fit_push_exercise_reminder11,
            R.string.fit_push_exercise_reminder12,
        ),
        titleRes = R.string.fit_push_exercise_title_keeptime,
        subtitleRes = R.string.fit_push_exercise_title_keeptime,
        buttonRes = R.string.fit_common_btn_start,
        imgPath = "",
    )

    /**
     * Has no contentIds. Its variable text is the fit_push_exercise_txt array, copied into a list
     * once here, so later resource or locale changes are not seen by this value.
     */
    val doYouKnowContent = PushContent(
        contentIds = emptyList(),
        titleRes = R.string.fit_push_exercise_title_doyouknow,
        subtitleRes = R.string.fit_push_exercise_title_doyouknow,
        buttonRes = R.string.fit_push_btn_seemore,
        imgPath = "",
        texts = Utils.getApp().resources.getStringArray(R.array.fit_push_exercise_txt).toList(),
    )

    /**
     * Differs from doYouKnowContent only in its title, subtitle and button resources. Both copy
     * the same text array, each into its own list.
     */
    val youMustKnowContent = PushContent(
        contentIds = emptyList(),
        titleRes = R.string.fit_push_exercise_title_youmustknow,
        subtitleRes = R.string.fit_push_exercise_title_youmustknow,
        buttonRes = R.string.fit_push_btn_seemore,
        imgPath = "",
        texts = Utils.getApp().resources.getStringArray(R.array.fit_push_exercise_txt).toList(),
    )

    /**
     * Twenty recipe reminder lines, with the same resource as title and subtitle and the
     * view-recipes button.
     */
    val recipeContent = PushContent(
        contentIds = listOf(
            R.string.fit_push_recipe_reminder1,
            R.string.fit_push_recipe_reminder2,
            R.string.fit_push_recipe_reminder3,
            R.string.fit_push_recipe_reminder4,
            R.string.fit_push_recipe_reminder5,
            R.string.fit_push_recipe_reminder6,
            R.string.fit_push_recipe_reminder7,
            R.string.fit_push_recipe_reminder8,
            R.string.fit_push_recipe_reminder9,
            R.string.fit_push_recipe_reminder10,
            R.string.fit_push_recipe_reminder11,
            R.string.fit_push_recipe_reminder12,
            R.string.fit_push_recipe_reminder13,
            R.string.fit_push_recipe_reminder14,
            R.string.fit_push_recipe_reminder15,
            R.string.fit_push_recipe_reminder16,
            R.string.fit_push_recipe_reminder17,
            R.string.fit_push_recipe_reminder18,
            R.string.fit_push_recipe_reminder19,
            R.string.fit_push_recipe_reminder20,
        ),
        titleRes = R.string.fit_push_recipe_title1,
        subtitleRes = R.string.fit_push_recipe_title1,
        buttonRes = R.string.fit_push_btn_viewrecipes,
        imgPath = "",
    )

    /**
     * Like doYouKnowContent, it relies on texts rather than contentIds, here taken from the recipe
     * knowledge array.
     */
    val recipeKnowledgeContent = PushContent(
        contentIds = emptyList(),
        titleRes = R.string.fit_push_recipe_title2,
        subtitleRes = R.string.fit_push_recipe_title2,
        buttonRes = R.string.fit_push_btn_seemore,
        imgPath = "",
        texts = Utils.getApp().resources.getStringArray(R.array.fit_push_recipe_knowledge).toList()
    )

    /**
     * Has no varying content at all: contentIds is empty and texts stays null, so only its title,
     * subtitle and button resources carry text.
     */
    val torfContent = PushContent(
        contentIds = emptyList(),
        titleRes = R.string.fit_push_title_torf,
        subtitleRes = R.string.fit_push_title_torf,
        buttonRes = R.string.fit_common_btn_torf,
        imgPath = "",
    )

    /**
     * Twenty step reminder lines paired with the go button resource.
     */
    val stepContent = PushContent(
        contentIds = listOf(
            R.string.fit_push_step_reminder1,
            R.string.fit_push_step_reminder2,
            R.string.fit_push_step_reminder3,
            R.string.fit_push_step_reminder4,
            R.string.fit_push_step_reminder5,
            R.string.fit_push_step_reminder6,
            R.string.fit_push_step_reminder7,
            R.string.fit_push_step_reminder8,
            R.string.fit_push_step_reminder9,
            R.string.fit_push_step_reminder10,
            R.string.fit_push_step_reminder11,
            R.string.fit_push_step_reminder12,
            R.string.fit_push_step_reminder13,
            R.string.fit_push_step_reminder14,
            R.string.fit_push_step_reminder15,
            R.string.fit_push_step_reminder16,
            R.string.fit_push_step_reminder17,
            R.string.fit_push_step_reminder18,
            R.string.fit_push_step_reminder19,
            R.string.fit_push_step_reminder20,
        ),
        titleRes = R.string.fit_push_step_title,
        subtitleRes = R.string.fit_push_step_title,
        buttonRes = R.string.fit_common_btn_go,
        imgPath = "",
    )

    /**
     * Twenty water reminder lines paired with the drink button resource.
     */
    val waterReminderContent = PushContent(
        contentIds = listOf(
            R.string.fit_push_water_reminder1,
            R.string.fit_push_water_reminder2,
            R.string.fit_push_water_reminder3,
            R.string.fit_push_water_reminder4,
            R.string.fit_push_water_reminder5,
            R.string.fit_push_water_reminder6,
            R.string.fit_push_water_reminder7,
            R.string.fit_push_water_reminder8,
            R.string.fit_push_water_reminder9,
            R.string.fit_push_water_reminder10,
            R.string.fit_push_water_reminder11,
            R.string.fit_push_water_reminder12,
            R.string.fit_push_water_reminder13,
            R.string.fit_push_water_reminder14,
            R.string.fit_push_water_reminder15,
            R.string.fit_push_water_reminder16,
            R.string.fit_push_water_reminder17,
            R.string.fit_push_water_reminder18,
            R.string.fit_push_water_reminder19,
            R.string.fit_push_water_reminder20,
        ),
        titleRes = R.string.fit_push_recipe_title1,
        subtitleRes = R.string.fit_push_recipe_title1,
        buttonRes = R.string.fit_drink_btn_drink,
        imgPath = "",
    )

    /**
     * Texts come from the water knowledge array, copied once when the object initialises.
     */
    val waterKnowledgeContent = PushContent(
        contentIds = emptyList(),
        titleRes = R.string.fit_push_water_knowledge_title,
        subtitleRes = R.string.fit_push_water_knowledge_title,
        buttonRes = R.string.fit_push_btn_seemore,
        imgPath = "",
        texts = Utils.getApp().resources.getStringArray(R.array.fit_push_water_knowledge).toList()
    )

    /**
     * Fourteen guide lines; it uses the same title and button resources as waterReminderContent.
     */
    val waterGuideContent = PushContent(
        contentIds = listOf(
            R.string.fit_push_water_guide1,
            R.string.fit_push_water_guide2,
            R.string.fit_push_water_guide3,
            R.string.fit_push_water_guide4,
            R.string.fit_push_water_guide5,
            R.string.fit_push_water_guide6,
            R.string.fit_push_water_guide7,
            R.string.fit_push_water_guide8,
            R.string.fit_push_water_guide9,
            R.string.fit_push_water_guide10,
            R.string.fit_push_water_guide11,
            R.string.fit_push_water_guide12,
            R.string.fit_push_water_guide13,
            R.string.fit_push_water_guide14,
        ),
        titleRes = R.string.fit_push_recipe_title1,
        subtitleRes = R.string.fit_push_recipe_title1,
        buttonRes = R.string.fit_drink_btn_drink,
        imgPath = "",
    )

    /**
     * Titles and texts come from two separate arrays, and nothing here checks that they have the
     * same length. Any pairing by index depends on the resource files lining up.
     */
    val fitKnowledgeTitles = Utils.getApp().resources.getStringArray(R.array.fit_new_fitknowledge_title).toList()
    val fitKnowledgeTexts = Utils.getApp().resources.getStringArray(R.array.fit_new_fitknowledge_text).toList()

    /**
     * Same split as the fitness knowledge lists, with the same reliance on both arrays having
     * matching length and order.
     */
    val waterKnowledgeTitles = Utils.getApp().resources.getStringArray(R.array.fit_new_waterknowledge_title).toList()
    val waterKnowledgeTexts = Utils.getApp().resources.getStringArray(R.array.fit_new_waterknowledge_text).toList()

    /**
     * Twenty entries, the same size as waterReminderContent.contentIds, so one index in 0..19
     * selects from both.
     */
    val waterTitleReminderIds = listOf(
        R.string.fit_push_water_title_reminder1,
        R.string.fit_push_water_title_reminder2,
        R.string.fit_push_water_title_reminder3,
        R.string.fit_push_water_title_reminder4,
        R.string.fit_push_water_title_reminder5,
        R.string.fit_push_water_title_reminder6,
        R.string.fit_push_water_title_reminder7,
        R.string.fit_push_water_title_reminder8,
        R.string.fit_push_water_title_reminder9,
        R.string.fit_push_water_title_reminder10,
        R.string.fit_push_water_title_reminder11,
        R.string.fit_push_water_title_reminder12,
        R.string.fit_push_water_title_reminder13,
        R.string.fit_push_water_title_reminder14,
        R.string.fit_push_water_title_reminder15,
        R.string.fit_push_water_title_reminder16,
        R.string.fit_push_water_title_reminder17,
        R.string.fit_push_water_title_reminder18,
        R.string.fit_push_water_title_reminder19,
        R.string.fit_push_water_title_reminder20,
    )

    /**
     * Fourteen entries, the same size as waterGuideContent.contentIds.
     */
    val waterGuideTitleIds = listOf(
        R.string.fit_push_water_title_guide1,
        R.string.fit_push_water_title_guide2,
        R.string.fit_push_water_title_guide3,
        R.string.fit_push_water_title_guide4,
        R.string.fit_push_water_title_guide5,
        R.string.fit_push_water_title_guide6,
        R.string.fit_push_water_title_guide7,
        R.string.fit_push_water_title_guide8,
        R.string.fit_push_water_title_guide9,
        R.string.fit_push_water_title_guide10,
        R.string.fit_push_water_title_guide11,
        R.string.fit_push_water_title_guide12,
        R.string.fit_push_water_title_guide13,
        R.string.fit_push_water_title_guide14,
    )

    /**
     * Ten titles, one for each entry of buttTextIds in the same order.
     */
    val buttTitleIds = listOf(
        R.string.fit_new_fitbutt_title1,
        R.string.fit_new_fitbutt_title2,
        R.string.fit_new_fitbutt_title3,
        R.string.fit_new_fitbutt_title4,
        R.string.fit_new_fitbutt_title5,
        R.string.fit_new_fitbutt_title6,
        R.string.fit_new_fitbutt_title7,
        R.string.fit_new_fitbutt_title8,
        R.string.fit_new_fitbutt_title9,
        R.string.fit_new_fitbutt_title10,
    )

    /**
     * Eight titles, matching the eight entries of absTextIds.
     */
    val absTitleIds = listOf(
        R.string.fit_new_fitabs_title1,
        R.string.fit_new_fitabs_title2,
        R.string.fit_new_fitabs_title3,
        R.string.fit_new_fitabs_title4,
        R.string.fit_new_fitabs_title5,
        R.string.fit_new_fitabs_title6,
        R.string.fit_new_fitabs_title7,
        R.string.fit_new_fitabs_title8,
    )

    /**
     * Five titles, matching lazyTextIds.
     */
    val lazyTitleIds = listOf(
        R.string.fit_new_fitlazy_title1,
        R.string.fit_new_fitlazy_title2,
        R.string.fit_new_fitlazy_title3,
        R.string.fit_new_fitlazy_title4,
        R.string.fit_new_fitlazy_title5,
    )

    /**
     * Four titles, matching armTextIds.
     */
    val armTitleIds = listOf(
        R.string.fit_new_fitarm_title1,
        R.string.fit_new_fitarm_title2,
        R.string.fit_new_fitarm_title3,
        R.string.fit_new_fitarm_title4,
    )

    /**
     * Four titles, matching faceTextIds.
     */
    val faceTitleIds = listOf(
        R.string.fit_new_fitface_title1,
        R.string.fit_new_fitface_title2,
        R.string.fit_new_fitface_title3,
        R.string.fit_new_fitface_title4,
    )

    /**
     * Concatenated in the order butt, abs, lazy, arm, face, giving 10+8+5+4+4 = 31 ids. For
     * example, index 12 falls in the abs block (10..17) and is its third title. The declared type
     * is a MutableList, so any caller can change it.
     */
    val allTitleIds = mutableListOf<Int>().apply {
        addAll(buttTitleIds)
        addAll(absTitleIds)
        addAll(lazyTitleIds)
        addAll(armTitleIds)
        addAll(faceTitleIds)
    }

    /**
     * Ten texts, index-aligned with buttTitleIds.
     */
    val buttTextIds = listOf(
        R.string.fit_new_fitbutt_text1,
        R.string.fit_new_fitbutt_text2,
        R.string.fit_new_fitbutt_text3,
        R.string.fit_new_fitbutt_text4,
        R.string.fit_new_fitbutt_text5,
        R.string.fit_new_fitbutt_text6,
        R.string.fit_new_fitbutt_text7,
        R.string.fit_new_fitbutt_text8,
        R.string.fit_new_fitbutt_text9,
        R.string.fit_new_fitbutt_text10,
    )

    val absTextIds = listOf(
        R.string.fit_new_fitabs_text1,
        R.string.fit_new_fitabs_text2,
        R.string.fit_new_fitabs_text3,
        R.string.fit_new_fitabs_text4,
        R.string.fit_new_fitabs_text5,
        R.string.fit_new_fitabs_text6,
        R.string.fit_new_fitabs_text7,
        R.string.fit_new_fitabs_text8,
    )

    val lazyTextIds = listOf(
        R.string.fit_new_fitlazy_text1,
        R.string.fit_new_fitlazy_text2,
        R.string.fit_new_fitlazy_text3,
        R.string.fit_new_fitlazy_text4,
        R.string.fit_new_fitlazy_text5,
    )

    val armTextIds = listOf(
        R.string.fit_new_fitarm_text1,
        R.string.fit_new_fitarm_text2,
        R.string.fit_new_fitarm_text3,
        R.string.fit_new_fitarm_text4,
    )

    val faceTextIds = listOf(
        R.string.fit_new_fitface_text1,
        R.string.fit_new_fitface_text2,
        R.string.fit_new_fitface_text3,
        R.string.fit_new_fitface_text4,
    )

    /**
     * Built in the same order and sizes as allTitleIds, so index 12 here is the third abs text and
     * pairs with the title at index 12 there. Changing the order in one list without the other
     * breaks that pairing.
     */
    val allTextIds = mutableListOf<Int>().apply {
        addAll(buttTextIds)
        addAll(absTextIds)
        addAll(lazyTextIds)
        addAll(armTextIds)
        addAll(faceTextIds)
    }

    /**
     * Read from two separate arrays, like the other knowledge lists. Their declaration order here
     * has no effect on how they pair.
     */
    val recipeKnowledgeTexts = Utils.getApp().resources.getStringArray(R.array.fit_new_recipeknowledge_text).toList()
    val recipeKnowledgeTitles = Utils.getApp().resources.getStringArray(R.array.fit_new_recipeknowledge_title).toList()

    /**
     * Twenty titles, the same count as recipeReminderTextIds and recipeContent.contentIds.
     */
    val recipeReminderTitleIds = listOf(
        R.string.fit_new_recipereminder_title1,
        R.string.fit_new_recipereminder_title2,
        R.string.fit_new_recipereminder_title3,
        R.string.fit_new_recipereminder_title4,
        R.string.fit_new_recipereminder_title5,
        R.string.fit_new_recipereminder_title6,
        R.string.fit_new_recipereminder_title7,
        R.string.fit_new_recipereminder_title8,
        R.string.fit_new_recipereminder_title9,
        R.string.fit_new_recipereminder_title10,
        R.string.fit_new_recipereminder_title11,
        R.string.fit_new_recipereminder_title12,
        R.string.fit_new_recipereminder_title13,
        R.string.fit_new_recipereminder_title14,
        R.string.fit_new_recipereminder_title15,
        R.string.fit_new_recipereminder_title16,
        R.string.fit_new_recipereminder_title17,
        R.string.fit_new_recipereminder_title18,
        R.string.fit_new_recipereminder_title19,
        R.string.fit_new_recipereminder_title20,
    )

    /**
     * Twenty texts, index-aligned with recipeReminderTitleIds.
     */
    val recipeReminderTextIds = listOf(
        R.string.fit_new_recipereminder_text1,
        R.string.fit_new_recipereminder_text2,
        R.string.fit_new_recipereminder_text3,
        R.string.fit_new_recipereminder_text4,
        R.string.fit_new_recipereminder_text5,
        R.string.fit_new_recipereminder_text6,
        R.string.fit_new_recipereminder_text7,
        R.string.fit_new_recipereminder_text8,
        R.string.fit_new_recipereminder_text9,
        R.string.fit_new_recipereminder_text10,
        R.string.fit_new_recipereminder_text11,
        R.string.fit_new_recipereminder_text12,
        R.string.fit_new_recipereminder_text13,
        R.string.fit_new_recipereminder_text14,
        R.string.fit_new_recipereminder_text15,
        R.string.fit_new_recipereminder_text16,
        R.string.fit_new_recipereminder_text17,
        R.string.fit_new_recipereminder_text18,
        R.string.fit_new_recipereminder_text19,
        R.string.fit_new_recipereminder_text20,
    )

    /**
     * Loaded from preferences once, when the object initialises, with 0 when nothing is stored.
     * From then on the getter serves this cached copy, so only saveWorkoutRedDotClickTime should
     * change it, because it updates both the copy and the stored value.
     */
    private var lastWorkoutRedDotClickTime = FitSpUtils.getLong("KEY_LAST_WORKOUT_RED_DOT_CLICK_TIME", 0L)

    /**
     * Recomputed on every access from the current clock in yyyy-MM-dd form. The format contains no
     * colon, which the "date:count" parsing below relies on.
     */
    private val currentDateString: String get() = TimeUtils.millis2String(
        System.currentTimeMillis(),
        "yyyy-MM-dd",
    )

    /**
     * A null type reads the shared slot KEY_LAST_PUSH_TIME_LAST; any other type reads its own key
     * built from the enum name. Either way the result is 0 if nothing was saved.
     */
    fun getLastPushTime(messageType: PigeonMain.PushType? = null): Long {
        return if (messageType == null) FitSpUtils.getLong("KEY_LAST_PUSH_TIME_LAST", 0L)
        else FitSpUtils.getLong("KEY_LAST_PUSH_TIME_${messageType.name}", 0L)
    }

    /**
     * Writes exactly one slot. To update both the per-type time and the shared time, a caller has
     * to call this twice, once with the type and once with null.
     */
    fun saveLastPushTime(time: Long, messageType: PigeonMain.PushType? = null) {
        if (messageType == null) {
            FitSpUtils.putLong("KEY_LAST_PUSH_TIME_LAST", time)
        } else {
            FitSpUtils.putLong("KEY_LAST_PUSH_TIME_${messageType.name}", time)
        }
    }

    /**
     * Returns the in-memory copy without touching preferences.
     */
    fun getWorkoutRedDotClickTime(): Long {
        return lastWorkoutRedDotClickTime
    }

    /**
     * The field is set first, so the getter sees the new time at once even before the preference
     * write is read anywhere else.
     */
    fun saveWorkoutRedDotClickTime(time: Long) {
        lastWorkoutRedDotClickTime = time
        FitSpUtils.putLong("KEY_LAST_WORKOUT_RED_DOT_CLICK_TIME", time)
    }

    /**
     * Uses a prefix separate from the push-time keys, so click times and push times never
     * overwrite each other. Unlike getLastPushTime, the type has no default, so callers must pass
     * null explicitly to get the shared slot.
     */
    fun getLastPushClickTime(messageType: PigeonMain.PushType?): Long {
        return if (messageType == null) FitSpUtils.getLong("KEY_LAST_PUSH_CLICK_TIME_LAST", 0L)
        else FitSpUtils.getLong("KEY_LAST_PUSH_CLICK_TIME_${messageType.name}", 0L)
    }

    /**
     * Same one-slot rule as saveLastPushTime: the shared null slot and the per-type slot are
     * written by separate calls.
     */
    fun saveLastPushClickTime(time: Long, messageType: PigeonMain.PushType?) {
        if (messageType == null) {
            FitSpUtils.putLong("KEY_LAST_PUSH_CLICK_TIME_LAST", time)
        } else {
            FitSpUtils.putLong("KEY_LAST_PUSH_CLICK_TIME_${messageType.name}", time)
        }
    }

    // Stored as "date:count"; a count saved on another day reads as 0.
    fun getDailyPushCount(messageType: PigeonMain.PushType): Long {
        // Each PushType keeps its own counter under its own key.
        val key = "KEY_LAST_DATE_PUSH_COUNT_${messageType.name}"
        // Returns 0 without parsing when nothing has been stored for this type.
        val lastDate = FitSpUtils.getString(key) ?: return 0
        // Expects the value written by saveDailyPushCount, which splits into exactly two parts,
        // the date and the count.
        val date = lastDate.split(":")
        // The count is used only when its stored date equals today's string. For example, a stored
        // "<today>:2" returns 2, while the same count under an earlier date returns 0.
        return if (date[0] == currentDateString) date[1].toLong() else 0
    }

    /**
     * Increments rather than sets. It reads today's count through getDailyPushCount, which gives 0
     * for a missing or stale value, then writes today's date with count + 1. A count of 2 saved
     * today becomes 3, and a count saved yesterday starts again at 1.
     */
    fun saveDailyPushCount(messageType: PigeonMain.PushType) {
        val count = getDailyPushCount(messageType)
        val key = "KEY_LAST_DATE_PUSH_COUNT_${messageType.name}"
        FitSpUtils.putString(key, "$currentDateString:${count + 1}")
    }

    /**
     * A single key that does not depend on PushType and is separate from the other push-time keys;
     * returns 0 if nothing was saved.
     */
    fun getLastMediaPushTime(): Long {
        return FitSpUtils.getLong("KEY_LAST_MEDIA_PUSH_TIME_LAST", 0L)
    }

    /**
     * Overwrites that single media time slot; no per-type variant exists.
     */
    fun saveLastMediaPushTime(time: Long) {
        FitSpUtils.putLong("KEY_LAST_MEDIA_PUSH_TIME_LAST", time)
    }
}
