package com.cydadex.radios.lared.network.api

import com.cydadex.radios.lared.network.RequestEntityListListener
import com.cydadex.radios.lared.network.api.model.Content

/** The content-group request's content array. */
class ContentGroupResponseListener(listener: RequestEntityListListener<Content>?) : ContentListResponseListener(listener)
