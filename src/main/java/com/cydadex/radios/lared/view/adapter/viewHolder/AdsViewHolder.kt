/*
 * Shows a banner ad in a list row and keeps the shared HomeContentAdapter.isShowingAd flag
 * matching whether that row is visible. The row starts hidden; bind stores the listener, requests
 * an ad and attaches callbacks that log each ad event to AnalyticsManager. On load or failure the
 * callbacks show or hide the row and call adStateChanged only when that changed the flag. A loaded
 * ad stays hidden while HomeContentAdapter.isShowingMAM is true.
 */
package com.cydadex.radios.lared.view.adapter.viewHolder

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.cydadex.radios.lared.AnalyticsManager
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.activity.BaseActivity
import com.cydadex.radios.lared.view.adapter.HomeContentAdapter

class AdsViewHolder (itemView: View): RecyclerView.ViewHolder(itemView) {

    var adsContainer: LinearLayout = itemView.findViewById(R.id.cotainer_bottom_ad_view)
    var adView: AdView = itemView.findViewById(R.id.bottom_ad_view)

    var listener: HomeContentAdapter.AdChanged? = null

    /**
     * Keeps the row collapsed until an ad loads, and resets the shared flag to false each time a
     * holder is created.
     */
    init {
        hideAd()
    }

    fun bind(context: Context, listener: HomeContentAdapter.AdChanged) {
        this.listener = listener
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        adView.adListener = object: AdListener() {
            override fun onAdLoaded() {
                AnalyticsManager.trackEventAdView(BaseActivity.ADVIEW_BOTTOM, BaseActivity.EventsAdView.AD_LOADED)
                // The flag is read before showing or hiding so the listener hears only real
                // changes: if it was true and hideAd sets it false, adStateChanged runs once; if
                // it was already false, nothing is called.
                val adState = HomeContentAdapter.isShowingAd
                if (HomeContentAdapter.isShowingMAM) hideAd() else showAd()
                if (adState != HomeContentAdapter.isShowingAd) listener.adStateChanged();
            }

            // Any failure collapses the row, whatever its state was before.
            override fun onAdFailedToLoad(errorCode: Int) {
                AnalyticsManager.trackEventAdView(BaseActivity.ADVIEW_BOTTOM, BaseActivity.EventsAdView.AD_FAILED_TO_LOAD)
                val adState = HomeContentAdapter.isShowingAd
                hideAd()
                if (adState != HomeContentAdapter.isShowingAd) listener.adStateChanged();
            }

            override fun onAdOpened() {
                AnalyticsManager.trackEventAdView(BaseActivity.ADVIEW_BOTTOM, BaseActivity.EventsAdView.AD_OPENED)
            }

            override fun onAdLeftApplication() {
                AnalyticsManager.trackEventAdView(BaseActivity.ADVIEW_BOTTOM, BaseActivity.EventsAdView.AD_LEFT_APPLICATION)
            }

            override fun onAdClosed() {
                AnalyticsManager.trackEventAdView(BaseActivity.ADVIEW_BOTTOM, BaseActivity.EventsAdView.AD_CLOSED)
            }
        }
    }

    /**
     * isShowingAd is a shared field on HomeContentAdapter, so the last holder to call showAd or
     * hideAd sets it for all.
     */
    fun showAd() {
        adsContainer.visibility = View.VISIBLE
        adView.visibility = View.VISIBLE
        HomeContentAdapter.isShowingAd = true
    }

    fun hideAd() {
        adsContainer.visibility = View.GONE
        adView.visibility = View.GONE
        HomeContentAdapter.isShowingAd = false
    }
}
