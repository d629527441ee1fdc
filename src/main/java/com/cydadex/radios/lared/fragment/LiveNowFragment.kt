/*
 * Sets a cast image URL and button colour, then lets the parent SimplePlayerFragment inflate the
 * view. Finally it attaches hidden debug info to the logo image.
 */
package com.cydadex.radios.lared.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.cydadex.radios.lared.R

class LiveNowFragment : SimplePlayerFragment() {

    companion object {
        val CAST_IMAGE_URL = "https://media.example/cast/logo.png"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Assigned before the parent's onCreateView runs, so both values are already set while it
        // builds the view.
        castImageUrl = CAST_IMAGE_URL
        castButtonColor = R.color.buttonsColor

        val rootView = super.onCreateView(inflater, container, savedInstanceState)

        setHiddenDebugInfo(rootView.findViewById<ImageView>(R.id.logo))

        return rootView
    }
}
