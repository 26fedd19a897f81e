package com.lanlera.compose.quiz

/** Keys used when passing values through navigation. */
object NavigationKeys {
    /**
     * The code that stores and the code that reads the unlocked category ID must both use this
     * exact key.
     */
    const val UNLOCKED_CATEGORY_ID = "unlocked_category_id"
}
