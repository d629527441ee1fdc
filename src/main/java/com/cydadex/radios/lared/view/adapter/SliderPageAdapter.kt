/*
 * Shows a nullable list of sliders as ViewPager pages, inflating one view per position with the
 * slider's desktop image, title and description, and removing that view again when the pager
 * destroys the page. Each page's image load result is reported through the SliderLoad callback.
 * Tapping a page whose slider has a contentId opens the note: as a new activity when the context
 * is a ProgramActivity, otherwise as a NoteDetailFragment added over main_container. The fragment
 * path casts the context to AppCompatActivity, so the adapter must be built with an activity
 * context.
 */
package com.cydadex.radios.lared.view.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.activity.NewsDetailActivity
import com.cydadex.radios.lared.activity.ProgramActivity
import com.cydadex.radios.lared.fragment.NoteDetailFragment
import com.cydadex.radios.lared.network.api.model.Slider
import com.cydadex.radios.lared.util.ImageWrapper

class SliderPageAdapter(
    private val sliders: List<Slider>?,
    private val context: Context
) : PagerAdapter() {
    /**
     * Called once per instantiated page when its image finishes, with true on success and false on
     * failure; while null, the results are dropped.
     */
    var sliderLoadListener: SliderLoad? = null

    /**
     * Holds the note fragment from the most recent tap on any page; each tap replaces it.
     */
    var contentFragment: Fragment? = null
    val MAIN_FRAGMENT_CONTENT_TAG: String = "com.cydadex.radios.lared" + ".MAIN_FRAGMENT_CONTENT_TAG"

    override fun getCount(): Int {
        // A null slider list gives zero pages, so the pager shows nothing instead of failing.
        return sliders?.size ?: 0
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Each page is keyed by its own root view, which instantiateItem returns, so a reference
        // comparison is enough.
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): View {
        val view: View = LayoutInflater.from(this.context).inflate(R.layout.view_slider_item, container, false)
        val slider = sliders?.get(position)

        val imageUrl = slider?.images?.desktop
        ImageWrapper.load(
                context, imageUrl, view.findViewById<ImageView>(R.id.program_image),
                R.drawable.la_red_player_placeholder, object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
                sliderLoadListener?.onFinished(false)
                // Returning false leaves Glide's normal handling in place, so the ImageView target
                // still receives the result.
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                sliderLoadListener?.onFinished(true)
                return false
            }
        })

        val descriptionView: TextView = view.findViewById(R.id.description)
        descriptionView.text = slider?.description

        val titleView: TextView = view.findViewById(R.id.title)
        titleView.text = slider?.title

        val rootContainer = view.findViewById<RelativeLayout>(R.id.root_container)
        rootContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Pages without a contentId ignore taps; the null check also lets slider be used
                // as non-null below.
                if (slider?.contentId != null) {
                    // Inside a program screen the note opens as its own activity, elsewhere as a fragment
                    if (context is ProgramActivity) {
                        context.startActivity(NewsDetailActivity.newIntent(context, slider.contentId, slider.link))
                    } else {
                        contentFragment = NoteDetailFragment.newInstance(slider.contentId, slider.link)
                        showFragment(contentFragment as NoteDetailFragment)
                    }
                }
            }
        })

        // The pager expects instantiateItem to attach the view itself; the returned view is the
        // key matched in isViewFromObject and removed in destroyItem.
        container.addView(view)
        return view
    }

    private fun showFragment(fragment: Fragment) {
        // Throws ClassCastException if the context is not an AppCompatActivity.
        val supportFragmentManager = (context as AppCompatActivity).supportFragmentManager
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // add keeps the current content underneath, and the back stack entry lets Back pop the
        // note off again.
        fragmentTransaction.add(R.id.main_container, fragment, MAIN_FRAGMENT_CONTENT_TAG)
        fragmentTransaction.addToBackStack(NoteDetailFragment.TAG)
        fragmentTransaction.commit()
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    interface SliderLoad {
        fun onFinished(success: Boolean);
    }
}
