package com.cydadex.radios.lared.network.api

import com.cydadex.radios.lared.network.RequestEntityListListener
import com.cydadex.radios.lared.network.api.model.Content

/** The programs request's content array. */
class ProgramsResponseListener(listener: RequestEntityListListener<Content>?) : ContentListResponseListener(listener)
