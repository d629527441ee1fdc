package com.cydadex.radios.lared.network.api

import com.cydadex.radios.lared.network.RequestEntityListListener
import com.cydadex.radios.lared.network.api.model.Content

/** The home request's content array. */
class HomeResponseListener(listener: RequestEntityListListener<Content>?) : ContentListResponseListener(listener)
