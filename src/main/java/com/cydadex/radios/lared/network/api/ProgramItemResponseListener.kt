package com.cydadex.radios.lared.network.api

import com.cydadex.radios.lared.network.RequestEntityListListener
import com.cydadex.radios.lared.network.api.model.Content

/** The program-item request's content array. */
class ProgramItemResponseListener(listener: RequestEntityListListener<Content>?) : ContentListResponseListener(listener)
