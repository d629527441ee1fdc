package com.cydadex.radios.lared.activity

import android.content.Context
import android.content.Intent

class MainActivity : SimplePlayerActivity() {

    companion object {
        fun newIntent(context: Context,fromNotification:Boolean): Intent {
            val intent = Intent(context, MainActivity::class.java)
            // The key is SimplePlayerActivity.FROM_NOTIFICATION, and readers must use that constant.
            intent.putExtra(SimplePlayerActivity.FROM_NOTIFICATION, fromNotification)
            return intent
        }
    }
}
