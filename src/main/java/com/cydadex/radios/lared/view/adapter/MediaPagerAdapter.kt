/*
 * Feeds a ViewPager one page per media item, each an inflated image view. The pager calls
 * instantiateItem to build and attach a page and later destroyItem to detach it. The page view
 * itself is the key object returned to the pager, which is why isViewFromObject compares by
 * identity.
 */
package com.cydadex.radios.lared.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.network.api.model.MediaItem
import com.cydadex.radios.lared.util.ImageWrapper

class MediaPagerAdapter(
    private val mContext: Context,
    private val mItems: List<MediaItem>,
    private val mListener: OnClickMediaPager?
) :
    PagerAdapter() {

    override fun getCount(): Int {
        return mItems.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): View {
        val item = mItems[position]
        // attachToRoot is false because instantiateItem adds the view to the container itself
        // below.
        val v = LayoutInflater.from(mContext).inflate(R.layout.view_media_item, container, false)
        val imageView: ImageView = v.findViewById(R.id.media_item_image)

        ImageWrapper.load(mContext, item.imageUrl, imageView)
        // With a null listener, taps are ignored.
        v.setOnClickListener {
            mListener?.onClickMedia(item)
        }
        container.addView(v)
        return v
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    interface OnClickMediaPager {
        fun onClickMedia(mediaItem: MediaItem)
    }
}
