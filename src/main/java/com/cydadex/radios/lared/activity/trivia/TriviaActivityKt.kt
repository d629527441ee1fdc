@file:JvmName("TriviaActivityKt")

package com.cydadex.radios.lared.activity.trivia

/**
 * Both the write in newInstance and the read in onCreate use this key.
 */
const val TRIVIA_PARAM = "trivia_param"
